/*
 * Static reset routine that calls one static release, reset, clear or initialise hook on each of a
 * fixed list of classes across the game. It keeps no state of its own and returns nothing; every
 * effect lies in the called classes. The calls run in a set order: sounds are unloaded first,
 * scene, entity, screen and effect statics are handled in the middle, and GameAssets registration
 * and combo text release come last.
 */
package com.taltavik.gamemanager;

import actions.ActionCache;
import app.camera.CameraNode;
import app.collections.AnimationTempHolder;
import app.collections.AssetCache;
import collision.CollisionShape;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.CameraFollowObject;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.DailyRecord;
import com.taltavik.newgameproject.DamagingObject;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.DrawOrderProxy;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.FireBlastEffect;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleBoneObject;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SharedResourceHolder;
import com.taltavik.newgameproject.SnowEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpawnWave;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TextureUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ComboTextVFX;
import com.taltavik.newgameproject.VFXCache;
import com.taltavik.newgameproject.VfxTrail;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.shop.CrateShopState;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.inputmapping.InputMapper;
import app.economy.Currency;
import app.economy.ExplosiveObject;
import app.economy.IdleState;
import app.economy.LootCrateTimer;
import app.economy.PlayerEntity;
import app.economy.RarelootCrateTimer;
import app.economy.StaminaTimer;
import app.economy.State;
import app.economy.TimedState;
import effects.EffectSlots;
import entities.ActorCache;
import entities.ActorPool;
import app.entities.BaseScreen;
import app.entities.CinematicScreen;
import entities.EntityRegistry;
import entities.EntityStore;
import app.entities.GameStateCache;
import app.entities.RankUpScreen;
import app.entities.UpgradeNotifier;
import entity.EntityCache;
import entity.EntityPool;
import food.ComboText;
import food.CookingStation;
import game.hud.GameHud;
import game.hud.TimerCoinHud;
import hud.HudLayout;
import app.levelselect3.LevelArea;
import app.levelselect3.LevelAreaRegistry;
import missions.GameVariableHolder;
import effects.EffectLoader;
import app.scene.BaseScene;
import scenes.SceneCacheA;
import scenes.SceneCacheB;
import app.screens.CrateOpenScreen;
import app.screens.CrateRevealScreen;
import app.screens.CreditsScreen;
import app.screens.GameplayView;
import app.screens.PauseScreen;
import app.screens.TextGroup;
import app.screens.TextLabel;
import app.shop.BoosterPauseScreen;
import app.shop.DebugMenu;
import app.shop.GameOverScreen;
import app.shop.LevelClearScreen;
import app.shop.LevelLoadingScreen;
import app.shop.PackScreen;
import app.shop.RewardWheelScreen;
import app.shop.SharedAssetScreen;
import game.GameState;
import game.SceneHolder;
import app.shop2.ActionDispatcher;
import app.shop2.MenuPanel;
import app.shop2.OverlayManager;
import app.shop2.ShopScreen;
import timeline.TimeLineManager;
import timeline.TimeLineStore;
import unlock.UnlockTracker;
import vallebex.SpecialVFX;

public abstract class ResourceReleaser {
    public static void releaseAll()
    {
        CookingStation._deallocateStatic();
        // Sounds are unloaded before any screen, effect or entity state is reset.
        SoundManager.unloadAllSounds();


        PackScreen.clearSpriteCache();
        SpriteVFX._deallocateStatic();
        SharedResourceHolder.releaseSharedResource();
        CameraShake.dispose();
        CameraNode.clearStatics();
        GameCameraManager.deallocateStatic();
        // clearAll calls _deallocateClass on every named entity it still holds. It runs ahead of
        // GameEntity._deallocateStatic and GameMap.unloadAll below.
        SceneHierarchy.clearAll();
        TimeLineStore.release();
        TimeLineManager.clear();
        CollisionShape.resetIds();
        EffectSlots.releaseAll();
        GameEntity._deallocateStatic();
        GameObjectRegistry.releaseAll();
        WaveRegistry._deallocateStatic();
        GameMap.unloadAll();
        GameVariableHolder.clear();
        AdditiveVFX._deallocateStatic();
        // GameAssets is released here and registered again near the end, after AssetCache,
        // EffectLoader and ParticleEffect have been released.
        GameAssets.releaseAll();
        SnowEffect.destroyInstance();
        ComboManager.onReset();
        ParticleBoneObject._deallocateStatic();
        DailyRecord.reset();
        DirectionPointer._deallocateStatic();
        TextureUtils.init();
        DamagingObject._deallocateStatic();
        FireBlastEffect._deallocateStatic();
        FireBlastEffect._deallocateStatic();
        ParticleFX._deallocateStatic();
        GameHud.deallocate();
        TimerCoinHud.loadStatic();
        GameState._deallocateStatic();
        SceneHolder._deallocateStatic();
        EntityPool._deallocateStatic();
        EntityCache._deallocateStatic();
        ActorPool.release();
        ActorCache._deallocateStatic();
        HudLayout._deallocateStatic();
        GameStateCache.releaseAssets();
        EntityRegistry.clear();
        EntityStore.dispose();
        LevelArea._deallocateStatic();
        LevelAreaRegistry.deallocateAll();
        UpgradeNotifier.clearQueue();
        UnlockTracker._deallocateStatic();
        RankUpScreen._deallocateStatic();
        BaseScene.clearPendingScreen();
        SceneCacheA.clear();
        SceneCacheB.clear();
        BaseScreen.clearStatic();
        CinematicScreen.init();

        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        LootCrateTimer.initialize();
        ExplosiveObject._deallocateStatic();
        PlayerEntity._deallocateStatic();
        State.resetStatic();
        TimedState.resetStatic();
        IdleState.resetStatic();
        State.resetStatic();
        Currency.initialize();
        RarelootCrateTimer.initialize();
        StaminaTimer.initialize();
        ActionCache.clear();
        DebugMenu.preload();
        RewardWheelScreen.disposeAssets();
        SharedAssetScreen.releaseSharedAsset();
        GameOverScreen.reset();
        LevelClearScreen.clearStartHook();
        LevelLoadingScreen.resetStatics();
        BoosterPauseScreen.reset();
        OverlayManager.release();
        MenuPanel.release();
        ActionDispatcher.initialize();
        CrateShopState.resetStatic();
        ShopScreen.disposePool();
        CameraFollowObject._deallocateStatic();
        SpecialVFX.deallocateVFXPool();
        VFX._deallocateStatic();
        ComboTextVFX._deallocateStatic();
        VFXCache._deallocateStatic();
        VfxTrail._deallocateStatic();
        TextGroup.load();
        TextLabel.load();
        CrateRevealScreen._deallocateStatic();
        CrateOpenScreen.clearStatic();
        CreditsScreen.clearStatic();
        GameplayView.clearStatic();
        PauseScreen.releaseStatics();
        SpawnWave._deallocateStatic();
        WaveManager._deallocateStatic();
        // Asset cache, effect loader and particle effect statics are released together, after
        // every VFX and screen class above.
        AssetCache.disposeAll();
        EffectLoader.release();
        ParticleEffect.releaseAll();
        InputMapper.clearAll();
        AnimationTempHolder.reset();
        SpineAnimationPlayer.initialize();
        // Runs long after the SpriteVFX._deallocateStatic call above, so whatever that call left
        // in the pool field is dropped here.
        SpriteVFX.pool=null;
        // The draw order list is cleared in place rather than replaced, so any holder of the same
        // list reference sees it empty.
        DrawOrderProxy.drawOrderList.clear();
        GameAssets.registerSelf();
        ComboText.releaseAll();
    }
}
