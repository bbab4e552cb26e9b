/*
 * Keeps a list of menu items drawn as an overlay on the map, sharing one font. init creates the
 * font and an empty cache. draw renders all bitmaps and then all texts, onTouch hit-tests a touch
 * in map coordinates to set touchedItem, and onDrag lays the items out again in one row. release
 * and releaseChecked dispose the item bitmaps and then drop both the cache and the font. Item
 * drawing comes from MenuPanel.MenuItem.
 */
package app.shop2;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import firebase.PoolObjectTracker;

import java.io.IOException;

public abstract class OverlayManager {
    public static BitmapFont overlayFont;
    public static ObjectArrayList overlayCache;

    public static void release(){
        if(overlayCache!=null){
            disposeItems();
        }
        overlayCache = null;
        if(overlayFont != null)overlayFont.dispose();
        overlayFont = null;
    }

    /**
     * Works like release but first passes the first item to PoolObjectTracker. An empty cache is
     * just dropped, with no item disposal.
     */
    public static void releaseChecked() {
        if (overlayCache!= null) {
            if (overlayCache.size() > 0) {
                PoolObjectTracker.track(overlayCache.get(0));
                disposeItems();
            } else {
                overlayCache = null;
            }
        }
        if (overlayFont != null)overlayFont.dispose();
        overlayFont = null;
    }

    public static void init(float w, float h) {
        try {
            overlayFont = new BitmapFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        overlayCache = new ObjectArrayList();
    }

    public static void draw(PolygonSpriteBatch spriteBatch, Vector32 panOffset) {
        // overlayCache is read without a null check, so init must have run since the last release.
        if (overlayCache.size() > 0) {
            PoolObjectTracker.track(overlayCache.get(0));
            drawItems(spriteBatch, panOffset, true);
        }

        if (overlayCache.size() > 0) {
            PoolObjectTracker.track(overlayCache.get(0));
            drawItems(spriteBatch, panOffset, false);
        }
    }

    public static void onTouch(int x, int y, int pointerid) {
        if (GameMap.getInstance() == null)
            return;
        // The touch is turned from screen into map coordinates by adding the camera offset. A
        // touch at (10, 20) with camera (100, 50) tests the point (110, 70).
        float cameraX = GameMap.cameraOffset.x;
        float cameraY = GameMap.cameraOffset.y;

        if (overlayCache != null && overlayCache.size() > 0) {
            PoolObjectTracker.track(overlayCache.get(0));
            // A touch outside every item sets touchedItem to null. A missing or empty cache leaves
            // the previous value in place.
            touchedItem = findItemAt(x + cameraX, y + cameraY);
        }
    }

    public static void onDrag(float dx, float dy) {
        if (overlayCache.size() > 0) {
            PoolObjectTracker.track(overlayCache.get(0));
            // The drag values become the new row origin; they are not added to the current
            // positions.
            layoutItems(dx, dy);
        }
    }

    /** The overlay item last touched. */
    public static MenuPanel.MenuItem touchedItem;

    /** Frees the items' bitmaps and drops the cache. */
    public static void disposeItems() {
        for (int i = 0; i < overlayCache.size(); i++) {
            MenuPanel.MenuItem item = (MenuPanel.MenuItem) overlayCache.get(i);
            if (item.bitmap != null) {
                item.bitmap.dispose();
            }
        }
        overlayCache.clear();
        // After this, draw, onDrag and disposeItems need init again before they can run.
        overlayCache = null;
    }

    /** Draws every item's bitmap, or every item's text, shifted by the pan offset. */
    public static void drawItems(PolygonSpriteBatch spriteBatch, Vector32 panOffset, boolean bitmaps) {
        for (int i = 0; i < overlayCache.size(); i++) {
            MenuPanel.MenuItem item = (MenuPanel.MenuItem) overlayCache.get(i);
            if (bitmaps) {
                item.drawBitmap(spriteBatch, panOffset);
            } else {
                item.drawText(spriteBatch, panOffset);
            }
        }
    }

    /** The item whose bitmap covers the map point, or null. */
    public static MenuPanel.MenuItem findItemAt(float x, float y) {
        for (int i = 0; i < overlayCache.size(); i++) {
            MenuPanel.MenuItem item = (MenuPanel.MenuItem) overlayCache.get(i);
            float halfWidth = item.bitmap.getWidth() / 2f;
            float halfHeight = item.bitmap.getHeight() / 2f;
            // The hit box is an inclusive axis-aligned rectangle centred on position, and the
            // first match in list order wins. A width of 100 at x 200 matches x values from 150 to
            // 250.
            if (Math.abs(x - item.position.x) <= halfWidth && Math.abs(y - item.position.y) <= halfHeight) {
                return item;
            }
        }
        return null;
    }

    /** Lays the items out in a row from (x, y), each one bitmap width after the previous. */
    public static void layoutItems(float x, float y) {
        for (int i = 0; i < overlayCache.size(); i++) {
            MenuPanel.MenuItem item = (MenuPanel.MenuItem) overlayCache.get(i);
            item.position.x = x;
            item.position.y = y;
            // Widths 100 and 60 starting from x 10 place items at 10, 110 and then 170.
            x += item.bitmap.getWidth();
        }
    }
}

