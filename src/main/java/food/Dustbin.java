/*
 * Clickable bin driven by a Spine skeleton: a click sends the level's player to catch at the bin's
 * nearest waitress point, and external event 622 makes the level discard its top items, play a
 * sound and run the one-shot making animation. When that animation completes,
 * animationStateComplete returns to the looping idle animation. The most recently constructed bin
 * is exposed through the static instance.
 */
package food;

import app.collections.PlatformService2;
import app.economy.PlayerEntity;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimationPlayer;
import collision.AnimatorImpl;

public class Dustbin extends AnimatedGameObject {
    /**
     * Overwritten by each constructor, so getInstance returns the most recently built bin.
     */
    public static Dustbin instance;
    /**
     * Static but assigned in the constructor, so it holds a value only once a bin has been built.
     */
    public static int makingAnimId;
    public final Bone playerStandBone;
    /**
     * Current idle animation id; parseAnimToSet can replace it, and completion of the making
     * animation selects it again.
     */
    public int idleAnimId = PlatformService2.hashString("dustbin");

    public Dustbin(MapObjectData mapObjectData) {
        super(374, mapObjectData);
        makingAnimId =  PlatformService2.hashString("dustbin_making");
        // The skeleton has to exist first, since the collision shape and playerStandBone lookup
        // below both read it.
        this.animation = new BoneAnimationController(this, new SkeletonHolder("Images/GameObjects/" + "dustbin" + "_skeleton", 1.5f));
        this.animation.select(idleAnimId, false, -1);
        this.collision = new AnimatorImpl(this.animation.skeletonBridge.skeleton);
        initPhysics();
        isClickable = true;
        instance = this;
        playerStandBone = this.animation.skeletonBridge.skeleton.findBone("playerStandBone");
    }

    public static Dustbin getInstance() {
        return instance;
    }

    public void playThrowSound() {
        SoundManager.applySoundLooping(227, false);
    }

    public void playMakingAnim() {
        this.animation.select(makingAnimId, false, 1);
    }

    public final void initPhysics() {
    }

    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int animation) {
        if (animation == makingAnimId) {
            this.animation.select(idleAnimId, false, -1);
        }
    }

    public void delayedUpdate() {
    }

    /**
     * Falls back to the bin's own position when no waitress point comes back; the bin's position
     * is passed alongside the catch point.
     */
    @Override
    public void onClick(float worldX, float worldY) {
        float x = this.position.x;
        float y = this.position.y;
        Vector32 catchPoint = getClosestToPlayerWaitressDestPoint();
        if (catchPoint != null) {
            x = catchPoint.x;
            y = catchPoint.y;
        }
        PlayerEntity plumber = GameplayView.getLevel();
        plumber.catchItemAt(x, y, this, true, this.position.x, this.position.y);
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {
        super.onExternalEvent(eventId, entity);
        if (eventId == 622) {
            GameplayView.getLevel().discardTopItems();
            playThrowSound();
            playMakingAnim();
        }
    }

    public void paint(PolygonSpriteBatch g, Vector32 cam) {
        SpineAnimationPlayer.drawLayer(g, this.animation.skeletonBridge.skeleton, cam);
        this.collision.paint(g, cam);
    }

    /**
     * Accepts name or name*count: the part before the asterisk becomes the idle id and the integer
     * after it is passed to select, so idle*3 selects idle with 3; a plain name passes -1, as the
     * constructor's idle does.
     */
    public void parseAnimToSet(String s) {
        if (s.contains("*")) {
            String[] list2 = s.split("\\*");
            idleAnimId = PlatformService2.hashString(list2[0]);
            this.animation.select(PlatformService2.hashString(list2[0]), true, Integer.parseInt(list2[1]));
            return;
        }
        this.idleAnimId = PlatformService2.hashString(s);
        this.animation.select(PlatformService2.hashString(s), true, -1);
    }

    public void resetGameObject() {
    }

    /**
     * Applies the object's x scale to the root bone before refreshing the pose, then updates
     * collision from the refreshed skeleton.
     */
    public void update() {
        this.animation.skeletonBridge.skeleton.getRootBone().setScale(this.getScaleX());
        this.animation.refresh();
        this.collision.update();
    }
}
