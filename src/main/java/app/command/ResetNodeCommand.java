/*
 * Resets the content of one named scroll container when run.
 */
package app.command;

import app.entity.LockableEntity;
import app.gui.ScrollContainer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;

public class ResetNodeCommand extends Command {
    public boolean flag = false;
    public ScrollContainer target;

    public ResetNodeCommand(String binding) {
        GameEntity e = (GameEntity) GameMap.namedEntities.get(binding);
        // A missing name or a non-ScrollContainer entity fails this test, leaving target null so
        // execute does nothing.
        if (e instanceof ScrollContainer) {
            target = (ScrollContainer) e;
        }
    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        if (target!=null)
            target.content.reset();
    }
}
