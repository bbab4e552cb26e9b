/*
 * Draws the first of the map object's textures, centred on the object's position relative to the
 * camera, rotated about the picture's centre by the entity rotation and scaled by its scale, with
 * an untinted full-alpha draw. updateContent hides the entity while it has no textures, and
 * paintContent also returns early then, so an empty or null texture array never draws. Both
 * animation callbacks ignore their events.
 */
package menu;

import app.entities.GUIEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * Map object ("dailyPackDisplay") that shows the daily pack picture of the menu map, the first of
 * its textures, centred on its position.
 */
public class DailyPackDisplay extends GUIEntity {

    public DailyPackDisplay(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    @Override
    public void paintContent(PolygonSpriteBatch pbg, Vector32 cam) {
        if (entityMapInfo.textures == null || entityMapInfo.textures.length == 0) return;
        Bitmap picture = entityMapInfo.textures[0];
        // Half the picture's size is subtracted so the position is the centre: a 100 by 60 picture
        // at (400, 300) with the camera at (0, 0) starts at (350, 270), and half the size is also
        // the pivot.
        Bitmap.drawBitmapRotatedTinted(pbg, picture, position.x - cam.x - picture.getWidth() / 2, position.y - cam.y - picture.getHeight() / 2, picture.getWidth() / 2, picture.getHeight() / 2, rotation, getScaleX(), getScaleY(), 255, 255, 255, 255);
    }

    @Override
    public void updateContent() {
        hide = entityMapInfo.textures == null || entityMapInfo.textures.length == 0;
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        // Answers true for any bounds, so this object updates wherever it sits.
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
