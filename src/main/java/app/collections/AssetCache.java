package app.collections;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Holds references to shared assets: the single cached Pixmap
 * and the primary and secondary texture atlases.
 */
public abstract class AssetCache {
    static public Pixmap cachedPixmap = null;
    static public TextureAtlas primaryAtlas = null;
    static public TextureAtlas secondaryAtlas = null;

    /**
     * Disposes every cached asset that is set (the Pixmap only if it has not
     * already been disposed), then clears the references.
     */
    public static void disposeAll() {
        if (cachedPixmap != null) {
            if (!cachedPixmap.isDisposed()) {
                cachedPixmap.dispose();
            }
            cachedPixmap = null;
        }

        if (primaryAtlas != null) {
            primaryAtlas.dispose();
            primaryAtlas = null;
        }

        if (secondaryAtlas != null) {
            secondaryAtlas.dispose();
            secondaryAtlas = null;
        }
    }
}
