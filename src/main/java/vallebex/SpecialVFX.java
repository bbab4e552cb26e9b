/*
 * Provides pooled one-shot visual effects for the food match board, each using the shared match
 * effect skeleton to play one named animation. spawnVFX takes an instance from the static pool,
 * rebuilds it through initialize and adds it to ValleBexScreen's entities. Each frame, update
 * follows an attach bone and reapplies the flip and the scale. When the animation completes, the
 * entity marks itself for removal, and onDestroy clears its references and recycles it. spawnVFX
 * reads vfxPool directly, so initVFXPool must run before any effect is spawned.
 */
package vallebex;

import app.collections.PlatformService2;

import autocomplete.DebugManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.SpineAnimationPlayer;

public class SpecialVFX extends AnimatedGameObject {

    /**
     * Shared by all effects; after deallocateVFXPool it is null, and destroyed effects are then
     * not recycled.
     */
    public static InstancePool vfxPool;
    /**
     * Each effect id is a hash of an animation name in the match effect skeleton, passed to
     * animation.select.
     */
    public static final int GRID_FULL = PlatformService2.hashString("boardFull");
    public static final int COIN_REWARD = PlatformService2.hashString("coinBurst");
    public static int FOOD_LAND = PlatformService2.hashString("foodSpawn");
    public static int MERGE = PlatformService2.hashString("matchFood");
    public static int orderTickId = PlatformService2.hashString("orderTick");
    public static final int trail1Id = PlatformService2.hashString("trail1");
    public static final int trail2Id = PlatformService2.hashString("trail2");
    public static final int trail3Id = PlatformService2.hashString("trail3");
    public static final int trail4Id = PlatformService2.hashString("trail4");
    public static final int trail5Id = PlatformService2.hashString("trail5");
    public static final int COIN_SPEND = PlatformService2.hashString("coinMinus");

	public SpecialVFX() {
		super(0);
		animation = new BoneAnimationController(this, ValleBexScreen.matchVfxSkeleton);
	}

	// Convenience wrapper with default parameters

	public static SpecialVFX spawn(int id, float x, float y, GameEntity target) {
		// Defaults: no flip, zOrder 1 (draw order 600 + 1 = 601), scale 1, an opaque white tint,
		// no attach bone, drawn, and no offset override.
		return spawnVFX(id, x, y, false, 1, 0, 1, false, 1, 1, 1, 1, null, target, true, false);
	}

	public static SpecialVFX spawnVFX(int id, float x, float y, boolean flip, int zOrder,
									   float flipOffsetX, float scaleMul, boolean flipNormals,
									   float colorR, float colorG, float colorB, float colorA,
									   Bone attachBone, GameEntity target, boolean shouldDraw, boolean overrideOffset) {
		SpecialVFX vfx = (SpecialVFX) vfxPool.obtain(SpecialVFX.class);


		// When the pool has no instance to give, the call logs and returns null, so callers must
		// allow for a null result.
		if (vfx == null) {
			DebugManager.logInfo("VFX Pool Empty");
			return null;
		}
		vfx.initialize(id, x, y, flip, zOrder, flipOffsetX, scaleMul, flipNormals, colorR, colorG, colorB, colorA, attachBone, target, shouldDraw, overrideOffset);
		// The effect joins ValleBexScreen.instance's entity list, so the board screen must exist
		// when an effect is spawned.
		ValleBexScreen.instance.addEntity(vfx);

		return vfx;
	}

	public static void deallocateVFXPool() {
		vfxPool = null;
	}

	public static void initVFXPool() {
		try {
			vfxPool = new InstancePool();
			// Twenty instances are created up front; a failure is logged, and its stack trace is
			// printed only when forceDebugEnabled is set.
			vfxPool.preallocate(SpecialVFX.class, 20);
		} catch (Exception e) {
			DebugManager.logInfo("Error creating Specail VFX Pool");
			if (GameSettings.forceDebugEnabled) {
				e.printStackTrace();
			}
		}
	}

	public Bone attachBone;
	public GameEntity target;
	public boolean shouldDraw;
	public boolean flipX;

	/**
	 * Rebuilds every per-use field, because pooled instances keep the state of their last use. An
	 * attach bone places the effect at the bone unless overrideOffset keeps the given x and y; a
	 * flipped effect is mirrored and shifted by flipOffsetX (the other way with flipNormals). It
	 * plays the effect animation once and draws zOrder steps above the cards.
	 */
	public final void initialize(int id, float x, float y, boolean flip, int zOrder, float flipOffsetX, float scaleMul, boolean flipNormals,
								 float colorR, float colorG, float colorB, float colorA, Bone attachBone, GameEntity target,
								 boolean shouldDraw, boolean overrideOffset) {
		// With overrideOffset the bone is dropped altogether, so update does not move the effect
		// afterwards either.
		this.attachBone = overrideOffset ? null : attachBone;
		this.target = target;
		this.shouldDraw = shouldDraw;
		this.flipX = flip;
		if (this.attachBone != null) {
			position.x = this.attachBone.getWorldX();
			position.y = this.attachBone.getWorldY();
		} else {
			position.x = x;
			position.y = y;
		}
		if (flip) {
			// For example, flipOffsetX 30 at x 100 gives 130, or 70 with flipNormals.
			position.x += flipNormals ? -flipOffsetX : flipOffsetX;
		}
		setScale(scaleMul);
		tintColor.set(colorR, colorG, colorB, colorA);
		// The setup pose clears any bone pose left from the last use before the new tint and
		// animation are applied.
		animation.skeletonBridge.skeleton.setToSetupPose();
		animation.skeletonBridge.skeleton.setColor(tintColor);
		// Forced, so a pooled instance that last played this effect plays it again.
		animation.select(id, true, 1);
		animation.refresh();
		// Effects draw above the 600 base; a larger zOrder draws later.
		setDrawOrder(600 + zOrder);
		setRemove(false);
	}

	@Override
	public void update() {
		// An attached effect follows its bone's world position on every frame.
		if (attachBone != null) {
			position.x = attachBone.getWorldX();
			position.y = attachBone.getWorldY();
		}
		animation.skeletonBridge.skeleton.setFlipX(flipX);
		// The scale stored by initialize is applied to the root bone on every frame, together with
		// the flip.
		animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
		animation.refresh();
	}

	@Override
	public void paint(PolygonSpriteBatch g, Vector32 cameraOffset) {
		// With shouldDraw false the effect still animates and completes, but nothing is drawn.
		if (shouldDraw) {
			SpineAnimationPlayer.draw(g, animation.skeletonBridge.skeleton);
		}
	}

	/**
	 * The effect plays once; it then leaves the screen's entity list and goes back to the pool.
	 */
	@Override
	public void animationStateComplete(int id) {
		setRemove(true);
	}

	@Override
	public void onDestroy() {
		// References are dropped so a pooled instance holds no bone or target; it is recycled only
		// while the pool exists.
		attachBone = null;
		target = null;
		if (vfxPool != null) {
			vfxPool.recycle(this);
		}
	}

	@Override
	public void animationEvent(int index, float time, String key) {
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void resetEntity() {
	}

	@Override
	public void resetGameObject() {
	}

	@Override
	public void setDrawOrderAccToBottom() {
	}
}
