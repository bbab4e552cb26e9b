package app.engine;

import bridge.GameInterface;

import com.taltavik.gamemanager.GameBridge;

/**
 * Host of the views: the game's services behind platform, and the view on screen.
 */
public abstract class App {

    public static GameInterface platform = new GameBridge();
    public static BaseView currentView;

    public static void closeCurrentView() {
        BaseView view = currentView;
        currentView = null;
        if (view != null) {
            view.dispose();
        }
    }
}
