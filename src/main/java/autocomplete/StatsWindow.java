/*
 * Gathers debug readouts into shared static collections and draws them as one overlay column. Game
 * code calls showValue, showMessage and recordUpdate; those methods lock the class, and
 * renderOverlay takes the same lock, so a draw never sees a half-made change. Opening and closing
 * the window switch statsEnabled and DebugStats.enabled together. Each draw drops the messages
 * whose time has run out and then empties the update counts.
 */
package autocomplete;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stats window ("Display All Attributes"): named values the game reports each frame, timed
 * messages, the frame rate and the skeleton updates per frame, drawn over the screen.
 */
public class StatsWindow extends DebugWindow {

    public static StatsWindow instance;

    public static boolean showPerformanceAttributes;
    public static boolean showGameplayAttributes;
    public static boolean showCinematicAttributes;
    public static boolean showCustomerAttributes;
    public static boolean showFps;
    public static boolean showSounds;
    /** On while the window is open: the game then reports its render statistics. */
    public static boolean statsEnabled;

    public static int updateCount;
    public static int stepCount;
    public static int stepTotal;

    /**
     * The insertion order of the LinkedHashMap is the draw order: names appear in the order first
     * reported, and reporting a name again replaces its value in place.
     */
    public static final Map values = new LinkedHashMap();
    public static final Map updatesByType = new LinkedHashMap();
    /**
     * messages and messageEnds are parallel lists: entry i of messageEnds is the expiry time in
     * milliseconds of message i, so both are always added and removed together.
     */
    public static final ArrayList messages = new ArrayList();
    public static final ArrayList messageEnds = new ArrayList();

    public static StatsWindow getInstance() {
        if (instance == null) {
            instance = new StatsWindow();
        }
        return instance;
    }

    public static synchronized void showValue(String name, Object value) {
        values.put(name, String.valueOf(value));
    }

    public static void logValue(String name, float value) {
        showValue(name, value);
    }

    public static void log(String tag, String message) {
        showMessage(tag + ": " + message, 3000);
    }

    /** Shows message for durationMs. */
    public static synchronized void showMessage(String message, int durationMs) {
        messages.add(message);
        // The sum is a long, boxed as a Long, which the cast in drawStats relies on; a message
        // shown at 10000 ms for 3000 ms expires at 13000.
        messageEnds.add(System.currentTimeMillis() + durationMs);
        DebugManager.logInfo(message);
    }

    /** Counts one skeleton update of owner this frame, by the owner's type. */
    public static synchronized void recordUpdate(Object owner) {
        // A null owner is counted under "none" rather than failing.
        String type = owner == null ? "none" : owner.getClass().getSimpleName();
        Integer count = (Integer) updatesByType.get(type);
        // A type missing from the map starts at 1.
        updatesByType.put(type, count == null ? 1 : count + 1);
    }

    @Override
    public void onOpen(String text) {
        statsEnabled = true;
        DebugStats.enabled = true;
    }

    @Override
    public void onClose(String text) {
        statsEnabled = false;
        DebugStats.enabled = false;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Locking the class object uses the same monitor as the static synchronized methods, so
        // reports made while drawing wait.
        synchronized (StatsWindow.class) {
            drawStats(batch);
        }
    }

    private static void drawStats(PolygonSpriteBatch batch) {
        float lineHeight = Bitmap.getFontHeight() * 1.2f;
        float x = GameManager.screenWidth * 0.02f;
        // y starts at 15% of the screen height and grows one lineHeight per line: FPS, performance
        // counts, values, then messages.
        float y = GameManager.screenHeight * 0.15f;
        if (showFps) {
            Bitmap.drawText(batch, "FPS " + Gdx.graphics.getFramesPerSecond(), x, y, 0, 255, 0, 255);
            y += lineHeight;
        }
        if (showPerformanceAttributes) {
            Bitmap.drawText(batch, "skeleton updates " + updateCount, x, y, 255, 255, 0, 255);
            y += lineHeight;
            for (Object type : updatesByType.keySet()) {
                Bitmap.drawText(batch, "  " + type + " " + updatesByType.get(type), x, y, 255, 255, 0, 255);
                y += lineHeight;
            }
        }
        for (Object name : values.keySet()) {
            Bitmap.drawText(batch, name + ": " + values.get(name), x, y, 255, 255, 255, 255);
            y += lineHeight;
        }
        long now = System.currentTimeMillis();
        // Walking backwards keeps the indices still to be checked valid after a removal.
        for (int i = messages.size() - 1; i >= 0; i--) {
            // A message stays while its end time equals now and goes once now is past it.
            if ((Long) messageEnds.get(i) < now) {
                messages.remove(i);
                messageEnds.remove(i);
            }
        }
        for (int i = 0; i < messages.size(); i++) {
            Bitmap.drawText(batch, "" + messages.get(i), x, y, 0, 255, 255, 255);
            y += lineHeight;
        }
        // Resetting after the draw makes the counts shown cover only the updates since the
        // previous draw.
        updateCount = 0;
        updatesByType.clear();
    }
}
