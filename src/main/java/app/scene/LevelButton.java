package app.scene;

import entities.Screen;

import ui.ButtonBase;

public class LevelButton extends ButtonBase {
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
