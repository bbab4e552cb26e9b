/*
 * Releases every pressed KeyBindButton in a fixed group of named buttons, so one press can clear
 * the others' pressed state.
 */
package app.entity;

import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;

public class EntityGroup extends app.command.Command {
    public KeyBindButton[] entities;
    public boolean flag = false;

    public EntityGroup(String binding) {

        // "btnA|btnB" gives two slots; a name with no registered entity leaves a null slot.
        String refs[] = GameUtils.splitString(binding, "\\|");
        entities = new KeyBindButton[refs.length];
        for (int i = 0; i < refs.length; i++) {

            KeyBindButton e = (KeyBindButton) GameMap.namedEntities.get(refs[i]);
            entities[i] = e;
        }

    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        for (int i = 0; i < entities.length; i++) {
            KeyBindButton e = entities[i];
            // Null slots and unpressed buttons are skipped; others lose their highlight and are
            // released at their own position, truncated to int.
            if (e != null && e.pressed) {
                e.highlighted = false;
                e.release(0, (int) e.position.x, (int) e.position.y);
            }
        }
    }
}
