package app.screens;

import app.ui.ToggleButton;
import app.entities.AnimationListener;

/**
 * ToggleButton that sends its events to the given AnimationListener.
 */
public class ScrollItem extends ToggleButton {

    public ScrollItem(int id, String[] anims, AnimationListener owner) {
        super(id, anims, owner);
    }
}
