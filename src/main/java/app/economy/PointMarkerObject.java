/*
 * Game object that draws a pin bitmap centred on markerX and markerY. It has draw order 100 and is
 * always updated, and its bounds are a 20 by 20 box around position.
 */
package app.economy;

import autocomplete.DebugManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;

public class PointMarkerObject extends AnimatedGameObject {
    public GameEntity linkedObject;
    public float markerX;
    public float markerY;
    public float markerSize;
    public float markerScale;

    public PointMarkerObject() {
        super(-1);
        this.baseDrawOrder = 100.0f;
    }


    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch transformedSpriteBatch2, Vector32 cameraPosition) {
        Bitmap bitmap = GameAssets.pinBitmap;
        // Subtracting half the bitmap size centres the pin on the marker point, and subtracting
        // the camera position moves it into view space.
        Bitmap.drawBitmapAlpha(transformedSpriteBatch2, bitmap, (this.markerX - (bitmap.getWidth() / 2)) - cameraPosition.x, (this.markerY - (GameAssets.pinBitmap.getHeight() / 2)) - cameraPosition.y, 255);
        if (DebugManager.topLevelDebug) {
            Bitmap bitmap4 = GameAssets.pinBitmap;
            // In debug mode a second, fainter pin (alpha 100 rather than 255) marks position,
            // showing any gap between it and the marker point.
            Bitmap.drawBitmapAlpha(transformedSpriteBatch2, bitmap4, (this.position.x - (bitmap4.getWidth() / 2)) - cameraPosition.x, (this.position.y - (GameAssets.pinBitmap.getHeight() / 2)) - cameraPosition.y, 100);
        }
    }


    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return true;
    }

    @Override
    public void update() {
    }

    @Override
    public void updateObjectBounds() {
        Vector32 vector32C = this.position;
        this.left = vector32C.x - 10.0f;
        this.right = vector32C.x + 10.0f;
        this.top = vector32C.y - 10.0f;
        this.bottom = vector32C.y + 10.0f;
    }
}
