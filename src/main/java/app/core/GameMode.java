/*
 * Describes one game mission built from a numeric id. The constructor runs applyMode, whose switch
 * fills the name, weapon keys, time limit, lives, bombs and boss flag for each known id. A later
 * call to prepare resolves item names through ShopManager and sets the static enemyLimit shared by
 * every instance. The resolved fields are therefore null until prepare has run.
 */
package app.core;

import app.shop2.ShopManager;

import com.taltavik.newgameproject.GameSettings;

public class GameMode {
    public String name;
    public int id;

    public int slot;
    public int timeLimit;
    public int startLives;
    public int startBombs;

    /**
     * Each resolved field holds a ShopManager lookup result or, when that lookup returns null, the
     * matching unresolved field; only resolveLocalized assigns them.
     */
    public String resolvedMeleeWeapon;

    public String resolvedName;

    public String primaryWeapon;
    public String resolvedPrimaryWeapon;

    public String secondaryWeapon;
    public String resolvedSecondaryWeapon;

    public String meleeWeapon;
    public String defaultName;
    public boolean bossFight = false;

    public boolean enabled = false;
    /** Whether the mission takes the cash and xp multipliers from the current map's MapRouter entry (GameMap). */
    public boolean useGlobalMultipliers;
    /** Whether wave enemies' hit points are scaled by the current map's enemyHpMultiplier (SpawnWave). */
    public boolean scaleEnemyHp;

    /**
     * Static, so every GameMode shares one value; each prepare call overwrites it.
     */
    public static int enemyLimit;

    public static void reset() {
    }

    /**
     * The lookups are keyed by startLives, timeLimit and startBombs, not by id. Any null result
     * falls back to the field set by applyMode, so a mode whose defaults are null can still end
     * with null resolved values.
     */
    public void resolveLocalized() {
        resolvedName = ShopManager.getPistolItem(startLives);
        if (resolvedName == null) {
            resolvedName = defaultName;
        }

        resolvedPrimaryWeapon = ShopManager.getRifleItem(timeLimit);
        if (resolvedPrimaryWeapon == null) {
            resolvedPrimaryWeapon = primaryWeapon;
        }
        resolvedSecondaryWeapon = ShopManager.getSecondRifleItem(timeLimit);
        if (resolvedSecondaryWeapon == null) {
            resolvedSecondaryWeapon = secondaryWeapon;
        }
        resolvedMeleeWeapon = ShopManager.getMeleeItem(startBombs);
        if (resolvedMeleeWeapon == null) {
            resolvedMeleeWeapon = meleeWeapon;
        }
    }

    /**
     * id has to be assigned before applyMode, because its switch reads it.
     */
    public GameMode(int id) {
        this.id = id;
        applyMode();
    }

    public void applyMode() {

        // Ids with no case, such as 1003, leave every field at its Java default: null strings,
        // zero counts and bossFight false.
        switch (id) {
            // Story sets only its name. prepare has no case for 1001, so its weapon and resolved
            // fields all stay null.
            case 1001 -> {
                name = "Story";
            }
            case 1002 -> {
                name = "Saviour";
                meleeWeapon = "bat";
                primaryWeapon = "laserGun";
                secondaryWeapon = "plasmaGun";
            }
            case 1004 -> {
                name = "Mercenary";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }

            case 1005 -> {
                name = "BOSS FIGHT";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                bossFight = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }

            case 1006 -> {
                name = "SURVIVE WAVE";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                bossFight = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }

            case 1007 -> {
                name = "TIME ATTACK";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                bossFight = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }
            case 1008 -> {
                name = "BossRush";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                bossFight = false;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }
            case 1009 -> {
                name = "TimeAttack";
                timeLimit = 7000;
                startLives = 0;
                startBombs = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
            }
        }
    }

    /**
     * Call after construction. Every listed id resolves its items, while 1001 and unknown ids skip
     * resolution; enemyLimit is set for all ids.
     */
    public void prepare() {

        switch (id) {
            case 1002 -> {
                resolveLocalized();

            }
            case 1004 -> {
                resolveLocalized();

            }
            case 1006 -> {
                resolveLocalized();

            }
            case 1007 -> {
                resolveLocalized();
            }

            case 1005 -> {
                resolveLocalized();
            }
            case 1008, 1009 -> {
                resolveLocalized();

            }
        }
        // 99999 in normal builds, lowered to 3 when GameSettings.isTestBuild is set.
        enemyLimit = 99999;

        if(GameSettings.isTestBuild){
            enemyLimit = 3;
        }
    }


    @Override
    public String toString() {
        // Returns null for ids that applyMode does not handle.
        return name;
    }

}
