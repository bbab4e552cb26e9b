/*
 * Draws the animated icon for one level-select area from the shared level-select skeleton, with
 * collision built on that skeleton. Each update applies iconScale to the root bone, advances the
 * animation and then the collision, so the collision follows the posed skeleton. The icon links
 * back to its LevelArea, and each deallocates the other under a re-entry flag.
 */
package app.levelselect3;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineAnimationPlayer;

import app.collections.PlatformService2;

public class LevelIcon extends AnimatedGameObject {
    public int levelType;
    public LevelInfo levelInfo;
    public LevelArea area;

    /**
     * Integer ids hashed once from animation names when the class loads.
     */
    public static final int bossLockIconId = PlatformService2.hashString("bossLockIcon");
    public static final int bossOpenedId = PlatformService2.hashString("bossOpened");
    public static final int bossOpened1Id = PlatformService2.hashString("bossOpened1");
    public static final int bossRunningWheelId = PlatformService2.hashString("bossRunningWeel");
    public static final int levelOpenedId = PlatformService2.hashString("levelOpened");
    public static final int popUpId = PlatformService2.hashString("popUp");
    public static final int levelRunningWheelId = PlatformService2.hashString("levelRunningWeel");
    public static final int levelOpened1Id = PlatformService2.hashString("levelOpened1");
    public static final int lockIconId = PlatformService2.hashString("lockIcon");

    public Bone bone;
    public String comingSoonText = "Coming Soon";
    public boolean animate = true;
    public float iconScale = 1.0f;
    public boolean deallocating = false;
    /**
     * The collision is created last because it reads the skeleton of the animation controller
     * built above.
     */
    public LevelIcon(int i, MapObjectData entityMapInfo,int _levelType,LevelInfo levelInfo) {
        super(i, entityMapInfo);
        GameAssets.loadRedTick();
        this.position = new Vector32(entityMapInfo.position[0], entityMapInfo.position[1]);
        this.levelInfo = levelInfo;
        animation = new BoneAnimationController(this, GameAssets.viewLevelSelectSkeleton);
        this.levelType = _levelType;
        applyLevelType(levelType);
        refreshBone();
        // The post-decrement runs the loop for repeatNum 3, 2 and 1, so refresh is called three
        // times.
        int repeatNum = 3;
        while (repeatNum-- > 0) {
            animation.refresh();
        }
        this.collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
    }

    public void setArea(LevelArea area) {
        this.area = area;
    }

    /**
     * Caches the root bone only when the controller and its bridge exist; otherwise bone keeps its
     * previous value.
     */
    public void refreshBone() {
        if ((this.animation != null) && this.animation.skeletonBridge != null) {
            this.bone = this.animation.skeletonBridge.skeleton.getRootBone();
        }
    }

    /**
     * Only stores the value; it reaches the skeleton on the next update.
     */
    public void setIconScale(float f) {
        iconScale = f;
    }

    public void applyLevelType(int type) {
    }

    public void animationEvent(int i, float f, String str) {
    }

    public void animationStateComplete(int animId) {
    }

    public void resetGameObject() {
    }

    /**
     * Reads the root bone fresh from the skeleton each time rather than using the cached bone
     * field.
     */
    public void update() {
        this.animation.skeletonBridge.skeleton.getRootBone().setScale(iconScale);
        this.animation.onState(this.animate);
        this.collision.update();
    }

    public void delayedUpdate() {
    }

    public void deallocate() {
    }

    /**
     * When teardown starts here, the area's teardown calls back into this method, which returns at
     * once because deallocating is already true.
     */
    public void _deallocateClass() {
        if (!this.deallocating) {
            this.deallocating = true;
            this.bone = null;
            this.levelInfo = null;
            if (this.area != null) {
                this.area._deallocateClass();
            }
            this.area = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        SpineAnimationPlayer.render(polygonSpriteBatch, this.animation.skeletonBridge.skeleton, vector32);
    }

    /**
     * Reapplies the current level type after the base class handles the event.
     */
    public void onGUIExternalEvent(int i) {
        super.onGUIExternalEvent(i);
        applyLevelType(this.levelType);
    }
}
