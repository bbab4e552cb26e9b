/*
 * Reads one enemy type's tuning values from a key-value text file and exposes them as public
 * fields for gameplay code to read. The constructor loads the map through
 * TextFileLoader.loadProperties, then checks each known key in turn. When a key is present, its
 * text is parsed into a float, int, long or boolean, or stored as is. An absent key leaves its
 * field at the Java default or its initializer, so an empty file gives zeros, falses and nulls,
 * except that rangeCenterOffset stays 100. The raw map stays on the object until release drops it
 * along with the multiplier array.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.TextFileLoader;
import com.taltavik.gamemanager.GameUtils;

public class EnemyConfig {
    /**
     * Raw map read from the file; keys not mapped to a field below can still be read here until
     * release sets it to null.
     */
    public PropertyMap properties;

    public float hp;
    public float[] hpMultipliers;
    public float hpShield;
    public float speed;
    public float chargedSpeed;
    public float gravity;
    public float maxDownwardVelocity;
    public float range;
    public float rangeY;
    /**
     * Starts at 100 rather than 0, so enemy files without a rangeCenterOffset key get 100; the
     * constructor overwrites it only when the key exists.
     */
    public float rangeCenterOffset = 100;
    public float jumpSpeed;
    /**
     * Kept as unparsed text, like the interval, blast, grenade path and power-up fields; callers
     * decide how to read it.
     */
    public String rangeDistance;

    public float attackSpeedTimer;
    public float shootSpeed;
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;
    public float timeBetweenEnemySpawn;
    public int maxEnemySpawned;
    public boolean isRandomSpawn;
    public float restTimer;
    public float scale;
    public int bombPlantLoop;
    public int count;
    public float damage;
    public float dieVelocityX;
    public float dieVelocityY;
    public float dieBlinkTime;

    public boolean isDestroyable;
    public float damageMultiplier;
    /**
     * Holds the integer PlatformService2.hashString returns for the bulletImpact text, not the
     * text itself; stays 0 when the key is absent.
     */
    public int bulletImpactType = 0;

    public String bigBlast;
    public float dieBlastTime;
    public String randomBlasts;

    public String grenadePathType;
    public float grenadeSpeed;
    public float grenadeGravity;

    public String powerUpAttachment;

    /**
     * A long, so destroyTime must be whole-number text; a value such as 1.5 makes Long.parseLong
     * throw NumberFormatException and the constructor fail.
     */
    public long destroyTime;

    public boolean keepRunning;
    public boolean facePlayer;
    public float breakTimer;
    public float removeTimer;

    public float fireRate;
    public float bulletSpeed;
    public float bulletDamage;
    public float bulletLifeTimer;
    public float changeDirectionTimer;
    public float configInitialMoveStraightTime;
    public float criticalChance;
    public float criticalDamage;
    public float explosionScale;

    public int attackLoop;
    public int standLoop;
    public int clipSize;

    public float timeInterval;
    public float hurtVelocityX;
    public float acidicBodyDamage;
    public float immuneTimer;

    public float botJumpHeight;
    public float jumpHeight;

    public boolean isLoop;
    public boolean isSequence;
    /** Waves of this type start from a wave switch instead of on their own. */
    public boolean isActivatedFromWaveSwitch;

    public float radius;
    public float angularVelocity;
    public float playerChaserAngularVelocity;
    public float criticalAngularVelocity;

    public boolean enabled;
    /**
     * Used by release as its guard: while true, release returns without clearing anything. The
     * constructor leaves it false.
     */
    public boolean isLoaded = false;

    /**
     * The whole load happens at construction; there is no separate load step. Any value whose text
     * doesn't parse as its field's type throws NumberFormatException out of the constructor, and
     * the keys after it are never read.
     */
    public EnemyConfig(String filePath) {
        properties = TextFileLoader.loadProperties(filePath);
        // Every block below follows this shape: containsKey is tested first so a missing key
        // leaves the field untouched, then the stored value is cast to String and parsed.
        if (properties.containsKey("HP")) {
            hp = Float.parseFloat((String) properties.get("HP"));
        }

        if (properties.containsKey("hp_multipliers")) {
            // Stays null when the file has no hp_multipliers key, so readers must handle a null
            // array; otherwise it holds whatever GameUtils.toFloatArray builds from the text.
            hpMultipliers = GameUtils.toFloatArray((String) properties.get("hp_multipliers"));
        }

        if (properties.containsKey("attackSpeedTimer")) {
            attackSpeedTimer = Float.parseFloat( (String) properties.get("attackSpeedTimer"));
        }
        if (properties.containsKey("timeBetweenEnemySpawn")) {
            timeBetweenEnemySpawn = Float.parseFloat((String) properties.get("timeBetweenEnemySpawn"));
        }

        if (properties.containsKey("bombPlantLoop")) {
            bombPlantLoop = Integer.parseInt((String) properties.get("bombPlantLoop"));
        }

        if (properties.containsKey("shootSpeed")) {
            shootSpeed = Float.parseFloat((String) properties.get("shootSpeed"));
        }
        if (properties.containsKey("changeDirectionTimer")) {
            changeDirectionTimer = Float.parseFloat((String) properties.get("changeDirectionTimer"));
        }
        if (properties.containsKey("configInitialMoveStraightTime")) {
            configInitialMoveStraightTime = Float.parseFloat((String) properties.get("configInitialMoveStraightTime"));
        }
        if (properties.containsKey("damage")) {
            damage = Float.parseFloat((String) properties.get("damage"));
        }
        if (properties.containsKey("damageMultiplier")) {
            damageMultiplier = Float.parseFloat((String) properties.get("damageMultiplier"));
        }
        if (properties.containsKey("scale")) {
            scale = Float.parseFloat((String) properties.get("scale"));
        }
        if (properties.containsKey("maxEnemySpawned")) {
            // Integer.parseInt here, so the value must be whole-number text such as 5, not 5.0.
            maxEnemySpawned = Integer.parseInt((String) properties.get("maxEnemySpawned"));
        }
        if (properties.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat((String) properties.get("explosionScale"));
        }
        if (properties.containsKey("destroyTime")) {
            destroyTime = Long.parseLong((String) properties.get("destroyTime"));
        }
        if (properties.containsKey("speed")) {
            speed = Float.parseFloat((String) properties.get("speed"));
        }

        if (properties.containsKey("chargedSpeed")) {
            chargedSpeed = Float.parseFloat((String) properties.get("chargedSpeed"));
        }
        if (properties.containsKey("gravity")) {
            gravity = Float.parseFloat((String) properties.get("gravity"));
        }
        if (properties.containsKey("maxDownwardVelocity")) {
            maxDownwardVelocity = Float.parseFloat((String) properties.get("maxDownwardVelocity"));
        }
        if (properties.containsKey("range")) {
            range = Float.parseFloat((String) properties.get("range"));
        }
        if (properties.containsKey("rangeCenterOffset")) {
            // The initializer value of 100 is replaced only when the key exists:
            // rangeCenterOffset=40 gives 40, while no key keeps 100.
            rangeCenterOffset = Float.parseFloat((String) properties.get("rangeCenterOffset"));
        }
        if (properties.containsKey("rangeY")) {
            rangeY = Float.parseFloat((String) properties.get("rangeY"));
        }
        if (properties.containsKey("dieVelocityX")) {
            dieVelocityX = Float.parseFloat((String) properties.get("dieVelocityX"));
        }
        if (properties.containsKey("dieVelocityY")) {
            dieVelocityY = Float.parseFloat((String) properties.get("dieVelocityY"));
        }
        if (properties.containsKey("dieBlinkTime")) {
            dieBlinkTime = Float.parseFloat((String) properties.get("dieBlinkTime"));
        }
        if (properties.containsKey("facePlayer")) {
            // Boolean.parseBoolean yields true only for the text true in any letter case; other
            // text, such as yes or 1, gives false rather than an error.
            facePlayer = Boolean.parseBoolean((String) properties.get("facePlayer"));
        }
        if (properties.containsKey("hpShield")) {
            hpShield = Float.parseFloat((String) properties.get("hpShield"));
        }
        if (properties.containsKey("radius")) {
            this.radius = Float.parseFloat((String) properties.get("radius"));
        }
        if (properties.containsKey("angularVelocity")) {
            this.angularVelocity = Float.parseFloat((String) properties.get("angularVelocity"));
        }
        if (properties.containsKey("playerChaserAngularVelocity")) {
            this.playerChaserAngularVelocity = Float.parseFloat((String) properties.get("playerChaserAngularVelocity"));
        }
        if (properties.containsKey("criticalAngularVelocity")) {
            this.criticalAngularVelocity = Float.parseFloat((String) properties.get("criticalAngularVelocity"));
        }
        if (properties.containsKey("isLoop")) {
            this.isLoop = Boolean.parseBoolean((String) properties.get("isLoop"));
        }
        if (properties.containsKey("isSequence")) {
            this.isSequence = Boolean.parseBoolean((String) properties.get("isSequence"));
        }
        // The key read here is isActivatedFormWaveSwitch, which differs from the field name; a
        // file has to use this exact key for the flag to become true.
        if (properties.containsKey("isActivatedFormWaveSwitch")) {
            this.isActivatedFromWaveSwitch = Boolean.parseBoolean((String) properties.get("isActivatedFormWaveSwitch"));
        }

        if (properties.containsKey("intervalBetweenTwoObjects")) {
            intervalBetweenTwoObjects = (String) properties.get("intervalBetweenTwoObjects");
        }

        if (properties.containsKey("intervalBetweenTwoWaves")) {
            intervalBetweenTwoWaves = (String) properties.get("intervalBetweenTwoWaves");
        }

        // The key read for powerUpAttachment is spelled powerUpAttachnment; the field stays null
        // for files that use any other spelling.
        if (properties.containsKey("powerUpAttachnment")) {
            powerUpAttachment = (String) properties.get("powerUpAttachnment");
        }

        if (properties.containsKey("rangeDistance")) {
            rangeDistance = (String) properties.get("rangeDistance");
        }
        if (properties.containsKey("restTimer")) {
            restTimer = Float.parseFloat((String) properties.get("restTimer"));
        }

        if (properties.containsKey("hurtVelocityX")) {
            hurtVelocityX = Float.parseFloat((String) properties.get("hurtVelocityX"));
        }

        if (properties.containsKey("keepRunning")) {
            keepRunning = Boolean.parseBoolean((String) properties.get("keepRunning"));
        }

        if (properties.containsKey("immuneTimer")) {
            immuneTimer = Float.parseFloat((String) properties.get("immuneTimer"));
        }

        if (properties.containsKey("clipSize")) {
            this.clipSize = Integer.parseInt((String) properties.get("clipSize"));
        }

        if (properties.containsKey("fireRate")) {
            this.fireRate = Float.parseFloat((String) properties.get("fireRate"));
        }

        if (properties.containsKey("criticalChance")) {
            // criticalChance is a float field, but its text goes through Integer.parseInt, so only
            // whole numbers are accepted: 25 stores 25.0, while 0.25 throws NumberFormatException.
            this.criticalChance = Integer.parseInt((String) properties.get("criticalChance"));
        }

        if (properties.containsKey("criticalDamage")) {
            this.criticalDamage = Float.parseFloat((String) properties.get("criticalDamage"));
        }

        if (properties.containsKey("removeTimer")) {
            this.removeTimer = Float.parseFloat((String) properties.get("removeTimer"));
        }

        if (properties.containsKey("breakTimer")) {
            this.breakTimer = Float.parseFloat((String) properties.get("breakTimer"));
        }

        if (properties.containsKey("standLoop")) {
            standLoop = Integer.parseInt((String) properties.get("standLoop"));
        }

        if (properties.containsKey("attackLoop")) {
            attackLoop = Integer.parseInt((String) properties.get("attackLoop"));
        }

        if (properties.containsKey("timeInterval")) {
            timeInterval = Float.parseFloat((String) properties.get("timeInterval"));
        }

        if (properties.containsKey("count")) {
            count = Integer.parseInt((String) properties.get("count"));
        }

        if (properties.containsKey("jumpSpeed")) {
            jumpSpeed = Float.parseFloat((String) properties.get("jumpSpeed"));
        }
        if (properties.containsKey("jumpHeight")) {
            jumpHeight = Float.parseFloat((String) properties.get("jumpHeight"));
        }

        if (properties.containsKey("botJumpHeight")) {
            botJumpHeight = Float.parseFloat((String) properties.get("botJumpHeight"));
        }

        if (properties.containsKey("isRandomSpawn")) {
            isRandomSpawn = Boolean.parseBoolean((String) properties.get("isRandomSpawn"));
        }

        if (properties.containsKey("acidicBodyDamage")) {
            // acidicBodyDamage and bulletDamage below use the same integer-only parse into a float
            // field: 10 becomes 10.0, while 10.5 throws.
            acidicBodyDamage = Integer.parseInt((String) properties.get("acidicBodyDamage"));
        }

        if (properties.containsKey("bulletDamage")) {
            bulletDamage = Integer.parseInt((String) properties.get("bulletDamage"));
        }

        if (properties.containsKey("isDestroyable")) {
            isDestroyable = Boolean.parseBoolean((String) properties.get("isDestroyable"));
        }

        if (properties.containsKey("bulletLifeTimer")) {
            bulletLifeTimer = Float.parseFloat((String) properties.get("bulletLifeTimer"));
        }

        if (properties.containsKey("bulletImpact")) {
            // Only the hash of the impact name is stored in a field, though the text remains in
            // properties until release.
            bulletImpactType =  PlatformService2.hashString( (String) properties.get("bulletImpact"));
            
        }

        if (properties.containsKey("randomBlasts")) {
            randomBlasts = (String) properties.get("randomBlasts");

        }

        if (properties.containsKey("bigBlast")) {
            bigBlast = (String) properties.get("bigBlast");

        }

        if (properties.containsKey("dieBlastTime")) {
            dieBlastTime = Float.parseFloat((String) properties.get("dieBlastTime"));
        }

        if (properties.containsKey("grenadePathType")) {
            grenadePathType = (String) properties.get("grenadePathType");
        }

        if (properties.containsKey("grenadeSpeed")) {
            grenadeSpeed = Float.parseFloat((String) properties.get("grenadeSpeed"));
        }

        if (properties.containsKey("grenadeGravity")) {
            grenadeGravity = Float.parseFloat((String) properties.get("grenadeGravity"));
        }

        // Unlike the blocks above, bulletSpeed is read through getOrDefault with the text 0, so a
        // file without the key still parses and yields 0; when the key is present, its value must
        // still be numeric text.
        bulletSpeed = Float.parseFloat( (String) properties.getOrDefault("bulletSpeed", "0") );
    }

    /**
     * Clears only the map and the multiplier array; every scalar and string field keeps its parsed
     * value, so the object can still be read afterward. Does nothing while isLoaded is true.
     */
    public void release() {
        if(isLoaded)
            return;


        properties = null;
        hpMultipliers = null;


        isLoaded = false;
    }
}
