package com.taltavik.gamemanager;

import analytics.Analytics;
import app.collections.SkeletonListener;
import app.collections2.ObjectMap;
import app.entities.ScreenOverlay;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * A popup or sub-screen shown above a BaseGameView (its owner), which keeps the shown screens on
 * its viewStack. The owner calls onResume when the screen is pushed, onLoad when it leaves the
 * top, onEnter when the screen above it is popped and onShow once it is off the stack. A screen
 * builds its assets in onUnload (subclasses call it themselves, from the constructor or the first
 * onResume) and releases them in onPause. Skeleton callbacks of the screen's animations arrive as
 * onAnimationComplete and onAnimationEvent.
 */
public abstract class GameScreen implements SkeletonListener {
    public int screenId;
    public String screenName;
    public BaseGameView owner;
    public boolean paused;
    /** The focus/keyboard layer over the screen's hit boxes, for screens that have one. */
    public ScreenOverlay overlay;

    public GameScreen(int screenId, BaseGameView owner, String screenName) {
        this.screenId = screenId;
        this.owner = owner;
        this.screenName = screenName;
    }

    public GameScreen(int screenId, BaseGameView owner) {
        this(screenId, owner, "");
    }

    /** Builds the screen's skeletons and assets. */
    public void onUnload() {
    }

    /** Called when the screen leaves the top of the owner's stack. */
    public void onLoad() {
    }

    /** Called when the screen is pushed; a screen still paused afterwards is not stacked. */
    public void onResume() {
    }

    /** Releases what the screen built. */
    public void onPause() {
    }

    /** Called when the screen above this one is popped. */
    public void onEnter() {
    }

    /** Called after the screen was removed from the owner's stack. */
    public void onShow() {
    }

    public void updateScreen() {
    }

    public void drawScreen(PolygonSpriteBatch batch) {
    }

    public void drawOverlay(PolygonSpriteBatch batch) {
    }

    /** Whether the owner dims what lies behind this screen (through drawBackdrop) when it is on top. */
    public boolean canLeave() {
        return true;
    }

    /** Dims everything behind the screen; the fill overshoots each screen edge by 500. */
    public void drawBackdrop(PolygonSpriteBatch batch) {
        Bitmap.drawPixelColored(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 180);
    }

    public void onPointerDown(int pointer, int x, int y) {
    }

    public void onPointerDrag(int pointer, int x, int y) {
    }

    public void onPointerUp(int pointer, int x, int y) {
    }

    public void onScroll(int x, int y) {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    /** Text entered in a dialog, with the id of the request. */
    public void onKeyEvent(int id, String text) {
    }

    /** The back key. */
    public void onBack() {
    }

    /** A dialog or platform result: request id, chosen value and its data. */
    public void onCommand(int id, int value, String[] data) {
    }

    public void onViewportChanged(int width, int height) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void onAnimationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        onAnimationComplete(index);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        onAnimationEvent(trackIndex, time, name);
    }

    /** Logs the screen view; failures are only logged so they never stop the view change. */
    public void sendAnalyticsView() {
        try {
            ObjectMap params = new ObjectMap();
            params.put("ScreenName", screenName);
            Analytics.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View Event");
        }
    }

    /** Final teardown by the owner: releases what the screen built. */
    public void dispose() {
        onPause();
    }
}
