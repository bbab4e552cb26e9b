package app.screens;

import app.entities.AnimationListener;
import app.ui.ToggleButton;

/**
 * ToggleButton that sends its events to the given AnimationListener and adds no behaviour of its own.
 */
public class MenuButton extends ToggleButton {

    public MenuButton(int id, String[] anims, AnimationListener owner) {
        super(id, anims, owner);
    }

}
