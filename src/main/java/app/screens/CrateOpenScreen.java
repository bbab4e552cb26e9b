/*
 * Shows a loot crate skeleton centred on screen and opens it when the player taps it. onUnload
 * builds the animator, hitbox, prompt text and overlay, and picks the three animation ids for the
 * crate's rarity through applyRarity; the idle animation then loops. A tap or a release of key 118
 * that hits the hitbox while idle plays the opening animation. When that animation completes, the
 * opened animation starts. Each Spine animation event calls store.startBoxAnimation at the effect
 * bone's world position. Drawing and updating need onUnload to have run first, since the
 * constructor leaves animator and hitbox null.
 */
package app.screens;

import app.entities.ScreenOverlay;
import app.objects.SkeletonHolder;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.shop.CrateShopState;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;

public class CrateOpenScreen extends GameScreen {

	public SpineAnimationPlayer animator;
	public AnimatorImpl hitbox;
	public boolean disabled;
	/**
	 * These animation ids are static, so every instance shares the ids that applyRarity chose
	 * last.
	 */
	public static int idleAnimation;

	public static void clearStatic() {

	}

	public String buttonText;
	public float textWidth;
	public float textScale;
	public Bone effectBone;
	public boolean disposing5 = false;
	public static int openedAnimation;
	public static int openAnimation;
	public CrateShopState store;

	public CrateOpenScreen(int objectID, BaseGameView gameView) {
		super(objectID, gameView);
		// The view passed in must be a CrateShopState; any other view makes this cast throw
		// ClassCastException.
		store = (CrateShopState)gameView;
	}

	@Override
	public void onAnimationComplete(int animationId) {
		super.onAnimationComplete(animationId);
		// Only the end of the opening animation matters here; it chains into the opened animation,
		// played once.
		if(animationId == openAnimation) {
			animator.setAnimationLooping(openedAnimation, false);
		}
	}

	@Override
	public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {

	}

	@Override
	public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
		SpineAnimationPlayer.draw(polygonSpriteBatch, animator.skeleton);
		hitbox.render(polygonSpriteBatch, Vector32.ZERO);

		if(!disabled) {
			// Centred horizontally: on an 800-wide screen with textWidth 200, the text starts at x
			// = 300. Vertically it sits at 84% of screen height, offset by half a line height.
			store.font.drawColored(buttonText, polygonSpriteBatch, GameManager.screenWidth/2 - textWidth / 2.0f, GameManager.screenHeight*0.84f - store.font.lineHeight / 2, 255, 255, 255, 255, textScale);
		}
		
		// The overlay is drawn last so it sits above the crate and the prompt.
		if(overlay != null)
			overlay.draw(polygonSpriteBatch);
	}

	@Override
	public void onPointerDown(int pointer, int x, int y) {

	}

	@Override
	public void onPointerDrag(int pointer, int x, int y) {

	}

	@Override
	public void onPointerUp(int id, int x, int y) {
		if(!disabled) {
			onTouch(x, y);
		}
	}

	@Override
	public void updateScreen() {
		if(overlay != null)
			overlay.update();
		// The hitbox is updated after the animator, so it follows this frame's skeleton pose.
		animator.update();
		hitbox.update();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onKeyEvent(int i, String s) {

	}

	@Override
	public void onCommand(int commandId, int arg1, String[] args) {

	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onUnload() {
		// All per-show state is built here: a fresh animator and hitbox each time, placed at
		// screen centre with y raised by 50.
		disabled = false;
		animator = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/lootCrates", 0.5f));
		animator.skeleton.setX(GameManager.screenWidth / 2);
		animator.skeleton.setY(GameManager.screenHeight / 2 + 50);

		effectBone = animator.skeleton.findBone("effect");

		// applyRarity must run before the idle animation starts below, because it sets
		// idleAnimation.
		applyRarity(store.lootCrate.rarity);

		animator.setAnimationLooping(idleAnimation, true);
		// The hitbox is built from the same skeleton, so hit tests follow the crate's animated
		// pose.
		hitbox = new AnimatorImpl(animator.skeleton);

		textScale = 2.f;

        buttonText = "Touch To Open";

		if(GameGDX.ready) {
		    buttonText = "Press To Open";
        }
        buttonText = "Press To Open";

		// Width is measured at unit scale and multiplied by textScale, matching the scale used
		// when drawing.
		textWidth = store.font.getWidth(buttonText) * textScale;

		// A new overlay is created on every onUnload and set up with the hitbox.
		overlay = new ScreenOverlay();
		overlay.setup(hitbox,true);

	}

	/**
	 * Picks the idle, about-to-open and opened animation ids for the rarity. A rarity with no case
	 * keeps the previous ids, and a null rarity makes the switch throw NullPointerException.
	 */
	public final void applyRarity(LootCrate.CrateRarity rarity) {
		switch(rarity) {
		case Common:
			idleAnimation  = GameIds.ChestOpenStates.idleCom;
			openAnimation  = GameIds.ChestOpenStates.aboutToOpenCom;
			openedAnimation  = GameIds.ChestOpenStates.openCommon;
			break;
		case Rare:
			idleAnimation  = GameIds.ChestOpenStates.idleRare;
			openAnimation  = GameIds.ChestOpenStates.aboutToOpenRare;
			openedAnimation  = GameIds.ChestOpenStates.openRare;
			break;
		case Legendary: 
			idleAnimation  = GameIds.ChestOpenStates.idleLegendary;
			openAnimation  = GameIds.ChestOpenStates.aboutToOpenLegendary;
			openedAnimation  = GameIds.ChestOpenStates.openLegendary;
			break;
		}
 	}

	@Override
	public void onKeyDown(int keyCode) {
		if(overlay != null)
		{
			overlay.keyDown(keyCode);
			// Key 118 is forwarded as a pointer drag at the screen position of the overlay's touch
			// target.
			if(keyCode == 118)
			{
				if(overlay.getTouchTarget() != null)
				{
					onPointerDrag(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
				}
			}
		}
	}

	@Override
	public void onKeyUp(int keyCode) {
		if(overlay != null)
		{
			overlay.keyUp(keyCode);
			// Releasing key 118 acts as a tap at the touch target's position, so it reaches
			// onTouch through onPointerUp and can open the crate.
			if(keyCode == 118)
			{
				if(overlay.getTouchTarget() != null)
				{
					onPointerUp(0, (int) overlay.getTouchTarget().getScreenX(), (int) overlay.getTouchTarget().getScreenY());
				}
			}
		}
	}

	@Override
	public void onViewportChanged(int width, int height) {
		if(overlay != null)
			overlay.viewportChanged(width, height);
	}

	@Override
	public void onBack() {

	}

	public void onTouch(int x, int y) {
		// hitTest returns an empty string on a miss, and any other result counts as a hit. Only
		// the idle state starts opening, so taps during or after the opening animation are
		// ignored.
		if(!"".equals(hitbox.hitTest(x, y))) {
			if(animator.animationIndex == idleAnimation) {
				animator.setAnimationLooping(openAnimation, false);
			}
		}
	}

	@Override
	public void dispose() {
		// The flag makes a nested dispose during this one return at once. It is cleared at the end
		// so a later dispose runs again.
		if(disposing5) return;
		disposing5 = true;

		// Store listeners are cleared before the reference is dropped.
		if(store != null) store.clearListeners();
		store = null;

		if(animator != null) animator.disposeResources();
		animator = null;

		if(hitbox != null) hitbox.dispose();
		hitbox = null;

		effectBone = null;

		super.dispose();

		disposing5 = false;
	}

	@Override
	public void onAnimationEvent(int trackIndex, float time, String string) {
		// Every event, whatever its name or track, starts the store's box animation at the effect
		// bone's current world position.
		store.startBoxAnimation(effectBone.getWorldX(), effectBone.getWorldY());
	}
}
