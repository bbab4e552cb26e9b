/*
 * Abstract base for top-level game canvases: it declares the input, drawing and lifecycle
 * callbacks subclasses implement and manages a stack of GameScreen views. Screens are requested
 * through setPendingView, which records currentView and raises viewChanged, and are committed by
 * processPendingView; a pop is requested with requestViewUpdate and carried out in the same pass.
 * runFrame drives this every frame: sound, finished builds and the debug overlay first, then
 * pending views unless the app is loading, music fading, updateScreen, and last any deferred
 * pendingId change. Constructing a canvas makes it GameSettings.currentScreen, and ad work is
 * forwarded to a TaskRunner.
 */
package com.taltavik.gamemanager;

import analytics.Analytics;
import autocomplete.DebugManager;
import autocomplete.DebugOverlay;
import app.collections.ObjectArrayList;
import app.collections.SoundEffect;
import app.collections2.ObjectMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.platform.GameGDX;
import food.IapPack;
import app.levelselect.SubscriptionScreen;
import app.screens.GameplayView;
import app.shop2.BuildQueue;
import state.GameState;
import app.task.TaskRunner;

public abstract class BaseGameView implements SparkEmitterListener,  GameState {

    public ObjectArrayList viewStack;

    public abstract void onDataEvent(int id, int value, String[] args);

    public abstract void onStringEvent(int id, String value);

    public abstract void drawFrame(PolygonSpriteBatch batch, float value);

    public abstract void onKeyPressed(int keyCode, int type);

    public abstract void onStart2();

    public abstract void updateScreen();

    public abstract void drawSprites(PolygonSpriteBatch spriteBatchModel);

    public abstract void drawModels(ModelBatch modelBatch);

    public abstract void onKeyReleased(int keyCode, int type);

    public abstract void onTouchDragged(int pointer, int x, int y);

    public abstract void onTouchDown(int pointer, int x, int y);

    public abstract void onKeyEvent(int keyCode, int event);


    public abstract void onResume();

    public void onPause() {
    }

    public abstract void onBackPressed();
    public boolean pendingViewUpdate;
    public boolean viewChanged;
    public GameScreen currentView;

    /**
     * Four fixed screen ids are excluded; popView marks an ad screen as pending only for screens
     * with other ids.
     */
    public final boolean isNotBlockedId(int id) {
        return id != 500 && id != 430 && id != 441 && id != 534;
    }

    public void onScroll(int x, int y) {

    }

    public void onSwipe(int deltaX, int deltaY) {
    }

    public void onMouseMoved(int x, int y) {
    }

    public boolean isPaused = false;
    public void drawBackground(PolygonSpriteBatch ge) {

    }

    public void drawForeground(PolygonSpriteBatch ge) {

    }

    public TaskRunner adManager;
    public ObjectArrayList listeners = new ObjectArrayList();

    public void addObserver(GameEvent observer) {
        listeners.add(observer);
    }

    public void onAdFailed(String placement) {
    }

    public void onAdLoaded(String placement) {
    }



    @Override
    public void onEmitterFinished(SparkEmitter emitter) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public abstract void onTouchMoved(int pointer, int x, int y);

    public void onViewChanged(int eventId, int viewId) {
    }

    public void onPendingId(int viewId){}

    /**
     * Order on the top view: onLoad, then onEnter on the view beneath it, then removal from the
     * stack, and onShow last on the removed view. An empty stack is a no-op.
     */
    public void popView() {
        if (viewStack.size() == 0) return;
        GameScreen view = (GameScreen) viewStack.lastOrNull();
        if (isNotBlockedId(view.screenId)) {
            adManager.setScreenPending(true);
        }
        view.onLoad();

        if (viewStack.size() > 1) {
            // The popped view is the last element, so index - 1 is the view directly beneath it.
            int index = viewStack.indexOf(view);

            GameScreen nextView = (GameScreen) viewStack.get(index - 1);
            nextView.onEnter();
        }

        viewStack.removeLast();

        view.onShow();
    }

    public void requestViewUpdate() {
        pendingViewUpdate = true;
    }

    public void resetAdTasksIfNeeded() {
        // The runner is reset only once started and only while it holds a shop or IAP pack task.
        if (adManager.started && (adManager.hasShopTask() || adManager.hasIapPackTask())) {
            adManager.reset();
        }
    }

    public void sendViewAnalytics(String firstScreen, String secondScreen) {
        // Errors while building or logging the event are caught and printed, so an analytics
        // failure cannot stop a view change.
        try {
            ObjectMap params = new ObjectMap();
            params.put("ViewName", firstScreen);
            params.put("ScreenName", secondScreen);
            // Coins are sent as a string, e.g. 250 becomes "250".
            params.put("currency" , "" + LevelSession.getTotalCoins());
            Analytics.logEvent("GameView", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The view is committed in this call instead of waiting for runFrame; if a pop was also
     * pending, that pop runs first.
     */
    public void pushView(GameScreen view) {
        setPendingView(view);
        processPendingView();
    }

    public void setAdListener(IapPack observer) {

        adManager.boosterPack = observer;
        // A started runner is reset after the booster pack is replaced.
        if (adManager.started) adManager.reset();
    }


    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }


    public void setPendingView(GameScreen view) {
        // A view that is already current or already stacked is ignored, but only while currentView
        // is non-null. A null view still raises viewChanged, which makes processPendingView pop
        // the top view.
        if (currentView != null && (currentView == view || viewStack.contains(view))) return;
        viewChanged = true;
        currentView = view;
        // Analytics are sent only for a non-null view and only when GameManager.currentCanvas
        // exists.
        if (view != null && GameManager.currentCanvas != null){
            sendViewAnalytics(viewName , view.screenName);
        }
    }

    public void processPendingView() {
        // A requested pop is handled before any pending push in the same pass.
        if (pendingViewUpdate) {
            popView();
            pendingViewUpdate = false;
        }

        if (viewChanged) {
            viewChanged = false;
            if (currentView == null) {
                popView();
                return;
            }

            if (currentView != null) {
                // A view that reached the stack in the meantime is dropped instead of being
                // stacked twice.
                if (viewStack.contains(currentView)) {
                    currentView = null;
                    return;
                }
                currentView.onResume();
                // onResume may leave the view paused; such a view is discarded and never stacked.
                if (currentView.paused) {
                    currentView = null;
                    return;
                }
                currentView.sendAnalyticsView();
            } else if (GameplayView.getInstance() == null) return;
            else {
                GameplayView.flushAnalytics();
                try {
                    ObjectMap params = new ObjectMap();
                    params.put("ScreenName", "gameplayScreen");
                    Analytics.logEvent("game_view_screen", params, false);
                } catch (Exception e) {
                    DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
                }
            }

            if (currentView != null) {
                viewStack.add(currentView);
            }

            // Clearing currentView stops the same view from being processed again on the next
            // frame.
            currentView = null;
        }
    }

    /**
     * Unlike pushView, the view is only recorded here and stacked by the next processPendingView
     * call, normally from runFrame.
     */
    public void queueView(GameScreen view) {
        setPendingView(view);
    }

    public String viewName = "";
    public boolean isClearing = false;

    public void showSubscriptionView(String previousScreenName, GameScreen nextScreen, boolean refreshOnEnter) {
        setPendingView(nextScreen);
        SubscriptionScreen.lastScreenName = previousScreenName;
        SubscriptionScreen.refreshOnEnter = refreshOnEnter;
        GameSettings.sendLevelAnalytics("subscription_buttonImpression");
    }




    public void showCurrentSubscription(String previousScreenName, boolean refreshOnEnter) {
        // getActiveView returns null in this base class, so this does nothing unless a subclass
        // overrides it.
        if (getActiveView() != null) {
            showSubscriptionView(previousScreenName, getActiveView(), refreshOnEnter);
        }
    }

    public int getId2() {
        return -1;
    }

    public String getName() {
        return viewName;
    }

    public ObjectArrayList getObservers() {
        return listeners;
    }

    public int getPendingId() {
        return pendingId;
    }

    public GameScreen getStackTop() {
        return null;

    }

    public void setAdPlacement(String adPlacement) {
        adManager.addTask(adPlacement);
    }

    public int viewId;

    public static void clearStatic() {
    }

    /**
     * -999 means no pending change; runFrame acts on any other value once and resets it.
     */
    public int pendingId = -999;


    public BaseGameView() {
        GameSettings.currentScreen = this;

    }

    public BaseGameView(String viewId) {
        GameSettings.currentScreen = this;
        viewName = viewId;
        // The constructor logs a view event with screen name "NA" unless the name is empty.
        if (!viewName.equals("")) {
            logViewEvent(viewName, "NA");
        }


    }

    public void logViewEvent(String view1, String view2) {
        try {
            ObjectMap params = new ObjectMap();
            params.put("ViewName", view1);
            params.put("ScreenName", view2);
            params.put("currency" , "" + LevelSession.getTotalCoins());
            Analytics.logEvent("GameView", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        // isClearing stops a nested call made during clear() from re-entering.
        if (isClearing) return;
        isClearing = true;
        if (listeners != null) {
            listeners.clear();
        }
        isClearing = false;
    }

    public void removeObserver(GameEvent observer) {
        listeners.removeObject(observer);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public GameScreen getActiveView() {
        return null;
    }

    public GameScreen getDefaultView() {
        return null;
    }


    public final void runFrame() {
        SoundEffect.update();
        BuildQueue.finishCompletedBuilds();

        if (DebugManager.topLevelDebug) {
            DebugOverlay.update();
        }

        // Pending views are committed before updateScreen, so a screen pushed during the previous
        // frame is already stacked when this frame updates.
        if (!GameGDX.instance.loading) {
            processPendingView();
        }
        MusicManager.updateFade();
        updateScreen();

        // The id change runs after updateScreen, so a pendingId set during this frame's update is
        // applied before the frame ends.
        if (pendingId != -999) {
            GameSettings.changeViewWithAds(pendingId);
            pendingId = -999;
        }
    }

    public void popScreen() {
        popView();
    }

    public void pushScreen(GameScreen view) {
        pushView(view);
    }

    public void setActiveScreen(GameScreen view) {
        setPendingView(view);
    }

    public void closeActiveScreen() {
        // The pop is deferred to the next processPendingView call instead of happening here.
        requestViewUpdate();
    }

    /** Takes the stacked screen with that id off the stack, as popView does for the top one. */
    public void removeScreen(int screenId, boolean notify) {
        // The search runs from the top down, so only the topmost screen with a matching id is
        // removed. Unlike popView, no ad screen is marked pending.
        for (int i = viewStack.size() - 1; i >= 0; i--) {
            GameScreen view = (GameScreen) viewStack.get(i);
            if (view.screenId == screenId) {
                view.onLoad();
                viewStack.removeAt(i);
                if (notify && viewStack.size() > 0) {
                    ((GameScreen) viewStack.lastOrNull()).onEnter();
                }
                view.onShow();
                return;
            }
        }
    }

    public ObjectArrayList getPopups() {
        return getObservers();
    }

    public void runTask(String task) {
        setAdPlacement(task);
    }

    public void onAdDownloaded(String placement) {
        onAdLoaded(placement);
    }

    public void onAdDownloadFailed(String placement) {
        onAdFailed(placement);
    }

    /** Views that show game state refresh it here after it changed (e.g. after a purchase). */
    public void refreshView() {
    }

    /** The id of this canvas (the view id it was opened with, e.g. 500 for gameplay). */
    public int id;

    /** Called when a popup this canvas opened has closed; canvases that care override it. */
    public void onPopupClosed() {
    }
}
