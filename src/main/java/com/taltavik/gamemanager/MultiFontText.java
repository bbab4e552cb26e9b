package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A line made of StringFont pieces in several fonts: flatten lays the pieces out side by side,
 * centred, and drawItems draws them (BitmapFont.layoutCentered / drawItems).
 */
public class MultiFontText {

    public static ObjectArrayList flatten(ObjectArrayList pieces, float scale) {
        return BitmapFont.layoutCentered(pieces, scale);
    }

    public static void drawItems(PolygonSpriteBatch batch, ObjectArrayList pieces, float x, float y) {
        BitmapFont.drawItems(batch, pieces, x, y);
    }
}
