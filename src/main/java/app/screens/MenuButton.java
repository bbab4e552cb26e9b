package app.screens;

import app.entities.ButtonListener;
import app.ui.ToggleButton;

/**
 * ToggleButton that sends its events to the given ButtonListener and adds no behaviour of its own.
 */
public class MenuButton extends ToggleButton {

    public MenuButton(int id, String[] anims, ButtonListener owner) {
        super(id, anims, owner);
    }

}
