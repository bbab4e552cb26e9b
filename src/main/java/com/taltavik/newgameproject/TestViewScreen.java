/*
 * A placeholder game view that draws the text testView in red at the screen centre. It ignores all
 * input except drags: a drag with y below 50 switches to view 500 through
 * GameSettings.changeViewInternal. Every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

public class TestViewScreen extends BaseGameView {
    @Override
    public void onStart2() {

    }

    @Override
    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch, float v) {
        // The text is placed at half of GameManager's screen width and height.
        Bitmap.drawTextRed(polygonSpriteBatch,"testView", GameManager.screenWidth/2,GameManager.screenHeight/2);
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch polygonSpriteBatch) {

    }


    @Override
    public void updateScreen() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDataEvent(int i, int i1, String[] strings) {

    }

    @Override
    public void onStringEvent(int i, String s) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onKeyReleased(int keyCode, int type) {

    }

    @Override
    public void onKeyEvent(int key, int state) {

    }

    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // Each drag event with y below 50 calls changeViewInternal again, so a long drag can
        // request the switch several times.
        if(y<50){
            GameSettings.changeViewInternal(500);
        }
    }

    @Override
    public void onTouchMoved(int x, int y, int pointer) {

    }
}
