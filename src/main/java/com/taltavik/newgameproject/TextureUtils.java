/*
 * Null-tolerant helpers that dispose the bitmaps behind sprite frames, one frame or a whole array
 * at a time; null arrays, frames and images are skipped. A static bitmapsLocked flag is also kept,
 * and clearLock resets it.
 */
package com.taltavik.newgameproject;

import app.collections.SpriteFrame;
import com.taltavik.platform.Bitmap;

public abstract class TextureUtils {

    public static void init() {
    }

    public static boolean bitmapsLocked = false;

    public static void clearLock() {
        bitmapsLocked = false;
    }

    public static void releaseTexture(SpriteFrame frame) {
        if (frame != null && frame.image != null) {
            disposeBitmap(frame.image);
        }
    }

    public static void disposeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.dispose();
        }
    }

    public static void releaseTextures(SpriteFrame[] textures) {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                releaseTexture(textures[i]);
            }
        }
    }
}
