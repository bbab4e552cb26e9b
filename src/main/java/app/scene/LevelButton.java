/*
 * GuiPanel whose update is empty, so the panel does no per-frame work of its own.
 */
package app.scene;

import app.entities.AnimationListener;

import app.gui.GuiPanel;

public class LevelButton extends GuiPanel {
    public LevelButton(int i, String[] map, AnimationListener screen) {
        super(i, map, screen);
    }

    @Override
    public void update() {
    }

}
