package app.ui;

import app.entities.AnimationListener;
import app.gui.GuiPanel;

/**
 * A button panel built from map files (app.screens.MenuButton, ScrollItem), shown by a screen-map
 * view: a GuiPanel over the map files whose buttons report to the owning view.
 */
public class ToggleButton extends GuiPanel {

    public ToggleButton(int id, String[] mapFiles, AnimationListener owner) {
        super(id, mapFiles, owner);
    }
}
