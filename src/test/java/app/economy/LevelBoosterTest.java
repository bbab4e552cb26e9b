/*
 * Tests the boosters a player takes into a level. Consuming the same pick twice in a level costs
 * one from the wallet, the used flag clears at the level's end, an active infinite booster leaves
 * the stored count alone, and spent energy refills one unit per check.
 */
package app.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.collections.ObjectArrayList;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: boosters used in a level (wallet counts, once per level, infinite boosters). */
class LevelBoosterTest {

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
    }

    @Test
    void aBoosterTakenIntoALevelCostsOneAndCountsOncePerLevel() {
        // The wallet starts at 2, so the single deduction shows as 1.
        PlayerSettings.addBooster("superCooker", 2);
        ObjectArrayList picked = new ObjectArrayList();
        picked.add("superCooker");

        PlayerSettings.consumeBoosters(picked);
        // The repeat is ignored because the booster is already flagged as used in this level: 2 →
        // 1, not 0.
        PlayerSettings.consumeBoosters(picked);
        assertEquals(1, PlayerSettings.getBoosterCount("superCooker"));
        assertTrue(PlayerSettings.isBoosterUsed("superCooker"));

        // the level's end clears what was used in it; the wallet keeps its count
        PlayerSettings.resetSessionFlags();
        assertFalse(PlayerSettings.isBoosterUsed("superCooker"));
        // Reloading from stored data shows that the deducted count of 1 was persisted.
        PlayerSettings.loadPlayerData();
        assertEquals(1, PlayerSettings.getBoosterCount("superCooker"));
    }

    @Test
    void anInfiniteBoosterIsNotTakenFromTheWallet() {
        // The test needs at least one infinite booster type and uses the first one.
        String type = (String) PlayerSettings.infinityBoosterTypes.get(0);
        PlayerSettings.addBooster(type, 1);
        // While the infinite booster is active, the count reads 999 instead of the single booster
        // the wallet holds.
        PlayerSettings.activateInfiniteBooster(type, "1H");
        assertEquals(999, PlayerSettings.getBoosterCount(type));

        PlayerSettings.consumeBooster(type, false, "test");
        assertTrue(PlayerSettings.isBoosterUsed(type));
        // The stored count is still "1", so consuming the infinite booster only set the used flag.
        assertEquals("1", app.collections.PreferencesStore.getString("booster_" + type, "0"));
    }

    @Test
    void energyUsedOnLevelsComesBackOneAtATime() {
        // Three energy spent leaves maxEnergy − 3.
        for (int i = 0; i < 3; i++) PlayerSettings.consumeResource("energy");
        // the first refill's half hour has passed; the game checks the refill every frame
        PlayerSettings.energyRefillTargetTime = System.currentTimeMillis() - 1;
        // Five frames with the refill time already past restore only one unit: maxEnergy − 3 + 1 =
        // maxEnergy − 2.
        for (int frame = 0; frame < 5; frame++) PlayerSettings.updateEnergy();
        assertEquals(PlayerSettings.maxEnergy - 2, PlayerSettings.getBoosterCount("energy"));
    }
}
