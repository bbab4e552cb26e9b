package app.screens;

import app.gui.GuiPanel;
import app.entities.AnimationListener;

/**
 * ToggleButton that sends its events to the given AnimationListener.
 */
public class ScrollItem extends GuiPanel {

    public ScrollItem(int id, String[] anims, AnimationListener owner) {
        super(id, anims, owner);
    }
}
