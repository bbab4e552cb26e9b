package app.shop2;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import firebase.AnalyticsTracker;

import java.io.IOException;

/**
 * Static font and cache for the overlay. init must run before draw or onDrag, which read
 * overlayCache without a null check.
 */
public abstract class OverlayManager {
    public static BitmapFont overlayFont;
    public static ObjectArrayList overlayCache;

    /**
     * The cache is cleared before it is dropped, and then the font is disposed. Calling this again
     * later does nothing, because both fields are null-checked.
     */
    public static void release(){
        if(overlayCache!=null){
            overlayCache.clear();
        }
        overlayCache = null;
        if(overlayFont != null)overlayFont.dispose();
        overlayFont = null;
    }

    public static void releaseChecked() {
        if (overlayCache!= null) {
            if (overlayCache.size() > 0) {
                AnalyticsTracker.track(overlayCache.get(0));
                throw null;
            } else {
                overlayCache = null;
            }
        }
        if (overlayFont != null)overlayFont.dispose();
        overlayFont = null;
    }

    public static void init(float w, float h) {
        try {
            // If loading fails, the exception is only printed and overlayFont stays null, but the
            // cache is still created.
            overlayFont = new BitmapFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        overlayCache = new ObjectArrayList();
    }

    public static void draw(PolygonSpriteBatch spriteBatch, Vector32 panOffset) {
        if (overlayCache.size() > 0) {
            AnalyticsTracker.track(overlayCache.get(0));
            throw null;
        }

        if (overlayCache.size() > 0) {
            AnalyticsTracker.track(overlayCache.get(0));
            throw null;
        }
    }

    public static void onTouch(int x, int y, int pointerid) {
        // Touches that arrive before a map exists are ignored.
        if (GameMap.getInstance() == null)
            return;
        float cameraX = GameMap.getInstance().cameraPosition.x;
        float cameraY = GameMap.getInstance().cameraPosition.y;

        // Unlike draw and onDrag, this tolerates a null cache, so it may run before init or after
        // release.
        if (overlayCache != null && overlayCache.size() > 0) {
            AnalyticsTracker.track(overlayCache.get(0));
            throw null;
        }
    }

    public static void onDrag(float dx, float dy) {
        if (overlayCache.size() > 0) {
            AnalyticsTracker.track(overlayCache.get(0));
            throw null;
        }
    }
}
