package autocomplete;

import app.screens.GameplayView;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * The "Speed Controller" window: + and - change the gameplay speed in steps of STEP, 0 sets it
 * back to normal; the current speed is shown.
 */
public class CsvConfig extends DebugWindow {

    public static final float STEP = 0.25f;
    public static final float MIN_SPEED = 0.25f;
    public static final float MAX_SPEED = 4f;

    public static CsvConfig instance;

    public static CsvConfig getInstance() {
        if (instance == null) {
            instance = new CsvConfig();
        }
        return instance;
    }

    @Override
    public void onKeyDown(int keyCode, int value) {
        float speed = GameplayView.timeScale;
        if (keyCode == Input.Keys.PLUS || keyCode == Input.Keys.EQUALS) {
            speed = Math.min(MAX_SPEED, speed + STEP);
        } else if (keyCode == Input.Keys.MINUS) {
            speed = Math.max(MIN_SPEED, speed - STEP);
        } else if (keyCode == Input.Keys.NUM_0) {
            speed = 1f;
        } else {
            return;
        }
        GameplayView.setTimeScale(speed, speed);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawText(batch, "speed x" + GameplayView.timeScale + " (+/-/0)", GameManager.screenWidth * 0.75f, GameManager.screenHeight * 0.05f, 255, 255, 255, 255);
    }
}
