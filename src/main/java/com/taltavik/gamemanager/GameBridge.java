/*
 * Implements GameInterface by reading and writing the game's static state. It uses the current
 * canvas in GameManager, GameSettings.enabled, the GameGDX design size and LevelManager progress.
 * Key/value storage goes to PreferencesStore, and dialogs and consent boxes go to
 * PlatformService2. Several members return fixed values, null or empty arrays, and the lifecycle
 * callbacks do nothing. The class has no fields, so any instance behaves like any other.
 */
package com.taltavik.gamemanager;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import autocomplete.DebugManager;
import app.engine.AnimationOption;
import bridge.GameInterface;
import app.engine.Playback;
import state.GameState;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.GameGDX;

import java.util.Map;

public class GameBridge implements GameInterface {
    @Override
    public String getUuid() {
        return "UUID_PLACEHOLDER";
    }

    @Override
    public boolean hasObservers() {
        // Returns false when no canvas is current.
        return GameManager.currentCanvas != null && GameManager.currentCanvas.getObservers().count() > 0;
    }

    @Override
    public void setFlag(boolean enabled) {
        // Passing true sets enabled and opens the debug windows; every later call returns here.
        // Passing false leaves it disabled.
        if (GameSettings.enabled) {
            return;
        }
        GameSettings.enabled = enabled;
        if (enabled) {
            DebugManager.initWindows();
        }

    }

    @Override
    public GameState getState() {
        // The current canvas itself serves as the GameState, and this is null when none is
        // current.
        return GameManager.currentCanvas;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public int getViewId() {
        // -1 stands for no current canvas. Otherwise the result is the canvas's getId2 value.
        if (GameManager.currentCanvas == null) {
            return -1;
        }
        return GameManager.currentCanvas.getId2();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onSuspend() {

    }

    @Override
    public void onScroll(float distanceX, float distanceY) {

    }

    @Override
    public String[] getPreloadKeys() {
        return new String[0];
    }

    @Override
    public String[] getBundles() {
        return new String[0];
    }

    @Override
    public Object create(int i, int i2, int i3) {
        return null;
    }

    @Override
    public Object lookup(int i, int i2, int i3) {
        return null;
    }

    @Override
    public Map getSettings() {
        return null;
    }

    @Override
    public int getScreenHeight() {
        // Height and width both come from GameGDX's design dimensions rather than a measured
        // screen.
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public String[] getMissionIds() {
        // One fixed mission id in a new array on each call.
        return new String[]{"maps_episode1_area01_mission16"};
    }

    @Override
    public void release() {
        // Hands release to the platform handler held by GameGDX.
        GameGDX.instance.platformHandler.release();
    }

    @Override
    public Map getAll() {
        // The preference methods (getAll, removeString, putString, getStoredString) pass straight
        // through to PreferencesStore with the same key and value.
        return PreferencesStore.readAll();
    }

    @Override
    public void removeString(String key) {
        PreferencesStore.remove(key);
    }

    @Override
    public void dismissConsent() {
        PlatformService2.dismissConsentBox();
    }

    @Override
    public void putString(String key, String value) {
        PreferencesStore.putString(key, value);
    }

    @Override
    public Playback showDialog(String title, String text, boolean cancelable, AnimationOption... animationOptions) {
        // The dialog id is the hash of the title, so dialogs with equal titles are shown under the
        // same id.
        int i = PlatformService2.hashString(title);

        return PlatformService2.showDialog(i, title, text, cancelable, animationOptions);
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public int getLastUnlockedLevel() {
        return LevelManager.getLastUnlockedLevel();
    }

    @Override
    public String getStoredString(String key, String defaultValue) {
        return PreferencesStore.getString(key, defaultValue);
    }

    @Override
    public void showConsent() {
        PlatformService2.showConsentBlankBox();
    }

    @Override
    public boolean isEnabled() {
        // Reads the flag written by setFlag. Once setFlag has stored true, this stays true for the
        // rest of the run.
        return GameSettings.enabled;
    }

    @Override
    public String[] getTags() {
        return new String[0];
    }

    @Override
    public String getAppId() {
        return "APP_ID_PLACEHOLDER";
    }


    /** True while a popup (GameEvent) is among the current canvas's observers. */
    @Override
    public boolean isDialogShowing() {
        // Uses size() where hasObservers uses count(). Both read the current canvas's observers
        // and give false when no canvas is current.
        return GameManager.currentCanvas != null && GameManager.currentCanvas.getObservers().size() > 0;
    }
}
