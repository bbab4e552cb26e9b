/*
 * Runs 20 confetti burst animations at random screen positions through a lazily created shared
 * pool. allocate fills the per-slot arrays, and initListeners then gives each FrameAnimation a
 * stub AnimatedGameObject whose animationStateComplete clears that slot's active flag. After
 * setEnabled(true) starts each cooldown, updateEffects activates and restarts a slot's animation
 * whenever its timer fires, refreshes active slots, and render draws them. disposeInstance
 * releases the arrays and clears the shared reference so the next getInstance builds a new pool.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class EffectPool {
	public static EffectPool instance;
	/**
	 * All arrays are indexed by the same slot number, 0 to NUM_EFFECTS - 1.
	 */
	public Vector32[] positions; public float[] angles, speeds, timers; public FrameTimer[] cooldowns; public boolean[] active; public FrameAnimation[] effects; public AnimatedGameObject[] listeners;
	public boolean enabled;
	private static final int NUM_EFFECTS = 20;

	/**
	 * Creates the pool on the first call and returns the same one until it is cleared.
	 */
	public static EffectPool getInstance() {
		if (instance == null) instance = new EffectPool();
		return instance;
	}

	public EffectPool() {
		// allocate must run first because initListeners reads effects.
		allocate();
		initListeners();
	}

	public static void disposeInstance() {
		EffectPool current = instance;
		if (current != null) current.dispose();
		instance = null;
	}

	public static void clearInstance() {
		// Drops the shared reference without releasing the pool's arrays.
		instance = null;
	}
	/**
	 * Lets each anonymous listener reach the active array of the pool that created it.
	 */
	public static boolean[] getActiveFlags(EffectPool pool) {
		return pool.active;
	}
	public void dispose() {
		if (positions != null) {
			for (int i = 0; i < positions.length; i++) positions[i] = null;
		}
		positions = null;

		if (speeds != null) speeds = null;
		if (angles != null) angles = null;
		if (timers != null) timers = null;

		if (effects != null) {
			for (int i = 0; i < effects.length; i++) effects[i] = null;
		}
		effects = null;

		if (listeners != null) listeners = null;

		// With enabled false, render and updateEffects return at once.
		enabled = false;
	}

	public final void playRandomEffect(int index) {
		// Picks one of three confetti sheets; the final branch covers every value other than 0 and
		// 1.
		int type = PlatformService2.randomIntBelow(3);
		if (type == 0) effects[index].setCells(GameAssets.burstConfetti01, 1500);
		else if (type == 1) effects[index].setCells(GameAssets.burstConfetti02, 1500);
		else effects[index].setCells(GameAssets.burstConfetti03, 1500);
	}

	public final void initListeners() {
		for (int i = 0; i < effects.length; i++) {
			final int effectIndex = i;
			AnimatedGameObject effectCompletionListener = new AnimatedGameObject(-1) {

				public int slot;
				{
					// Copies the captured loop index so the listener knows which slot to clear.
					slot = effectIndex;
				}

				@Override
				public void update() {

				}

				@Override
				public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {

				}

				@Override
				public void delayedUpdate() {

				}

				@Override
				public void resetGameObject() {

				}

				@Override
				public void animationStateComplete(int track) {
					// A finished animation deactivates the slot until its cooldown fires again.
					getActiveFlags(EffectPool.this)[slot] = false;
				}

				@Override
				public void animationEvent(int trackIndex, float time, String eventString) {

				}
			};

			// This link routes the animation's completion callback to the listener above.
			effects[effectIndex].entity = effectCompletionListener;
		}
	}

	public final void allocate() {
		// Four groups of 5 fill all 20 slots.
		int numLeft = 5, numRight = 5, numTop = 5, numBottom = 5;

		positions = new Vector32[NUM_EFFECTS];
		angles = new float[NUM_EFFECTS];
		speeds = new float[NUM_EFFECTS];
		timers = new float[NUM_EFFECTS];
		effects = new FrameAnimation[NUM_EFFECTS];
		active = new boolean[NUM_EFFECTS];
		cooldowns = new FrameTimer[NUM_EFFECTS];

		for (int i = 0; i < NUM_EFFECTS; i++) {
			positions[i] = new Vector32();
			effects[i] = new FrameAnimation(null);
			// Random periods from 1 to 5 stagger the bursts.
			cooldowns[i] = new FrameTimer(PlatformService2.randomFloatRange(1f, 5f));
			playRandomEffect(i);
		}

		// spread the effects over the four screen quadrants
		for (int i = 0; i < numLeft; i++) {
			positions[i].x = PlatformService2.randomIntRange(20, GameManager.screenWidth / 2);
			positions[i].y = PlatformService2.randomIntRange(20, GameManager.screenHeight / 2);
		}

		for (int i = numLeft; i < numLeft + numRight; i++) {
			positions[i].x = PlatformService2.randomIntRange(GameManager.screenWidth / 2, GameManager.screenWidth - 20);
			positions[i].y = PlatformService2.randomIntRange(20, GameManager.screenHeight / 2);
		}

		for (int i = numLeft + numRight; i < numLeft + numRight + numTop; i++) {
			positions[i].x = PlatformService2.randomIntRange(20, GameManager.screenWidth / 2);
			positions[i].y = PlatformService2.randomIntRange(GameManager.screenHeight / 2, GameManager.screenHeight - 20);
		}

		for (int i = numLeft + numRight + numTop; i < numLeft + numRight + numTop + numBottom; i++) {
			positions[i].x = PlatformService2.randomIntRange(GameManager.screenWidth / 2, GameManager.screenWidth - 20);
			positions[i].y = PlatformService2.randomIntRange(GameManager.screenHeight / 2, GameManager.screenHeight - 20);
		}
	}

	public void render(PolygonSpriteBatch g) {
		if (!enabled) return;
		for (int i = 0; i < NUM_EFFECTS; i++)
			if (active[i]) {
				FrameAnimation effect = effects[i];

				// Offsets by half the column and row counts, which also serve as the pivot for the
				// 2x draw.
				float positionX = positions[i].x - effect.getColumns() / 2;
				float positionY = positions[i].y - effect.getRows() / 2;
				Bitmap.drawBitmapRotatedTinted(g, effect.cells[effect.rows][effect.columns], positionX, positionY, effect.getColumns() / 2, effect.getRows() / 2, 2, 2, 0, 255, 255, 255, 255);
			}
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
		// Enabling starts every slot's timer; disabling only makes updateEffects and render skip
		// work.
		if (value) {
			for (int i = 0; i < NUM_EFFECTS; i++) {
				cooldowns[i].start();
			}
		}
	}

	public void onNotify(int eventId) {
	}

	public void updateEffects() {
		if (!enabled) return;
		for (int i = 0; i < NUM_EFFECTS; i++) {
			// Each time the timer fires, the slot is activated and its animation restarted from
			// frame 0.
			if (cooldowns[i].tickOnce()) {
				active[i] = true;
				effects[i].select(0, true, 1);
			}
			if (active[i]) {
				effects[i].refresh();
			}
		}
	}
}
