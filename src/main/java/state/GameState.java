package state;

/**
 * The state of the game a canvas stands for: every canvas (BaseGameView) is one, and the
 * bridge hands the current one out (GameBridge.getState).
 */
public interface GameState {
}
