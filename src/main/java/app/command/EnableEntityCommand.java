/*
 * Sets the enabled flag on one named LockableEntity when run.
 */
package app.command;

import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameMap;

public class EnableEntityCommand extends Command {
    public boolean flag = false;
    public LockableEntity entity;

    public EnableEntityCommand(String binding) {
        // Looked up once at construction; a name that is not registered yet leaves entity null.
        entity = (LockableEntity) GameMap.namedEntities.get(binding);

    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        // An unresolved name makes execute do nothing.
        if (entity != null) {
            entity.enabled = true;
        }
    }
}
