package app.screens;

/**
 * One leaderboard entry read from the score list: player name, uuid and score.
 */
public class GesturesWindow {
    public String name;
    public String uuid;
    public int score;

    public GesturesWindow(String name, String uuid, int score) {
        this.name = name;
        this.uuid = uuid;
        this.score = score;
    }
}
