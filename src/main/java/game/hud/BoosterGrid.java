package game.hud;

import app.levelselect2.LevelSelectBoosterButton;

/**
 * The HUD's grid of booster buttons (GameHud.boosterButtons), made when the HUD is built: hidden
 * together when the level finishes. Once disposed with the HUD it no longer acts.
 */
public class BoosterGrid {
    public boolean disposed;

    public void hide() {
        if (disposed) return;
        for (int i = 0; GameHud.boosterButtons != null && i < GameHud.boosterButtons.size(); i++) {
            ((LevelSelectBoosterButton) GameHud.boosterButtons.get(i)).hide();
        }
    }

    public void dispose() {
        disposed = true;
    }
}
