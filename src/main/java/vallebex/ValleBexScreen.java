/*
 * Runs a merge-and-serve board for the current restaurant. setup loads skeletons, bitmaps and
 * named bones once. onResume calls initGameplay, which lays a checkerboard of TargetSlot tiles
 * between two grid bones, restores saved cards and starts the customer manager. A drag picks a
 * card; the release merges it, moves it, deletes it or presses a board button found by hit-box
 * name. updateScreen saves slotFoodMap when gridDirty is set, serves customers once refreshTimer
 * elapses and updates the entities, and drawOverlay renders them. gridSlots holds both slots and
 * cards as updatable entities, gridSlotsCopy holds only the slots, and every card change has to go
 * through syncSlotState so that slotFoodMap stays in step.
 */
package vallebex;

import app.screens.GameplayView;

import app.collections.PlatformService2;

import app.collections.ObjectArrayList;

import app.collections.PropertyMap;

import app.collections.CursorIterator;

import app.objects.SkeletonHolder;

import app.economy.Currency;
import app.economy.PlayerSettings;

import app.collections2.ObjectMap;

import analytics.Analytics;

import autocomplete.DebugManager;

import collision.AnimatorImpl;

import food.Callback;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Collections;

public class ValleBexScreen extends GameScreen {
	/**
	 * Debug-only buttons, created in setup when DebugManager.topLevelDebug is set and null
	 * otherwise; drawing and touch code check them for null.
	 */
	public static SpriteNode addCoinsButton;
	public static SpriteNode nextRestButton;
	/**
	 * Created by refreshCustomers. Its pairMode, hintVisible, active and isBlocking values gate
	 * input and spawning, and its on* hooks are told about spawns, merges, moves and serves.
	 */
	public ValleBexTutorial stateController;
	/**
	 * Holds only the TargetSlot tiles, column by column in creation order. Every hit test, count
	 * and search over the board walks this list rather than gridSlots.
	 */
	public ObjectArrayList gridSlotsCopy;
	/**
	 * Set when the dustbin press animation ends. While it is true, a release on an occupied slot
	 * deletes that card, a release anywhere else leaves the mode, and pointer-down and drag
	 * picking are ignored.
	 */
	public boolean removeMode;
	/**
	 * Set in onResume and cleared in onLoad and onPause. The merge and move handlers reach
	 * stateController through it.
	 */
	public static ValleBexScreen instance;
	public Bitmap tileLight;
	public Bitmap tileDark;
	public SkeletonHolder bgSkeleton;
	public SkeletonHolder orderBubbleSkeleton;
	public static SkeletonHolder matchVfxSkeleton;
	/**
	 * Replaced in initGameplay by ValleBexConfig.foodToGenerate. It is the most cards one
	 * generator press adds, and the threshold canSpawnFood compares against.
	 */
	public int spawnCount = 3;
	/**
	 * Entity list that updateEntities walks every frame: tiles, restored cards, spawned cards and
	 * anything passed to addEntity.
	 */
	public ObjectArrayList gridSlots;
	public boolean initialized;
	/**
	 * Rebuilt every frame from the surviving entities of gridSlots, sorted by drawOrder, then read
	 * by renderWorld.
	 */
	public ObjectArrayList allEntities;
	/**
	 * Set by syncSlotState and initGameplay. updateScreen writes slotFoodMap to restaurantData and
	 * clears the flag.
	 */
	public boolean gridDirty;
	/**
	 * When true, a generator press skips the cooldown, the coin check and the charge. The button
	 * shows FREE and stays green. initGameplay resets it to false.
	 */
	public boolean freeSpawn;
	/**
	 * Maps a "row-column" key to the food id of the card in that slot. Empty slots have no key.
	 */
	public PropertyMap slotFoodMap;
	public static SpriteNode serveAllButton;
	public FeedingWaveManager customerManager;

	/**
	 * Created with 0.5f in initGameplay and started after each merge. When it elapses, the next
	 * unblocked updateScreen serves customers from the grid.
	 */
	public FrameTimer refreshTimer;
	/**
	 * Despite its name, this flag triggers serveCustomersFromGrid on the next unblocked update. It
	 * is set by refreshTimer or by requestServe.
	 */
	public boolean needsSave;
	public SpineAnimationPlayer boardSkeleton;
	public AnimatorImpl boardRenderer;
	/**
	 * When either lock is set, isPinnedSlot excludes every slot other than the locked ones from
	 * picking and dropping.
	 */
	public TargetSlot lockedSlotA;
	public TargetSlot lockedSlotB;
	/**
	 * Slot whose card is being dragged. clearSelection returns the card to this slot's position
	 * and sets it to null.
	 */
	public TargetSlot selectedSlot;
	public Vector32 touchPoint;
	public Bitmap backgroundBitmap;
	public Bone backgroundBone;
	public Bone coinCountBone;
	public Bone generatorBone;
	public ObjectArrayList customerSkeletonList;
	public PropertyMap customerSkeletons;
	public SkeletonHolder foodSkeleton;
	public LevelData restaurantData;
	public FoodConfig generatorConfig;
	public Bone barScaleBone;
	public Bone gridTopLeftBone;
	public Bone gridBottomRightBone;
	/**
	 * Animation ids compared in onAnimationComplete. Each board button acts only when its press
	 * animation ends.
	 */
	public static int enterAnimId = PlatformService2.toAnimId("cafeMerge_enter");
	public static int idleAnimId = PlatformService2.toAnimId("cafeMerge_idle");
	public static int generatorPressAnimId = PlatformService2.toAnimId("cafeMerge_generatorPress");
	public static int closePressAnimId = PlatformService2.toAnimId("cafeMerge_closePress");
	public static int nextPressAnimId = PlatformService2.toAnimId("cafeMerge_nextPress");
	public static int infoPressAnimId = PlatformService2.toAnimId("cafeMerge_infoPress");
	public static int dustbinPressAnimId = PlatformService2.toAnimId("cafeMerge_dustbinPress");
	public static int infoEnterAnimId = PlatformService2.toAnimId("infoEnter");
	public static int infoExitAnimId = PlatformService2.toAnimId("infoExit");
	public static int infoIdleAnimId = PlatformService2.toAnimId("infoIdle");
	public SpineAnimationPlayer infoSkeleton;
	public SkeletonHolder infoSkeletonData;
	public AnimatorImpl infoRenderer;
	public boolean infoShowing;
	public Bone customerCountBone;
	public Bone costBone;
	/**
	 * Stops repeated paid generator presses. It is started on each non-free press and stopped in
	 * updateScreen once it has elapsed.
	 */
	public FrameTimer spawnCooldown;
	public SkeletonHolder unlockRewardSkeleton;
	/**
	 * Scratch lists that renderWorld refills each draw. Visitors go into frontEntities and every
	 * other live entity into backEntities.
	 */
	public ObjectArrayList frontEntities;
	public ObjectArrayList backEntities;


	/**
	 * Loads assets that last until onPause. It also creates stateController, indirectly through
	 * refreshCustomers. Grid, timers, generatorConfig and customerManager are not built until
	 * initGameplay.
	 */
	private void setup() {
		LevelData restaurant = ValleBexConfig.getCurrentRestaurant();
		restaurantData = restaurant;
		matchVfxSkeleton = new SkeletonHolder("Images/GUI/valleBex/matchVFX_skeleton", 0.68f);
		SpecialVFX.initVFXPool();
		SoundManager.loadMergeSounds();
		String assetPath = restaurant.getAssetPath();
		bgSkeleton = new SkeletonHolder(assetPath + "/bg_skeleton", 0.68f);
		foodSkeleton = new SkeletonHolder(assetPath + "/food_skeleton", 0.26f);
		boardSkeleton = new SpineAnimationPlayer(this, bgSkeleton);
		// The board skeleton is centred on the screen, so every bone position read later (grid
		// corners, generator, counters) is in screen coordinates.
		boardSkeleton.skeleton.setX(GameManager.screenWidth/2f);
		boardSkeleton.skeleton.setY(GameManager.screenHeight/2f);
		generatorBone = boardSkeleton.skeleton.findBone("foodGenerator");
		gridTopLeftBone = boardSkeleton.skeleton.findBone("gridTopLeft");
		gridBottomRightBone = boardSkeleton.skeleton.findBone("gridBottomRight");
		backgroundBone = boardSkeleton.skeleton.findBone("bg");
		costBone = boardSkeleton.skeleton.findBone("cost");
		barScaleBone = boardSkeleton.skeleton.findBone("barScale");
		customerCountBone = boardSkeleton.skeleton.findBone("customerCount");
		coinCountBone = boardSkeleton.skeleton.findBone("coinCount");
		boardRenderer = new AnimatorImpl(boardSkeleton.skeleton);
		tileLight = new Bitmap(assetPath + "/tile1.png");
		tileDark = new Bitmap(assetPath + "/tile2.png");
		backgroundBitmap = new Bitmap(assetPath + "/bg.png");
		touchPoint = new Vector32();
		customerSkeletonList = new ObjectArrayList();
		customerSkeletons = new PropertyMap();
		// Must come after customerSkeletonList and customerSkeletons are created above, because it
		// fills them. It also assigns stateController, which later code dereferences.
		refreshCustomers();

		unlockRewardSkeleton = new SkeletonHolder("Images/GUI/valleBex/restaurantUnlockReward_skeleton", 0.3f);
		GameAssets.loadRestaurantUnlock();

		orderBubbleSkeleton = new SkeletonHolder("Images/GUI/valleBex/orderBubble_skeleton", 0.5f);
		infoSkeletonData = new SkeletonHolder(assetPath + "/info_skeleton", 0.5f);
		infoSkeleton = new SpineAnimationPlayer(this, infoSkeletonData);
		infoRenderer = new AnimatorImpl(infoSkeleton.skeleton);
		// The debug buttons are stacked down the left edge, starting at 10% of screen height.
		if (DebugManager.topLevelDebug) {
			int startY = (int) (GameManager.screenHeight * 0.1);
			addCoinsButton = SpriteNode.createText(567, "ADD COINS", (int)(GameManager.screenWidth * 0.05f), startY, Bitmap.bitmapFont.getTextWidth("ADD COINS") + 10, Bitmap.bitmapFont.getLineHeight() + 25);
			serveAllButton = SpriteNode.createText(567, "SERVE ALL",(int)(GameManager.screenWidth * 0.05f), (int)(GameManager.screenHeight * 0.10f + startY), Bitmap.bitmapFont.getTextWidth("SERVE ALL") + 10, Bitmap.bitmapFont.getLineHeight() + 25);
			nextRestButton = SpriteNode.createText(567, "NEXT REST", (int)(GameManager.screenWidth * 0.05f), (int)(startY + GameManager.screenHeight * 0.15f), Bitmap.bitmapFont.getTextWidth("NEXT REST") + 10, Bitmap.bitmapFont.getLineHeight() + 25);
		}
		initialized = true;
	}

	public ValleBexScreen(BaseGameView view) {
		// setup runs right after the superclass constructor, so all assets exist before any
		// resume.
		super(561, view);
		setup();
	}

	@Override
	public void drawBackdrop(PolygonSpriteBatch spriteBatch) {
		// The gameplay view is drawn behind this screen only when the owner is a GameplayView.
		if (this.owner instanceof GameplayView)
			((GameplayView) this.owner).drawGameplay(spriteBatch);
	}

	@Override
	public void drawOverlay(PolygonSpriteBatch spriteBatch) {
		renderWorld(spriteBatch);
		if (addCoinsButton != null) addCoinsButton.draw(spriteBatch);
		if (serveAllButton != null) serveAllButton.draw(spriteBatch);
		if(nextRestButton != null) nextRestButton.draw(spriteBatch);
		// generatorConfig is chosen in initGameplay from the coin total at that moment. The cost
		// shown here does not change while coins are earned or spent.
		int cost = generatorConfig.cost;
		if (cost == 0 || freeSpawn)
			GameSettings.whiteFont2.drawOnBone(spriteBatch, "FREE", costBone);
		else
			GameSettings.whiteFont2.drawOnBone(spriteBatch, "" + cost, costBone);
		// Button colour: green when freeSpawn is set or coins cover the cost, grey otherwise. For
		// example, with cost 50 and 30 coins, not free, it shows greyButton.
		if (freeSpawn) {
			this.boardSkeleton.skeleton.setAttachment("foodGenerator", "greenButton");
		} else if (LevelSession.getTotalCoins() < generatorConfig.cost) {
			this.boardSkeleton.skeleton.setAttachment("foodGenerator", "greyButton");
		} else {
			this.boardSkeleton.skeleton.setAttachment("foodGenerator", "greenButton");
		}
		if (coinCountBone != null) GameSettings.whiteFont2.drawOnBone(spriteBatch, "" + LevelSession.getTotalCoins(), coinCountBone);
		// The info panel is drawn over the board and the counters until its exit animation
		// completes.
		if (this.infoShowing) {
			SpineAnimationPlayer.draw(spriteBatch, this.infoSkeleton.skeleton);
			this.infoRenderer.drawBounds(spriteBatch, Vector32.ZERO);
		}

		// The tutorial controller paints last, on top of everything else.
		stateController.paint(spriteBatch);
	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {
		// Pointer-down never picks a card; onPointerDrag does that. Here it only re-anchors the
		// drag point of a card that is already selected.
		if (infoShowing) return;
		if (removeMode) {
			return;
		}
		if (this.selectedSlot != null) {
			this.touchPoint.setXY(x, y);
			CardSlot selectedCard = this.selectedSlot.getCard();
			// The selected slot may have lost its card, for example to serveCustomersFromGrid; the
			// selection is then dropped.
			if (selectedCard == null) {
				clearSelection();
				return;
			}
			selectedCard.setDragPoint(this.touchPoint);
		}
	}

	@Override
	public void onPointerDrag(int pointerId, int x, int y) {
		// While the tutorial shows a blocking message, any drag only advances that message.
		if(stateController.isBlocking()) {
			stateController.skipMessage();
			return;
		}

		if (this.infoShowing) return;
		// Continues when pairMode is on, when no hint is shown, or when a hint is shown and the
		// point is inside its allowed area.
		if(stateController.pairMode || !stateController.hintVisible || (stateController.hintVisible && stateController.isTouchAllowed(x, y))) {


		// Any earlier selection is returned to its slot before a new pick, so only one card is
		// ever dragged.
		if (this.selectedSlot != null) {
			clearSelection();
		}
		if (removeMode) {
			return;
		}

		//check to pick a card from these slots
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			// The first unpinned, occupied slot under the point becomes the selection. Empty and
			// pinned slots cannot be picked.
			TargetSlot slot = (TargetSlot)gridSlotsCopy.get(i);
			if (isPinnedSlot(slot)) continue;

			CardSlot card = slot.getCard();
			if (card == null) continue;
			if (slot.containsPoint(x, y)) {
				selectedSlot = slot;
				touchPoint.setXY(x, y);
				card.setDragPoint(touchPoint);
				break;
			}
		}
		// In pairMode, the debug buttons below do nothing.
		if (stateController.pairMode) return;
		if(addCoinsButton != null && addCoinsButton.contains(x, y)) {
			Currency.addAmount(1000.0f, 1);
		}

		if(serveAllButton != null && serveAllButton.contains(x, y)) {
			// Debug shortcut: every current visitor's owner starts serving its foods.
			for(int i = 0; i < customerManager.cats.size(); i++) {
				Visitor visitor = (Visitor)customerManager.cats.get(i);
				visitor.owner.startServingFoods();
			}
		}
		if(nextRestButton != null && nextRestButton.contains(x, y)) {
			// Debug shortcut: re-selects the current restaurant data and leaves the screen by
			// clearing the pending view.
			ValleBexConfig.selectRestaurant(restaurantData);
			GameplayView.getInstance().setPendingView(null);
		}
	}
	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {
		if (infoShowing) {
			// The panel closes only from its idle animation and only when the hit box is
			// "boundingbox". infoShowing is cleared when infoExitAnim ends.
			if (this.infoSkeleton.animationIndex == infoIdleAnimId) {
				String hitBone = this.infoRenderer.getHitBoxName(x, y);
				if (hitBone.equals("boundingbox"))
					this.infoSkeleton.setAnimationLooping(infoExitAnimId, false);
			}
			return;
		}
		//drag and drop food items
		if (this.selectedSlot == null && stateController.hintVisible && !stateController.isTouchAllowed(x, y)) return;
		if (removeMode) {
			for (int i = 0; i < gridSlotsCopy.size(); i++) {
				// Deletes the first occupied slot under the point. The card is flagged for
				// removal, the slot is emptied and the save map is synced. The mode ends on its
				// own once the board is empty.
				TargetSlot slot = (TargetSlot) gridSlotsCopy.get(i);
				if (slot.getCard() == null) continue;
				if (slot.containsPoint(x, y)) {
					SoundManager.applySoundLooping(227, false);
					slot.getCard().setRemove(true);
					slot.setCard(null);
					syncSlotState(slot);
					if (countOccupiedSlots() == 0) {
						removeMode = false;

					}
					return;
				}
			}
			// A release that hits no card leaves remove mode, and cards return from their delete
			// animation to idle.
			removeMode = false;
			wakeFoodItems();
			return;
		}


		// A drop is tried in three passes. The first two look for a same-food card under the
		// point, first with the strict hit area and then with the loose one. The third takes
		// whatever slot is under the strict area. The first two passes skip maximum-level pairs,
		// so such pairs are cashed in only in the third pass.
		TargetSlot sourceSlot = this.selectedSlot;

		if (sourceSlot != null) {
			CardSlot sourceCard = sourceSlot.getCard();
			if (sourceCard == null) {
				clearSelection();
				return;
			}
			//merge onto a matching card under the pointer
			for (int i = 0; i < gridSlotsCopy.size(); i++) {
				TargetSlot candidate = (TargetSlot)gridSlotsCopy.get(i);
				// Slots are compared by UID so the card cannot merge with itself.
				if (candidate.UID == sourceSlot.UID) continue;
				if (isPinnedSlot(candidate)) continue;

				CardSlot otherCard = candidate.getCard();
				if (otherCard == null || !otherCard.foodId.equals(sourceCard.foodId)) continue;

				if (candidate.containsPoint(x, y)) {
					// For example, dragging a card of food A onto another A, where getNextFood
					// gives B, turns the target into B, empties the source slot and syncs both
					// keys in slotFoodMap.
					String nextLevel = restaurantData.getNextFood(otherCard.foodId);
					// Another matching slot under the point may still be upgradable.
					if (nextLevel == null) continue; // max level, keep looking
					//upgrade the food of the other card
					sourceCard.setDragPoint(null);
					otherCard.changeFood(nextLevel);
					sourceSlot.setCard(null);
					sourceCard.setRemove(true);
					// A merged food may match an order, so serving is checked 0.5f later through
					// refreshTimer.
					startRefreshTimer();
					SpecialVFX.spawn(SpecialVFX.MERGE, otherCard.position.x, otherCard.position.y, null);
					playMergeSound();
					syncSlotState(sourceSlot);
					syncSlotState(candidate);
					instance.stateController.onFoodMerged();
					clearSelection();
					return;
				}
			}
			//same merge check with the looser hit area
			for (int i = 0; i < gridSlotsCopy.size(); i++) {
				TargetSlot candidate = (TargetSlot)gridSlotsCopy.get(i);
				if (candidate.UID == sourceSlot.UID) continue;
				if (isPinnedSlot(candidate)) continue;

				CardSlot otherCard = candidate.getCard();
				if (otherCard == null || !otherCard.foodId.equals(sourceCard.foodId)) continue;
				// The loose hit area catches drops near, but outside, a matching card.
				if (candidate.containsPointLoose(x, y)) {
					String nextLevel = restaurantData.getNextFood(otherCard.foodId);
					if (nextLevel == null) continue; // max level, keep looking

					//upgrade the food of the other card
					sourceCard.setDragPoint(null);
					otherCard.changeFood(nextLevel);
					sourceSlot.setCard(null);
					sourceCard.setRemove(true);

					startRefreshTimer();
					SpecialVFX.spawn(SpecialVFX.MERGE, otherCard.position.x, otherCard.position.y, null);
					playMergeSound();
					syncSlotState(sourceSlot);
					syncSlotState(candidate);
					instance.stateController.onFoodMerged();
					clearSelection();
					return;
				}
			}
			//drop onto an empty slot, or merge with the card there
			for (int i = 0; i < gridSlotsCopy.size(); i++) {
				TargetSlot candidate = (TargetSlot)gridSlotsCopy.get(i);
				if (candidate.UID == sourceSlot.UID) continue;
				if (isPinnedSlot(candidate)) continue;

				CardSlot otherCard = candidate.getCard();

				if (candidate.containsPoint(x, y)) {
					// An empty target takes the card itself. The card's position is snapped to the
					// slot and both slots' keys are re-synced.
					if (otherCard == null) {//empty slot
						sourceCard.setDragPoint(null);
						candidate.setCard(sourceCard);
						sourceCard.position.copyFrom(candidate.position);
						sourceSlot.setCard(null);
						syncSlotState(sourceSlot);
						syncSlotState(candidate);
						clearSelection();
						instance.stateController.onFoodMoved();
						return;
					} else if (sourceCard.foodId.equals(otherCard.foodId)) {
						String nextLevel = restaurantData.getNextFood(otherCard.foodId);
						if (nextLevel != null) {
							//upgrade the food of the other card
							sourceCard.setDragPoint(null);
							otherCard.changeFood(nextLevel);
							sourceSlot.setCard(null);
							sourceCard.setRemove(true);
							startRefreshTimer();
							SpecialVFX.spawn(SpecialVFX.MERGE, otherCard.position.x, otherCard.position.y, null);
							playMergeSound();
							syncSlotState(sourceSlot);
							syncSlotState(candidate);
							instance.stateController.onFoodMerged();
						} else //max level: both cards are cashed in
						{
							// This reads the candidate's card to name the reward source, so it
							// must run before candidate.setCard(null).
							rewardMaxLevelMerge(candidate);
							sourceCard.setRemove(true);
							otherCard.setRemove(true);
							sourceSlot.setCard(null);
							candidate.setCard(null);
							syncSlotState(sourceSlot);
							syncSlotState(candidate);
						}
						clearSelection();
						return;
					} else {//different food: put the card back
						clearSelection();
						return;
					}
				}
			}
			// No slot under the point: the card goes back.
			clearSelection();
			return;
		}
		if(stateController.pairMode) {
			return;
		}
		// A release on a customer that can be fed is handled entirely by customerManager.
		if(customerManager.tryFeedAt(x, y)) {
			return;
		}
		// Board buttons are found by the name of the hit box under the point. Most actions wait
		// for onAnimationComplete.
		String boneUnderPointer = this.boardRenderer.getHitBoxName(x, y);
		if (boneUnderPointer.equals("foodGeneratorBox")) {
			if (freeSpawn) {
				this.boardSkeleton.setAnimationLooping(generatorPressAnimId, false);
				spawnFoodFromGenerator();
				return;
			}

			// The cooldown starts even if the press then fails for lack of coins or space.
			if(spawnCooldown.isRunning()) return;
			spawnCooldown.start(); // start a cool down timer


			// Named isEmpty but holds canSpawnFood, which is true when the grid is too full. The
			// coin check is made first. For example, with spawnCount 3, 2 empty slots and enough
			// coins, the grid-full effect plays and nothing is spent.
			boolean isEmpty = canSpawnFood();
			if (LevelSession.getTotalCoins() < generatorConfig.cost) {
				SoundManager.setSoundLooping(152, false);
				GameplayView gameplayView = GameplayView.getInstance();
				GameplayView.getInstance();
				gameplayView.setPendingView(GameplayView.notEnoughStarsScreen);
			} else if(isEmpty) {
				SoundManager.setSoundLooping(152, false);
				SpecialVFX.spawn(SpecialVFX.GRID_FULL, GameManager.screenWidth/2, GameManager.screenHeight/2, null);
			}else {
				// The cards are spawned before the coins are charged, and the charge is reported
				// as a currency sink tagged with the restaurant name.
				this.boardSkeleton.setAnimationLooping(generatorPressAnimId, false);
				spawnFoodFromGenerator();
				Currency.spend(generatorConfig.cost, 1);
				Currency.reportCurrencySink("currencyRegular", generatorConfig.cost, "valleBexRestaurant_" + restaurantData.levelName, LevelInfo.buildLevelId());
				SpecialVFX.spawn(SpecialVFX.COIN_SPEND, coinCountBone.getWorldX(), coinCountBone.getWorldY(), null);
			}
		} else if (boneUnderPointer.equals("closeBox")) {
			this.boardSkeleton.setAnimationLooping(closePressAnimId, false);
			trackCloseButton();
		} else if (boneUnderPointer.equals("nextBox")) {
			// The analytics event is sent at the press; the navigation waits for nextPressAnim to
			// end.
			this.trackDinerButton();
			this.boardSkeleton.setAnimationLooping(nextPressAnimId, false);
		} else if (boneUnderPointer.equals("infoBox")) {
			this.boardSkeleton.setAnimationLooping(infoPressAnimId, false);
		} else if (boneUnderPointer.equals("dustbinBox")) {
			this.boardSkeleton.setAnimationLooping(dustbinPressAnimId, false);
		}
	}


	@Override
	public void updateScreen() {
		// The gameplay view and the tutorial update every frame, even while a message blocks.
		GameplayView.getInstance().updateGameplay();
		stateController.update();
		if (gridDirty) {
			// saved with brackets and '@' in place of braces and '='
			String json = PropertyMap.toDefaultString(slotFoodMap);
			// initGameplay reverses these replacements before PropertyMap.parse. The saved text
			// and the restore code must keep the same substitutions.
			json = json.replace("{", "[").replace("}", "]");
			json = json.replace("=", "@");
			restaurantData.saveGrid(json);
			gridDirty = false;
		}
		// While blocked, serving, cooldowns, customers, entities and skeletons all pause, but the
		// save above still runs.
		if(stateController.isBlocking()) return;


		// refreshTimer only arms needsSave; the serve happens in the block below in the same
		// frame.
		if (refreshTimer.hasElapsed()) {
			needsSave = true;
			refreshTimer.stop();
		}
		if (needsSave) {
			serveCustomersFromGrid();
			refreshTimer.stop();
			needsSave = false;
		}
		if(spawnCooldown.hasElapsed())
			spawnCooldown.stop();

		customerManager.updateWhenReady();
		updateEntities();
		if (this.infoShowing) {
			this.infoSkeleton.skeleton.setX(GameManager.screenWidth / 2);
			this.infoSkeleton.skeleton.setY(GameManager.screenHeight / 2);
			this.infoSkeleton.update();
			this.infoRenderer.updateBounds();
		}
		// Any exception from setAttachment is ignored, so the board still updates.
		try {
			if (ValleBexConfig.showDinerBtn)
				this.boardSkeleton.skeleton.setAttachment("closeButton", "gamePlay");
			else
				this.boardSkeleton.skeleton.setAttachment("closeButton", "closeButton");
		} catch (Exception exception) {
		}
		this.boardSkeleton.update();
		this.boardRenderer.updateBounds();
	}

	public void mouseScrolled(int mouseX, String scrollDirection) {

	}

	@Override
	public void onCommand(int keyCode, int alt, String[] emojis) {
	}

	/**
	 * Entities added here go into gridSlots, and updateEntities starts updating them after
	 * commitAdditions.
	 */
	public void addEntity(GameEntity e) {
		gridSlots.add(e);
	}

	public final void startRefreshTimer() {
		refreshTimer.start();
	}
	public final void trackCloseButton(){
		try {
			String eventName = "CLOSE_BTN_PRESS";
			ObjectMap hashMap = new ObjectMap();
			Analytics.logEvent(eventName, hashMap, false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each occupied slot is offered to the visitors in list order. The first visitor whose event
	 * has fired and who still wants that food takes the card, the slot is emptied and synced, and
	 * the break lets a card serve at most one visitor.
	 */
	public final void serveCustomersFromGrid() {
		ObjectArrayList visitorList;
		CardSlot card;
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot)gridSlotsCopy.get(i);
			card = slot.getCard();

			if (card == null)
				continue;
			visitorList = customerManager.cats;

			for (int j = 0; j < visitorList.size(); j++) {
				Visitor visitor = (Visitor)visitorList.get(j);
				if (visitor.isEventFired() && visitor.owner.hasUnservedFood(card.foodId)) {
					visitor.owner.serveDragged(card);
					slot.setCard(null);
					syncSlotState(slot);
					break;
				}
			}
		}
	}


	/**
	 * Adds up to spawnCount cards, stopping early when the grid fills.
	 */
	public final void spawnFoodFromGenerator() {
		SoundManager.setSoundLooping(12342, false);
		for (int i = 0; i < spawnCount; i++) {
			// Each card is placed in its slot at once, so the next findEmptySlot call cannot
			// return the same slot.
			TargetSlot emptySlot = findEmptySlot();
			if (emptySlot == null) break;
			// the card starts at the generator and moves to the slot
			CardSlot card = new CardSlot(new Vector32(generatorBone), this.foodSkeleton);
			// While the tutorial is active, every spawned card is recipe 1. Otherwise
			// pickRandomFoodId weights the choice toward foods that are ordered.
			if(stateController.active) {
				card.setFood(restaurantData.getRecipeName(1));
			} else
				card.setFood(pickRandomFoodId());

			emptySlot.setCard(card);
			// Added to gridSlots so the card is updated and drawn. It then moves from the
			// generator bone to the slot with a duration of 1f, and the callback plays the landing
			// effect.
			gridSlots.add(card);
			card.moveTo(emptySlot.position.x, emptySlot.position.y, 1f, makeSpawnCallback(emptySlot));
			syncSlotState(emptySlot);
		}
		stateController.onFoodSpawned();
	}

	/**
	 * Returns the first slot holding the lowest food level found, plus the next other slot with
	 * that same level if there is one. For example, levels 2,1,1,3 give the second and third
	 * slots. An empty board gives a list holding only null.
	 */
	public ObjectArrayList findLowestLevelPair() {
		ObjectArrayList result = new ObjectArrayList();
		TargetSlot lowestSlot = null;
		CardSlot lowestCard = null;
		int minLevel = 1000;

		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot) gridSlotsCopy.get(i);
			CardSlot card = slot.getCard();
			if (card == null) continue;

			int level = restaurantData.getFoodLevel(card.foodId);
			if (level < minLevel) {
				minLevel = level;
				lowestSlot = slot;
				lowestCard = card;
			}
		}

		result.add(lowestSlot);

		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot) gridSlotsCopy.get(i);
			CardSlot card = slot.getCard();
			if (card == null || card == lowestCard) continue;
			int level = restaurantData.getFoodLevel(card.foodId);
			if (level == minLevel) {
				result.add(slot);
				break;
			}
		}

		return result;
	}

	/**
	 * Picks uniformly among the empty slots, or returns null when none is left.
	 */
	public final TargetSlot findEmptySlot() {
		ObjectArrayList empty = new ObjectArrayList();
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot) gridSlotsCopy.get(i);
			if (slot.getCard() == null) empty.add(slot);
		}
		if (empty.size() > 0) return (TargetSlot) empty.getRandom();
		return null;
	}

	public final Callback makeSpawnCallback(TargetSlot slot) {
		return new Callback() {
			@Override
			public void accept(Object card) {
				SpecialVFX.spawn(SpecialVFX.FOOD_LAND, slot.position.x, slot.position.y, null);
			}
		};
	}

	public int countOccupiedSlots() {
		int count = 0;
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			if (((TargetSlot)gridSlotsCopy.get(i)).getCard() != null) count++;
		}
		return count;
	}

	public int countFilledSlots() {
		int count = 0;
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			if (((TargetSlot)gridSlotsCopy.get(i)).getCard() != null) count++;
		}
		return count;
	}

	/**
	 * Rolls against spawnRequiredFoodProbability, which is forced to 100 while the tutorial is
	 * active. A roll within the chance picks one of the foods currently ordered. Otherwise it
	 * picks a restaurant food that nobody has ordered, falling back to getDefaultFood when every
	 * food is ordered. For example, with chance 30 and roll 45, a food nobody ordered is chosen.
	 */
	public final String pickRandomFoodId() {
		float chance = restaurantData.spawnRequiredFoodProbability;
		int roll = PlatformService2.randomIntRange(1, 101);
		if (stateController.active) chance = 100f;
		// foods currently ordered by waiting customers
		PropertyMap set = new PropertyMap();

		// Only visitors whose event has fired count, and a PropertyMap is used as a set so that
		// duplicate orders get no extra weight.
		for(int i = 0; i < customerManager.cats.size(); i++) {
			Visitor visitor = (Visitor)customerManager.cats.get(i);
			if(visitor.isEventFired()) {
				ObjectArrayList s = visitor.owner.getUnservedFoods();
				for(int j = 0; j < s.size(); j++) {
					set.put((String)s.get(j), 1);
				}
			}
		}

		if (roll <= chance && set.size() > 0) {
			int idx = PlatformService2.randomIntBelow(set.size());
			return (String) set.keyArray()[idx];
		}
		// Ordered foods are removed through the iterator, leaving only foods nobody is waiting
		// for.
		ObjectArrayList otherFoods = restaurantData.getFoodList();
		CursorIterator iter = otherFoods.iterator();
		while(iter.hasNext()) {
			String item = (String)iter.next();
			if(set.containsKey(item)) {
				iter.remove();
			}
		}
		if (otherFoods.size() > 0) return (String) otherFoods.get(PlatformService2.randomIntBelow(otherFoods.size()));
		return restaurantData.getDefaultFood();
	}

	/**
	 * Linear search by grid coordinates; returns null when no slot has that row and column.
	 */
	public TargetSlot findSlotAt(int row, int col) {
		TargetSlot slot;
		for (int i = 0; i < gridSlotsCopy.size(); i++) {
			slot = (TargetSlot) gridSlotsCopy.get(i);
			if (slot.row == row && slot.column == col) return slot;
		}
		return null;
	}

	/**
	 * The slot must still hold its card, because its foodId names the reward source.
	 */
	public final void rewardMaxLevelMerge(TargetSlot slot) {
		SpecialVFX.spawn(SpecialVFX.COIN_REWARD, slot.position.x, slot.position.y, null);

		Currency.addAmount(restaurantData.lastLevelMergeReward, 1);
		Currency.reportCurrencySource("currencyRegular", restaurantData.lastLevelMergeReward, "mergeFood_" + slot.getCard().foodId, LevelInfo.buildLevelId());
	}

	public void initGameplay() {

		// Timers and spawnCount are read from ValleBexConfig on every resume.
		spawnCooldown = new FrameTimer(ValleBexConfig.generateBtnDelay);
		spawnCount = ValleBexConfig.foodToGenerate;
		this.freeSpawn = false;
		this.infoShowing = false;
		this.playShopMusic();
		this.boardSkeleton.skeleton.setToSetupPose();
		this.boardSkeleton.setAnimationLooping(idleAnimId, true);
		this.boardSkeleton.update();

		this.boardSkeleton.update();
		this.boardRenderer.updateBounds();

		// The grid is the rectangle between the two corner bones. spreadPositions receives the
		// floor of width divided by tile width as the count; for example, a width of 700 with
		// 100-pixel tiles gives 7 columns around the centre.
		float gridWidth = gridBottomRightBone.getWorldX() - gridTopLeftBone.getWorldX();
		float gridHeight = gridBottomRightBone.getWorldY() - gridTopLeftBone.getWorldY();
		float gridCenterX = gridTopLeftBone.getWorldX() + gridWidth / 2f;
		float gridCenterY = gridTopLeftBone.getWorldY() + gridHeight / 2f;
		float[] xPositions = GameUtils.spreadPositions(gridCenterX, (int)(gridWidth / this.tileLight.getWidth()), this.tileLight.getWidth());
		float[] yPositions = GameUtils.spreadPositions(gridCenterY, (int)(gridHeight / this.tileLight.getHeight()), this.tileLight.getHeight());
		this.infoShowing = false;
		this.gridSlots = new ObjectArrayList();
		this.gridSlotsCopy = new ObjectArrayList();
		this.allEntities = new ObjectArrayList();
		// checkerboard of light and dark tiles
		boolean lightParity = false;
		boolean isLight = false;
		for (int i = 0; i < xPositions.length; i++) {
			lightParity = !lightParity;
			for (int j = 0; j < yPositions.length; j++) {
				if (j == 0) isLight = lightParity;
				Bitmap tileBitmap = isLight ? this.tileLight : this.tileDark;
				TargetSlot slot = new TargetSlot(xPositions[i], yPositions[j], tileBitmap);
				// Row is the y index and column is the x index; together they form the
				// "row-column" key used by slotFoodMap and the saved grid.
				slot.row = j;
				slot.column = i;
				this.gridSlots.add(slot);
				this.gridSlotsCopy.add(slot);
				isLight = !isLight;
			}
		}
		stateController.onGridCreated();
		this.slotFoodMap = new PropertyMap();
		// The saved layout is restored only outside the tutorial. Entries whose food isValidFood
		// rejects are dropped. Setting gridDirty re-saves the cleaned map on the next update.
		if(!stateController.active) {
			String savedGridJson = restaurantData.getSavedGrid();

			savedGridJson = savedGridJson.replace("[", "{").replace("]", "}");
			savedGridJson = savedGridJson.replace("@", "=");

			PropertyMap savedGrid = PropertyMap.parse(savedGridJson);
			for (int i = 0; i < this.gridSlotsCopy.size(); i++) {
				TargetSlot slot = (TargetSlot) this.gridSlotsCopy.get(i);
				String slotKey = slot.row + "-" + slot.column;
				if (savedGrid.containsKey(slotKey)) {
					String foodId = (String) savedGrid.get(slotKey);
					if(restaurantData.isValidFood(foodId)) {
						// restore the card saved for this slot
						CardSlot cardSlotItem = new CardSlot(slot.position, this.foodSkeleton);
						cardSlotItem.changeFood(foodId);
						slot.setCard(cardSlotItem);
						this.gridSlots.add(cardSlotItem);
						this.slotFoodMap.put(slotKey, foodId);
					}
				}
			}
			this.gridDirty = true;
		}
		// Runs after the cards are restored, so both tiles and restored cards receive
		// createdAllObjects.
		for(int i = 0; i < gridSlots.size(); i++) {
			GameEntity entity = (GameEntity)gridSlots.get(i);
			entity.createdAllObjects();
		}
		frontEntities = new ObjectArrayList();
		backEntities = new ObjectArrayList();

		// The generator tier is fixed here by the coin total at resume.
		generatorConfig = restaurantData.getGeneratorConfig(LevelSession.getTotalCoins());
		customerManager = new FeedingWaveManager(this);
		customerManager.start();

		refreshTimer = new FrameTimer(0.5f);
		stateController.onGameplayStarted();
	}

	// true when fewer empty slots are left than one generator press fills
	public final boolean canSpawnFood() {
		int empty = 0;
		for (int i = 0; i < this.gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot)this.gridSlotsCopy.get(i);
			if (slot.getCard() == null) empty++;
		}
		// For example, with spawnCount 3 and 2 empty slots this returns true.
		return empty < spawnCount;
	}

	/**
	 * Called on each draw, this moves the bar's x scale toward served divided by noOfCustomers by
	 * lerp with factor 0.1. For example, 3 of 10 served gives a target of 0.3.
	 */
	public void updateBarScale() {
		int served = restaurantData.getServedCustomers();
		float progress = (float)served / restaurantData.noOfCustomers;
		float target = progress;
		this.barScaleBone.setScaleX(GameUtils.lerp(this.barScaleBone.getScaleX(), target, 0.1f));
	}

	/**
	 * Picks simultaneousSkins consecutive customer skins from the saved index, wrapping modulo
	 * skinCount. For example, with 5 skins, index 4 and 3 at once, this gives customers 4, 5 and
	 * 1. Cached holders are reused, and cached ones not picked are disposed and removed.
	 */
	public final void refreshCustomers() {
		// skeletons left in this copy are no longer used and get released below
		PropertyMap skeletonCache = customerSkeletons.copy();
		this.customerSkeletonList.clear();
		int skinCount = ValleBexConfig.customerSkinCount;
		int customerIndex = ValleBexConfig.getCustomerSkinToShow();

		// An index past the last skin restarts at 1, and the value is saved before use.
		if (customerIndex > skinCount)
			customerIndex = 1;
		ValleBexConfig.saveCustomerSkin(customerIndex);
		for (int i = customerIndex - 1, slot = 0; slot < ValleBexConfig.simultaneousSkins; i++, slot++) {
			int actualIndex = i % skinCount;
			String path = "Images/GUI/valleBex/customers/customer" + (actualIndex + 1) + "_skeleton";
			SkeletonHolder customerSkeleton = (SkeletonHolder)customerSkeletons.get(path);
			if (customerSkeleton == null) {
				customerSkeleton = new SkeletonHolder(path, 0.3f);
				customerSkeletons.put(path, customerSkeleton);
			}
			else
			{
				skeletonCache.remove(path);
			}
			customerSkeletonList.add(customerSkeleton);
		}

		Object[] staleKeys = skeletonCache.keyArray();

		for (int i = 0; i < staleKeys.length; i++) {
			String key = (String) staleKeys[i];
			SkeletonHolder holder = (SkeletonHolder)skeletonCache.get(key);
			if (holder != null)
				holder.dispose();
			customerSkeletons.remove(key);
		}

		// The chosen skins are shuffled and the saved index advances, so the next call starts one
		// skin later.
		customerSkeletonList.shuffle();
		ValleBexConfig.advanceCustomerSkin();

		// The tutorial controller is rebuilt on every call, starting from the state its
		// constructor sets.
		stateController = new ValleBexTutorial(this);

	}

	public final void trackDinerButton() {
		String eventName = "dinerBtnClick";
		ObjectMap hashMap = new ObjectMap();
		// The event's buttonType records which face the button showed, diner or skip, as chosen by
		// showDinerBtn.
		if(ValleBexConfig.showDinerBtn) hashMap.put("buttonType", "diner");
		else hashMap.put("buttonType", "skip");
		try {
			Analytics.logEvent(eventName, hashMap, false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The actual serve runs in the next updateScreen that is not blocked by the tutorial.
	 */
	public void requestServe() {
		needsSave = true;
		stateController.onServeRequested();
	}

	/**
	 * Draw order: background bitmap, then Visitors, then the board skeleton and its counters over
	 * them, then all other live entities on top. allEntities is already sorted by drawOrder, so
	 * each group keeps that order.
	 */
	public final void renderWorld(PolygonSpriteBatch spriteBatch) {
		Bitmap.drawBoneBitmap(spriteBatch, backgroundBitmap, backgroundBone);

		frontEntities.clear();
		backEntities.clear();

		for(int i = 0; i < allEntities.size(); i++) {
			GameEntity entity = (GameEntity)allEntities.get(i);
			// Entities flagged for removal since the last update are skipped; updateEntities
			// destroys them next frame.
			if(!entity.shouldRemove()) {
				if(entity instanceof Visitor) {
					frontEntities.add(entity);
				} else {
					backEntities.add(entity);
				}
			}
		}

		for(int i = 0; i < frontEntities.size(); i++) {
			GameEntity entity = (GameEntity)frontEntities.get(i);
			entity.paintEntity(spriteBatch, Vector32.ZERO);

			if (DebugManager.entityNames && entity.name != null && entity.position != null) {
				float textWidth = (entity.right - entity.left);
				float xPos = entity.position.x - textWidth / 2;
				Bitmap.drawTextAt(spriteBatch, entity.name, xPos, entity.position.y, Vector32.ZERO);
			}
		}

		updateBarScale();
		SpineAnimationPlayer.draw(spriteBatch, this.boardSkeleton.skeleton);
		this.boardRenderer.drawBounds(spriteBatch, Vector32.ZERO);

		int servedCount = restaurantData.getServedCustomers();

		String levelLabel = servedCount + "/" + restaurantData.noOfCustomers + " " + this.restaurantData.levelName;

		if (DebugManager.topLevelDebug) {
			Bitmap.drawDebugPoint(spriteBatch, gridTopLeftBone.getWorldX(), gridTopLeftBone.getWorldY());
			Bitmap.drawDebugPoint(spriteBatch, gridBottomRightBone.getWorldX(), gridBottomRightBone.getWorldY());
			Bitmap.drawTextAt(spriteBatch, levelLabel, barScaleBone.getWorldX(), barScaleBone.getWorldY(), Vector32.ZERO);
		}
		GameSettings.whiteFont2.drawOnBone(spriteBatch, restaurantData.getServedCustomers() + "/" + restaurantData.noOfCustomers , customerCountBone);
		for(int i = 0; i < backEntities.size(); i++) {
			GameEntity entity = (GameEntity)backEntities.get(i);
			entity.paintEntity(spriteBatch, Vector32.ZERO);

			if (DebugManager.entityNames && entity.name != null && entity.position != null) {
				float textWidth = (entity.right - entity.left);
				float xPos = entity.position.x - textWidth / 2;
				Bitmap.drawTextAt(spriteBatch, entity.name, xPos, entity.position.y, Vector32.ZERO);
			}
		}

		if(DebugManager.topLevelDebug) {
			for(int i = 0; i < allEntities.size(); i++) {
				GameEntity entity = (GameEntity)allEntities.get(i);
				entity.entityPaintDebug(spriteBatch, Vector32.ZERO);
			}
		}

	}

	/**
	 * Plays the delete animation on every card while remove mode is on; wakeFoodItems plays idle
	 * again.
	 */
	public final void sleepFoodItems() {
		int i = 0;
		for (; i < this.gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot) this.gridSlotsCopy.get(i);
			CardSlot card = slot.getCard();
			if (card == null) continue;
			card.playDelete();
		}
	}

	public final void wakeFoodItems() {
		for (int i = 0; i < this.gridSlotsCopy.size(); i++) {
			TargetSlot slot = (TargetSlot) this.gridSlotsCopy.get(i);
			CardSlot card = slot.getCard();
			if (card == null) continue;
			card.playIdle();
		}
	}

	/**
	 * Switches to the shop track if music is ready, otherwise fades it in, at the player's music
	 * volume either way.
	 */
	public final void playShopMusic() {
		if (MusicManager.isMusicReady()) {
			MusicManager.requestTrackChange(1f * PlayerSettings.musicVolume, "audio/iap/upgradeShopMusic.ogg", -1);
		} else {
			MusicManager.playTrackFade(1f * PlayerSettings.musicVolume, "audio/iap/upgradeShopMusic.ogg", -1);
		}
	}

	public final void playMergeSound() {
		// One of three merge sounds is picked at random, one per switch case.
		int random = PlatformService2.randomIntBelow(3);
		switch (random) {
			case 0:
				SoundManager.setSoundLooping(376, false);
				break;

			case 1:
				SoundManager.setSoundLooping(377, false);
				break;

			case 2:
				SoundManager.setSoundLooping(378, false);
				break;
		}
	}

	/**
	 * Quicksort in place on array.items over the inclusive range left..right, ordered by
	 * drawOrder. The pivot is the middle element, read once before swapping. Equal keys may change
	 * order. The caller must pass valid indices, which sortDrawOrder does.
	 */
	public void sortByDrawOrder(int left, int right, ObjectArrayList array)
	{

		GameEntity que = (GameEntity)array.get((right - left) / 2 + left);

		int lcursor = left, rcursor = right;

		while (lcursor <= rcursor) {

			while(((GameEntity)array.get(lcursor)).drawOrder < que.drawOrder) lcursor++;

			while(((GameEntity)array.get(rcursor)).drawOrder > que.drawOrder) rcursor--;

			if (lcursor <= rcursor) {

				// Both cursors step past the swapped pair, so every pass shrinks the range and the
				// recursion ends.
				Collections.swap(array.items, lcursor++, rcursor--);
			}

		}

		if (left < rcursor)
			sortByDrawOrder(left, rcursor, array);
		if (lcursor < right)
			sortByDrawOrder(lcursor, right, array);
	}

	/**
	 * Snaps any dragged card back to its slot's position and ends the drag before forgetting the
	 * selection. With no selection, it only sets selectedSlot to null.
	 */
	public void clearSelection() {
		if (this.selectedSlot != null) {
			CardSlot selectedCard = this.selectedSlot.getCard();
			if (selectedCard != null) {
				selectedCard.position.copyFrom(this.selectedSlot.position);
				selectedCard.setDragPoint(null);
			}
		}
		this.selectedSlot = null;
	}


	/**
	 * With neither lock set, no slot is pinned. With any lock set, every slot except lockedSlotA
	 * and lockedSlotB is pinned. So locks limit picking and dropping to the locked slots.
	 */
	public final boolean isPinnedSlot(TargetSlot slot) {
		if (lockedSlotA == null && lockedSlotB == null) return false;
		if (lockedSlotA != null && slot == lockedSlotA) return false;
		return lockedSlotB == null || slot != lockedSlotB;
	}

	public void openInfo() {
		// Any drag is cancelled so that no card is left following the pointer behind the panel.
		clearSelection();
		this.infoShowing = true;
		this.infoSkeleton.setAnimationLooping(infoEnterAnimId, false);
		this.infoSkeleton.update();
		this.infoSkeleton.update();
	}

	@Override
	public void onAnimationComplete(int animEndCallbackId) {
		// Each board button press animation triggers its action here, when it completes.
		if (animEndCallbackId == enterAnimId) {
			this.boardSkeleton.setAnimationLooping(idleAnimId, true);
			ValleBexConfig.enterAnimationPlaying = false;
		} else if (animEndCallbackId == generatorPressAnimId) {
			this.boardSkeleton.setAnimationLooping(idleAnimId, true);
		} else if (animEndCallbackId == closePressAnimId || animEndCallbackId == nextPressAnimId) {
			GameplayView gameplayView = GameplayView.getInstance();
			GameplayView.getInstance();
			gameplayView.setPendingView(null);
		} else if (animEndCallbackId == infoPressAnimId) {
			openInfo();
			this.boardSkeleton.setAnimationLooping(idleAnimId, true);
		} else if (animEndCallbackId == dustbinPressAnimId) {
			// Pending serving is cancelled, the cards switch to their delete animation and remove
			// mode starts. refreshTimer is then restarted, so a serve check still follows 0.5f
			// later.
			clearSelection();
			refreshTimer.stop();
			this.needsSave = false;
			sleepFoodItems();
			this.removeMode = true;
			this.startRefreshTimer();
			this.boardSkeleton.setAnimationLooping(idleAnimId, true);
		} else if (animEndCallbackId == infoEnterAnimId) {
			// The info panel loops idle after entering. Only in idle can a tap start its exit.
			this.infoSkeleton.setAnimationLooping(infoIdleAnimId, true);
		} else if (animEndCallbackId == infoExitAnimId) {
			this.infoShowing = false;
		}
	}


	public final void sortDrawOrder(ObjectArrayList list)
	{
		if (list.size() > 0)
		{
			// Guarded because sortByDrawOrder reads the element at the start of its range.
			sortByDrawOrder(0, list.size() - 1, list);
		}
	}

	@Override
	public void onPause() {
		// Releases pooled effects and every skeleton and bitmap that dispose is called on, then
		// nulls the fields. Static fields and instance are cleared too.
		SpecialVFX.deallocateVFXPool();
		this.gridSlots = null;
		this.gridSlotsCopy = null;
		this.boardSkeleton = null;
		if (this.bgSkeleton != null) this.bgSkeleton.dispose();
		this.bgSkeleton = null;
		if (this.infoSkeletonData != null) this.infoSkeletonData.dispose();
		this.infoSkeletonData = null;
		if (matchVfxSkeleton != null) matchVfxSkeleton.dispose();
		matchVfxSkeleton = null;
		this.lockedSlotA = null;
		this.lockedSlotB = null;
		this.boardRenderer = null;
		this.gridTopLeftBone = null;
		this.gridBottomRightBone = null;
		if (this.tileLight != null) this.tileLight.dispose();
		this.tileLight = null;
		if (this.tileDark != null) this.tileDark.dispose();
		this.tileDark = null;
		if (this.foodSkeleton != null) this.foodSkeleton.dispose();
		this.foodSkeleton = null;
		if (this.orderBubbleSkeleton != null) this.orderBubbleSkeleton.dispose();
		this.orderBubbleSkeleton = null;
		this.selectedSlot = null;
		this.touchPoint = null;
		if (this.customerSkeletonList != null) {
			// The skins in this list are also held in customerSkeletons, whose holders are
			// disposed below.
			for (int i = 0; i < this.customerSkeletonList.size(); i++)
				((SkeletonHolder)this.customerSkeletonList.get(i)).dispose();
		}
		this.customerSkeletonList = null;


		this.customerManager = null;
		instance = null;
		this.refreshTimer = null;
		if (this.backgroundBitmap != null) this.backgroundBitmap.dispose();
		this.backgroundBitmap = null;

		backgroundBone = null;

		frontEntities = null;
		backEntities = null;
		restaurantData = null;
		generatorConfig = null;

		costBone = null;
		barScaleBone = null;

		generatorBone = null;

		if(customerSkeletons != null) {
			for (Object key : customerSkeletons.keyArray()) {
				((SkeletonHolder)customerSkeletons.get((String)key)).dispose();
			}
		}
		customerSkeletons = null;

		infoSkeleton = null;
		infoRenderer = null;
		addCoinsButton = null;
		nextRestButton = null;
		serveAllButton = null;
		allEntities = null;
		stateController = null;

		if(unlockRewardSkeleton != null) {
			unlockRewardSkeleton.dispose();
		}
		unlockRewardSkeleton = null;
		slotFoodMap =  null;
	}

	@Override
	public void onLoad() {
		instance = null;
	}

	/**
	 * True every waveAdInterval completed waves. With 3 it is true at 0, 3, 6 and so on. A value of 0
	 * throws, because this is integer modulo.
	 */
	public boolean isSpawnTurn() {
		// For example, with waveAdInterval 3, it is true after 0, 3 and 6 completed waves.
		int currentOrder = restaurantData.getWavesCompleted();
		return currentOrder % restaurantData.waveAdInterval == 0;
	}

	@Override
	public void onResume() {
		// instance is set first because the merge handlers reach stateController through it.
		instance = this;
		initGameplay();
		this.boardSkeleton.skeleton.setToSetupPose();
		// The enter animation starts from the setup pose. When it completes, the board goes idle
		// and enterAnimationPlaying is cleared.
		this.boardSkeleton.setAnimationLooping(enterAnimId, false);
		// The bar is set directly, so it does not ease in from an old value. For example, 4 of 10
		// served gives 0.4, with the float cast preventing integer division.
		float barScale = (float)restaurantData.getServedCustomers() / restaurantData.noOfCustomers;
		this.barScaleBone.setScaleX(barScale);
	}

	@Override
	public void onUnload() {
	}


	/**
	 * Pending additions are committed, then deferred again while iterating. allEntities is rebuilt every
	 * frame from entities that are not removed, then sorted by drawOrder.
	 */
	public void updateEntities() {
		allEntities.clear();
		gridSlots.commitAdditions();

		gridSlots.lock();
		CursorIterator iter = gridSlots.iterator();
		while(iter.hasNext()) {
			GameEntity entity = (GameEntity)iter.next();
			// Entities that missed the last frame are woken before their update.
			if(!entity.wasUpdatedLastFrame())
				entity.wakeUp();
			entity.updateEntity();
			if(entity.shouldRemove()) {
				// Removed entities are destroyed and dropped from gridSlots through the iterator.
				// All the others are collected for drawing.
				entity.destroy();
				iter.remove();
			} else
				allEntities.add(entity);
		}
		sortDrawOrder(allEntities);
	}

	@Override
	public void sendAnalyticsView() {
		// The two events are sent in separate try blocks, so a failure in the first does not stop
		// the second.
		try{
			ObjectMap info = new ObjectMap();
			info.put("ViewName", GameManager.currentCanvas.viewName);
			info.put("ScreenName", this.screenName);
			info.put("level", LevelManager.getCurrentLevel().getLevelNumber());
			info.put("currency", "" + LevelSession.getTotalCoins());
			Analytics.logEvent("GameView", info, false);
		}catch (Exception e){
			e.printStackTrace();
		}

		try{
			ObjectMap info = new ObjectMap();
			info.put("restaurant_name", restaurantData.levelName);
			info.put("servedCustomers", restaurantData.getServedCustomers());
			Analytics.logEvent("screenValleBexImpression", info, false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * For example, a slot at row 2, column 3 holding food A stores "2-3" as A; an empty slot
	 * removes that key. gridDirty is always set, so the next updateScreen saves the map.
	 */
	public final void syncSlotState(TargetSlot slot) {
		String slotKey = slot.row + "-" + slot.column;
		String foodId = slot.getCard() == null ? null : slot.getCard().foodId;
		if (foodId == null) {
			if (this.slotFoodMap.containsKey(slotKey)) {
				this.slotFoodMap.remove(slotKey);
			}
		} else {
			this.slotFoodMap.put(slotKey, foodId);
		}
		this.gridDirty = true;
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void onBack() {
	}

}
