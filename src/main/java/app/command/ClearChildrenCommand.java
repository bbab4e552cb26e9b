/*
 * Removes every child of one named entity whenever the command runs.
 */
package app.command;

import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;

public class ClearChildrenCommand extends Command {
    public boolean flag = false;
    public GameEntity layer;

    public ClearChildrenCommand(String binding) {
        // Resolved once here, so the entity must already be registered under this name when the
        // command is built.
        layer = (GameEntity) GameMap.namedEntities.get(binding);
    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        layer.removeAllChildren();
    }
}
