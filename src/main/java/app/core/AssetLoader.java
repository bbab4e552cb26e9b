package app.core;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.BundleManager;

/**
 * A packaged asset file, taken from a downloaded bundle when one holds it.
 */
public class AssetLoader {
    public static FileHandle getInternal(String path) {
        return BundleManager.getBundleFile(path);
    }
}
