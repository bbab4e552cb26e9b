package com.taltavik.gamemanager;

import app.collections.PreferencesStore;
import app.collections.SoundEffect;
import com.taltavik.platform.Bitmap;

/**
 * Brings the game's statics to their start state: at start (GameGDX.initRendering) it loads the
 * shared bitmap helpers' font and pixel, sets up the sound play pool and runs every class's _initStatic; reset runs the
 * _initStatic calls again when gameplay is torn down.
 */
public class GameInitializer {

    public static void initialize() {
        PreferencesStore.init();
        Bitmap.init();
        SoundEffect.initPool();
        reset();
    }

    public static void reset() {
        app.entities.RankUpScreen._initStatic();
        app.levelselect3.LevelArea._initStatic();
        game.SceneHolder._initStatic();
        game.GameState._initStatic();
        com.taltavik.newgameproject.DrawOrderProxy._initStatic();
        com.taltavik.newgameproject.LightningBolt._initStatic();
        com.taltavik.newgameproject.ObjectSpawner._initStatic();
        com.taltavik.newgameproject.AdditiveVFX._initStatic();
        com.taltavik.newgameproject.ParticleBoneObject._initStatic();
        com.taltavik.newgameproject.debrisEngine.Debris._initStatic();
        com.taltavik.newgameproject.FormationAttackObject._initStatic();
        com.taltavik.newgameproject.CameraFollowObject._initStatic();
        com.taltavik.newgameproject.DirectionPointer._initStatic();
        com.taltavik.newgameproject.SpawnWave._initStatic();
        com.taltavik.newgameproject.FireBlastEffect._initStatic();
        com.taltavik.newgameproject.Parachute._initStatic();
        com.taltavik.newgameproject.WaveManager._initStatic();
        com.taltavik.newgameproject.SparkEmitter._initStatic();
        app.economy.ExplosiveObject._initStatic();
    }
}
