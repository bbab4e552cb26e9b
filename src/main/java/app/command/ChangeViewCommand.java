/*
 * Switches the game to the view named by the binding, unless it is already showing. When the
 * current level has a cinematic binding, the switch is deferred: the cinematic's commands run now,
 * and the view change is stored as the entity's end actions, with the canvas's cinematic callback
 * set as the priority end handler.
 */
package app.command;

import app.entities.AnimationListener;
import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;

public class ChangeViewCommand extends Command {

    public boolean flag = false;
    public String viewName;

    public ChangeViewCommand(String binding) {
        viewName = binding;
    }

    @Override
    public void execute(GameMap parent, LockableEntity n) {
        // The name is resolved to an id on every execute, not cached in the constructor.
        int newLevelId = GameIds.getLevelIdFromName(viewName);
        int currentLevelId = GameManager.currentCanvas.viewId;
        // If the target id equals the canvas's viewId, nothing happens.
        if (newLevelId==currentLevelId) return;
        String noCinematic = ((GameIds.CinematicNodes) null).getNoCinematic(currentLevelId);
        // With no cinematic binding the switch happens at once.
        if (noCinematic == null) {

            for (int i = 0; i < 20; i++) {
            }
            GameSettings.changeViewInternal(GameIds.getLevelIdFromName(viewName));
        } else { //if there is some cinematics then ...
            Command[] cinematicBindings = GameUtils.parseAssetReferences(noCinematic, n);
            // Assumes the current canvas is an AnimationListener; any other canvas type makes this
            // cast throw.
            n.priorityCinematicEnd = ((AnimationListener) GameManager.currentCanvas).cinematicCallback;
            // The view change is parsed into commands and queued on the entity, so it only runs
            // after the cinematic commands below.
            n.endActions = GameUtils.parseAssetReferences("changeView>" + viewName, n);
            for (Command b : cinematicBindings)
                b.execute(parent, n);
        }
    }
}
