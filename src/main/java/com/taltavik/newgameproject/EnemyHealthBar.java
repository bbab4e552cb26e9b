/*
 * Draws and animates a small health bar for a game entity. updateHealth eases a trailing HP value
 * toward the owner's current HP and, for small bars, pins the bar to a Spine bone. paintHealthBar
 * draws three layers: a background, a fill cropped to the trailing fraction and tinted by band,
 * and an outline. updateHealthState resets opacity on each HP change and fades the bar out once
 * the damage timer ends; updateHealth calls it when autoUpdate is set. Both paths scale by the
 * owner's deltaTime, so updateHealth belongs in the per-frame update before painting.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.PlatformService2;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import com.taltavik.newgameproject.GameIds.SizeStates;

public class EnemyHealthBar {
	public GameEntity owner;
	public Vector32 position;
	public int barType;
	public Bone trackingBone;
	public int displayedHP;
	public float trailingHP;
	public float healthFraction;
	public boolean hidden, suspended, visible, autoUpdate;
	public SpineAnimationPlayer extraResource;
	public int alpha, targetAlpha;
	public float lastHP;
	public FrameTimer damageTimer;
	public boolean disposed = false;

	/**
	 * Releases the owner, position and Spine player, with the disposed flag stopping a nested call
	 * back into dispose while it runs.
	 */
	public void dispose() {
		if (disposed)
			return;
		disposed = true;
		if (owner != null)
			owner._deallocateClass();
		owner = null;
		if (position != null)
			position.dispose();
		position = null;
		if (extraResource != null)
			extraResource.disposeResources();
		extraResource = null;
		trackingBone = null;
		bone = null;
		disposed = false;
	}

	public EnemyHealthBar(GameEntity var_owner, String var_barTypeID, Vector32 var_position) {
		this(var_owner, var_barTypeID, var_position, null);
	}

	public EnemyHealthBar(GameEntity var_owner, String var_barTypeID, Vector32 var_position, Bone var_trackingBone) {
		// The bar type is the hash of the ID string; it is compared against SizeStates.small to
		// decide whether the bar follows the bone.
		this.barType = PlatformService2.hashString(var_barTypeID);
		this.position = new Vector32(var_position);
		this.owner = var_owner;
		this.bone = var_trackingBone;
		// Starting the trailing value at current HP keeps a new bar from sliding up from zero.
		this.trailingHP = var_owner.currentHP;
		this.alpha = 255;
		damageTimer = new FrameTimer(1);
	}

	public Bone bone;

	public final void updateHealthState() {
		// lastHP starts at 0, so the first call with a living owner counts as a change and shows
		// the bar at full opacity.
		if (lastHP != this.owner.currentHP) {
			damageTimer.start();
			alpha = 255;
			targetAlpha = 255;
		}

		// Opacity eases toward its target by a factor of deltaTime * 0.1. Once the damage timer
		// finishes, the target drops to 0 and the bar fades until HP changes again.
		this.alpha = (int) GameUtils.lerp(this.alpha, targetAlpha, owner.deltaTime * 0.1f);
		if (damageTimer.tick(owner.deltaTime)) {
			targetAlpha = 0;
		}

		lastHP = this.owner.currentHP;
	}

	public Bone getBone() {
		return bone;
	}

	public void paintHealthBar(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {
		if (hidden)
			return;

		if (bone == null)
			return;

		// After death the bar stays visible until the trailing value has drained to 0.1 or less.
		if (this.trailingHP <= 0.1f && this.owner.currentHP <= 0.0f)
			return;

		if (barType == SizeStates.small && bone != null) {
			position.x = bone.getWorldX();
			position.y = bone.getWorldY();
		}

		float xPos = (position.x) - cameraOffset.x;
		float yPos = (position.y) - cameraOffset.y;
		// The fraction uses trailingHP rather than currentHP, so the fill shrinks gradually. For
		// example, trailing 30 of max 100 gives 0.3, a yellow fill 30% as wide as its texture.
		float healthPercentage = this.trailingHP / owner.maxHP;

		Bitmap healthBar = GameAssets.smallHealthBar;

		// All three layers share a centered origin, a 90 degree rotation and a 0.8 scale, so they
		// stack exactly.
		Bitmap.drawBitmapFull(spriteBatch, healthBar, xPos - healthBar.getWidth() / 2, yPos - healthBar.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, this.alpha, healthBar.getWidth() / 2, healthBar.getHeight() / 2, 90f, 0.8f, 0.8f);

		Bitmap healthFill = GameAssets.smallHealthFill;
		int red = 0;
		int green = 0;
		int blue = 0;

		// The bands are [0.45, 1] green and [0.2, 0.45) yellow. Everything else takes the last
		// branch.
		if (healthPercentage <= 1f && healthPercentage >= 0.45f) {
			red = 0;
			green = 255;
		} else if (healthPercentage < 0.45f && healthPercentage >= 0.2f) {
			red = 255;
			green = 255;
		} else {
			red = 255;
			green = 0;
			blue = 0;
		}

		// Pudding levels swap in their own fill texture with a white tint, overriding the HP band
		// color.
		if (GameplayView.getLevel().hasPudding()) {
			healthFill = GameAssets.puddingHealthBar;
			red = 255;
			green = 255;
			blue = 255;
		}

		Bitmap.drawBitmapFull(spriteBatch, healthFill, xPos - healthFill.getWidth() / 2, yPos - healthFill.getHeight() / 2, 0, 0, healthFill.getWidth() * healthPercentage, healthFill.getHeight(), red, green, blue, this.alpha, healthFill.getWidth() / 2, healthFill.getHeight() / 2, 90f, 0.8f, 0.8f);

		healthBar = GameAssets.smallHealthOutline;
		Bitmap.drawBitmapFull(spriteBatch, healthBar, xPos - healthBar.getWidth() / 2, yPos - healthBar.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, this.alpha, healthBar.getWidth() / 2, healthBar.getHeight() / 2, 90f, 0.8f, 0.8f);

		if (DebugManager.showCollisionsAndPaths) {
			Bitmap.drawPointAtColor(spriteBatch, xPos, yPos, Vector32.ZERO, RgbaColor.red);
		}
	}

	public void setBone(Bone b) {
		this.bone = b;
	}

	public void updateHealth() {

		if (barType == SizeStates.small) {
			if (bone != null) {
				position.x = bone.getWorldX();
				position.y = bone.getWorldY();
			}

		}

		if (suspended) {
			// Without a tracking bone to set it above, the bar hangs from the owner's position
			// rather than from where the last update left it.
			float temp = barType == SizeStates.small && bone != null ? this.position.y : this.owner.position.y;
			temp -= GameAssets.suspendedBarTop.getHeight();
			temp -= GameAssets.suspendedBarBottom.getHeight();
			this.position.y = temp;
		} else {

			float rate = 0.05f;

			// A dead owner drains the trailing value at double rate. The suspended branch skips
			// this easing entirely.
			if (owner.currentHP <= 0)
				rate = 0.1f;
			this.trailingHP = GameUtils.lerp(this.trailingHP, owner.currentHP, rate * owner.deltaTime);
			this.displayedHP = (int) GameUtils.lerp(this.displayedHP, healthFraction * owner.currentHP / owner.maxHP, owner.deltaTime * 0.01f);
		}

		if (autoUpdate) {
			updateHealthState();
		}
	}
}
