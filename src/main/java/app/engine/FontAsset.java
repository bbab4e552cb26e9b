package app.engine;

import app.skeleton.SkeletonBone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;

import java.io.IOException;

/**
 * A bitmap font of the views (path without extension, e.g. ".../font/fonts"); text is drawn
 * centred on the given point.
 */
public class FontAsset extends BitmapFont {

    public FontAsset(String path) throws IOException {
        super(path);
    }

    public void draw(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawCentered(batch, text, x, y, scale);
    }

    public void drawOnBone(PolygonSpriteBatch batch, String text, SkeletonBone bone) {
        drawOnBone(batch, text, bone.bone);
    }
}
