package menus;

import app.entities.AnimationListener;
import app.gui.GuiPanel;

/**
 * A menu built from map files, shown by a screen-map view (the crate shop's option menu): a
 * GuiPanel over the map files, owned by that view.
 */
public class MenuBase extends GuiPanel {

    public MenuBase(int id, String[] mapFiles, AnimationListener owner) {
        super(id, mapFiles, owner);
    }
}
