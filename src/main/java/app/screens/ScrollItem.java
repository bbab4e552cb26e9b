package app.screens;

import app.ui.ToggleButton;

/**
 * ToggleButton that sends its events to the given ScrollHandler.
 */
public class ScrollItem extends ToggleButton {

    public ScrollItem(int id, String[] anims, ScrollHandler owner) {
        super(id, anims, owner);
    }
}
