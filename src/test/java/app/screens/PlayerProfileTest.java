package app.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.HeadlessGame;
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

    /** Job: the leaderboard (view 531) sends the player's best scores and lists each level's leader and the player's rank. */
    @Test
    void theLeaderboardListsEachLevelsLeaderAndThePlayersRankAmongTwoPlayers() throws Exception {
        File scores = File.createTempFile("leaderboard", ".txt");
        ScoreServer server = ScoreServer.start(0, "/scores", scores);
        System.setProperty("leaderboard.url", "https://localhost:" + server.getPort() + "/scores");
        try {
            openLeaderboardAs("111", "Ann", 520, 310);
            LeaderboardScreen2 board = openLeaderboardAs("222", "Bob", 400, 600);
            RankPanel level1 = (RankPanel) board.rows.get(0);
            RankPanel level2 = (RankPanel) board.rows.get(1);
            assertEquals("Ann 520, Bob's rank 2", level1.leaderName + " " + level1.leaderScore + ", Bob's rank " + level1.dishCount);
            assertEquals("Bob 600, Bob's rank 1", level2.leaderName + " " + level2.leaderScore + ", Bob's rank " + level2.dishCount);
        } finally {
            System.clearProperty("leaderboard.url");
            server.stop();
            Files.delete(scores.toPath());
        }
    }

    /** A new session of the given player whose best scores on levels 1 and 2 are given opens view 531. */
    private static LeaderboardScreen2 openLeaderboardAs(String uuid, String name, int level1, int level2) throws InterruptedException {
        HeadlessGame.freshPlayer();
        PreferencesStore.putString("UUID", uuid);
        GameManager.uuid = uuid;
        PlayerProfile.setPlayerName(name);
        PlayerProfile.saveTopScore(0, level1);
        PlayerProfile.saveTopScore(1, level2);
        LeaderboardScreen2.scoreBoards = null;
        LeaderboardScreen2 board = new LeaderboardScreen2();
        long end = System.currentTimeMillis() + 10000;
        // the answer fills the boards on the game thread, posted after the fetch thread has ended the loading
        while ((board.isLoading || LeaderboardScreen2.scoreBoards.size() == 0) && System.currentTimeMillis() < end) Thread.sleep(50);
        HeadlessGame.drainGameThread();
        return board;
    }
}
