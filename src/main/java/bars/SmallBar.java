package bars;

import app.entities.GUIEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * Map GUI bar ("GUI_Bar" objects with up to three textures): the back texture, the fill texture cut
 * to fillFraction of its width, and an optional frame on top, all centred on the position.
 */
public class SmallBar extends GUIEntity {
    /** Filled part of the bar, 0 to 1. */
    public float fillFraction = 1f;

    public SmallBar(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    public void setFillFraction(float fraction) {
        fillFraction = fraction < 0f ? 0f : (fraction > 1f ? 1f : fraction);
    }

    @Override
    public void paintContent(PolygonSpriteBatch pbg, Vector32 cam) {
        Bitmap[] textures = entityMapInfo.textures;
        for (int i = 0; i < textures.length; i++) {
            Bitmap texture = textures[i];
            float x = position.x - cam.x - texture.getWidth() / 2;
            float y = position.y - cam.y - texture.getHeight() / 2;
            if (i == 1) {
                Bitmap.drawBitmapFull(pbg, texture, x, y, 0, 0, texture.getWidth() * fillFraction, texture.getHeight(), 255, 255, 255, 255, texture.getWidth() / 2, texture.getHeight() / 2, rotation, getScaleX(), getScaleY());
            } else {
                Bitmap.drawBitmapFull(pbg, texture, x, y, -1f, -1f, -1f, -1f, 255, 255, 255, 255, texture.getWidth() / 2, texture.getHeight() / 2, rotation, getScaleX(), getScaleY());
            }
        }
    }

    @Override
    public void updateContent() {
        if (fillFraction < 0f || fillFraction > 1f) {
            setFillFraction(fillFraction);
        }
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        return !hide;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
