package com.taltavik.gamemanager;

/**
 * GameScreen under the name its callers use: a sub-screen shown above a BaseGameView.
 */
public abstract class GameView extends GameScreen {

    public GameView(int screenId, BaseGameView owner, String screenName) {
        super(screenId, owner, screenName);
    }

    public GameView(int screenId, BaseGameView owner) {
        super(screenId, owner);
    }
}
