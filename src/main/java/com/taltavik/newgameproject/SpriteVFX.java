/*
 * Pooled, short-lived sprite effects that play a frame animation at a point or on a Spine bone,
 * then remove themselves and go back to a shared pool. initVFXPool must run first: it builds the
 * pool and the per-type tables for duration, offset, fixed rotation and scale. loadSpriteFrame
 * then fills the frame cache. Every createVFX overload funnels into one method that takes an
 * instance from the pool, runs the private initialize, and adds the effect to the GameMap. update
 * and paint drive it each frame. When the animation finishes, the caller is notified and the
 * object is flagged for removal; onDestroy recycles it, and _deallocateStatic tears everything
 * down.
 */
package com.taltavik.newgameproject;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SpriteFrame;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class SpriteVFX extends AnimatedGameObject {

	/**
	 * Per-type animation durations, keyed by the hash of a normalized sprite path; only read when
	 * createVFX is given animTime -1.
	 */
	public static PropertyMap animTime;
	/**
	 * Types present here keep a rotation of 0 instead of a random one when createVFX passes
	 * rotation 0; the stored value itself is never read.
	 */
	public static PropertyMap regularRotation;
	/**
	 * Spawn offsets per type added to the start position, e.g. fire_smoke starts 55 units above
	 * its point on y. These maps are created once with the class and are not cleared by
	 * _deallocateStatic.
	 */
	private static PropertyMap offsetArrX = new PropertyMap();
	private static PropertyMap offsetArrY = new PropertyMap();
	public boolean isImpVFX = false;
	/**
	 * Set while _deallocateClass runs so that a call chain leading back into it returns at once
	 * instead of recursing.
	 */
	boolean blockDeallocation = false;
	/**
	 * Frame cache keyed by path hash; it is null before initVFXPool and after _deallocateStatic.
	 */
	public static PropertyMap spriteFramesLoaded;
	public static InstancePool pool;

	/**
	 * Per-type scale factor, multiplied by the scale passed to createVFX.
	 */
	public static PropertyMap scaleTable;
	private float offset;
	private Bone bone;
	private boolean flipX;
	/**
	 * True only when a bone was supplied and moveBone was requested; update then snaps the
	 * position to the bone every frame.
	 */
	private boolean moveWithBone;
	private float offsetX;
	private float offsetY;
	public int loopCount;
	/**
	 * Entity told through onSpriteVFXComplete when the animation ends; its drawOrder also becomes
	 * the effect's drawOrder.
	 */
	private GameEntity caller;

	/**
	 * True when the caller's ID is 377; paint then routes the effect through the map's GUI list.
	 */
	private boolean shouldAddToAboveGUIDrawList = false;

	/**
	 * Per-use state is set by the private initialize overload called from createVFX, not by this
	 * constructor.
	 */
	public SpriteVFX() {
		super(433);
		initialize();
	}

	/**
	 * Walks every list held by the pool, deallocates each live instance, empties the list and
	 * disposes the pool. It then drops the frame cache; with pool set to null, a later initVFXPool
	 * builds everything again.
	 */
	public static void _deallocateStatic() {
		if (pool != null) {
			Object[] fromPools = pool.pools.valueArray();

			for (int i = 0; i < pool.pools.size(); i++) {
				ObjectArrayList pool = (ObjectArrayList) fromPools[i];

				for (int j = 0; j < pool.size(); j++) {
					if (pool.get(j) != null) {
						((SpriteVFX) pool.get(j))._deallocateClass();
					}
				}
				pool.clear();
			}
			SpriteVFX.pool.dispose();
		}

		if (spriteFramesLoaded != null) {
			spriteFramesLoaded.clear();
			spriteFramesLoaded = null;
		}
		pool = null;
	}

	/**
	 * Core factory for most overloads. It returns null and logs when the pool gives no instance,
	 * and it takes drawOrder from the caller, or 0 without one. It throws if initVFXPool has not
	 * run, because pool is read directly.
	 */
	public static SpriteVFX createVFX(int type, float xPos, float yPos, boolean moveBone, int loopCount, float rotation,
									  float scale, boolean flipX, float r, float g, float b, float a, Bone bone, GameEntity caller,
									  int animTime) {
		SpriteVFX vfx = (SpriteVFX) pool.obtain(SpriteVFX.class);

		if (vfx == null) {
			DebugManager.logInfo("Sprite Pool Empty");
			return null;
		}
		vfx.initialize(type, xPos, yPos, moveBone, loopCount, rotation, scale, flipX, r, g, b, a,
				bone, caller, animTime, caller != null ? caller.drawOrder : 0);

		// Clears gameObject, which the pooled instance may still hold from an earlier use.
		vfx.gameObject = null;

		GameMap.getInstance().addEntity(vfx);

		return vfx;
	}

	/**
	 * Passes no bone and animTime -1, so the duration comes from the type tables.
	 */
	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final boolean flipX, final float r, final float g, final float b, final float a, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, rotation, scale, flipX, r, g, b, a, null, caller, -1);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final int loopCount, final GameEntity caller) {
		return createVFX(type, xPos, yPos, false, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final int loopCount, final float scale, final GameEntity caller) {
		return createVFX(type, xPos, yPos, false, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final Vector32 position, final boolean moveBone, final int loopCount, final GameEntity caller) {
		return createVFX(type, position.x, position.y, moveBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final Vector32 position, final boolean moveBone, final int loopCount, final float rotation, final float scale, final GameEntity caller) {
		return createVFX(type, position.x, position.y, moveBone, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final Vector32 position, final boolean moveBone, final int loopCount, final float rotation, final float scale, final boolean flipX, final GameEntity caller) {
		return createVFX(type, position.x, position.y, moveBone, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final boolean flipX, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
	}

	/**
	 * Takes colour channels on a 0–255 scale and converts each to 0–1, e.g. 128 becomes about
	 * 0.502.
	 */
	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final int r, final int g, final int b, final int a, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final Color c, final GameEntity caller) {
		return createVFX(type, xPos, yPos, moveBone, loopCount, rotation, scale, false, c.r, c.g, c.b, c.a, caller);
	}

	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final int loopCount, final float scale, final int animTime) {
		return createVFX(type, xPos, yPos, false, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, null, null, animTime);
	}

	/**
	 * Bone-attached variants start at 0,0; initialize replaces that with the bone's world position
	 * plus the type offset.
	 */
	public static SpriteVFX createVFX(final int type, final Bone bone, final boolean moveBone, final int loopCount, final GameEntity caller) {
		return createVFX(type, 0.0f, 0.0f, moveBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
	}

	public static SpriteVFX createVFX(final int type, final Bone bone, final boolean moveBone, final int loopCount, final boolean flipX, final GameEntity caller) {
		return createVFX(type, 0.0f, 0.0f, moveBone, loopCount, 0.0f, 1.0f, flipX, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
	}

	public static SpriteVFX createVFX(final int type, final Bone bone, final boolean moveBone, final int loopCount, final float scale, final GameEntity caller) {
		return createVFX(type, 0.0f, 0.0f, moveBone, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
	}

	public static SpriteVFX createVFX(final int type, final Bone bone, final boolean moveBone, final int loopCount, final GameEntity caller, final int animTime) {
		return createVFX(type, 0.0f, 0.0f, moveBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, animTime);
	}

	/**
	 * -1 means look the duration up: first by the type key itself, then by the hash of
	 * "Images/Sprites/" plus the cached string for the type, and otherwise 600. Any other value is
	 * returned unchanged, e.g. 900 stays 900.
	 */
	private int getAnimationTime(int type, int animTime) {
		if (animTime == -1) {
			if (SpriteVFX.animTime.get(type) != null) {
				return (Integer) SpriteVFX.animTime.get((Integer) type);
			} else if (SpriteVFX.animTime.get(PlatformService2.hashString("Images/Sprites/" + PlatformService2.getCachedString(type))) != null) {
				return (Integer) SpriteVFX.animTime.get((Integer) PlatformService2.hashString("Images/Sprites/" + PlatformService2.getCachedString(type)));
			} else {
				return 600;
			}
		} else {
			return animTime;
		}
	}

	/**
	 * Offsets are stored as Integer and unboxed here, so a missing type simply gives 0.
	 */
	private float getOffsetX(int type) {
		if (SpriteVFX.offsetArrX != null && SpriteVFX.offsetArrX.get(type) != null) {
			return (int) SpriteVFX.offsetArrX.get((Integer) type);
		}
		return 0;
	}

	private float getOffsetY(int type) {
		if (SpriteVFX.offsetArrY != null && SpriteVFX.offsetArrY.get(type) != null) {
			return (int) SpriteVFX.offsetArrY.get((Integer) type);
		}
		return 0;
	}

	/**
	 * Does nothing while a pool already exists, so repeated calls keep the existing tables. It
	 * preallocates 20 instances. Any exception is logged and swallowed, which can leave pool set
	 * but the tables only partly filled.
	 */
	public static void initVFXPool() {
		try {
			if (SpriteVFX.pool == null) {
				SpriteVFX.pool = new InstancePool();
				SpriteVFX.pool.preallocate(SpriteVFX.class, 20);
				SpriteVFX.spriteFramesLoaded = new PropertyMap();
				animTime = new PropertyMap();
				regularRotation = new PropertyMap();
				scaleTable = new PropertyMap();
				// Keys are hashes of normalized paths, so the type passed to createVFX must be the
				// same hash that loadSpriteFrame stores under.
				animTime.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
				animTime.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/sideConfetti/1")), 700);
				animTime.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/confetti/2")), 1600);

				offsetArrX.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
				offsetArrY.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/burstConfetti/1")), 0);
				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/burstConfetti/2")), 0);
				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/burstConfetti/3")), 0);
				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/confetti/2")), 0);
				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/sideConfetti/1")), 0);
				regularRotation.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);
				scaleTable.put(PlatformService2.hashString(GameUtils.normalizePath("Images/Sprites/sideConfetti/1")), 1f);

			}
		} catch (Exception e) {
			DebugManager.logInfo("Error creating VFX Pool");
			e.printStackTrace();
		}

	}

	/**
	 * Loads a sprite sequence once per normalized path. It does nothing before initVFXPool or
	 * after teardown, and it skips a path that is already cached. If loading throws IOException,
	 * the trace is printed and nothing is cached, so initialize later logs the sprite as not
	 * loaded.
	 */
	public static void loadSpriteFrame(String name) {
		String path = GameUtils.normalizePath(name);
		int hash = PlatformService2.hashString(path);
		if(spriteFramesLoaded == null) return;
		if (spriteFramesLoaded.get(hash) == null) {

			try {
				spriteFramesLoaded.put(hash, SpriteFrame.loadSprites(path));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void removeVFX() {
		this.setRemove(true);
	}

	/**
	 * Also deallocates the caller and drops the bone and animation before handing off to the
	 * superclass.
	 */
	public void _deallocateClass() {
		if(blockDeallocation) return;
		blockDeallocation = true;

		if(caller != null) caller._deallocateClass();
		caller = null;
		this.bone = null;
		if(animation != null) animation.reset();
		animation = null;
		animation = null;
		super._deallocateClass();
		blockDeallocation = false;
	}

	/**
	 * The caller is notified before the removal flag is set, so it can still read this effect's
	 * state.
	 */
	public void animationStateComplete(int stateIndex) {
		if (caller != null) {
			caller.onSpriteVFXComplete(this, stateIndex);
		}

		removeVFX();
	}

	/**
	 * Always reports itself as inside the rect, so view bounds never cull the effect; the sound
	 * check below uses the real position.
	 */
	public boolean areObjectBoundsInsideRect(Bounds rect) {
		return true;
	}

	public boolean areObjectBoundsInsideRect_forSound(Bounds rect) {
		return rect.contains(this.position);
	}

	public void delayedUpdate() {
	}

	/**
	 * Only releases the caller; pooling and animation cleanup happen in onDestroy and
	 * _deallocateClass.
	 */
	public void deallocate() {
		caller = null;
	}

	public void animationEvent(int frameID, float x, String s) {
	}

	public boolean onCollision(AnimatedGameObject b) {
		return false;
	}

	public void initialize() {
	}

	/**
	 * Recycling back into the shared pool is what lets createVFX reuse this instance.
	 */
	public void onDestroy() {
		SpriteVFX.pool.recycle(this);
	}

	/**
	 * When routed to the GUI list, the first call only registers the effect there and sets the
	 * marker. The next call draws it and clears the marker, so the cycle repeats on the following
	 * frame.
	 */
	public void paint(PolygonSpriteBatch g, Vector32 cameraPos) {
		if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
			GameMap.getInstance().addToGuiList(this);
			ignoreGUIListFlagAfterAdding = true;
		} else {
			ignoreGUIListFlagAfterAdding = false;
			if (this.animation != null) {
				SpriteFrame vfxFrame = this.animation.cells[this.animation.rows][this.animation.columns];
				// The frame is drawn centred on position, shifted back by half the animation's
				// columns and rows and by the camera.
				float x = this.position.x - this.animation.getColumns() / 2 - cameraPos.x;
				float y = this.position.y - this.animation.getRows() / 2 - cameraPos.y;
				float offX = this.animation.getColumns() / 2;
				float offY = this.animation.getRows() / 2;
				float scaleX = getScaleX();
				float scaleY = getScaleY();
				float rotate = -rotation;
				int a = (int) (tintColor.r * 255);
				int red = (int) (tintColor.g * 255);
				int green = (int) (tintColor.b * 255);
				int blue = (int) (tintColor.a * 255);

				Bitmap.drawBitmapRotatedTinted(g, vfxFrame, x, y, offX, offY, scaleX, scaleY, rotate, a, red, green, blue);
			}
		}
	}

	public void resetGameObject() {
		velocity.setXY(0, 0);
	}

	public void setVelocity(float x, float y) {
		this.velocity.x = x;
		this.velocity.y = y;
	}

	public boolean shouldAddGameObjectToCell() {
		return false;
	}

	public boolean shouldUpdateGridCell() {
		return true;
	}

	public boolean shouldRemove() {
		return super.shouldRemove();
	}

	public boolean shouldUpdateObject(Bounds b) {
		return true;
	}

	public void update() {
		// A bone-following effect takes the bone's raw world position here, without the type
		// offset that initialize added.
		position.x = moveWithBone ? bone.getWorldX() : position.x;
		position.y = moveWithBone ? bone.getWorldY() : position.y;

		this.position.x += velocity.x * deltaTime;
		this.position.y += velocity.y * deltaTime;
		if (this.animation != null) {
			animation.refresh();
		}

		// Subtracts camera movement so the effect keeps its place on screen, e.g. a camera speed x
		// of 100 over a deltaTime of 0.016 moves it 1.6 left.
		if (CameraFollowObject.getInstance() != null) {
			this.position.x -= CameraFollowObject.getInstance().speedVector.x * deltaTime;
			this.position.y -= CameraFollowObject.getInstance().speedVector.y * deltaTime;
		}
	}

	/**
	 * Fixed 20 by 20 box around the position, independent of sprite size.
	 */
	public void updateObjectBounds() {
		left = this.position.x - 10;
		right = this.position.x + 10;

		top = this.position.y - 10;
		bottom = this.position.y + 10;
	}

	/**
	 * Resets every per-use field so that a recycled instance carries nothing over from its last
	 * use.
	 */
	private void initialize(final int type, final float xPos, final float yPos,
							final boolean moveBone, final int loopCount, final float rotation, final float scale,
							final boolean flipX, final float r, final float g, final float b, final float a,
							final Bone bone, final GameEntity caller, final int animTime, final float drawOrder) {
		if (bone != null) {
			this.position.x=bone.getWorldX() + getOffsetX(type);
			this.position.y=bone.getWorldY() + getOffsetY(type);
		} else {
			this.position.x=xPos + getOffsetX(type);
			this.position.y=yPos + getOffsetY(type);
		}
		this.velocity.setXY(0f, 0f);
		this.moveWithBone = moveBone && bone != null;
		this.bone = bone;
		this.type = type;
		Integer rotationVal = (Integer) regularRotation.get(type);
		// types listed in regularRotation keep the given rotation instead of a random one
		if (rotation != 0) {
			this.rotation = rotation;
		} else if (rotationVal != null) {
			this.rotation = rotation;
		} else {
			this.rotation = PlatformService2.randomIntBelow(360);
		}
		// Final scale is the table factor times scale, e.g. no entry and scale 2 gives 2, and
		// flipX then makes the X scale -2.
		final Float temp = (Float) scaleTable.get(type);
		final float scaleX = ((temp != null) ? temp : 1);
		this.setScale(scaleX * scale);
		this.flipX = flipX;
		this.caller = caller;
		this.drawOrder = drawOrder;

		if (flipX) {
			setScale(this.getScaleX() * -1, this.getScaleY());
		}
		SpriteFrame[] frames;
		// With no cached frames for the type, only a log line is written and no new animation is
		// built.
		if ((frames = (SpriteFrame[]) SpriteVFX.spriteFramesLoaded.get(type)) == null) {
			DebugManager.logInfo("SPRITE NOT LOADED: " + PlatformService2.getCachedString(type));
		} else {
			animation = new FrameAnimation(this);
			animation.setCells(frames, getAnimationTime(type, animTime));
			animation.select(0, true, loopCount);
		}

		tintColor.set(r, g, b, a);

		updateObjectBounds();
		setVolume();
		setRemove(false);

		// The effect is a GUI entity unless the current canvas view is 500 or 524.
		int canvasScreenId = GameManager.currentCanvas.viewId;
		this.isGUIEntity = !(canvasScreenId == 500 || canvasScreenId == 524);

		this.loopCount = loopCount;

		this.drawOnGUILayerOnTopOfScreens = false;
		this.drawOnGUILayer = false;
		shouldAddToAboveGUIDrawList = caller != null && caller.ID == 377;
	}

	/**
	 * Same as the core factory, except that drawOrder is given explicitly instead of being taken
	 * from the caller.
	 */
	public static SpriteVFX createVFX(final int type, final float xPos, final float yPos, final boolean moveBone, final int loopCount, final float rotation, final float scale, final boolean flipX, final float r, final float g, final float b, final float a, final Bone bone, final GameEntity caller, final int animTime, final float drawOrder) {
		final SpriteVFX vfx = (SpriteVFX) SpriteVFX.pool.obtain(SpriteVFX.class);
		if (vfx == null) {
			DebugManager.logInfo("Sprite Pool Empty");
			return null;
		}
		vfx.initialize(type, xPos, yPos, moveBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, animTime, drawOrder);
		vfx.gameObject = null;
		GameMap.getInstance().addEntity(vfx);
		return vfx;
	}


}
