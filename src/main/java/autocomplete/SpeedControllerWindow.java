package autocomplete;

import app.screens.GameplayView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * The "Speed Controller" window: + and - change the gameplay speed in steps of STEP, 0 sets it
 * back to normal; the current speed is shown. In debug builds (once the debug windows are set up)
 * it also keeps a CSV log of level results (LOG_FILE in local storage: time, level, event, stars).
 */
public class SpeedControllerWindow extends DebugWindow {

    public static final float STEP = 0.25f;
    public static final float MIN_SPEED = 0.25f;
    public static final float MAX_SPEED = 4f;

    public static SpeedControllerWindow instance;

    public static final String LOG_FILE = "level_results.csv";

    public static void logLevelEnd(int level) {
        appendRow(level, "end", "");
    }

    public static void logLevelFail(int level, int stars) {
        appendRow(level, "fail", "" + stars);
    }

    private static void appendRow(int level, String event, String stars) {
        if (!DebugManager.initialized) return;
        FileHandle file = Gdx.files.local(LOG_FILE);
        if (!file.exists()) {
            file.writeString("time,level,event,stars\n", false);
        }
        file.writeString(System.currentTimeMillis() + "," + level + "," + event + "," + stars + "\n", true);
    }

    public static SpeedControllerWindow getInstance() {
        if (instance == null) {
            instance = new SpeedControllerWindow();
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
