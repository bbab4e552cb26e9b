package app.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
}
