package app.scene;

import entities.Screen;

import app.gui.GuiPanel;

public class LevelButton extends GuiPanel {
    public LevelButton(int i, String[] map, Screen screen) {
        super(i, map, screen);
    }

    /**
     * Overrides the base update with no per-frame behaviour.
     */
    @Override
    public void update() {
    }

}
