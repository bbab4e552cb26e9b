/*
 * Shows the player's boosters as cards placed on numbered card bones of a Spine skeleton, drawn
 * over the game map. onResume loads the skeleton through onUnload, then builds one CardSlot for
 * each booster whose count is positive or that is active, taking bones in order. Each frame,
 * updateScreen advances the skeleton and moves every card to its bone, and drawOverlay draws the
 * cards last. Animations run enter, then looping idle. A close press or back during idle plays
 * closePress, then exit, after which the view is popped.
 */
package app.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.PlayerSettings;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * Screen that shows the player's boosters as cards placed on the
 * "card" bones of a Spine skeleton.
 */
public class BoosterBackpackScreen extends GameScreen {
	/**
	 * Animation ids, compared with spineController.animationIndex and with the state passed to
	 * onAnimationComplete.
	 */
	public static int enterState = PlatformService2.hashString("enter");
	public static int idleState = PlatformService2.hashString("idle");
	public static int exitState = PlatformService2.hashString("exit");
	public static int closePressState = PlatformService2.hashString("closePress");
	public SpineAnimationPlayer spineController;
	public AnimatorImpl uiRenderer;
	/**
	 * Bones card1, card2 and so on, in numeric order. The k-th shown booster is placed on element
	 * k.
	 */
	public ObjectArrayList boneList;
	/**
	 * Cards in the order onResume built them. Drawing, updating and hit tests all walk this order.
	 */
	public ObjectArrayList<CardSlot> cardSlots;

	/**
	 * Set once the bones are collected, so later onUnload calls return at once.
	 */
	public boolean initialized;


	public BoosterBackpackScreen(int id, BaseGameView p, String key) {
		super(id, p, key);
	}


	/**
	 * Shows the noBoosterBackpack attachment only when no card was built. Passing a null
	 * attachment name clears the slot, which hides the warning.
	 */
	private void updateBackpackWarning() {
		String warningName = "noBoosterBackpack";
		String activeName = null;
		if (cardSlots.size() == 0) {
			activeName = warningName;
		}

		this.spineController.skeleton.setAttachment(warningName, activeName);
	}

	@Override
	public void drawScreen(PolygonSpriteBatch renderer) {
		if (GameMap.getInstance() != null) {
			GameMap.getInstance().paint2(renderer);
		}

	}

	@Override
	public void drawOverlay(PolygonSpriteBatch renderer) {
		// The skeleton and UI are drawn first and the cards after them, so the cards appear above
		// the backpack art.
		SpineAnimationPlayer.draw(renderer, this.spineController.skeleton);
		this.uiRenderer.paint(renderer, Vector32.ZERO);

		if (DebugManager.topLevelDebug) {
			GameSettings.whiteFont.drawString(
					renderer,
					PlatformService2.getCachedString(this.spineController.animationIndex),
					GameManager.screenWidth / 2,
					GameManager.screenHeight * 0.9f,
					0.5f
			);
		}

		for (int i = 0; i < cardSlots.size(); i++) {
			CardSlot btn = cardSlots.get(i);
			btn.draw(renderer);
		}
	}

	@Override
	public void onPointerDown(int touch, int touchX, int touchY) {
	}

	@Override
	public void onPointerDrag(int touch, int touchX, int touchY) {
	}

	@Override
	public void onPointerUp(int touch, int touchX, int touchY) {
		// close_box starts closing only from idle, so taps during enter or exit do nothing.
		if (this.uiRenderer.getHitBoxName(touchX, touchY).equals("close_box")) {
			if (this.spineController.animationIndex == idleState)
				this.spineController.setAnimationLooping(closePressState, false);
		} else {
			// Only the first card whose hit test passes is activated. The break keeps overlapping
			// cards from reacting together.
			for (int i = 0; i < cardSlots.size(); i++) {
				CardSlot cardSlot = cardSlots.get(i);
				if (cardSlot.hitTest(touchX, touchY)) {
					cardSlot.activate();
					break;
				}
			}
		}
	}

	@Override
	public void updateScreen() {
		this.spineController.update();
		this.uiRenderer.update();

		// Runs after the skeleton update, so each card follows its bone's new world position.
		for (int i = 0; i < cardSlots.size(); i++) {
			CardSlot btn = cardSlots.get(i);
			btn.updateBonePosition();
		}
	}

	@Override
	public void onKeyEvent(int eventType, String keyChar) {
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void onCommand(int commandId, int param, String[] data) {
	}

	@Override
	public void onAnimationComplete(int state) {
		super.onAnimationComplete(state);
		// The chain is enter to looping idle, closePress to exit, and the end of exit pops this
		// view.
		if (state == enterState) {
			this.spineController.setAnimationLooping(idleState, true);
		} else if (state == closePressState) {
			this.spineController.setAnimationLooping(exitState, false);
		} else if (state == exitState) {
			this.owner.popView();
		}
	}

	@Override
	public void onPause() {
		// The null checks let pause run when resources are absent. Everything is dropped, so the
		// cards are rebuilt on resume.
		if (this.spineController != null) {
			this.spineController.disposeResources();
		}
		this.spineController = null;
		if (this.uiRenderer != null) {
			this.uiRenderer.deallocate();
		}
		this.uiRenderer = null;
		this.boneList = null;

		for (int i = 0; cardSlots != null && i < cardSlots.size(); i++) {
			CardSlot cardSlot = cardSlots.get(i);
			if (cardSlot != null) {
				cardSlot.dispose();
			}
		}
		this.cardSlots = null;
	}

	@Override
	public void onResume() {
		// Performs the skeleton load and bone collection, returning at once when initialized is
		// already set.
		onUnload();
		this.spineController.setAnimationLooping(enterState, false);
		this.spineController.update();
		this.spineController.update();

		cardSlots = new ObjectArrayList();
		// Every booster that is owned or active takes the next free card bone
		CursorIterator it = PlayerSettings.boosterCounts.keys();
		int k = 0;
		while (it.advance()) {
			String bName = ((String) it.current());
			Integer boosterCount = (Integer) PlayerSettings.boosterCounts.get(bName);
			// A booster gets a card when its stored count is above zero or it is active, and a
			// missing entry is skipped. Example: a at 0 and active, b at 3, c at 0 and inactive
			// gives two cards, on the first two bones.
			if (boosterCount != null && (boosterCount > 0 || PlayerSettings.isBoosterActive(bName))) {
				// The bone is fetched outside the try, so this needs at least as many card bones
				// as shown boosters.
				Bone b = (Bone) this.boneList.get(k++);
				int count = PlayerSettings.getBoosterCount(bName);
				try {
					BoosterWidget bw;
					// An inactive energy booster uses the constructor that takes the extra
					// argument 2.
					if (bName.equals("energy") && !PlayerSettings.isBoosterActive(bName))
						bw = new BoosterWidget(bName, b, count, true, GameAssets.backpackBoosterSkeleton, 2);
					else
						bw = new BoosterWidget(bName, b, count, true, GameAssets.backpackBoosterSkeleton);
					CardSlot cardSlot;
					// Both branches build the same slot. Only an available, active booster gets
					// the active flag.
					if (bw.isAvailable()) {
						if (PlayerSettings.isBoosterActive(bName)) {
							bw.setBoosterActive(true);
						}
						cardSlot = new CardSlot(bw, b);
					} else {
						cardSlot = new CardSlot(bw, b);
					}
					cardSlots.add(cardSlot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		updateBackpackWarning();
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onUnload() {
		if (initialized)
			return;
		GameAssets.loadBackpackViews();
		this.spineController = new SpineAnimationPlayer(this, GameAssets.backpackPlacementSkeleton);
		this.uiRenderer = new AnimatorImpl(this.spineController.skeleton);
		this.spineController.skeleton.setX(GameManager.screenWidth / 2);
		this.spineController.skeleton.setY(GameManager.screenHeight / 2);
		this.spineController.update();
		this.spineController.update();
		this.boneList = new ObjectArrayList();
		cardSlots = new ObjectArrayList();
		// Collect bones card1, card2, ... until the next one is missing
		int i = 0;
		// Example: with card1 to card3 present, three bones are added, and the lookup of card4
		// returns null and ends the loop.
		do {
			i++;
			Bone b = this.spineController.skeleton.findBone("card" + i);
			if (b == null) {
				initialized = true;
				return;
			}
			boneList.add(b);
		} while (true);
	}

	@Override
	public void onBack() {
		// Back follows the same rule as the close box, acting only during idle.
		if (this.spineController.animationIndex == idleState)
			this.spineController.setAnimationLooping(closePressState, false);
	}


	/**
	 * Pairs a booster widget with the bone it follows, and passes hit tests, clicks and drawing to
	 * the widget.
	 */
	public class CardSlot {

		public Bone bone;
		public BoosterWidget item;

		public CardSlot(BoosterWidget btn, Bone b) {
			this.bone = b;
			this.item = btn;
		}

		public void dispose() {
			this.bone = null;
			if (this.item != null) {
				this.item.dispose();
			}
			this.item = null;
		}

		public boolean hitTest(float x, float y) {
			return this.item.hitTest(x, y);
		}

		public void activate() {
			this.item.playClickAnimation();
		}

		public void draw(PolygonSpriteBatch renderer) {
			item.drawWithOverlay(renderer);
		}

		/**
		 * Uses the bone's world position but its local X scale.
		 */
		public void updateBonePosition() {
			Bone b = this.bone;
			this.item.placeAt(b.getWorldX(), b.getWorldY(), b.getScaleX());
		}
	}

}
