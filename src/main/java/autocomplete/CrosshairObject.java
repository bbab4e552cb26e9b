/*
 * A crosshair game object that moves by a fixed step on each update while a direction flag is
 * held, and draws itself with Bitmap.drawPixel calls relative to the camera. Static key handlers
 * set and clear four shared held flags, so every instance reads the same input. update then
 * applies at most one direction per call. paint subtracts the camera position to get screen
 * coordinates, then draws a centre cross, corner brackets about 150 units out from the centre, and
 * a small blue centre marker.
 */
package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class CrosshairObject extends AnimatedGameObject {

    /**
     * Shared by all instances; written only by the static key handlers below and read in update.
     */
    public static boolean downHeld, upHeld, rightHeld, leftHeld;
    /**
     * Re-entrancy guard used only by _deallocateClass.
     */
    public boolean updating = false;
    public CrosshairObject(float x, float y) {
        super(-1);
        position = new Vector32(x, y);
        // Step size in world units per update call: one update with upHeld set adds 80 to y.
        velocity = new Vector32(80, 80);
    }

    @Override
    public void _deallocateClass() {
        // If super._deallocateClass calls back into this method, the nested call returns at once
        // instead of recursing; the flag is cleared after the super call returns.
        if (updating) return;
        updating = true;
        super._deallocateClass();
        updating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sourceObject) {

    }

    @Override
    public void animationEvent(int skeletonId, float trackId, String animationName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {

        // Always true, so the object is updated whatever bounds rect is passed.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Always true, whatever rect is passed.
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    public static void onKeyPressed(int keyCode) {
        // Only the codes 114 to 117 are handled, each setting one flag; other codes are ignored,
        // and several flags can be true at once.
        if (keyCode == 114)
            downHeld = true;
        else if (keyCode == 115)
            upHeld = true;
        else if (keyCode == 117)
            rightHeld = true;
        else if (keyCode == 116)
            leftHeld = true;
    }

    public static void onKeyReleased(int keyCode) {
        // Clears the flag that the same code sets in onKeyPressed.
        if (keyCode == 114)
            downHeld = false;
        else if (keyCode == 115)
            upHeld = false;
        else if (keyCode == 117)
            rightHeld = false;
        else if (keyCode == 116)
            leftHeld = false;
    }

    @Override
    public void update() {
        // The else-if chain checks down, up, left, right in that order, so with down and left both
        // held only y changes, and down wins over up.
        if (downHeld)
            position.y -= velocity.y;
        else if (upHeld)
            position.y += velocity.y;
        else if (leftHeld)
            position.x -= velocity.x;
        else if (rightHeld)
            position.x += velocity.y;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPos) {
        // World position minus camera position gives the screen position; the horizontal bar
        // starts 20 left of centre and is 45 wide and 5 tall.
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x - 20, position.y - cameraPos.y, 45, 5, 255, 255, 255, 255);//left to right
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x, position.y - cameraPos.y - 20, 5, 45, 255, 255, 255, 255);//top to down

        //corner brackets
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x - 150, position.y - cameraPos.y - 150, 5, 45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x - 150, position.y - cameraPos.y - 150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x + 150, position.y - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x + 150 - 40, position.y - cameraPos.y + 150, 45, 5, 255, 255, 255, 255); //left to right

        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x - 150, position.y - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x - 150, position.y - cameraPos.y + 150, 45, 5, 255, 255, 255, 255); //left to right
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x + 150, position.y - cameraPos.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x + 150 - 40, position.y - cameraPos.y - 150 + 5, 45, 5, 255, 255, 255, 255); //left to right

        // A 5-by-5 blue marker at the exact position, drawn last in the batch so it sits over the
        // cross lines.
        Bitmap.drawPixel(polygonSpriteBatch, position.x - cameraPos.x, position.y - cameraPos.y, 5, 5, 0, 0, 255, 255);
    }

}
