/*
 * Loads and plays sound effects through two static maps: soundKeys maps a caller's asset index to
 * a hash of the normalized file path, and sounds maps that hash to one SoundEffect, so several
 * indices can share one loaded file. Loading creates maps on first use and caches effects by path;
 * playback checks the screen stack and the player's SFX setting, then runs the play on a
 * background task. Bulk helpers walk every loaded effect, and unloadAllSounds disposes them and
 * empties both maps.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import app.economy.PlayerSettings;
import app.screens.GameplayView;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.platform.GameGDX;

public abstract class SoundManager {
    public static PropertyMap sounds;
    public static PropertyMap soundKeys;

    /**
     * Replaces both maps without disposing the effects they held.
     */
    public static void reset() {
        sounds = new PropertyMap();
        soundKeys = new PropertyMap();
    }

    /**
     * Takes an asset index, not a path hash: the index is resolved through soundKeys to the path
     * hash, which then keys sounds.
     */
    public static SoundEffect findSound(int pathHash) {
        return (SoundEffect) sounds.get((Integer) soundKeys.get(pathHash));
    }

    public static SoundEffect loadSound(int assetIndex, String path) {
        return loadSoundWithLimit(assetIndex, path, -1);
    }

    /**
     * loadSound passes -1 here when it sets no explicit limit.
     */
    public static SoundEffect loadSoundWithLimit(int assetIndex, String path, int maxInstances) {
        if (sounds == null) {
            sounds = new PropertyMap();
        }
        if (soundKeys == null) {
            soundKeys = new PropertyMap();
        }

        // Normalizes the path so the same file always hashes alike: "\audio\gui\click" becomes
        // "audio/gui/click.ogg". A path that already contains ".ogg" anywhere gets no suffix.
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (!path.contains(".ogg")) {
            path += ".ogg";
        }

        int pathHash = PlatformService2.hashString(path);
        // The index is mapped before the cache check, so 156 and 157 both resolve to one
        // buttonForward effect; a limit passed for a path already cached is not applied, so 238
        // gets the effect that 153 loaded first.
        soundKeys.put(assetIndex, pathHash);
        if (sounds.containsKey(pathHash)) {
            return (SoundEffect) sounds.get(pathHash);
        }

        SoundEffect soundEffect = null;
        // If construction throws, the index stays mapped but nothing is cached, null is returned,
        // and later lookups for that index find no sound.
        try {
            soundEffect = new SoundEffect(path, maxInstances);
            sounds.put(pathHash, soundEffect);
        } catch (GdxRuntimeException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return soundEffect;
    }

    public static SoundEffect getSound(int assetIndex) {
        return findSound(assetIndex);
    }

    public static boolean isSoundPlaying(int assetIndex, long soundId) {
        if (sounds == null) {
            return false;
        }
        SoundEffect sound = findSound(assetIndex);
        if (sound != null) {
            return sound.isPlaying(soundId);
        }
        return false;
    }

    public static void loadMergeSounds() {
        loadSound(376, "audio/mergeGame/merge1.ogg");
        loadSound(377, "audio/mergeGame/merge3.ogg");
        loadSound(378, "audio/mergeGame/merge3.ogg");
        loadSound(12342, "audio/mergeGame/generator.ogg");
    }

    public static void loadGuiSounds() {
        loadSound(151, "audio/gui/orderComplete.ogg");
    }

    public static void loadPlaceholderSet() {
    }

    public static void loadSurroundingSounds() {
        loadSound(2291, "audio/surrounding/dishReady.ogg");
        loadSound(223, "audio/surrounding/coffeeMaking.ogg");
        loadSound(225, "audio/surrounding/click.ogg");
        loadSound(226, "audio/surrounding/reciepe.ogg");
        loadSound(227, "audio/surrounding/dishPlaced1.ogg");
        loadSound(230, "audio/gui/orderComplete.ogg");
        loadSound(235, "audio/iap/coinCollected.ogg");
        loadSound(237, "audio/iap/likeCollected.ogg");
    }

    public static void loadIapSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/iap/foodUpgraded.ogg");
        loadSound(156, "audio/gui/buttonForward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(159, "audio/iap/packOpen.ogg");
        loadSoundWithLimit(238, "audio/iap/foodUpgraded.ogg", 3);
        loadSoundWithLimit(240, "audio/iap/foodUpgraded.ogg", 3);
        loadSoundWithLimit(925, "audio/iap/firework.ogg", 1);
    }

    public static void loadOrderCompleteSound() {
        loadSound(367, "audio/gui/orderComplete.ogg");
    }

    public static void loadOrderCompleteSoundAlt() {
        loadSound(229, "audio/gui/orderComplete.ogg");
    }

    public static void loadEmptySet() {
    }

    public static void loadPromoSounds() {
        loadSound(VFX.SMALL_BLAST, "audio/gui/orderComplete.ogg");
    }

    public static void stopAllSounds() {
        if (sounds == null) {
            return;
        }
        Object[] values = sounds.valueArray();
        for (Object value : values) {
            ((SoundEffect) value).pause();
        }
    }

    public static void playSound(int assetIndex, float intensity, boolean unique, SoundPlayListener listener) {
        playSoundFull(assetIndex, intensity, unique, null, listener);
    }

    public static void playSoundFull(final int assetIndex, final float intensity, final boolean unique, final String uniqueKey, final SoundPlayListener listener) {
        // Playback is skipped while the top screen has id 400 and no overlay is open.
        boolean mainMenuOverlay = GameplayView.getInstance() != null
                && GameplayView.getInstance().viewStack != null
                && GameplayView.getInstance().viewStack.size() > 0
                && ((GameScreen) GameplayView.getInstance().viewStack.lastOrNull()).screenId == 400
                && GameManager.currentOverlay == null;

        if (sounds == null || mainMenuOverlay) {
            return;
        }
        if (!PlayerSettings.isSfxOn()) {
            return;
        }

        // The play runs on a background task, so the listener is called from there after play
        // returns the id; a missing sound instead calls the listener at once with a null sound and
        // id -1.
        final SoundEffect sound = findSound(assetIndex);
        if (sound != null) {
            GameGDX.postToBackground(new Runnable() {
                @Override
                public void run() {
                    long id = sound.play(intensity, unique, uniqueKey);
                    SoundPlayListener callback = listener;
                    if (callback != null) {
                        callback.onSoundPlayEvent(sound, id, assetIndex);
                    }
                }
            });
        } else if (listener != null) {
            listener.onSoundPlayEvent(sound, -1L, assetIndex);
        }
    }

    public static void setSoundLooping(int assetIndex, boolean looping) {
        applySoundLooping(assetIndex, looping);
    }

    /**
     * Gated like playSoundFull but without the overlay check; the effect plays with the looping
     * flag on a background task.
     */
    public static void applySoundLooping(final int assetIndex, final boolean looping) {
        boolean mainMenuOverlay = GameplayView.getInstance() != null
                && GameplayView.getInstance().viewStack != null
                && GameplayView.getInstance().viewStack.size() > 0
                && ((GameScreen) GameplayView.getInstance().viewStack.lastOrNull()).screenId == 400;

        if (sounds == null || mainMenuOverlay) {
            return;
        }
        if (!PlayerSettings.isSfxOn()) {
            return;
        }

        final SoundEffect sound = findSound(assetIndex);
        if (sound != null) {
            GameGDX.postToBackground(new Runnable() {
                @Override
                public void run() {
                    sound.play(looping);
                }
            });
        }
    }

    public static void playSoundIfAudible(int assetIndex, float intensity, boolean unique, String uniqueKey, SoundPlayListener listener) {
        // Zero intensity is skipped only for non-unique sounds; unique ones still go through.
        if (intensity == 0 && !unique) {
            return;
        }
        playSoundFull(assetIndex, intensity, unique, uniqueKey, listener);
    }

    public static void unloadAllSounds() {
        if (sounds == null) {
            return;
        }
        // Each effect is disposed once, since the map holds one per path, then both maps are
        // emptied so later loads create new effects.
        Object[] values = sounds.valueArray();
        for (int i = 0; i < values.length; i++) {
            ((SoundEffect) values[i]).dispose();
        }
        sounds.clear();
        soundKeys.clear();
    }

    public static void pauseAllSounds() {
        if (sounds == null) {
            return;
        }
        Object[] values = sounds.valueArray();
        for (Object value : values) {
            ((SoundEffect) value).resume();
        }
    }

    public static void setSoundTime(int assetIndex, long keyTime) {
        if (sounds == null) {
            return;
        }
        SoundEffect sound = findSound(assetIndex);
        if (sound != null) {
            sound.stop(keyTime);
        }
    }

    public static void resumeAllSounds() {
        if (sounds == null) {
            return;
        }
        Object[] values = sounds.valueArray();
        for (int i = 0; i < values.length; i++) {
            ((SoundEffect) values[i]).restore();
        }
    }

    /**
     * Plays at full intensity with no listener.
     */
    public static void playSound(int assetIndex, boolean unique) {
        playSound(assetIndex, 1.0f, unique, null);
    }

    /**
     * Called after the sound setting changes: with sound off, the effects that are playing stop.
     */
    public static void onSoundToggled() {
        if (!PlayerSettings.isSfxOn()) {
            stopAllSounds();
        }
    }
}
