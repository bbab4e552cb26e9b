/*
 * Plays a short animated effect that ends a serve, in one of two modes picked by the constructor's
 * name argument. A "superServe" effect plays its enter animation on the GUI layer. When that
 * finishes, it removes itself, serves every waiting customer's orders and asks the HUD to check
 * the objective. Any other name plays a booster's enter animation, then loops and flies the object
 * from its start point to the target, removing it on arrival.
 */
package game.hud;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.screens.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimationPlayer;
import food.CustomerOrderBubble;
import food.FoodOrder;

public class ServeTransition extends AnimatedGameObject {
	public boolean moving;
	public boolean superServe;
	public final int loopAnimation;
	public final int enterAnimation;

	public final Vector32 startPosition;
	public final Vector32 targetPosition;
	public float progress;
	public final double stepSize;
	public final Interpolation yInterpolation;
	public final Interpolation xInterpolation;

	public ServeTransition(String superServe, float startX, Vector32 position) {
		super(-1);
		// The assignment inside the condition both stores the flag and picks the branch, and a
		// null name throws a NullPointerException here.
		if (this.superServe = superServe.equals("superServe")) {
			loopAnimation = PlatformService2.hashString("idle");
			enterAnimation = PlatformService2.hashString("idle");
			animation = new BoneAnimationController(this, GameAssets.superServeEffectSkeleton);
			drawOrder = 101.0f;
			drawOnGUILayer = true;
			drawOnGUILayerOnTopOfScreens = true;
		} else {
			// For a name such as "x", the ids hash "active_x" for the loop and "active_x_enter"
			// for the entry.
			loopAnimation = PlatformService2.hashString("active_" + superServe);
			enterAnimation = PlatformService2.hashString("active_" + superServe + "_enter");
			animation = new BoneAnimationController(this, GameAssets.levelStartBoostersSkeleton);
		}
		animation.select(enterAnimation, true, 1);


		this.position.x = startX;
		this.position.y = GameManager.screenHeight / 2;

		// The start is a copy of the position just set, but the target keeps the caller's vector
		// itself, so moving that vector later changes where the flight ends.
		startPosition = new Vector32(this.position);
		targetPosition = position;
		progress = 0.0f;
		// Each moving update adds 0.015, so progress reaches 1 after about 67 updates: 66 steps
		// give 0.99, and the 67th gives 1.005, which is clamped.
		stepSize = 0.015;
		yInterpolation = Interpolation.pow2;
		// Using different curves for x and y makes the flight bend rather than follow a straight
		// line.
		xInterpolation = Interpolation.pow3;

	}

	public boolean isSuperServe() {
		return superServe;
	}

	@Override
	public void animationEvent(int trackIndex, float loopCount, String eventName) {

	}

	@Override
	public void animationStateComplete(int animation) {
		// For the super serve the enter and loop ids are the same "idle" hash, so its first
		// completed run ends the effect.
		if (animation == enterAnimation) {
			if (superServe) {
				setRemove(true);
				// The super serve serves every waiting customer's orders before the goal is judged.
				if (FoodOrder.activeFoods == null) FoodOrder.activeFoods = new ObjectArrayList();
				// The loop walks a copy, so any change serveAllFoods makes to the live customer
				// list cannot disturb it.
				ObjectArrayList customers = CustomerOrderBubble.activeCustomers.copy();
				for (int i = 0; i < customers.size(); i++) {
					((CustomerOrderBubble) customers.get(i)).serveAllFoods();
				}
				GameHud.checkObjectiveReached();

			} else {
				this.animation.select(loopAnimation, true, -1);
				moving = true;
			}
		}
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPosition) {
		SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animation.skeletonBridge.skeleton, cameraPosition);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void update() {
		if (moving) {
			progress = GameUtils.clamp(0, 1, (float) (progress + stepSize));
			position.x = xInterpolation.apply(startPosition.x, targetPosition.x, progress);
			position.y = yInterpolation.apply(startPosition.y, targetPosition.y, progress);
			// The clamp lands exactly on 1, which lets this exact comparison end the flight.
			if (progress == 1f)
				setRemove(true);
		}

		// This runs on every frame, including the frames before moving starts, while the enter
		// animation plays.
		animation.refresh();
	}

}
