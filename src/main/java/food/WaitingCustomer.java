/*
 * Runs one restaurant customer from walk-in to exit. The constructor picks a character skeleton,
 * claims a free lane slot and works out a patience time from the level and restaurant config.
 * update then moves the customer by state: 2 walks to the lane spot, 3 (reached at the front lane)
 * waits for an order, and 4 walks off screen and marks the object for removal. Animation
 * completions chain the idle, order and exit animations, and completeOrder or serveHappy starts
 * the exit path. The static allCustomers and activeCustomers lists are shared by all instances.
 */
package food;

import com.taltavik.platform.SpineCompat;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.objects.SkeletonHolder;
import app.camera.CameraController;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import app.screens.GameplayView;
import app.normetia.NormeTia;
import app.normetia.SpecialCustomers;
import autocomplete.DebugManager;
import autocomplete.DebugSelector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.SaveMeScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.economy.PlayerEntity;
import app.economy.PlayerSettings;
import app.liveevent.LiveEventManager;

public class WaitingCustomer extends AnimatedGameObject
{
	public Customer.Lane spawnSlot;
	public CustomerOrderBubble speechBubble;

	/**
	 * Values used here are STATE_ENTER (2) while walking in, 3 once the front lane spot is
	 * reached, and STATE_LEAVE (4) after startLeaving. If no lane is free, the constructor leaves
	 * the default 0, and update moves nothing in that state.
	 */
	public int state;
	public static final int STATE_ENTER = 2;
	public static final int STATE_LEAVE = 4;

	public static final int entryAnimId = PlatformService2.hashString("entry");
	public static final int exitAnimId = PlatformService2.hashString("exit");
	public static final int exitAngryAnimId = PlatformService2.hashString("exit_angry");

	public static final int waitingAngryAnimId = PlatformService2.hashString("waiting_angry");
	public static final int angryStandAnimId = PlatformService2.hashString("angry_stand");

	public static final int waitingHappyAnimId = PlatformService2.hashString("waiting_happy");
	public static final int waitingOrderCallAnimId = PlatformService2.hashString("waiting_orderCall");

	public static final int orderEnterAnimId = PlatformService2.hashString("order_enter");
	public static final int orderIdleAnimId = PlatformService2.hashString("order_idle");
	public static final int orderExitAnimId = PlatformService2.hashString("order_exit");

	/**
	 * Boxed ids of every skeleton animation whose name contains "waiting_stand";
	 * playRandomHappyIdle draws from it and isHappyState tests against it.
	 */
	public ObjectArrayList happyStates;

	/**
	 * A per-instance fraction taken from UID and subtracted from drawOrder, so customers at the
	 * same y still get different draw orders.
	 */
	public final float drawOrderOffset;

	/**
	 * Set only on the sub-mission 8 path of handleServeAttempt, and cleared by clearOrderPending.
	 */
	public boolean orderPending;
	/**
	 * Once true (set in completeOrder), the customer ignores clicks, and checkAutoOrder and
	 * drainPatience do nothing.
	 */
	public boolean leaving;

	/**
	 * Multiplies the 8.5 base exit speed, so 0.6 gives 5.1 units per update.
	 */
	public float moveSpeedScale = 0.6f;
	public boolean hurried, angry;

	/**
	 * Both lists are created lazily by the first constructor call. onDestroy removes an instance
	 * only from activeCustomers, so allCustomers keeps every customer ever built.
	 */
	public static ObjectArrayList allCustomers;
	public static ObjectArrayList activeCustomers;

	public boolean facingLeft;

	public FrameTimer patienceTimer;
	/**
	 * A chance threshold shared by all customers and compared against a random roll in
	 * pickCustomerFromPool; -1 marks that a pooled character was just taken.
	 */
	public static float spawnTimer;
	public static boolean pickedFromPool;
	public long stateStartTime;

	public WaitingCustomer(SkeletonHolder characterName, Customer slot, int idx)
	{
		super(367);
		if (allCustomers == null)
		{
			allCustomers = new ObjectArrayList();
		}
		if (activeCustomers == null)
		{
			activeCustomers = new ObjectArrayList();
		}
		if (characterName == null)
		{
			// This runs before this customer is added to activeCustomers, so chooseCharacter never
			// reads this object's animation, which is still null here.
			characterName = chooseCharacter(idx);
		}
		animation = new BoneAnimationController(this, new SpineAnimationPlayer(this, characterName));
		collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
		allCustomers.add(this);
		activeCustomers.add(this);
		happyStates = new ObjectArrayList();

		// Each waiting_stand animation gets a 0.5 second mix into waiting_happy, so a serve can
		// blend out of any idle.
		Array anims = animation.skeletonBridge.skeleton.getData().getAnimations();
		for (int i = 0; i < anims.size; i++)
		{
			Animation anim = (Animation) anims.get(i);
			if (anim.getName().contains("waiting_stand"))
			{
				happyStates.add(SpineCompat.animationId(anim));
				animation.skeletonBridge.mixAnimationByName(anim.getName(), "waiting_happy", 0.5f);
			}
		}
		animation.skeletonBridge.mixAnimationByName("entry", "waiting_orderCall", 0.5f);
		animation.skeletonBridge.mixAnimationByName("waiting_orderCall", "waiting_happy", 0.5f);
		speechBubble = new CustomerOrderBubble(this, idx);
		// For example, UID 42 gives 0.042 and UID 7 gives 0.07.
		drawOrderOffset = Float.parseFloat(".0" + UID);

		// The customer takes the first empty lane slot. A flipped lane makes it face left and
		// enter from the right edge.
		Customer.Lane slot2 = slot.getEmptyLane();
		if (slot2 != null)
		{
			slot2.addPlate(this);
			facingLeft = slot2.isFlipped();
			this.spawnSlot = slot2;
			state = STATE_ENTER;

			animation.select(entryAnimId, false, -1);

			position.y = ((Vector32) slot2.positions.get(0)).y;
			// The customer starts 500 units past the view edge and walks in during update.
			oldX = position.x = CameraController.getViewLeft() - 500;
			if (facingLeft)
			{
				oldX = position.x = CameraController.getRight() + 500;
			}
		}

		isClickable = true;

		LevelInfo currentLevel = LevelManager.getCurrentLevel();
		int starIndex = LevelManager.getCurrentStars();
		// The sub-level value is a "min-max" pair. For "20-30", min is 20, max is 30 and the
		// random range is 20 to 31.
		String[] gap = currentLevel.getSubLevelIcon(starIndex).split("-");
		int min = (int) Float.parseFloat(gap[0]);
		int max = (int) Float.parseFloat(gap[1]);
		float waitTime = PlatformService2.randomFloatRange(min, max + 1);

		RestaurantConfig config = RestaurantManager.findRestaurantForLevel(currentLevel.getIndex() + 1);
		int makeShift = currentLevel.findGoalOfType(starIndex, 2) != null ? 15 : 0;
		// Worked example: a roll of 24.7, plus 5 extra, plus 15 for the goal gives (int) 44.7,
		// which is 44; times 1.5 is 66, so the timer gets 66.
		waitTime = (int) (waitTime + config.getCustExtraWaitTime() + makeShift);
		waitTime *= config.getCustomerWaitTimeMultiplier(currentLevel.getIndex() + 1);

		patienceTimer = new FrameTimer((int) waitTime);
		leaving = false;
	}

	public static WaitingCustomer spawn(Customer slot, SkeletonHolder characterName, int idx)
	{
		WaitingCustomer customer2 = new WaitingCustomer(characterName, slot, idx);
		// The entity is registered with Cutscene under a name with a random int suffix.
		Cutscene.registerEntity(GameMap.getInstance(), customer2, "customer" + PlatformService2.randomInt(), null);
		return customer2;
	}

	public void setState(int state)
	{
		this.state = state;
		// Only state 3 plays the order-call animation; its "orderCall" event later starts patience
		// in animationEvent.
		if (state == 3)
		{
			animation.select(waitingOrderCallAnimId, false, 1);
		}
	}

	public final void serveHappy()
	{
		// Skips customers already leaving. It does not call completeOrder, so no likes or counters
		// apply. The customer leaves once waiting_happy completes.
		if (this.state == STATE_LEAVE)
		{
			return;
		}
		speechBubble.playExitAnimation(false);
		patienceTimer.stopTimer();
		animation.select(waitingHappyAnimId, false, 1);
		showEmote("happy", 7);
	}

	public static void makeAllHappy()
	{
		for (int i = 0; i < activeCustomers.size(); i++)
		{
			WaitingCustomer customer = (WaitingCustomer) activeCustomers.get(i);
			customer.serveHappy();
		}
	}

	public final SkeletonHolder pickCustomerFromPool(int idx)
	{

		// in case of null array
		if (GameAssets.normeTiaSkeletons == null || GameAssets.normeTiaSkeletons.size() == 0)
		{
			return null;
		}

		// The chance grows each call. The first call of a cycle sets the base (fadeTime until any
		// pooled pick has happened, then shakeAmount). Later calls add hoverOffset or animSpeed.
		// With base 10 and step 5, the thresholds go 10, 15, 20 until a roll lands below one.
		float updateValue = NormeTia.shakeAmount;
		float updateValue1 = NormeTia.animSpeed;

		if (!pickedFromPool)
		{
			updateValue = NormeTia.fadeTime;
			updateValue1 = NormeTia.hoverOffset;
		}

		if (spawnTimer == -1)
		{
			spawnTimer = updateValue;
		}
		else
		{
			spawnTimer += updateValue1;
		}

		SkeletonHolder selectedCustomer = null;
		int random101 = PlatformService2.randomIntRange(1, 101);

		if (random101 < spawnTimer)
		{
			pickedFromPool = true;
			spawnTimer = -1;
			int randomIndex = PlatformService2.randomIntBelow(GameAssets.normeTiaSkeletons.size());
			selectedCustomer = (SkeletonHolder) GameAssets.normeTiaSkeletons.get(randomIndex);
			// A picked pooled skeleton leaves the pool, so each one is used at most once.
			GameAssets.normeTiaSkeletons.removeObject(selectedCustomer);
		}

		return selectedCustomer;
	}

	public final SkeletonHolder chooseCharacter(int idx)
	{

		SkeletonHolder customerCharacter = pickCustomerFromPool(idx);

		if (customerCharacter != null) return customerCharacter;

		SkeletonHolder[] arr = GameAssets.customerSkeletons;
		ObjectArrayList list = new ObjectArrayList();
		ObjectArrayList used = new ObjectArrayList();

		for (int i = 0; i < arr.length; i++)
		{
			list.add(arr[i]);
		}

		// Skeletons already worn by active customers are removed from the candidates, to avoid
		// duplicates on screen.
		for (int i = 0; i < activeCustomers.size(); i++)
		{
			WaitingCustomer customer = (WaitingCustomer) activeCustomers.get(i);
			used.add(customer.animation.skeletonBridge.skeletonHolder);
		}

		for (int i = 0; i < list.size(); i++)
		{
			if (used.contains((SkeletonHolder) list.get(i)))
			{
				list.removeAt(i);
				// Stepping back after removeAt keeps the element that shifted into slot i from
				// being skipped.
				i--;
			}
		}

		if (list.size() == 0)
		{
			// If every skeleton is in use, any one may repeat.
			return arr[RandomBounded.randomBelow(arr.length)];
		}

		if (list.size() == 1)
		{
			return (SkeletonHolder) list.get(0);
		}

		return (SkeletonHolder) list.get(RandomBounded.randomBelow(list.size()));
	}

	public boolean isPatienceLow()
	{
		// True once at most 75% of the total is left. For a 60 second timer, 45 seconds or less
		// remaining returns true.
		float timeLeft = patienceTimer.getRemaining();
		float threshold = patienceTimer.getTotal() * 0.75f;
		return timeLeft <= threshold;
	}

	public boolean isOrderCallReady()
	{
		if (this.state != 3 || !this.speechBubble.isIdleAndShown())
		{
			return false;
		}
		return true;
	}

	public final boolean hasPendingOrder()
	{
		PlayerEntity level = GameplayView.getLevel();
		ObjectArrayList orders = level.leftLane.getChildren();
		for (int i = 0; i < orders.size(); i++)
		{
			FoodOrder order = (FoodOrder) orders.get(i);
			// Ready orders are skipped. Any other order in either lane that the bubble can serve
			// from counts.
			if (order.isReady()) continue;
			if (speechBubble.findFoodToServe(order) != null)
			{
				return true;
			}
		}
		orders = level.rightLane.getChildren();
		for (int i = 0; i < orders.size(); i++)
		{
			FoodOrder order = (FoodOrder) orders.get(i);
			if (order.isReady()) continue;
			if (speechBubble.findFoodToServe(order) != null)
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasRequiredAnimation()
	{
		ObjectArrayList specalCusts = SpecialCustomers.getAllCustomers();
		for (int i = 0; i < specalCusts.size(); i++)
		{
			NormeTia customer = (NormeTia) specalCusts.get(i);
			// Substring match of each special customer's folder name against this skeleton's path.
			if (animation.skeletonBridge.skeletonPath.contains(customer.folderName))
			{
				return true;
			}
		}
		return false;
	}

	public final boolean isHappyState(int animIndex)
	{
		for (int i = 0; i < happyStates.size(); i++)
		{
			int anim = ((Integer) happyStates.get(i));
			if (animIndex == anim)
			{
				return true;
			}
		}
		return false;
	}

	public final void playOrderEnter()
	{
		animation.select(orderEnterAnimId, false, 1);
	}

	public final void handleServeAttempt()
	{
		// Called when patience runs out. Under sub-mission 8, the customer is held with a full
		// timer instead of leaving. Otherwise it leaves angry.
		if (LevelManager.hasSubMission(8))
		{
			SaveMeScreen.savingCustomer = this;
			LevelSession.activateSkillEight();
			patienceTimer.setRemainingSeconds(patienceTimer.getTotalSeconds());
			orderPending = true;
		}
		else
		{
			completeOrder(false);
			speechBubble.playExitAnimation(false);
			patienceTimer.stopTimer();
		}
	}

	public void resetPatience()
	{
		patienceTimer.lock();
	}

	public void completeOrder(boolean happy)
	{
		// Both branches play an animation whose completion calls startLeaving through
		// animationStateComplete.
		stateStartTime = PlatformService2.getTimeMillis();
		leaving = true;
		if (happy)
		{
			LevelSession.incrementSpecialCount();
			TaskInfo.trackEvent(null, "serveCustomers", 1);
			LiveEventManager.applyToUnplayedEvents("serveCustomers", 1);

			// Bonus score and likes effects apply only after a quarter of the patience has passed.
			// Earlier serves get the likes blast instead.
			if (isPatienceLow())
			{
				LevelSession.addBonusScore(speechBubble.getLikeCount());
				speechBubble.sendLikesEffects();
			}
			else
			{
				speechBubble.showLikesBlast();
			}
			animation.select(waitingHappyAnimId, false, 1);
			showEmote("happy", 7);
		}
		else
		{
			// The angry branch sets the slow exit speed and the angry flag, which startLeaving
			// uses to pick exit_angry.
			angry = true;
			moveSpeedScale = 0.6f;
			LevelSession.activateSkillEight();
			animation.select(waitingAngryAnimId, false, 1);
			showEmote("angry", 8);
			speechBubble.showLikesBlast();
		}
		// Last, once the serve's likes have counted: the exit can end the level.
		CustomerSpawner.instance.onCustomerExited();
	}

	@Override
	public void resetGameObject()
	{

	}

	public void startLeaving()
	{
		// Freeing the lane slot before the level-end check lets the spawner see this customer
		// gone.
		spawnSlot.removePlate(this, false);
		CustomerSpawner.instance.checkLevelEnd();
		if (angry)
		{
			animation.select(exitAngryAnimId, false, -1);
		}
		else
		{
			animation.select(exitAnimId, false, -1);
		}
		state = STATE_LEAVE;

	}

	public void clearOrderPending()
	{
		if (orderPending)
		{
			orderPending = false;
		}
		if (!leaving)
		{
			// start is called only on a timer that is already running, and never for a leaving
			// customer.
			if (patienceTimer.isRunning())
			{
				patienceTimer.start();
			}
		}
	}

	public void drainPatience()
	{
		if (leaving) return;
		if (!patienceTimer.isRunning()) return;
		// This moves elapsed time forward, so patience shrinks. With 60 seconds in all, 20 elapsed
		// and 25%, 15 is added, leaving 25. Elapsed is capped at the full time, so the remaining
		// time never goes below 0.
		float fullTime = patienceTimer.getTotalSeconds();
		float elasped = patienceTimer.getElapsedSeconds();
		float refillAmount = DdaManager.custWaitRefillPercent * fullTime / 100.0f;

		elasped = elasped + refillAmount;
		elasped = Math.min(elasped, fullTime);
		patienceTimer.start();
		patienceTimer.setRemainingSeconds(fullTime - elasped);
	}

	@Override
	public void animationEvent(int trackIndex, float loopCount, String eventName)
	{
		// Reacts only to track 0 with a zero second argument. Patience starts counting only from
		// the orderCall event.
		if (trackIndex != 0 || loopCount != 0) return;
		if (!"orderCall".equals(eventName)) return;
		patienceTimer.start();
		speechBubble.activate();
	}

	@Override
	public void animationStateComplete(int trackIndex)
	{
		// Despite its name, trackIndex is compared with animation ids here. order_exit and happy
		// or order-call completions return to a random idle, and order_enter moves on to
		// order_idle.
		if (trackIndex == orderExitAnimId)
		{
			playRandomHappyIdle();
		}

		if (trackIndex == orderEnterAnimId)
		{
			animation.select(orderIdleAnimId, false, -1);
		}

		if (isHappyState(trackIndex))
		{
			playRandomHappyIdle();
		}
		else if (trackIndex == waitingOrderCallAnimId)
		{
			playRandomHappyIdle();
		}
		else if (trackIndex == waitingHappyAnimId || trackIndex == waitingAngryAnimId)
		{
			startLeaving();
		}
	}

	@Override
	public void delayedUpdate()
	{

	}

	@Override
	public boolean isCollisionWithPoint(float x, float y)
	{
		// A hit on either the body or the speech bubble counts.
		if (leaving) return false;
		return collision.isPointInside(x, y) || speechBubble.isCollisionWithPoint(x, y);
	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds b)
	{
		return true;
	}

	public final void playRandomHappyIdle()
	{
		// Picks one of the collected waiting_stand ids by random index and plays it.
		int rand = PlatformService2.randomIntBelow(happyStates.size());
		Integer resStat = (Integer) happyStates.get(rand);
		animation.select(resStat, true, 1);
	}

	@Override
	public boolean shouldUpdateObject(Bounds b)
	{
		return true;
	}

	public void showEmote(String name, int state)
	{
	}

	public void updateBubble()
	{
		speechBubble.idleTimer.stopTimer();
	}

	public boolean isAtTarget(Vector32 drawOffset)
	{
		// Within one unit on each axis counts as arrived.
		return (Math.abs(position.x - drawOffset.x) <= 1 && Math.abs(position.y - drawOffset.y) <= 1);
	}

	public final void checkAutoOrder()
	{
		// Patience pauses while a view is open, the level has ended, the player is recovering, the
		// customer is leaving or the cooking station is visible.
		if (GameplayView.getInstance().viewStack.size() > 0 ||
			GameplayView.getLevel().levelEnded ||
			GameplayView.getLevel().isRecovering() ||
			leaving || CookingStation.getInstance().isVisible()) return;

		// Patience also pauses while ready food is waiting, unless the helpingHand booster was
		// used.
		if (FoodContainer.readyFoodCount > 0 && !PlayerSettings.isBoosterUsed("helpingHand"))
		{
			return;
		}

		if (TutorialManager.getInstance().isExitRequested()) return;

		// Each update ticks the timer by the difficulty multiplier, so 1.2 drains 20% faster.
		float difficultyMult = hurried ? DdaManager.limitedCustomerWaitMultiplier : DdaManager.customerWaitMultiplier;

		float updateValue = 1.0f;
		updateValue *= difficultyMult;

		if (GameSettings.freezePatience)
		{
			// Freezing uses a tiny step instead of zero, so the timer still ticks.
			updateValue = 0.0001f;
		}

		if (patienceTimer.tick(updateValue))
		{
			handleServeAttempt();
		}
	}

	@Override
	public void onClick(float screenX, float screenY)
	{
		speechBubble.onClick(screenX, screenY);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		activeCustomers.removeObject(this);
	}

	@Override
	public void paint(PolygonSpriteBatch g, Vector32 drawOffset)
	{
		SpineAnimationPlayer.drawLayer(g, animation.skeletonBridge.skeleton, drawOffset);
		speechBubble.paint(g, drawOffset);
		Bone liketracker = speechBubble.healthBar.getBone();

		collision.paint(g, drawOffset);

		// The debug overlay shows elapsed patience seconds, 100 units below the bubble's health
		// bar bone.
		if (DebugManager.topLevelDebug && speechBubble.isVisible())
		{
			float elapsed = patienceTimer.getElapsedSeconds();
			String text = elapsed + "s";
			float bubbleX = liketracker.getWorldX() - drawOffset.x;
			float bubbleY = liketracker.getWorldY() - drawOffset.y - 100;
			Bitmap.drawTextScaled(g, text, bubbleX, bubbleY, 1.5f);
		}

		if (PlatformService2.isDesktop() && !GameSettings.hideDebugOverlay && DebugSelector.getInstance().isSelected(this))
		{
			speechBubble.paintFoodNames(g, drawOffset);
		}
	}

	@Override
	public void setDrawOrderAccToBottom()
	{
		// -999 means the owner has no draw order base. Example: base 10, bottom 450 and offset
		// 0.042 give 10 + 0.45 - 0.042 = 10.408.
		if (spawnSlot != null && spawnSlot.owner.drawOrderBase != -999 && (spawnSlot.owner.bottomSpawnPoint || spawnSlot.owner.forceBaseDrawOrder))
		{
			baseDrawOrder = spawnSlot.owner.drawOrderBase;
			float bottom = this.bottom;
			if (objectBottomForDrawOrder != null)
			{
				bottom = objectBottomForDrawOrder.position.y;
			}
			else if (feetBone != null)
			{
				bottom = feetBone.getWorldY();
			}
			drawOrder = baseDrawOrder + bottom / 1000 - drawOrderOffset;
		}
		else if (spawnSlot != null && spawnSlot.owner != null && spawnSlot.owner.position != null)
		{
			// Otherwise the level's base and the lane owner's y set the order, so every customer
			// in that lane sorts by the owner.
			baseDrawOrder = GameplayView.getLevel().baseDrawOrder;
			float originalY = spawnSlot.owner.position.y;
			drawOrder = baseDrawOrder + originalY / 1000 - drawOrderOffset;
		}
		else
		{
			super.setDrawOrderAccToBottom();
		}
	}

	@Override
	public void update()
	{
		if (this.state == 2)
		{
			if (spawnSlot != null)
			{
				Vector32 targetOffset = spawnSlot.getPositionOf(this);
				// A (0,0) target makes the lane owner update first.
				if (targetOffset.x == 0 && targetOffset.y == 0)
				{
					spawnSlot.owner.update();
				}
				final float movementSpeed = 8.5f;
				position.x = GameUtils.moveToward(position.x, targetOffset.x, movementSpeed);
				position.y = targetOffset.y;

				if (isAtTarget(targetOffset))
				{
					// On arrival, the entry animation gives way to a random idle. While the
					// customer is still moving, entry is re-selected every update.
					if (animation.rows == entryAnimId)
					{
						playRandomHappyIdle();
					}
				}
				else
				{
					animation.select(entryAnimId, false, -1);
				}

				// Only the front lane moves the customer to state 3; other lanes keep walking and
				// facing their movement.
				if (spawnSlot.isFirstLane && isAtTarget(targetOffset))
				{
					facingDirection = facingLeft ? -1 : 1;
					setState(3);
				}
				else
				{
					// Zero movement keeps the previous facing.
					float direction = position.x - oldX;
					if (direction > 0)
					{
						facingDirection = 1;
					}
					else if (direction < 0)
					{
						facingDirection = -1;
					}
				}
			}
			checkAutoOrder();
		}
		else if (this.state == STATE_LEAVE)
		{
			// The customer walks out to 20% of the view width past the edge on its entry side. For
			// a width of 1280, that is 256 units out.
			float targetX = CameraController.getViewLeft() - (CameraController.getWidth() * 0.2f);
			if (facingLeft)
			{
				targetX = CameraController.getRight() + (CameraController.getWidth() * 0.2f);
			}

			float exitSpeed = moveSpeedScale * 8.5f;
			position.x = GameUtils.moveToward(position.x, targetX, exitSpeed);

			// Arrival within one step hands the skeleton back to CustomerSpawner and marks this
			// object for removal.
			if (Math.abs(position.x - targetX) <= exitSpeed)
			{
				CustomerSpawner.onInput(animation.skeletonBridge.skeletonHolder);
				this.setRemove(true);
			}
		}
		else if (this.state == 3)
		{
			checkAutoOrder();
		}

		if (speechBubble.isVisible())
		{
			if (hasPendingOrder())
			{
				speechBubble.setPanelGlow(true);
			}
			else
			{
				speechBubble.setPanelGlow(false);
			}
		}

		// While idling with the bubble shown: a servable order starts order_enter, an angry bubble
		// switches a happy idle to angry_stand, and calm returns angry_stand to a happy idle.
		if ((isHappyState(animation.rows) || animation.rows == angryStandAnimId) && speechBubble.isVisible())
		{
			if (hasPendingOrder())
			{
				playOrderEnter();
			}
			else if (speechBubble.isAngry() && isHappyState(animation.rows))
			{
				animation.select(angryStandAnimId, false, -1);
			}
			else if (animation.rows == angryStandAnimId && !speechBubble.isAngry())
			{
				playRandomHappyIdle();
			}
		}
		else if (animation.rows == orderIdleAnimId || animation.rows == orderEnterAnimId)
		{

			// Once no servable order is left, order_exit plays, and its completion returns to a
			// random idle.
			if (!hasPendingOrder())
			{
				animation.select(orderExitAnimId, false, 1);
			}

		}

		// The bubble sits 50 units in x toward the lane's side and 350 units lower in y. It uses
		// the lane's facing, while the skeleton flip follows facingDirection.
		speechBubble.position.x = position.x + (facingLeft ? -50 : 50);
		speechBubble.position.y = position.y - 350;
		speechBubble.facingLeft = facingLeft;
		speechBubble.update();
		animation.skeletonBridge.skeleton.setFlipX(facingDirection == -1);
		animation.refresh();
		collision.update();
	}
}
