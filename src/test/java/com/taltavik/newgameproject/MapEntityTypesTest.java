package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import app.collections.PropertyMap;
import app.economy.ExplosiveObject;
import app.objects.RotatingPlatform;
import app.screens.EntityManager;
import app.screens.GameplayView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The entity types that a level map can name, each with its config, as the map factory builds them. */
class MapEntityTypesTest {

    @AfterEach
    void leaveTheMap() {
        GameMap.instance = null;
        GameplayView.entityManager = null;
    }

    private static void loadTheEntityTypesMap() {
        HeadlessGame.freshPlayer();
        GameAssets.loadGameplay(); // as the level's loading screen does
        GameAssets.loadShakeSkeleton();
        GameplayView.entityManager = new EntityManager(); // as the gameplay view makes it before its map
        GameMap map = GameMap.create();
        map.loadMap(101, new String[]{"maps/entityTypes/entityTypes.map"}, null, ".tex", "gameData", new Cutscene());
    }

    @Test
    void aLevelMapNamingEachEntityTypeLoads() {
        loadTheEntityTypesMap();
        assertEquals(null, GameMap.errorMessage);

        assertInstanceOf(DamagingObject.class, GameMap.namedEntities.get("DamagingObject.001"));
        assertInstanceOf(ParticleBoneObject.class, GameMap.namedEntities.get("CustomVFX.001"));
        assertInstanceOf(DirectionPointer.class, GameMap.namedEntities.get("directionPointer.001"));
        assertInstanceOf(HealthBarObject.class, GameMap.namedEntities.get("smallHealthBar.001"));
        assertInstanceOf(ExplosiveObject.class, GameMap.namedEntities.get("ExplosiveObject.001"));
        // the wave belongs to its manager, and the wave's object waits in the wave
        WaveManager manager = (WaveManager) GameMap.namedEntities.get("Wave_Manager.001");
        SpawnWave wave = (SpawnWave) GameMap.spawnWaves.get("wave.001");
        assertEquals(wave, manager.waves.get(0));
        assertEquals(1, wave.waveEntities.size());
    }

    @Test
    void aMovingPolygonWithoutAnAngularVelocityBecomesAPlatform() {
        loadTheEntityTypesMap(); // its movingFloor.001 names no angularVelocity and no rotationType
        assertEquals(null, GameMap.errorMessage);
        assertInstanceOf(RotatingPlatform.class, GameMap.namedEntities.get("movingFloor.001"));
    }

    @Test
    void anObjectSpawnsFromAConfigFileWithNoEntries() {
        loadTheEntityTypesMap();
        new Cutscene().spawnGameObjectAt(GameMap.getInstance(), "maps/entityTypes/directionPointer.csv", 500, 300);
        assertInstanceOf(DirectionPointer.class, GameMap.namedEntities.get("maps/entityTypes/directionPointer.csv"));
    }

    @Test
    void aWaveWithAStartDelaySpawnsItsEntityAfterTheDelay() {
        loadTheEntityTypesMap();
        SpawnWave wave = (SpawnWave) GameMap.spawnWaves.get("wave.001");
        wave.startDelayTimer = new FrameTimer(0.1f); // as the wave's attribute startDelay=0.1 makes it
        wave.start();
        for (int frame = 0; frame < 30; frame++) wave.update();
        assertEquals(1, wave.spawnedSoFar);
    }

    @Test
    void aLoneSequenceWaveIsSortedWhenTheWavesAreSet() {
        loadTheEntityTypesMap();
        SpawnWave wave = (SpawnWave) GameMap.spawnWaves.get("wave.001");
        wave.isSequence = true; // as the wave's attribute isSequence=true makes it
        SpawnWave.initWaves(new PropertyMap());
        assertEquals(1, wave.waveEntities.size());
    }
}
