package entities;

import com.taltavik.gamemanager.BaseGameView;
import ui.ButtonBase;

/**
 * A canvas built from a screen map: screenMapId names the map, and createViews (run by the
 * constructor) builds the main view from it.
 */
public abstract class Screen extends BaseGameView {
    public int screenMapId;
    public ButtonBase mainView;

    public Screen(int screenMapId) {
        this.screenMapId = screenMapId;
        createViews();
    }

    public abstract void createViews();
}
