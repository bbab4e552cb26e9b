/*
 * A full-screen view that draws a background bitmap and leaves on the first touch-move or key
 * release. Those handlers set dismissRequested, and updateScreen then switches to nextScreen if
 * one was set, or to view 500 otherwise. A touch-move also calls GameSettings.showFirstPromoScreen
 * before the switch. All other input and ad callbacks are empty.
 */
package app.entities;

import app.utils.Logger;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;

public class SupportView extends BaseGameView {

    public boolean dismissRequested;
    public BaseGameView nextScreen;
    public Bitmap background;

    public SupportView() {
        Logger.log("htmlSupportView const. ");
        this.viewId = 530;
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
    }

    @Override
    public void drawFrame(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {
    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {
        // The bitmap is drawn unscaled at the origin, and a log line is written on every frame
        // that draws.
        Bitmap.drawBitmap(spriteBatch, background, 0.0f, 0.0f);

        Logger.log("paint htmlsupportview");
    }

    @Override
    public void onAdFailed(String adUnitId) {
    }

    @Override
    public void onAdLoaded(String adUnitId) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDataEvent(int type, int command, String data[]) {
    }

    @Override
    public void onKeyEvent(int key, int action) {
    }

    @Override
    public void onPause() {
        // The background stays for the app's resume; it is released when the view is left.
    }

    @Override
    public void onResume() {
        // onResume disposes the bitmap and nulls the field. The null check means a second resume
        // only reassigns null.
        if (background != null)
            background.dispose();
        background = null;
    }

    @Override
    public void onKeyPressed(int keyCode, int type) {
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onStringEvent(int eventType, String data) {
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void onTouchMoved(int id, int x, int y) {
        GameSettings.showFirstPromoScreen();
        dismissRequested = true;
    }

    @Override
    public void onKeyReleased(int keyCode, int type) {
        dismissRequested = true;
    }

    @Override
    public void updateScreen() {
        if (dismissRequested) {
            // The flag is cleared first, so each request switches views only once.
            dismissRequested = false;
            if (nextScreen == null)
                GameSettings.changeViewInternal(500);
            else {
                GameManager.currentCanvas = nextScreen;
                // nextScreen is cleared after use, so a later dismissal falls back to view 500.
                nextScreen = null;
            }
        }
    }
}
