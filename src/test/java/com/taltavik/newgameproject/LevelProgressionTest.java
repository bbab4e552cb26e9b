/*
 * Drives level progression for a fresh player and checks what is stored and read back. A win goes
 * through GameplayView.onLevelCleared, PreferencesStore is flushed, and the game is reloaded.
 * Level names, the unlocked level, stars, piggy bank gems and restaurant unlocks are then read
 * back through LevelSelectScreen, LevelManager, PlayerSettings and RestaurantManager. Tests that
 * check a reload flush first, so loadGame reads the values just written.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.PreferencesStore;
import app.economy.PlayerSettings;
import app.piggybank.PiggyBankManager;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Level progression on the level select: wins, unlocked level, stars, restaurants. */
class LevelProgressionTest {

    @BeforeEach
    void freshPlayer() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void winsCarryAMetaPlayerThroughTheRestaurantIntoTheNextSession() {
        assertTrue(GameSettings.isMetaUser);
        // The current meta restaurant is 1-based, and getRestaurant takes a 0-based index, so one
        // is subtracted.
        RestaurantConfig first = RestaurantManager.getRestaurant(PlayerSettings.getCurrentMetaRestaurant() - 1);
        assertEquals("1-1", LevelSelectScreen.getLevelName(first, true));
        assertEquals(0, LevelManager.getCurrentLevel().getIndex());
        assertEquals(1, LevelManager.getCurrentStars());

        int bank = PlayerSettings.getGemsInPiggyBank();
        // This is the win path the level's end takes; it counts the meta win and moves the player
        // on.
        new GameplayView().onLevelCleared(); // as the level's end calls it
        // the player reaches level 2, where the first piggy bank tier opens and takes its gems
        assertEquals(bank + PiggyBankManager.getCurrentPiggyBank().gemsToAdd, PlayerSettings.getGemsInPiggyBank());
        PreferencesStore.flushAll();

        HeadlessGame.loadGame();
        assertEquals("1-2", LevelSelectScreen.getLevelName(first, true));
        // A meta player stays on level index 0, but the next play of it offers 2 stars, and the
        // unlocked level becomes 2.
        assertEquals(0, LevelManager.getCurrentLevel().getIndex());
        assertEquals(2, LevelManager.getCurrentStars());
        assertEquals(2, LevelManager.getLastUnlockedLevel());
        assertEquals(1, PlayerSettings.getTotalMetaWins());
    }

    @Test
    void eachRestaurantPlaysItsLevelsStageByStageAndStaysOnTheLastOnceAllAreWon() {
        RestaurantConfig second = RestaurantManager.getRestaurant(1);
        // A restaurant's names start at its own first level, so the second restaurant opens on
        // "4-1".
        assertEquals("4-1", LevelSelectScreen.getLevelName(second, true));
        RestaurantConfig first = RestaurantManager.getRestaurant(0);
        assertEquals(9, LevelSelectScreen.collectLevelKeys(first.minLevel, first.maxLevel).size());
        PlayerSettings.setMetaWins(first.getRestaurantIndex(), 3);
        // With 3 wins the true form names the next level to play, "2-1", while the false form
        // names the last level won, "1-3".
        assertEquals("2-1", LevelSelectScreen.getLevelName(first, true));
        assertEquals("1-3", LevelSelectScreen.getLevelName(first, false));
        PlayerSettings.setMetaWins(first.getRestaurantIndex(), 12);
        // At 12 wins, more than the first restaurant's 9 level keys, the name stays on its last
        // level, "3-3".
        assertEquals("3-3", LevelSelectScreen.getLevelName(first, true));
        // Wins are counted per restaurant, so the second restaurant's count is untouched.
        assertEquals(0, PlayerSettings.getMetaWins(second.getRestaurantIndex()));
    }

    @Test
    void theUnlockedLevelStartsAtOneAndOnlyMovesUp() {
        // The stored unlocked level is a 1-based string, while isLevelLocked takes a 0-based
        // index: "1" opens index 0 and locks index 1.
        assertEquals("1", PreferencesStore.getString("lastLevelUnlocked_NEW", null));
        assertFalse(LevelManager.isLevelLocked(0));
        assertTrue(LevelManager.isLevelLocked(1));

        // Clearing index 2 unlocks level 4; clearing index 0 afterwards leaves it at 4, so the
        // value never goes down.
        LevelManager.startLevelWithStars(2, 1);
        LevelManager.unlockNextLevel();
        assertEquals(4, LevelManager.getLastUnlockedLevel());
        assertFalse(LevelManager.isLevelLocked(3));

        LevelManager.startLevelWithStars(0, 1);
        LevelManager.unlockNextLevel();
        assertEquals(4, LevelManager.getLastUnlockedLevel());
        assertTrue(((LevelInfo) LevelManager.levels.get(1)).isAvailable());
    }

    @Test
    void theBestStarsAreKeptAndTheLevelOffersOneStarMoreUpToThree() {
        LevelManager.startLevelWithStars(1, 1);
        // Saving 2 stars and then 1 keeps 2 under the 1-based key for index 1.
        LevelManager.saveStarsForNextLevel(2);
        LevelManager.saveStarsForNextLevel(1);
        assertEquals("2", PreferencesStore.getString("LevelStarInfo_Level2", null));
        LevelManager.loadLevelStars();
        assertEquals(2, LevelManager.getLevelStars(2));
        // the level's start (startLevelById, as the clear screen and the splash start the next level) offers the next star
        LevelManager.startLevelById(1);
        // With 2 stars stored the start offers 3; once 3 are stored it still offers 3, the cap.
        assertEquals(3, LevelManager.getCurrentStars());
        LevelManager.saveLevelStars(2, 3);
        LevelManager.startLevelById(1);
        assertEquals(3, LevelManager.getCurrentStars());
    }

    @Test
    void aRestaurantOpensWhenItsChestIsOpenAndItsFirstLevelReached() {
        RestaurantConfig first = RestaurantManager.getRestaurant(0);
        RestaurantConfig second = RestaurantManager.getRestaurant(1);
        assertTrue(RestaurantManager.isUnlocked(first));
        assertFalse(RestaurantManager.isUnlocked(second));
        assertEquals(4, RestaurantManager.getNextRestaurantLevel());
        assertEquals(second, RestaurantManager.findRestaurantForLevel(4));
        assertEquals(first, RestaurantManager.findRestaurantForLevel(3));

        RestaurantManager.setChestUnlocked(4, true);
        // The open chest alone is not enough; the second restaurant unlocks only after 3 is saved
        // as the last unlocked level.
        assertFalse(RestaurantManager.isUnlocked(second));
        LevelManager.saveLastUnlockedLevel(3);
        assertTrue(RestaurantManager.isUnlocked(second));
        // the next start's load finds the stored chest open: the map marks the next chest, at the
        // shipped data's third restaurant, which starts after the last level
        RestaurantManager.load();
        assertEquals(7, RestaurantManager.getNextRestaurantLevel());
    }

    @Test
    void aPlayerMidwayThroughTheOldLevelsKeepsTheOldLevelPath() {
        // Wiping the fresh player's preferences leaves only the stored "5", so the load sees an
        // unlocked level past 1 with no meta entry and keeps the player off the meta path.
        HeadlessGame.wipePreferences();
        PreferencesStore.putString("lastLevelUnlocked_NEW", "5");
        HeadlessGame.loadGame();
        assertFalse(GameSettings.isMetaUser);
        assertFalse(PlayerSettings.isEnteredMeta());
    }
}
