package app.shop;

import com.taltavik.gamemanager.Bounds;

/**
 * Keyboard and controller navigation over a screen's buttons (BoosterPauseScreen.buttonSelector,
 * which nothing assigns): only the members the screen calls.
 */
public class ButtonSelector {

    public void update() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onAxisMoved(int axisX, int axisY) {
    }

    public Bounds getSelectedButton() {
        return null;
    }
}
