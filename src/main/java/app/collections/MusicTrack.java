/*
 * Wraps one libGDX Music stream loaded from the bundle and applies the player's music volume and
 * on/off setting to playback. When a volume curve is set, startTime holds an absolute start time
 * while playing and the elapsed play time while paused. The static activeCount goes up on every
 * load and down on every release.
 */
package app.collections;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import app.economy.PlayerSettings;
import app.shop.LoadTimer;
import firebase.PoolObjectTracker;
import autocomplete.DebugManager;

public class MusicTrack implements Music.OnCompletionListener {

    public static int activeCount;
    public float volume;
    public float baseVolume;
    public String path;
    public int loop;

    public Music music;
    public ObjectArrayList curve;
    public long startTime = 0;

    /**
     * The leading slash is dropped so the path is relative to the bundle root.
     */
    public MusicTrack(float volume, String path, int loop) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = volume;
        this.baseVolume = volume;
        this.path = path;
        this.loop = loop;

        load(volume, path, loop);
    }

    public float getBaseVolume() {
        return baseVolume;
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Any exception from the call, including one from a null music, is logged and reported as not
     * playing.
     */
    public boolean isPlaying() {
        try {
            return music.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns true and counts the track even when loading throws; in that case music may
     * stay null for a new track.
     */
    public boolean load(float volume, String path, int loop) {
        DebugManager.logMessage("Loading..." + path, (short) 64);
        try {
            LoadTimer.audioTimer.mark();
            FileHandle fileHandle = BundleManager.getBundleFile(path);
            music = Gdx.audio.newMusic(fileHandle);
            music.setOnCompletionListener(this);
            // A loop value of -1 gives endless looping; any other value turns looping off.
            music.setLooping(loop == -1);
            // Uses the same formula as setVolume, except that GameSettings.defaultMultiplier is
            // not applied here.
            music.setVolume(volume * 0.5f * GameSettings.defaultSpeedMultiplier * PlayerSettings.getMusicVolume());
            LoadTimer.audioTimer.logStep("audio: " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeCount++;
        return true;
    }

    public void pause() {
        if (music != null) {
            music.pause();
        }
        if (curve != null) {
            // Turns an absolute start into elapsed time: a track started at 1000 and paused at
            // 4000 is left with 3000.
            startTime = PlatformService2.getTimeMillis() - startTime;
        }
    }

    public void resume() {
        if (isPlaying())
            return;
        if (!PlayerSettings.isMusicOn())
            return;
        if (music != null) {
            music.play();
        }
        if (curve != null) {
            // Turns elapsed time back into a start time: resuming at 10000 with 3000 elapsed gives
            // 7000, so now minus startTime carries on from 3000.
            startTime = PlatformService2.getTimeMillis() - startTime;
            // The curve's first entry is applied as the volume each time playback resumes.
            if (curve.size() > 0) {
                PoolObjectTracker.track(curve.get(0));
                setVolume(((Number) curve.get(0)).floatValue());
            }
        }
    }

    public void play() {
        if (!PlayerSettings.isMusicOn())
            return;
        if (music != null) {
            music.play();
        }
        if (curve != null) {
            // For a stopped track, startTime is 0, so this records the current time as the start.
            startTime = PlatformService2.getTimeMillis() - startTime;
        }
    }

    /**
     * The stored volume is the unscaled value, and only the Music gets the multipliers; with no
     * Music, only the stored value changes.
     */
    public void setVolume(float volume) {
        if (music != null) {
            music.setVolume(0.5f * volume * GameSettings.defaultSpeedMultiplier * GameSettings.defaultMultiplier * PlayerSettings.getMusicVolume());
        }
        this.volume = volume;
    }

    public void stop() {
        if (music != null) {
            music.stop();
        }
        startTime = 0;
    }

    public static void resetCount() {
        activeCount = 0;
    }

    /**
     * Stops and disposes the stream and drops the reference; activeCount goes down on each call.
     */
    public boolean release() {
        stop();
        if (music != null) {
            music.dispose();
        }

        music = null;
        activeCount--;
        return true;
    }

    @Override
    public void onCompletion(Music music) {
    }
}
