package app.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.WindowGame;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import scoreserver.ScoreServer;

/** The player's leaderboard entry: name and best score per level, kept across sessions. */
class PlayerProfileTest {

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void bestScoresAndTheChosenNameComeBackNextSession() {
        assertTrue(PlayerProfile.getPlayerName().startsWith("Player_"));
        PlayerProfile.saveTopScore(3, 1200);
        PlayerProfile.saveTopScore(3, 900);
        PlayerProfile.saveTopScore(7, 800);
        PlayerProfile.setPlayerName("Chef");
        PlayerProfile.save();
        PreferencesStore.flushAll();

        HeadlessGame.loadGame();
        assertEquals("Chef", PlayerProfile.getPlayerName());
        assertTrue(PlayerProfile.isPlayerNameSet());
        assertEquals(1200, PlayerProfile.getTopScore(3));
        assertEquals(800, PlayerProfile.getTopScore(7));
        assertEquals(0, PlayerProfile.getTopScore(4));
    }

    /** Job: the leaderboard (view 531) sends the player's best scores and lists each level's leader from the answer. */
    @Test
    void theLeaderboardListsThePlayersSentBestScores() throws Exception {
        File scores = File.createTempFile("leaderboard", ".txt");
        ScoreServer server = ScoreServer.start(0, "/scores", scores);
        System.setProperty("leaderboard.url", "https://localhost:" + server.getPort() + "/scores");
        try {
            PlayerProfile.setPlayerName("Ann");
            PlayerProfile.saveTopScore(0, 520);
            LevelLeaderboardScreen.scoreBoards = null;
            LevelLeaderboardScreen board = new LevelLeaderboardScreen();
            // the answer fills the boards on the game thread, posted after the fetch thread has ended the loading
            WindowGame.waitFor(() -> !board.isLoading && LevelLeaderboardScreen.scoreBoards.size() > 0);
            HeadlessGame.drainGameThread();
            RankPanel level1 = (RankPanel) board.rows.get(0);
            assertEquals("Ann 520", level1.leaderName + " " + level1.leaderScore);
        } finally {
            System.clearProperty("leaderboard.url");
            server.stop();
            Files.delete(scores.toPath());
        }
    }
}
