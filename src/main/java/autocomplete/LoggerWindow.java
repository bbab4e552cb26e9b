package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

/**
 * The "Logger" window: DebugManager's log lines. While logging is enabled each line also goes to
 * the console, wrapped in the ANSI colour codes it came with; the open window shows the latest
 * lines on screen.
 */
public class LoggerWindow extends DebugWindow {

    public static final int KEPT_LINES = 20;

    public static LoggerWindow instance;
    public static boolean loggingEnabled;

    public final ArrayList lines = new ArrayList();

    public static LoggerWindow getInstance() {
        if (instance == null) {
            instance = new LoggerWindow();
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public synchronized void addLog(String line, String colorStart, String colorEnd) {
        if (loggingEnabled) {
            boolean colored = !colorStart.isEmpty() || !colorEnd.isEmpty();
            System.out.println(colorStart + line + colorEnd + (colored ? "\u001b[0m" : ""));
        }
        lines.add(line);
        if (lines.size() > KEPT_LINES) {
            lines.remove(0);
        }
    }

    @Override
    public synchronized void renderOverlay(PolygonSpriteBatch batch) {
        float lineHeight = Bitmap.getFontHeight() * 1.1f;
        float y = GameManager.screenHeight - lineHeight * (lines.size() + 1);
        for (int i = 0; i < lines.size(); i++) {
            Bitmap.drawText(batch, "" + lines.get(i), GameManager.screenWidth * 0.01f, y + i * lineHeight, 255, 255, 255, 200);
        }
    }
}
