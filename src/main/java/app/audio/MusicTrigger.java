/*
 * Map entity that starts a background music track in three ways: when its activator (the player,
 * or a named map entity) stands inside its rectangle, or when a switch or cinematic event asks for
 * it. Construction fixes the rectangle from the map bounds and picks the track: the bonus track on
 * bonus levels, otherwise a random file from audio/music. It also reads volume, loop count and
 * activator from the map attributes. A named activator is looked up in onCreatedAllObjects, once
 * every map object exists, and update then tests containment each frame until playing turns true.
 * startMusic picks an immediate start, a queued change or a fade-in, then registers this trigger
 * as the MusicManager listener.
 */
package app.audio;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import cinematic.Cinematic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;

public class MusicTrigger extends GameEntity {
    /**
     * Set by activate and cleared only by a playMusic switch event whose value is not 1; while
     * true, update stops testing the activator.
     */
    public boolean playing;
    public String musicPath;
    public float volumeScale;
    public int loopCount;
    public boolean activatedByPlayer; // true: the player activates this trigger, otherwise a named activator entity if one is set
    /**
     * True when activateBy names something other than "player"; the name is resolved later in
     * onCreatedAllObjects.
     */
    public boolean hasActivator;
    public GameEntity activator;
    public Bounds bounds;
    public boolean deallocating = false;
    /**
     * Shared by every trigger: filled on the first pickRandomTrack call and reused after that.
     */
    public static ObjectArrayList musicFiles;

    /**
     * Name of whichever trigger instance activated most recently.
     */
    public static String  lastActivatedName;
    public boolean playSuddenly;


    public MusicTrigger(MapObjectData mo) {
        super(mo);
        loadParams(mo.attributes);

    }

    public static void resetMusic(){
        MusicManager.requestDefaultFade();
    }

    // true blocks playback; currently it never does
    public final boolean canPlay(){
        return false;
    }

    public void activate() {
            if (canPlay())
                return;
            startMusic();
            playing = true;
            lastActivatedName = name;
    }


    public final String pickRandomTrack() {
        // lists the music folder once, skipping powerup, menu and bonus tracks, then picks one at random
        if (musicFiles == null) {
            FileHandle[] musicFilePaths = Gdx.files.internal("audio/music").list();
            musicFiles = new ObjectArrayList();
            for (int i = 0; i < musicFilePaths.length; i++) {
                String path = musicFilePaths[i].path();
                if (!path.contains("powerup") && !path.contains("menu") && !path.contains("bonus")) {
                    musicFiles.add(path);
                }
            }
        }
        return (String) musicFiles.randomElement();
    }

    private void loadParams(PropertyMap params) {
        // The rectangle is built from the edges computeBounds sets, so it must run first; e.g. x
        // 100, offsets -20 and 30, scale 2 give left 60, right 160, width 100.
        computeBounds();
        bounds = new Bounds(left, top, right - left, bottom - top);
        int currentLevel = LevelManager.getCurrentLevel().getIndex()+1;
        RestaurantManager.findRestaurantForLevel(currentLevel);

        if (LevelManager.isBonusLevel()) {
            musicPath = "audio/music/bonusMusic1.ogg";
        }
        else
            musicPath = pickRandomTrack();

        // Missing attributes fall back to volume 1 and loop count -1; text that is not a number
        // makes parseFloat or parseInt throw.
        volumeScale = Float.parseFloat((String) params.get("volume", "1"));
        loopCount = Integer.parseInt((String) params.get("loopCount", "-1"));
        String activatedByString = (String) params.get("activateBy", "");
        activator = null;
        activatedByPlayer = false;

        // Only the exact text "player" selects the player; any other non-empty name sets
        // hasActivator, and an empty value leaves the trigger to switch and cinematic events.
        if(activatedByString.equals("player"))
            activatedByPlayer = true;
        else if(!activatedByString.equals(""))
            hasActivator = true;

        // The attribute only has to be present, whatever its value; any path containing
        // "bossFight" also starts at once.
        if (params.containsKey("playSuddenly") || musicPath.contains("bossFight") ) {
            playSuddenly = true;
        }
    }

    public void startMusic() {
        if (playSuddenly){
            // All three branches play at volumeScale times the manager default, e.g. 0.5 × 0.8 =
            // 0.4.
            MusicManager.startTrack(volumeScale * MusicManager.defaultVolume, musicPath, loopCount);
        }
        else if (MusicManager.isMusicReady()) {
            MusicManager.requestTrackChange(volumeScale * MusicManager.defaultVolume, musicPath, loopCount);
        } else {
            MusicManager.playTrackFade(volumeScale * MusicManager.defaultVolume, musicPath, loopCount);
        }
        MusicManager.setListener(this);
    }

    /**
     * The player overrides the stored activator; a null activator, e.g. a name that was not
     * resolved, counts as outside.
     */
    public final boolean isActivatorInBounds() {
        GameEntity activator = this.activator;

        if (activatedByPlayer) {
            activator = GameplayView.instance.getPlayer();
        }
        if (activator == null) {
            return false;
        }

        return bounds.contains(activator.position);
    }


    public final void computeBounds() {
        // The map bounds array holds scaled offsets from the position in the order left, top,
        // right, bottom.
        left = position.x + entityMapInfo.bounds[0] * getScaleX();
        right = position.x + entityMapInfo.bounds[2] * getScaleX();

        top = position.y + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String evt, float value) {
        // Start/resets background music
        if(evt.equals("pause")) {
            if(value == 1.0f) {
                MusicManager.requestPause();
            }
        } else if(evt.equals("resume")) {
            if(value == 1.0f) {
                MusicManager.requestFadeOut();
            }
        }

        // Value 1 activates only if not already playing; any other value requests the default fade
        // and clears playing, so the next time the activator is inside, update starts the track
        // again.
        if (evt.equals("playMusic")) {
            if (value == 1.0f) {
                if (!playing) {
                    activate();
                }
            } else {
                resetMusic();
                playing = false;
            }
        }
    }

    @Override
    public void onCinematicEvent(String evt, String[] data, Cinematic owner) {
        super.onCinematicEvent(evt, data, owner);
        // Calls startMusic directly, so neither playing nor lastActivatedName changes.
        if (evt.equals("playMusic")) {
            startMusic();
        }
        else if (evt.equals("stopMusic")) {
            MusicManager.stopCurrent();
        }
        else if (evt.equals("pause")) {
            MusicManager.requestPause();
        }
        else if (evt.equals("resume")) {
            MusicManager.requestFadeOut();
        }
    }

    @Override
    public void animationEvent(int type, float trackTime, String animName) {

    }

    @Override
    public void resetEntity(){

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        // Uses the same strict edge overlap test as shouldUpdateObject.
        return shouldUpdateObject(rect);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraOffset) {
        if (DebugManager.topLevelDebug && DebugManager.showCollisionsAndPaths) {
            // In debug view the rectangle is tinted differently once playing, at alpha 100, and
            // labelled with the track path.
            int red = playing ? 72 : 128;
            int green = playing ? 61 : 128;
            int blue = playing ? 139 : 128;
            Bitmap.drawPixel(polyBatch, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, bounds.getWidth(), bounds.getHeight(), red, green, blue, 100);
            Bitmap.drawTextScaledColor(polyBatch, "path:  " + musicPath, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, 255, 255, 255, 100, 0.5f);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while this trigger is torn down; the flag is cleared once the
        // base class has run. The activator is only dropped: it is a named map entity, which the
        // map deallocates itself.
        if(deallocating) {return;}

        deallocating = true;
        if (bounds != null)
            bounds.deallocate();
        bounds = null;

        activator = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if(hasActivator) {
            String activatorName = (String) entityMapInfo.attributes.get("activateBy");
            // Named activators are resolved here and not in loadParams, because the named entity
            // may be created after this trigger.
            activator = (GameEntity) GameMap.namedEntities.get(activatorName);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        bounds.update();
        if(!playing) {
            if(isActivatorInBounds())
                activate();
        }
    }

    @Override
    public boolean shouldUpdateObject(Bounds vpBounds) {
        // Strict comparisons: a rectangle that only touches the viewport edge, e.g. right equal to
        // vpBounds.left, does not count as overlapping.
        return left < vpBounds.right && right > vpBounds.left &&
                top < vpBounds.bottom && bottom > vpBounds.top;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Copies the stored rectangle back into the entity edges that the overlap tests read.
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }
}
