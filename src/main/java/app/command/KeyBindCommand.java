/*
 * Starts rebinding a key: maps the triggering button's action to that button, turns the input
 * mapper off and prompts the player for a key.
 */
package app.command;

import app.entity.KeyBindButton;
import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputMapper;

public class KeyBindCommand  extends Command {

    /**
     * The binding is ignored; the button to rebind comes from execute's entity argument.
     */
    public KeyBindCommand(String binding) {
    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        // The entity must be a KeyBindButton and its actionName must parse as an action.
        GameGDX.inputHandler.mapAction(AG2Action.parseAction(n.actionName), (KeyBindButton) n);
        InputMapper.setEnabled(false);


        n.label.setText("Press Any Key");
    }
}
