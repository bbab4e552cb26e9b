/*
 * Map entity that plays one sound effect when its activator first enters its rectangle, and on
 * switch and cinematic events, then keeps the playing instance in step with the entity volume.
 * loadParams picks one path when filePath lists several separated by commas, hashes it into a
 * sound id and loads it. The playback id arrives through onSoundPlayEvent; until then it is -1 and
 * tickLoop does nothing. Every 31 frames the volume is reapplied, and at zero or below the sound
 * is stopped and marked, so a looping sound can restart in tickLoop once the volume is positive
 * again.
 */
package app.audio;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SoundEffect;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import cinematic.Cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class SoundTrigger extends GameEntity {
    /**
     * -1 means no playback instance has been reported yet.
     */
    public long playbackId = -1;
    public String soundPath;
    public float volumeScale;
    public int loopCount;
    public float pitch;
    /**
     * Marks a stop caused by zero volume or sleep, which tickLoop may undo for looping sounds;
     * explicit stop events clear it so the sound stays off.
     */
    public boolean soundStopped;
    /**
     * Frames since the last volume refresh; updateVolume runs when it exceeds 30.
     */
    public int frameCounter;
    public boolean activatedByPlayer; // true: the player activates this trigger, otherwise a named activator entity if one is set
    public boolean hasActivator;
    public GameEntity activator;
    public Bounds bounds;
    /**
     * Hash of the chosen path, so triggers with the same path share one loaded sound.
     */
    public int soundId;
    /**
     * Latches only the play started by the activator; plays from switch or cinematic events leave
     * it unchanged.
     */
    public boolean playedOnce;
    public boolean deallocating = false;

    public SoundTrigger(MapObjectData mo) {
        super(mo);
        loadParams(mo.attributes);
    }



    private void tickLoop(){
        if(playbackId != -1){
            frameCounter++;
            // The counter reaches 31 before the refresh, so the volume is reapplied once every 31
            // frames and not every frame.
            if(frameCounter > 30){
                updateVolume();
                frameCounter = 0;
            }

            if(soundStopped){
                // Only sounds with loop count -1 are restarted; others stay stopped.
                if(loopCount == -1){
                    // a looping sound stopped at zero volume restarts once the volume is positive again
                    if( volume * volumeScale >0){
                        playSound();
                        soundStopped = false;
                    }
                }
            }
        }
    }

    private boolean isActivatorInside(){
        GameEntity activator = this.activator;

        if (activatedByPlayer) {
            activator = GameplayView.instance.getPlayer();
        }
        if (activator == null) {
            return false;
        }

        return bounds.contains(activator.position);
    }

    private void playSound(){
        SoundEffect soundEffect = SoundManager.getSound(soundId);
        // Skips the call while the known instance is still playing, so repeated events do not
        // stack copies; the sound loops only when loopCount is -1.
        if(!soundEffect.isPlaying(playbackId)) {
            String message = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundFull(soundId, volume * volumeScale, loopCount == -1, message, this);
        }
    }

    private void loadParams(PropertyMap params){
        computeBounds();
        bounds = new Bounds(left, top, right - left, bottom - top);
        soundPath = (String) params.get("filePath", "");
        // E.g. "a.ogg,b.ogg" splits into two paths and randomIntBelow(2) picks index 0 or 1, fixed
        // for this trigger's lifetime.
        if(soundPath.contains(",")){
            String[] paths = GameUtils.splitByDelimiter(soundPath, ",");
            soundPath = paths[PlatformService2.randomIntBelow(paths.length)];
        }

        soundId = PlatformService2.hashString(soundPath);
        SoundManager.loadSound(soundId, soundPath);

        // Defaults are volume 1, loop count -1 and pitch 0; text that is not a number makes the
        // parse throw.
        volumeScale = Float.parseFloat((String) params.get("volume", "1"));
        loopCount = Integer.parseInt((String) params.get("loopCount", "-1"));
        pitch = Float.parseFloat((String) params.get("pitch", "0"));
        String activatedByString = (String) params.get("activateBy", "");
        activator = null;
        activatedByPlayer = false;

        // Only the exact text "player" selects the player; any other non-empty name sets
        // hasActivator for lookup in onCreatedAllObjects.
        if(activatedByString.equals("player"))
            activatedByPlayer = true;
        else if(!activatedByString.equals(""))
            hasActivator = true;
    }

    private void computeBounds() {
        left = position.x + entityMapInfo.bounds[0] * getScaleX();
        right = position.x + entityMapInfo.bounds[2] * getScaleX();

        top = position.y + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    private void stopSound(){
        SoundManager.setSoundTime(soundId, playbackId);
    }

    private void updateVolume(){
        SoundEffect soundEffect = SoundManager.getSound(soundId);
        // Volume is the entity volume times volumeScale, e.g. 0.6 × 0.5 = 0.3; a product of zero
        // or less stops the instance and sets soundStopped.
        if(soundEffect.isPlaying(playbackId)){
            soundEffect.setVolume(playbackId, volume * volumeScale);
            if(volume * volumeScale <= 0){
                stopSound();
                soundStopped = true;
            }
        }
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // Marking it stopped lets a looping sound restart in tickLoop when the volume is positive
        // again.
        if(SoundManager.isSoundPlaying(soundId, playbackId)) {
            stopSound();
            soundStopped = true;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String evt, float value) {
        // Case is ignored here but not in onCinematicEvent; value 0 stops and clears soundStopped
        // so tickLoop will not restart it, and any other value plays.
        if(evt.equalsIgnoreCase("playSound")){
            if(value == 0.0f){
                stopSound();
                soundStopped = false;
            } else {
                playSound();
            }
        }
    }

    @Override
    public void onCinematicEvent(String evt, String[] data, Cinematic owner) {
        super.onCinematicEvent(evt, data, owner);
        if(evt.equals("playSound")){
            playSound();
        } else if(evt.equals("stopSound")){
            stopSound();
            soundStopped = false;
        }
    }

    @Override
    public void onSoundPlayEvent(SoundEffect se, long playbackId, int soundId) {
        super.onSoundPlayEvent(se, playbackId, soundId);
        // Records the id of the instance just started; tickLoop, updateVolume and playSound all
        // act on it.
        this.playbackId = playbackId;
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
        // Strict overlap: rectangles that only share an edge do not count.
        return left < rect.right && right > rect.left &&
                top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraOffset) {
        if (DebugManager.topLevelDebug && DebugManager.showCollisionsAndPaths) {
            // In debug view the rectangle is tinted differently once the activator has triggered
            // the sound, at alpha 100, and labelled with the path.
            int red = playedOnce ? 72 : 128;
            int green = playedOnce ? 61 : 128;
            int blue = playedOnce ? 139 : 128;
            Bitmap.drawPixel(polyBatch, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, bounds.getWidth(), bounds.getHeight(), red, green, blue, 100);
            Bitmap.drawTextScaledColor(polyBatch, "path:  " + soundPath, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, 255, 255, 255, 100, 0.5f);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while this trigger is torn down. The activator is only dropped:
        // it is a named map entity, which the map deallocates itself.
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
            // Resolved here because the named entity may be created after this trigger; if no
            // entity is found, isActivatorInside returns false.
            activator = (GameEntity) GameMap.namedEntities.get(activatorName);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        bounds.update();
        if(!playedOnce){
            if(isActivatorInside()){
                playSound();
                playedOnce = true;
            }
        }
        // Runs every frame, even before the first play, so volume tracking also covers sounds
        // started by events.
        tickLoop();

    }

    @Override
    public void updateFromParent(float pdx, float pdy, float psx, float psy, float pr) {
        super.updateFromParent(pdx, pdy, psx, psy, pr);
        float x = bounds.getX();
        float y = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        // Only the parent's translation moves the rectangle, e.g. (10, 20) with pdx 5 and pdy -3
        // becomes (15, 17); the scale and rotation arguments leave width and height as they are.
        bounds.set(x + pdx, y + pdy, width, height);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void printDecoPolySounds() {
        // Logs the path only while a known instance is still playing, at the fixed level value 32.
        if(playbackId != -1){
            SoundEffect soundEffect = SoundManager.getSound(soundId);
            if(soundEffect != null && soundEffect.isPlaying(playbackId)) {
                String soundPath = soundEffect.path;
                DebugManager.logMessage("LOOP DECOPOLY SOUND from " + this + ", path: " + soundPath, (short) 32);
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // Copies the rectangle, which moves with the parent, back into the entity edges that the
        // overlap test reads.
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }
}
