package app.engine;

/**
 * A dialog that is on screen, as returned by App.platform.showDialog: dismiss takes it away.
 */
public interface Playback {
    void dismiss();
}
