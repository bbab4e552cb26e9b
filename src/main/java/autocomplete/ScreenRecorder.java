package autocomplete;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * The "Screen Recorder" window: while open, every sixth frame, and the frame after a combo, is
 * saved at half size as a PNG (recordings/frame_00006.png ... in the user's folder). DebugManager draws it after the other
 * overlays, so the frames include them.
 */
public class ScreenRecorder extends DebugWindow {

    public static final int FRAME_STEP = 6;

    public static ScreenRecorder instance;

    public int frame;
    public int saved;
    /** The next drawn frame is saved whatever its number (a combo happened). */
    public boolean captureNext;

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }

    public static boolean isActive() {
        return instance != null && instance.active;
    }

    @Override
    public void onOpen(String text) {
        frame = 0;
        saved = 0;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        frame++;
        if (frame % FRAME_STEP != 0 && !captureNext) return;
        captureNext = false;
        batch.flush();
        ScreenshotSaver saver = new ScreenshotSaver(String.format("recordings/frame_%05d.png", frame));
        saver.captureScaled(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), 0.5f);
        saver.savePng(true);
        saved++;
    }

    /** A combo paid out: while recording, the frame that shows it is saved too. */
    public static void onCombo() {
        if (isActive()) {
            instance.captureNext = true;
        }
    }

    /** Marks the screen as being recorded, with the number of frames saved. */
    public void draw(PolygonSpriteBatch batch) {
        batch.begin();
        Bitmap.drawPixel(batch, GameManager.screenWidth - 40, 20, 20, 20, 255, 0, 0, 255);
        Bitmap.drawText(batch, "REC " + saved, GameManager.screenWidth - 140, 20, 255, 0, 0, 255);
        batch.end();
    }
}
