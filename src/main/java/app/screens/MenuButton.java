package app.screens;

import app.entities.AnimationListener;
import app.gui.GuiPanel;

/**
 * ToggleButton that sends its events to the given AnimationListener and adds no behaviour of its own.
 */
public class MenuButton extends GuiPanel {

    public MenuButton(int id, String[] anims, AnimationListener owner) {
        super(id, anims, owner);
    }

}
