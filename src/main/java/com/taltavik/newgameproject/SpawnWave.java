/*
 * Releases the map entities grouped under one wave one at a time, either in their order_in_wave
 * sequence or in a shuffled RandomCycle order. initWaves assigns entities to waves through their
 * parentWave property. start() fixes the entity count and either runs the start delay or spawns
 * the first entity; after that update() drives updateSpawning, where each expiry of a
 * random-length spawnTimer calls advanceSequence and then spawnNext. spawnNext scales the entity's
 * HP and picks a spawn point from the owning WaveManager, and spawnCurrent then hands the entity
 * to Cutscene.registerEntity, either at once or after a warning VFX completes. Events 606 and 607
 * reaching onExternalEvent keep liveEnemies and spawnedTotal, which gate the spawn limit and, when
 * waitForEnemiesToDie is set, the end of the wave. Finishing activates the end switches and resets
 * the WaveManager's timer; a looping wave resets its counters instead of being removed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.entities.MapRouter;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import autocomplete.DebugRenderer;
import autocomplete.GameLogger;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.EntityListener;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.RandomCycle;
import com.taltavik.gamemanager.SceneHierarchy;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;

public class SpawnWave extends AnimatedGameObject implements EntityListener {

    /**
     * Defaults loaded once from Wave.csv and shared by all waves; readSettings falls back to it
     * when a map property is missing, so it must be loaded before any settings are read.
     */
    public static EnemyConfig waveConfig;
    /**
     * Owning WaveManager, which supplies spawn points, loopCount, the percentage in its
     * spawnIndex, the loop flag and the wave timer; it is also the last-resort spawn point.
     */
    public WaveManager waveData;
    /**
     * Passed to the WaveManager as the wave timer duration each time spawning begins.
     */
    public float hpScale;
    public int enemyCount;
    public boolean isSequence;
    /**
     * Snapshot of waveEntities.size() taken by start(); remainingCount is derived from it.
     */
    public int totalEntities;
    /**
     * Entities still to spawn, with the current one counted as spawned: with three entities it
     * goes 2, 1, 0 as the first, second and third spawn.
     */
    public int remainingCount;
    /**
     * Index into waveEntities of the entity being spawned; in a sequence it steps by one,
     * otherwise each draw from spawnOrder overwrites it.
     */
    public int spawnIndex;
    /**
     * Spawns started so far, the current one included; allSpawned compares it with the list size.
     */
    public int spawnedSoFar;
    /**
     * Raised on event 606 and lowered on 607 in step with liveEnemies, so it holds a live count,
     * and that count is checked against spawnLimit.
     */
    public int spawnedTotal;
    public boolean isActive;
    public GameEntity currentEntity;
    public FrameTimer spawnTimer; // Timer for timed spawns
    /**
     * Shuffled cycle of entity indices, built by start() only for non-sequence waves.
     */
    public RandomCycle spawnOrder;
    /**
     * Live count of this wave's spawned enemies, kept by onExternalEvent and read by canSpawnNext.
     */
    public int liveEnemies;
    /**
     * Live count at which updateSpawning stops advancing; it is only checked when hasSpawnLimit is
     * set.
     */
    public int spawnLimit;
    public String[] intervalRange; // Min and Max interval between spawns
    public boolean showWaveNumber;
    /**
     * Switches named by the waveEndSwitch property and resolved in onCreatedAllObjects; finishWave
     * calls activate on each.
     */
    public ObjectArrayList waveEndSwitches;
    public boolean waitForEnemiesToDie;
    /**
     * Created only when startDelay is above zero; while it runs the wave neither spawns nor
     * finishes.
     */
    public FrameTimer startDelayTimer;
    /**
     * Last point returned by findSpawnPoint, or the WaveManager itself when the lookup throws in
     * the random branch.
     */
    public AnimatedGameObject spawnPoint;
    /**
     * Cleared by spawnCurrent; while it is false, the spawn limit check in updateSpawning applies.
     */
    public boolean spawnPending;
    public boolean hasSpawnLimit = false;
    /**
     * Makes a call back into _deallocateClass return at once while teardown is under way.
     */
    public boolean isDeallocating = false;
    /**
     * Maps the UID of a warning VFX to the entity that is registered when that VFX completes.
     */
    public PropertyMap entitiesByUID;
    /**
     * Entities of this wave; for sequence waves they are in spawn order once sortEntitiesByOrder
     * has run.
     */
    public ObjectArrayList waveEntities;

    public SpawnWave(MapObjectData e) {
        super(-1, e);
        // Must run before readSettings, which reads waveConfig fields whenever a property is
        // absent.
        loadWaveConfig();
        this.entitiesByUID = new PropertyMap();
        // Initialize wave settings from MapObjectData
        readSettings(e.properties);
        waveEntities = new ObjectArrayList();
        // Registers this wave as its own lifecycle listener; the entity callbacks it overrides
        // below are empty.
        registerForlifecycleListener(this);
    }


    /**
     * Only the first call loads; later calls return at once until _deallocateStatic clears the
     * field.
     */
    public static void loadWaveConfig() {
        if (waveConfig != null) return;
        waveConfig = new EnemyConfig("Configs/GameObjects/Wave.csv");
    }

    /**
     * After release, the next constructor reloads the config through loadWaveConfig.
     */
    public static void _deallocateStatic() {
        if (waveConfig != null) waveConfig.release();
        waveConfig = null;
    }

    public static void _initStatic() {
        waveConfig = null;
    }

    /**
     * Stores the comma-separated spawnlocations names on the entity, so "A,B" gives ["A","B"], and
     * applies an optional scale, which throws NumberFormatException if it is not numeric. Returns
     * the parentWave name, used as the key into GameMap.spawnWaves.
     */
    public static String applyEntityInfo(GameEntity e) {
        String parentWave = (String) e.entityMapInfo.properties.get("parentWave");
        String spawnPoints = (String) e.entityMapInfo.properties.get("spawnlocations");
        e.spawnPointsFromWave = GameUtils.split(spawnPoints, ",");

        if (e.entityMapInfo.properties.get("scale") != null) {
            float scale = Float.parseFloat((String) e.entityMapInfo.properties.get("scale"));
            e.setScale(scale);
        }
        return parentWave;
    }

    /**
     * A missing order_in_wave means slot 0; a non-numeric value throws NumberFormatException.
     */
    public static void setOrderInWave(GameEntity e) {
        e.order_in_wave = Integer.parseInt((String) e.entityMapInfo.properties.getOrDefault("order_in_wave", "0"));
    }

    /**
     * An entity whose parentWave names no known wave still gets applyEntityInfo, but it is neither
     * added to a wave nor given createdAllObjects here.
     */
    public static void initWaves(PropertyMap entityWaves) {
        Object[] entityList = entityWaves.keyArray();

        for (int i = 0; i < entityList.length; i++) {
            GameEntity e = (GameEntity) entityWaves.get(entityList[i]);
            String wave_number = applyEntityInfo(e);

            SpawnWave sw = (SpawnWave) GameMap.spawnWaves.get(wave_number);
            if (sw != null) {
                sw.addEntity(e);
                setOrderInWave(e);
                e.createdAllObjects();
            }
        }

        // Sorting runs only after the loop, because the sort fills slots by order_in_wave across a
        // wave's complete list.
        CursorIterator iter = GameMap.spawnWaves.keyIterator();
        while (iter.hasNext()) {
            SpawnWave wave = (SpawnWave) GameMap.spawnWaves.get((String) iter.next());
            if (wave.isSequence) {
                wave.sortEntitiesByOrder();
            }
        }
    }

    /**
     * Calls activate on each end switch and does nothing when no waveEndSwitch property was given.
     */
    public final void deactivateSwitches() {
        if (waveEndSwitches != null) {
            CursorIterator i = waveEndSwitches.iterator();
            while (i.hasNext()) {
                Switch_v2 sw = (Switch_v2) i.next();

                sw.activate();
            }
        }
    }

    public void addEntity(GameEntity entity) {
        waveEntities.add(entity);
    }

    /**
     * True once spawnedSoFar reaches the entity count; with three entities it becomes true when
     * the third spawn starts.
     */
    public boolean allSpawned() {
        return waveEntities != null && spawnedSoFar >= waveEntities.size();
    }

    public final boolean canSpawnNext() {
        // Wave can only advance if all previously spawned enemies are dead
        if (!waitForEnemiesToDie) return true;
        return liveEnemies <= 0;
    }

    /**
     * The outcome depends on the ID of currentEntity. ID 9992 is never placed: it moves straight
     * on to the next entity, or tries to finish the wave when none remain. ID 44 is neither
     * registered nor advanced. ID 432 with showWarningLine set waits for a warning VFX, and any
     * other ID is registered at once.
     */
    public final void spawnCurrent() {
        GameEntity pgo = currentEntity;
        GameEntity vfxEntity = null;

        if (pgo.ID == 9992) {
            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceSequence();
            } else if (remainingCount <= 0) {
                tryFinishWave();
            }
        } else if (pgo.ID != 44) {
            // The X effect sits at the entity's x and the screen's vertical middle, the Y effect
            // at the screen's horizontal middle and the entity's y; this wave is passed in, and
            // onVFXComplete later finds the entity by the VFX's UID.
            if (pgo.ID == 432 && currentEntity.showWarningLine) {
                if (currentEntity.SpawnAtPlayerX) {
                    vfxEntity = VFX.createVFX(VFX.SPAWN_EFFECT_X, currentEntity.position.x, GameUtils.toWorldY(GameManager.screenHeight / 2.0F), 120, 5.0F, this);
                } else if (currentEntity.SpawnAtPlayerY) {
                    vfxEntity = VFX.createVFX(VFX.SPAWN_EFFECT_Y, GameUtils.toWorldX(GameManager.screenWidth / 2.0F), currentEntity.position.y, 120, 5.0F, this);
                }
            }

            if (vfxEntity != null) {

                System.out.println("Adding TO list = " + vfxEntity.UID + " currentGameEntity " + currentEntity);
                // Registration is deferred until onVFXComplete reports this VFX's UID.
                entitiesByUID.put(vfxEntity.UID, currentEntity);
            } else {

                GameMap gameMap = GameMap.getInstance();

                // The entity is registered with this wave's own map name and properties.
                Cutscene.registerEntity(gameMap, currentEntity, entityMapInfo.name, entityMapInfo.properties);
            }
        }
        spawnPending = false;
    }

    /**
     * Counts the first entity before spawning it, so with four entities remainingCount becomes 3
     * while index 0 spawns.
     */
    public final void beginSpawning() {
        spawnedSoFar++;
        remainingCount = totalEntities - spawnedSoFar;
        waveData.setWaveTimerDuration(hpScale);
        spawnNext();
    }

    /**
     * Gives RandomCycle the indices 0 to n-1, so three entities give {0, 1, 2}.
     */
    public final void createSpawnOrder() {
        int numberOfOptions = waveEntities.size();
        Integer[] entityList = new Integer[numberOfOptions];
        for (int i = 0; i < numberOfOptions; i++) {
            entityList[i] = i;
        }
        spawnOrder = new RandomCycle(entityList);

    }

    public final void spawnNext() {
        // The sequence branch takes the entity at spawnIndex and the other branch draws its index
        // from spawnOrder. Otherwise both scale HP, place the entity, send events 606 and 604,
        // reattach its path, start a new spawnTimer and call spawnCurrent.
        if (isSequence && spawnIndex < waveEntities.size()) {

            currentEntity = (GameEntity) waveEntities.elementAt(spawnIndex);
            float originalMaxHP = currentEntity.maxHP;

            // Each loop adds waveData.spawnIndex percent of the base HP: base 100 with loopCount 2
            // and spawnIndex 10 gives 100 + 2 × 100 × 0.10 = 120.
            float scaledMaxHP = originalMaxHP + waveData.loopCount * originalMaxHP * (waveData.spawnIndex / 100.0f);
            currentEntity.maxHP = scaledMaxHP;
            // With mission scaling on, enemies are also multiplied by the map's multiplier, so 120
            // with a multiplier of 1.5 gives 180, and resetHP receives that value.
            if (LevelManager.currentMission.scaleEnemyHp && currentEntity.isEnemy) {
                scaledMaxHP *= MapRouter.currentMap.enemyHpMultiplier;
                currentEntity.maxHP = scaledMaxHP;
                currentEntity.resetHP(scaledMaxHP);
            }

            // The entity starts at full health for the final maxHP.
            currentEntity.currentHP = currentEntity.maxHP;

            // Clears the removal flag so that an entity flagged earlier can be placed again.
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
            }
            // Event 606 is sent only after parentWave points at this wave.
            currentEntity.onExternalEvent(606, currentEntity);
            // With SpawnAtPlayerX or SpawnAtPlayerY, the chosen point's own position is moved to
            // the player's x or y, and that change stays on the point.
            spawnPoint = findSpawnPoint(); // Ensure valid spawn point
            if (currentEntity.SpawnAtPlayerX) {
                spawnPoint.position.x = GameplayView.instance.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GameplayView.instance.getPlayer().position.y;
            }

            // A parachute spawn places the entity at the point, creates its parachute and sets the
            // enemy's spawn delay timer to 10.0; an entity with ID 9992 is never moved.
            if (currentEntity.entityMapInfo.properties.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPoint.position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.spawnDelayTimer.setDuration(10.0F);
                }
            } else if (currentEntity.ID != 9992) {
                currentEntity.position.set(spawnPoint.position);
            }

            if (currentEntity.enemy != null) {
                currentEntity.enemy.faceTargetDirAlt();
            }

            // Event 604 carries the WaveManager as its entity argument.
            currentEntity.onExternalEvent(604, waveData);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reattach(currentEntity, -1);
            }

            // The next interval is drawn between the two parts of intervalRange, so "2-5" gives a
            // value from 2 to 5; each spawn replaces spawnTimer with a newly started timer.
            spawnTimer = new FrameTimer(PlatformService2.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.start();
            spawnCurrent();
        } else if (spawnedSoFar <= waveEntities.size()) { //Non sequence objects
            // The drawn index replaces whatever advanceSequence left in spawnIndex.
            spawnIndex = (Integer) spawnOrder.next();

            currentEntity = (GameEntity) waveEntities.elementAt(spawnIndex);
            float originalMaxHP = currentEntity.maxHP;

            float scaledMaxHP = originalMaxHP + waveData.loopCount * originalMaxHP * (waveData.spawnIndex / 100.0f);
            currentEntity.maxHP = scaledMaxHP;

            currentEntity.currentHP = currentEntity.maxHP;
            // In this branch currentHP is set before the mission multiplier, and resetHP then
            // receives the multiplied value.
            if (LevelManager.currentMission.scaleEnemyHp && currentEntity.isEnemy) {
                scaledMaxHP *= MapRouter.currentMap.enemyHpMultiplier;
                currentEntity.maxHP = scaledMaxHP;
                currentEntity.resetHP(scaledMaxHP);
            }
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.faceTargetDirAlt();
            }

            currentEntity.onExternalEvent(606, currentEntity);

            try {
                // If the lookup throws, the WaveManager's own position is used, as when no
                // points exist.
                spawnPoint = findSpawnPoint(); // Ensure valid spawn point
            } catch (Exception exception) {
                exception.printStackTrace();
                spawnPoint = waveData;
            }
            if (currentEntity.SpawnAtPlayerX) {
                spawnPoint.position.x = GameplayView.instance.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GameplayView.instance.getPlayer().position.y;
            }

            if (currentEntity.entityMapInfo.properties.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPoint.position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.spawnDelayTimer.setDuration(10.0F);
                }
            } else if (currentEntity.ID != 9992) {
                currentEntity.position.set(spawnPoint.position);
            }

            currentEntity.onExternalEvent(604, waveData);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reattach(currentEntity, -1);
            }

            spawnTimer = new FrameTimer(PlatformService2.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.start();
            spawnCurrent();
        }
    }

    /**
     * Stops the spawn timer, counts a play in PlayerSettings when showWaveNumber is set, activates
     * the end switches and resets the WaveManager's timer; the callers decide whether the wave is
     * removed or reset.
     */
    public final void finishWave() {
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
        if (showWaveNumber) {
            PlayerSettings.incrementPlayCount();
        }
        deactivateSwitches();
        waveData.resetWaveTimer();
    }

    /**
     * Prefers activated points named by the entity, then the WaveManager's points, and finally the
     * WaveManager itself.
     */
    public AnimatedGameObject findSpawnPoint() {
        // Check the spawn points named by the entity first
        ObjectArrayList spawnPoints = new ObjectArrayList();
        // A point that matches several of the entity's names is added once per match, which raises
        // its chance in the random pick.
        for (String name : currentEntity.spawnPointsFromWave) {
            for (int i = 0; i < waveData.spawnPoints.size(); i++) {
                SpawnPoint sp = waveData.spawnPoints.elementAt(i);

                if (sp.activated && sp.name.equalsIgnoreCase(name)) {
                    spawnPoints.add(sp);
                }
            }
        }
        // With SpawnAtPlayerX the point nearest the player's x wins: a player at 300 and points at
        // 100 and 350 give distances 200 and 50, so 350 is chosen. Only distances under 9999
        // count, and a random point is used if none is that close. SpawnAtPlayerY is not
        // considered here.
        if (spawnPoints.size() > 0) {

            if (currentEntity.SpawnAtPlayerX) {
                int closestIndex = -1;
                float nearestDistance = 9999;
                for (int i = 0; i < spawnPoints.size(); i++) {
                    SpawnPoint currentPoint = (SpawnPoint) spawnPoints.elementAt(i);
                    float distance = Math.abs(GameplayView.instance.getPlayer().position.x - currentPoint.position.x);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        closestIndex = i;
                    }
                }

                if (closestIndex >= 0) {
                    return (SpawnPoint) spawnPoints.elementAt(closestIndex);
                } else {
                    return (SpawnPoint) spawnPoints.elementAt(PlatformService2.randomIntBelow(spawnPoints.size()));
                }

            } else {
                return (SpawnPoint) spawnPoints.elementAt(PlatformService2.randomIntBelow(spawnPoints.size()));
            }


        }

        // A list whose first element is null is treated like an empty one.
        if (waveData.spawnPoints.size() > 0 && waveData.spawnPoints.elementAt(0) != null) {
            if (waveData.useNonRepeatingSpawnPoints) {
                // Non-repeating mode takes the next point from the activeSpawnPoints cycle, with
                // no activated check here.
                return (SpawnPoint) waveData.activeSpawnPoints.next();
            } else {
                // Otherwise only activated points are candidates; the one nearest in x or y is
                // chosen when the entity spawns at the player, and a random one in any other case.
                ObjectArrayList activeSpawnPoints = new ObjectArrayList();
                for (int i = 0; i < waveData.spawnPoints.size(); i++) {
                    if (waveData.spawnPoints.elementAt(i).activated) {
                        activeSpawnPoints.add(waveData.spawnPoints.elementAt(i));
                    }
                }
                if (currentEntity.SpawnAtPlayerX) {
                    int closestIndex = -1;
                    float nearestDistance = 9999;
                    for (int i = 0; i < activeSpawnPoints.size(); i++) {
                        SpawnPoint currentPoint = (SpawnPoint) activeSpawnPoints.elementAt(i);
                        float distance = Math.abs(GameplayView.instance.getPlayer().position.x - currentPoint.position.x);
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            closestIndex = i;
                        }
                    }

                    if (closestIndex >= 0) {
                        return (SpawnPoint) activeSpawnPoints.elementAt(closestIndex);
                    } else {
                        return (SpawnPoint) activeSpawnPoints.elementAt(PlatformService2.randomIntBelow(activeSpawnPoints.size()));
                    }

                } else if (currentEntity.SpawnAtPlayerY) {
                    int closestIndex = -1;
                    float nearestDistance = 9999;
                    for (int i = 0; i < activeSpawnPoints.size(); i++) {
                        SpawnPoint currentPoint = (SpawnPoint) activeSpawnPoints.elementAt(i);
                        float distance = Math.abs(GameplayView.instance.getPlayer().position.y - currentPoint.position.y);
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            closestIndex = i;
                        }
                    }

                    if (closestIndex >= 0) {
                        return (SpawnPoint) activeSpawnPoints.elementAt(closestIndex);
                    } else {
                        return (SpawnPoint) activeSpawnPoints.elementAt(PlatformService2.randomIntBelow(activeSpawnPoints.size()));
                    }

                } else {
                    return (SpawnPoint) activeSpawnPoints.elementAt(PlatformService2.randomIntBelow(activeSpawnPoints.size()));
                }
            }
        }
        // With no spawn point found, the WaveManager itself serves as the point.
        return waveData;
    }

    /**
     * In random waves the incremented spawnIndex is replaced inside spawnNext; only spawnedSoFar
     * and remainingCount matter there.
     */
    public final void advanceSequence() {
        spawnIndex++;
        spawnedSoFar++;
        remainingCount = totalEntities - spawnedSoFar;
        spawnNext();
    }

    public void deactivate() {
        isActive = false;
    }

    /**
     * Every property arrives as a string. intervalBetweenTwoObjects must have a "min-max" form,
     * because two parts are read later. showWaveNumber defaults to false and waitForEnemiesToDie
     * to true, while a startDelay of 0 creates no timer.
     */
    public final void readSettings(PropertyMap map) {
        String intervalFromJson = map.containsKey("intervalBetweenTwoObjects") ? (String) map.get("intervalBetweenTwoObjects") : waveConfig.intervalBetweenTwoObjects;
        intervalRange = GameUtils.split(intervalFromJson, "-");

        isSequence = map.containsKey("isSequence") ? Boolean.parseBoolean((String) map.get("isSequence")) : waveConfig.isSequence;
        showWaveNumber = Boolean.parseBoolean(((String) map.getOrDefault("showWaveNumber", "false")));
        waitForEnemiesToDie = Boolean.parseBoolean(((String) map.getOrDefault("waitForEnemiesToDie", "true")));

        float startDelay = Float.parseFloat((String) map.getOrDefault("startDelay", "0"));
        if (startDelay > 0.0) {
            startDelayTimer = new FrameTimer(startDelay);
        }

        // onSwitchEvent can also set the limit later.
        if (map.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt((String) map.get("limitSpawnedEnemies"));
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return; // Prevent infinite recursion
        isDeallocating = true;
        // The WaveManager is torn down first; any call from it back into this method returns early
        // because of isDeallocating.
        if (waveData != null) {
            waveData._deallocateClass();
        }
        waveData = null;


        if (spawnTimer != null) {
            spawnTimer.deallocate();
        }
        spawnTimer = null;
        spawnOrder = null;
        if (waveEndSwitches != null) {
            // Null entries in the switch list are skipped.
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.elementAt(i) != null) {
                    ((Switch_v2) waveEndSwitches.elementAt(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        isDeallocating = false; // Mark deallocation as complete
    }

    // Rebuilds all entities stored in the wave
    public void rebuildEntities() {

        // Each ordinary entity is replaced in place by a new one built from its stored map data
        // and registered under its name; entities with a special event ID or ID 9992 are kept as
        // they are.
        for (int i = 0; i < waveEntities.size(); i++) {
            GameEntity entity = (GameEntity) waveEntities.elementAt(i);
            if (!GameIds.isSpecialEventId(entity.ID) && entity.ID != 9992) {
                MapObjectData entityMapInfo = entity.storedEntityMapInfo;
                waveEntities.removeAt(i);
                entity = waveData.spawner.createEntityByName(GameMap.getInstance(), entityMapInfo);

                waveEntities.insertAt(i, entity);
                GameMap.namedEntities.put(entity.name, entity);

            }

        }

        // The second pass starts only once every replacement is in the list and in namedEntities.
        // It then adds each one to the scene hierarchy, completes its setup and reapplies its wave
        // properties and order; the list is not re-sorted.
        for (int i = 0; i < waveEntities.size(); i++) {
            GameEntity entity = (GameEntity) waveEntities.elementAt(i);
            if (!GameIds.isSpecialEventId(entity.ID) && entity.ID != 9992) {


                SceneHierarchy.addToHierarchy(entity);
                entity.createdAllObjects();
                applyEntityInfo(entity);
                setOrderInWave(entity);


            }


        }

        // Paths are attached to the rebuilt list as a whole.
        PathWay.attachToWaves(GameMap.getInstance().paths, waveEntities);

    }

    /**
     * The wave has no bounds of its own, so visibility tests use the WaveManager's bounds.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return waveData.areObjectBoundsInsideRect(rect);

    }

    /**
     * A non-looping wave is removed and a looping one is reset; a looping wave whose WaveManager
     * holds a single wave finishes even while enemies live. If no case matches, nothing happens,
     * and the check repeats on the next update while the wave stays active.
     */
    public final void tryFinishWave() {
        if (allSpawned() && !waveData.isLoop && canSpawnNext()) {
            setRemove(true);
            finishWave();
        } else if (allSpawned() && waveData.isLoop && canSpawnNext()) {
            resetEntity();
            finishWave();

        } else if (allSpawned() && waveData.isLoop && waveData.waves.size() == 1) {
            resetEntity();
            finishWave();

        }
    }

    /**
     * Gives the same outcomes as tryFinishWave but is gated on remainingCount instead of
     * allSpawned; for a single-entity wave, beginSpawning has already brought it to 0.
     */
    public final void tryFinishAfterDelay() {
        if (remainingCount <= 0) {
            if (!waveData.isLoop && canSpawnNext()) {
                setRemove(true);
                finishWave();
            } else if (waveData.isLoop && canSpawnNext()) {
                resetEntity();
                finishWave();
            } else if (waveData.isLoop && waveData.waves.size() == 1) {
                resetEntity();
                finishWave();
            }
        }
    }

    /**
     * Intentionally empty callbacks that follow satisfy the listener and object interfaces.
     */
    @Override
    public void onEntityEvent(int event, GameEntity entity, Object[] eventData) {

    }

    @Override
    public void onEntityAdded(GameEntity entity) {

    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void delayedUpdate() {

    }

    public void activate() {
        isActive = true;
    }

    @Override
    public void onEntityRemoved(GameEntity entity) {

    }

    /**
     * Puts each entity in the slot its order_in_wave names. A duplicate throws RuntimeException
     * before the list is cleared, which leaves waveEntities unchanged; a negative or too-large
     * order is set aside.
     */
    public final void sortEntitiesByOrder() {
        int n = waveEntities.size();
        GameEntity[] arr = new GameEntity[n];
        ObjectArrayList invalidOrder = new ObjectArrayList();

        for (int i = 0; i < waveEntities.size(); i++) {
            GameEntity e = (GameEntity) waveEntities.elementAt(i);
            try {
                if (arr[e.order_in_wave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + name + ", order:" + e.order_in_wave);
                }
                arr[e.order_in_wave] = e;
            } catch (ArrayIndexOutOfBoundsException ex) {
                // An out-of-range entity is logged and placed in the first free slot. With
                // orders 0, 1 and 5 among three entities, the entity with order 5 fills slot 2.
                GameLogger.logError(name + ": invalid order_in_wave: " + e.order_in_wave + ", " + e.name);
                invalidOrder.add(e);
            }

        }

        waveEntities.clear();

        int nextInvalid = 0;
        // Each entity either took a slot or was set aside, so the empty slots equal the set-aside
        // count and every gap is filled.
        for (int i = 0; i < n; i++) {
            GameEntity e = arr[i];
            if (e == null && nextInvalid < invalidOrder.size()) {
                e = (GameEntity) invalidOrder.elementAt(nextInvalid++);
            }
            // Every slot is copied into the list, so the size never changes.
            waveEntities.add(e);
        }
    }

    /**
     * Without a start delay, the first entity spawns inside this call.
     */
    public void start() {
        totalEntities = waveEntities.size();
        if (!isSequence) {
            createSpawnOrder();
        }
        isActive = true;

        if (startDelayTimer != null) {
            startDelayTimer.start();
        } else {
            beginSpawning();
        }
    }

    public final void updateSpawning() {
        // remainingCount is still 0 before beginSpawning, whether the wave is fresh or was reset,
        // so the running-delay check keeps a delayed wave from finishing before it spawns
        // anything.
        if (remainingCount <= 0) {
            if (startDelayTimer == null || !startDelayTimer.isRunning()) {
                tryFinishWave();
                return;
            }
        }
        // When the delay expires this frame, spawning begins and the frame ends.
        if (startDelayTimer != null && startDelayTimer.update(deltaTime)) {
            startDelayTimer.stop();
            beginSpawning();
            return;
        } else if (startDelayTimer != null && startDelayTimer.isRunning()) {
            return;
        }
        // At the limit the spawn timer is not updated, so it pauses: with limit 3 and three alive,
        // nothing spawns until a 607 event drops the count to 2.
        if (!spawnPending && hasSpawnLimit && (spawnedTotal >= spawnLimit)) {
            return;
        }
        // Each expiry spawns exactly one more entity.
        if (spawnTimer != null && spawnTimer.update(deltaTime)) {
            spawnTimer.stop();
            advanceSequence();
        }
    }

    /**
     * The wave stays out of grid cells and is updated whatever the viewport, so spawning goes on
     * off screen.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Bounds viewport) {
        return true;
    }

    @Override
    public void onAwake() {
    }

    /**
     * Switch names are resolved through GameMap.namedEntities, so those switches must be
     * registered by the time this runs.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.properties.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ObjectArrayList();
            String[] switches = GameUtils.split((String) entityMapInfo.properties.get("waveEndSwitch"), ",");

            for (int i = 0; i < switches.length; i++) {
                Switch_v2 sw = (Switch_v2) GameMap.namedEntities.get(switches[i]);
                waveEndSwitches.add(sw);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {
        super.onExternalEvent(eventId, entity);
        // 606 counts a spawned enemy, 607 a removed one
        if (eventId == 606) {
            liveEnemies++;
            spawnedTotal++;
        } else if (eventId == 607) {
            liveEnemies--;
            spawnedTotal--;
        }
    }

    /**
     * Only "limitSpawnedEnemies" is handled; the amount is truncated, so 2.7 sets a limit of 2.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String cameraEvent, float amount) {
        if (cameraEvent.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int) amount;
        }
    }

    /**
     * A VFX whose UID is not in entitiesByUID registers nothing, and a matched entry stays in the
     * map after registration.
     */
    @Override
    public void onVFXComplete(VFX vfx, int eventId) {
        System.out.println("VFX oomplete = " + vfx.UID + ((" anim ") + PlatformService2.getAnimationName(eventId)));
        super.onVFXComplete(vfx, eventId);
        GameEntity gameEntity = (GameEntity) entitiesByUID.get(vfx.UID);
        if (gameEntity != null) {
            GameMap gameMap = GameMap.getInstance();

            Cutscene.registerEntity(gameMap, gameEntity, entityMapInfo.name, entityMapInfo.properties);
        }
    }

    /**
     * Draws only the live enemy count, and only while top-level debug is on and the wave is
     * active.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPos) {

        if (!DebugManager.topLevelDebug) return;

        if (isActive && DebugManager.topLevelDebug) {
            DebugRenderer.drawEntityCount(this, liveEnemies);
        }

    }

    /**
     * Zeroes spawn progress and deactivates the wave; waveEntities, liveEnemies and spawnedTotal
     * are kept, and the next start() recomputes totalEntities.
     */
    @Override
    public void resetEntity() {
        totalEntities = 0;
        remainingCount = 0;
        spawnIndex = 0;
        spawnedSoFar = 0;
        isActive = false;
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
    }

    /**
     * An inactive wave does nothing, so after a loop reset it stays idle until start() or
     * activate() runs.
     */
    @Override
    public void update() {
        if (isActive) {
            // Once its entity has begun spawning, a single-entity wave skips the timer and the
            // limit checks. It only waits for remainingCount and the enemy condition.
            if (waveEntities.size() == 1 && spawnedSoFar > 0) {
                tryFinishAfterDelay();
            } else {
                updateSpawning();
            }
        }

    }

    @Override
    public void resetGameObject() {
    }


}
