package menu;

import app.scene.LevelButton;
import com.taltavik.newgameproject.GameIds;
import app.entities.AnimationListener;

/**
 * View 508, the main menu: a screen built from its screen map (maps/GUI/MainScreen).
 */
public class OptionsScreen extends AnimationListener {

    public OptionsScreen() {
        super(508);
    }

    @Override
    public void createViews() {
        this.panel = new LevelButton(2005, GameIds.CinematicNodes.getScreenMapFiles(screenId), this);
    }
}
