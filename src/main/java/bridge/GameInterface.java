package bridge;

import app.engine.AnimationOption;
import app.engine.Playback;

import java.util.Map;

/**
 * What the views of app.engine ask of the game (App.platform): screen size, settings, dialogs,
 * stored values, consent and the game's state.
 */
public interface GameInterface {
    String getUuid();

    boolean hasObservers();

    void setFlag(boolean flag);

    Object getState();

    Object getData();

    int getViewId();

    void onExit();

    void onSuspend();

    void onScroll(float distanceX, float distanceY);

    String[] getPreloadKeys();

    String[] getBundles();

    Object create(int type, int x, int y);

    Object lookup(int type, int x, int y);

    /** Layout settings of the views by name; null when there are none. */
    Map<String, String> getSettings();

    int getScreenWidth();

    int getScreenHeight();

    String[] getMissionIds();

    void release();

    Map getAll();

    void removeString(String key);

    void dismissConsent();

    void putString(String key, String value);

    /** Shows a dialog with one button per option. */
    Playback showDialog(String title, String text, boolean cancelable, AnimationOption... options);

    /** True while a dialog is on screen. */
    boolean isDialogShowing();

    boolean isOffline();

    int getLastUnlockedLevel();

    String getStoredString(String key, String defaultValue);

    void showConsent();

    boolean isEnabled();

    String[] getTags();

    String getAppId();
}
