package app.screens;

import app.ui.ToggleButton;
import app.entities.ButtonListener;

/**
 * ToggleButton that sends its events to the given ButtonListener.
 */
public class ScrollItem extends ToggleButton {

    public ScrollItem(int id, String[] anims, ButtonListener owner) {
        super(id, anims, owner);
    }
}
