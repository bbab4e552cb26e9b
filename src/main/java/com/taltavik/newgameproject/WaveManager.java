/*
 * Runs groups of SpawnWave entities one after another, either in sorted order or in random order,
 * with a timer between waves. The static init methods link waves and spawn points from the map to
 * the manager named in each entity's belongsTo attribute. An "activation" switch event sorts the
 * waves, builds a random order when not in sequence mode and starts the first wave. After that,
 * each time waveTimer fires in update, the counters advance and either the next wave starts, the
 * pass loops or the manager finishes. Per-entity properties override defaults read from a CSV
 * config that all instances share.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.tutorial.TutorialOverlay;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.EntityListener;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RandomCycle;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;

public class WaveManager extends AnimatedGameObject implements EntityListener {
    /**
     * Loaded by the first constructor call and shared until _deallocateStatic releases it.
     */
    public static EnemyConfig waveConfig;
    /**
     * Order Of Spawning
     */
    public RandomCycle activeSpawnPoints;
    public FrameTimer waveTimer;
    public SpawnWave currentWave;
    public ObjectArrayList<SpawnWave> waves;
    public ObjectArrayList<SpawnPoint> spawnPoints;
    public RandomCycle randomOrder;
    public String[] configValues;
    /**
     * isLoop restarts from the first wave after the last one, and isSequence plays waves in sorted
     * order rather than random order. isActivatedFromWaveSwitch makes the manager reset and stop
     * after the last wave instead of finishing.
     */
    public boolean isLoop, isSequence, isActivatedFromWaveSwitch;
    public GameEntity belongsToSwitch;
    public boolean isRunning;
    /**
     * The 1-based wave to begin from, used only in sequence mode.
     */
    public int startWaveAt;
    public boolean useNonRepeatingSpawnPoints;
    public boolean isDeallocated = false;
    public int spawnIndex = 0;
    public Cutscene spawner;
    /**
     * Starts at 1. Waves are registered with Cutscene only while this is 1, so later loops skip
     * registration.
     */
    public int loopCount;

    public int sequenceIndex;
    /**
     * sequenceIndex picks the wave in sequence mode. spawnedCount counts the waves finished in the
     * current pass and is compared against waves.size().
     */
    public int spawnedCount;

    public WaveManager(MapObjectData data) {
        super(99998, data);
        // The config must be loaded before the properties are read, because absent properties fall
        // back to it. Both must run before the timer is built, since the timer reads configValues.
        loadConfig();
        readEntityProperties(data.attributes);

        waves = new ObjectArrayList<>();
        spawnPoints = new ObjectArrayList<>();
        waveTimer = new FrameTimer(Float.parseFloat(configValues[0]));
        this.loopCount = 1;
        this.spawner = new Cutscene();

        if (this.startWaveAt > 1 && this.isSequence) {
            // For example, startWaveAt 3 sets both counters to 2. The first startNextWave then
            // plays the third wave, and the pass counts the two skipped waves as done.
            this.sequenceIndex = this.spawnedCount = this.startWaveAt - 1;
        }
    }

    private void createRandomOrder() {
        int n = this.waves.size();
        Integer[] tempArray = new Integer[n];
        for (int i = 0; i < n; i++) {
            tempArray[i] = i;
        }

        // Random mode draws wave indices from this cycle. It is built in startWaves, after all
        // waves are linked and sorted.
        randomOrder = new RandomCycle(tempArray);
    }

    public static void loadConfig() {
        if (waveConfig != null) return;
        waveConfig = new EnemyConfig("Configs/GameObjects/WaveManager.csv");
    }

    private void readEntityProperties(PropertyMap properties) {
        // A value such as "2000-4000" splits into two parts, which are used as the bounds for
        // random timer durations.
        configValues = GameUtils.splitString(properties.containsKey("intervalBetweenTwoWaves") ? (String) properties.get("intervalBetweenTwoWaves") : waveConfig.intervalBetweenTwoWaves, "-");
        isLoop = properties.containsKey("isLoop") ? Boolean.parseBoolean((String) properties.get("isLoop")) : waveConfig.isLoop;
        isSequence = properties.containsKey("isSequence") ? Boolean.parseBoolean((String) properties.get("isSequence")) : waveConfig.isSequence;
        isActivatedFromWaveSwitch = properties.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) properties.get("isActivatedFormWaveSwitch")) : waveConfig.isActivatedFromWaveSwitch;
        startWaveAt = Integer.parseInt((String) properties.getOrDefault("startWaveAt","1"));
        useNonRepeatingSpawnPoints = Boolean.parseBoolean((String) properties.getOrDefault("useNonRepeatingRandomSpawnPoints","true"));
    }

    public static void _deallocateStatic() {
        if (waveConfig != null) waveConfig.release();
        waveConfig = null;
    }

    public static void _initStatic() {
        waveConfig = null;
    }

    public static void initWaveEntities(PropertyMap waveEntities){
        Object[] keys = waveEntities.keyArray();
        for (int i = 0; i < keys.length; i++) {
            SpawnWave wave = (SpawnWave) waveEntities.get(keys[i]);
            // Waves whose belongsTo names no WaveManager stay unlinked.
            String waveManagerName = (String) wave.entityMapInfo.attributes.get("belongsTo");
            WaveManager manager = (WaveManager) GameMap.namedEntities.get(waveManagerName);
            // Optional attributes override wave fields only when present. waveNumber goes into
            // enemyCount, the key that sortWavesByNumber orders by.
            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.hpScale = Float.parseFloat((String) wave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                wave.enemyCount = Integer.parseInt((String) wave.entityMapInfo.attributes.get("waveNumber"));
            }
            if (manager != null) manager.addWave(wave, manager);
        }
    }

    public static void initSpawnPoints(PropertyMap spawnPointEntities){
        Object[] spawnPointsKeys = spawnPointEntities.keyArray();
        for (int i = 0; i < spawnPointsKeys.length; i++) {
            SpawnPoint spawnPoint = (SpawnPoint) spawnPointEntities.get(spawnPointsKeys[i]);
            String belongsTo = (String) spawnPoint.entityMapInfo.attributes.get("belongsTo");
            // A spawn point may list several managers, separated by commas, and is added to each
            // one found.
            String[] wavemanagerNames = GameUtils.splitString(belongsTo, ",");
            for (int j = 0; j < wavemanagerNames.length; j++) {
                WaveManager manager = (WaveManager) GameMap.namedEntities.get(wavemanagerNames[j]);
                if (manager != null) manager.addSpawnPoint(spawnPoint);
            }

        }
    }

    public void addSpawnPoint(SpawnPoint spawnPoint) {
        spawnPoints.add(spawnPoint);

        int n = spawnPoints.size();
        SpawnPoint[] tempArray = new SpawnPoint[n];
        for (int i = 0; i < n; i++) tempArray[i] = spawnPoints.get(i);

        // The cycle is rebuilt from a fresh array on each addition, so it covers every point added
        // so far.
        activeSpawnPoints = new RandomCycle(tempArray);
    }

    public void addWave(SpawnWave wave, WaveManager manager){
        wave.waveData = manager;
        waves.add(wave);
    }

    /**
     * Bubble sort by enemyCount in ascending order. Each swap removes and reinserts both items,
     * and only strictly greater neighbours swap, so waves with equal numbers keep their linking
     * order.
     */
    public static void sortWavesByNumber(ObjectArrayList<SpawnWave> waves) {
        int n = waves.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                if ((waves.get((j - 1))).enemyCount > (waves.get(j)).enemyCount) {
                    SpawnWave temp1 = waves.get((j - 1));
                    SpawnWave temp2 = waves.get(j);
                    waves.removeAt(j - 1);
                    waves.insert((j - 1), temp2);
                    waves.removeAt(j);
                    waves.insert(j, temp1);
                }
            }
        }
    }
    /**
     * Returns true when the pass has ended and been handled, so update must not start another
     * wave. Without looping, the manager either finishes or, when driven by a wave switch,
     * rebuilds all waves, resets its counters and stops so a later activation can run it again.
     * With looping, loopCount rises, the counters reset and the first wave of the new pass starts
     * at once.
     */
    public boolean checkAndAdvanceWave() {
        if (!isLoop && spawnedCount >= waves.size()) {
            if (!isActivatedFromWaveSwitch)
                finishWaveManager();
            else {
                for (int i = 0; i < waves.size(); i++)
                    waves.get(i).rebuildEntities();

                spawnedCount = 0;
                sequenceIndex = 0;
                isRunning = false;
            }

            return true;
        }

        if (spawnedCount >= waves.size()) {
            loopCount++;
            spawnedCount = 0;
            sequenceIndex = 0;
            for (int i = 0; i < waves.size(); i++) waves.get(i).rebuildEntities();
            startNextWave();
            return true;
        }

        return false;
    }
    /**
     * In sequence mode, plays waves[sequenceIndex]. Otherwise, while the pass is incomplete, it
     * takes the next index from randomOrder. The chosen wave is then reset, cleared for removal
     * and started.
     */
    public final void startNextWave() {
        if(isSequence && sequenceIndex < waves.size()){
            SpawnWave wave = waves.get(sequenceIndex);
            if (loopCount == 1) Cutscene.registerEntity(GameMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            currentWave.start();
        }else{
            if (spawnedCount < waves.size()) {
                SpawnWave wave = waves.get(((Integer) randomOrder.next()));
                if (loopCount == 1) Cutscene.registerEntity(GameMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
                wave.reset();
                wave.setRemove(false);
                currentWave = wave;
                currentWave.start();
            }
        }
    }
    public void setWaveTimerDuration(float millies) {
        waveTimer = createWaveTimer(millies);
    }

    public void finishWaveManager() {
        // Releases any camera pause, sends event 604 to the owning switch when one is found, and
        // flags the manager for removal.
        CameraController.unpause();
        findBelongsToSwitch();
        if (belongsToSwitch != null) belongsToSwitch.onExternalEvent(604, this);

        setRemove(true);
    }

    public void findBelongsToSwitch(){
        String belongsToName = (String) this.entityMapInfo.attributes.get("belongsTo");
        belongsToSwitch = (GameEntity) GameMap.namedEntities.get(belongsToName);
        if(belongsToSwitch == null){
            DebugManager.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + belongsToName);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Reported inside the view only while running.
        return isRunning;
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        // Flags the manager as global and returns true for any rect, so it is updated regardless
        // of the camera's position.
        isGlobalEntity = true;
        return true;
    }

    public FrameTimer createWaveTimer(float millies) {
        // With -1, the duration is drawn by randomFloatRange between the first two parts of
        // configValues.
        if (millies == -1) {
            return new FrameTimer(PlatformService2.randomFloatRange(Float.parseFloat(configValues[0]), Float.parseFloat(configValues[1])));
        }

        return new FrameTimer(millies);
    }

    public final void startWaves() {

        // Sorting must come before createRandomOrder and startNextWave so that indices refer to
        // the sorted list.
        sortWaves();

        if (!this.isSequence)
            this.createRandomOrder();

        startNextWave();
    }

    public void pauseWave() {
        isRunning = false;
        if (currentWave != null)
            currentWave.deactivate();
    }

    public void resetWaves() {
        for (int i =0; i< waves.size(); i++) waves.get(i).rebuildEntities();
    }

    @Override
    public void update() {
        if (isRunning) {
            // When the timer fires, it is stopped, both counters advance and checkAndAdvanceWave
            // decides whether the pass has ended. For example, with 3 waves the third firing makes
            // spawnedCount 3 and ends the pass.
            if (waveTimer.tick(deltaTime)) {
                waveTimer.stopTimer();
                this.sequenceIndex++;
                this.spawnedCount++;

                if (checkAndAdvanceWave())
                    return;

                startNextWave();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while the waves and spawn points are torn down. It is cleared
        // at the end so that a later call runs again.
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;
        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if (waves.get(i) != null) waves.get(i)._deallocateClass();
            }
            waves.clear();
        }
        waves = null;


        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) spawnPoints.get(i)._deallocateClass();
            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        spawner = null;
        randomOrder = null;
        if (currentWave != null) currentWave._deallocateClass();
        currentWave = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    public final void sortWaves() {
        WaveManager.sortWavesByNumber(waves);
    }

    public void resetWaveTimer() {
        waveTimer.start();
    }

    @Override
    public void onEntityAdded(GameEntity entity) {

    }

    @Override
    public void onEntityRemoved(GameEntity entity) {

    }

    @Override
    public void onEntityEvent(int eventCode, GameEntity sender, Object[] args) {

    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and managers that are kept alive are registered by name with
        // the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) GameMap.getInstance().addEntityName(this);
    }

    @Override
    public void onSwitchEvent(Switch_v2 object, String name, float value) {
        // activation 1 starts the manager only if it is not already running, while 0 finishes it
        // regardless.
        if(name.equalsIgnoreCase("activation")){
            if (value == 1 && !isRunning) {
                DebugManager.logInfo("Activate WaveManager: " + this);
                isRunning = true;
                startWaves();
            } else if (value == 0) {
                finishWaveManager();
            }
        }

        if (name.equalsIgnoreCase("pause")) {

            if (value == 1) {
                DebugManager.logInfo("Pause WaveManager: " + this);
                isRunning = false;
                if (currentWave != null) {
                    // While the inter-wave timer is running, the current wave is left as it is,
                    // and clearing isRunning alone stops update.
                    if (!waveTimer.isRunning()) {
                        currentWave.deactivate();
                    }
                }
            }
        }

        if (name.equalsIgnoreCase("resume")) {

            if (value == 1) {
                DebugManager.logInfo("Resume WaveManager: " + this);
                isRunning = true;
                if (currentWave != null) {
                    // Reactivates the current wave only when no inter-wave timer is running,
                    // mirroring the pause case.
                    if (!waveTimer.isRunning()) {
                        currentWave.activate();
                    }
                }
            }
        }

        if (name.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (value == 1) {
                // Pauses the camera and locks the tutorial overlay. finishWaveManager also
                // unpauses the camera.
                CameraController.pause();
                TutorialOverlay.lock(1);
            } else if (value == 0) {
                CameraController.unpause();
                TutorialOverlay.unlock();
            }
        }

        if (name.equalsIgnoreCase("scale"))
            setScale(value);
        if (name.equalsIgnoreCase("rotation"))
            rotation = value;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPosition) {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void animationEvent(int index, float time, String key) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }
}
