package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A popup above the current canvas: while it is one of the canvas's listeners (addObserver)
 * GameManager updates and draws it and gives it the input instead of the canvas. eventId tells
 * the popups apart.
 */
public abstract class GameEvent {
    public int eventId;

    /** Called when the popup is to be shown; popups add themselves to the canvas here. */
    public void onStart() {
    }

    public void onStart2() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSizeChanged(int width, int height) {
    }

    public void updateScreen() {
    }

    public void drawFrame(PolygonSpriteBatch batch, float alpha) {
    }

    public void drawSprites(PolygonSpriteBatch batch) {
    }

    public void drawModels(ModelBatch modelBatch) {
    }

    public void onBackPressed() {
    }

    /** Returns whether the key was used. */
    public boolean onKeyDown(int key) {
        return false;
    }

    public boolean onKeyUp(int key) {
        return false;
    }

    public void onKeyEvent(int specialKey, int keyChar) {
    }

    public void onMouseMoved(int x, int y) {
    }

    public void onSwipe(int deltaX, int deltaY) {
    }

    /** Returns whether the press was used. */
    public boolean onTouchPressed(int pointer, int x, int y) {
        return false;
    }

    public boolean onTouchReleased(int pointer, int x, int y) {
        return false;
    }

    public void onTouchDown(int x, int y, int pointer) {
    }

    public void onTouchDragged(int x, int y, int pointer) {
    }

    public void onTouchMoved(int x, int y, int pointer) {
    }

    public void onTouchUp(int x, int y) {
    }

    public void onStringEvent(int eventId, String message) {
    }

    public void onDataEvent(int eventId, int eventType, String[] data) {
    }

    /** Frees what the popup holds. */
    public void clearListeners() {
    }
}
