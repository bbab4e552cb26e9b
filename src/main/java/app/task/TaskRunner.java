/*
 * Runs a queue of string commands one at a time against whichever view the runner was built for.
 * Each updateTasks call advances only the head task by one step: a pending task is dispatched
 * through executeTask to a handler, an executing one is polled by checkCurrentTask, and a done one
 * is removed. Handlers only start work in the view. Completion arrives later through the shared
 * pending flags, which are set by the handlers themselves or by views through trackScreen, log and
 * the setters; checkCurrentTask consumes a flag to mark the task done. While enabled is false the
 * queue does not advance.
 */
package app.task;

import com.taltavik.gamemanager.BaseGameView;
import app.shop.BoosterPauseScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.NotificationPermissionPopup;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;
import app.normetia.ViewSpecialCharacter;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;

import app.levelselect.LevelSelectScreen;
import app.levelselect.LevelNode;
import app.levelselect.TaskSlider;

import app.liveevent.LiveEvent;
import app.liveevent.LiveEventManager;
import app.liveevent.LiveEventWidget;

import app.camera.CameraController;
import app.camera.CameraNode;

import app.economy.PlayerSettings;

import autocomplete.DebugManager;

import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.GameGDX;

import food.PackManager;
import food.IapPack;

public class TaskRunner {
	/**
	 * These must stay compile-time constants because executeTask uses them as switch case labels,
	 * which match the function part exactly and case-sensitively. checkCurrentTask instead looks
	 * for them anywhere in the whole task string.
	 */
	public final String setScreenCommand =  "setScreen";
	public final String tutorialCommand =  "showTutorial";
	public final String activateCamCommand =  "activateCamNode";
	public final String scrollCamCommand =  "scrollCamera";
	public final String setCameraCommand =  "setCamera";
	public final String printCommand =  "print";
	public final String flyingVfxCommand =  "setFlyingVfx";
	public final String customTaskCommand =  "customTask";
	public final String evolveMetaCommand =  "evolveMetaItem";



	/**
	 * Completion signals for the executing task, one per command family: when the matching flag is
	 * true, checkCurrentTask marks the task done and clears the flag.
	 */
	public Boolean camMoving = false;
	public Boolean screenPending = false;
	public Boolean tutorialPending = false;
	public Boolean flyingVfxPending = false;
	public Boolean customTaskPending = false;
	public Boolean metaEvolvePending = false;
	/**
	 * Index 0 is the task being run. A task stays in the queue while executing and leaves once
	 * done, or when a handler, removeTasksContaining or reset drops it.
	 */
	public ObjectArrayList taskQueue = new ObjectArrayList();
	/**
	 * Holds the last head read by updateTasks. Handlers such as handlePrint act on it, so it must
	 * be set before executeTask runs. It is null after reset, resetFlags or the queue draining.
	 */
	public Task currentTask;
	/**
	 * Each view constructor sets one of these four fields. Every dispatcher tests them in the
	 * order gameScreen, tutorialView, metaView, shopView.
	 */
	public LevelSelectScreen gameScreen;
	public GameplayView tutorialView;
	public UpgradeShopScreen metaView;
	public ViewSpecialCharacter shopView;
	/**
	 * Set by callers before a quickBoosterPack screen task and passed on as is.
	 */
	public IapPack boosterPack;
	/**
	 * When this is null or empty, a restaurantRewards flying-VFX task completes at once instead of
	 * showing a message.
	 */
	public String rewardName;
	/**
	 * True from the first update that finds a task until the queue drains. It counts toward
	 * hasPendingFlags, which triggers the empty-queue cleanup.
	 */
	public boolean started;

	/**
	 * Calls this() first so resetFlags runs before the view is stored.
	 */
	public TaskRunner(LevelSelectScreen gameView) {
		this();
		gameScreen = gameView;
	}

	public TaskRunner(UpgradeShopScreen metaView) {
		this();
		this.metaView = metaView;
	}

	public TaskRunner(ViewSpecialCharacter shopView) {
		this();
		this.shopView = shopView;
	}

	public TaskRunner(GameplayView view) {
		this();
		tutorialView = view;
	}



	public TaskRunner() {
		resetFlags();
	}

	/**
	 * Appends, so the task runs after everything already queued.
	 */
	public void addTask(String task) {
		taskQueue.add(new Task(task));
	}

	/**
	 * The new task becomes head and runs on the next update. A displaced executing head keeps its
	 * state and is polled again once the inserted task is removed; both share the same completion
	 * flags.
	 */
	public void insertTaskFirst(String taskString) {
		Task task = new Task(taskString);
		taskQueue.insert(0,task);
	}

	public Task getCurrentTask() {
		return currentTask;
	}

	/**
	 * Only starts the scroll; the task finishes in checkCurrentTask once TaskSlider.atTarget is
	 * true. Meta users return at once, and the task stays executing until that condition holds.
	 */
	public final void handleScrollCamera(String value) {
		if (GameSettings.isMetaUser) return;
		// Keywords are upper-cased too, so matching is case-insensitive. lastUnlockedLevel and
		// currentLevel must be tested before the bare level keyword, which both contain.
		String taskValue = value.toUpperCase();
		if (gameScreen != null) {
			if (taskValue.contains("lastUnlockedLevel".toUpperCase())) {
				int lastUnlocked = LevelManager.getLastUnlockedLevel();
				// The unlocked level number is treated as 1-based and turned into an index; only
				// the upper bound is clamped, to the last sorted level.
				lastUnlocked -= 1;
				if (lastUnlocked >= GameMap.sortedLevels.size()) {
					lastUnlocked = GameMap.sortedLevels.size() - 1;
				}
				LevelSelectScreen.setLevelScrollX(((LevelNode) GameMap.sortedLevels.get(lastUnlocked)).position.x);
			} else if (taskValue.contains("currentLevel".toUpperCase())) {
				LevelInfo currentLevel = LevelManager.getCurrentLevel();
				if(currentLevel == null) return;
				int indx = currentLevel.getIndex();

				if (indx >= GameMap.sortedLevels.size()) {
					indx = GameMap.sortedLevels.size() - 1;
				}
				LevelSelectScreen.setLevelScrollX(((LevelNode) GameMap.sortedLevels.get(indx)).position.x);
			} else if (taskValue.contains("key".toUpperCase())) {
				LevelSelectScreen.openKeyLevel();
			} else if (taskValue.contains("newRestaurant".toUpperCase())) {
				if (LevelSelectScreen.coinSprite != null) {
					LevelSelectScreen.setLevelScrollX(LevelSelectScreen.coinSprite.position.x);
				}
			} else if (taskValue.contains("object".toUpperCase())) {
				LevelSelectScreen.setLevelScrollX(LevelSelectScreen.currentTutorialTarget.position.x);
			} else if (taskValue.contains("level".toUpperCase())) {
				// Whatever follows the keyword must be an integer: level5 becomes 5, then index 4.
				// With 12 levels, level20 becomes 19 and is clamped to 11.
				int level = Integer.parseInt(taskValue.replace("level".toUpperCase(), ""));
				level -= 1;
				if (level >= GameMap.sortedLevels.size()) {
					level = GameMap.sortedLevels.size() - 1;
				}
				LevelSelectScreen.setLevelScrollX(((LevelNode) GameMap.sortedLevels.get(level)).position.x);
			}
		} else {
			// Outside level select, the task is dropped from the queue after the dialog rather
			// than marked done.
			PlatformService2.showOkDialog("Task not Available" , "scroll Camera is only available in Level Select View");
			taskQueue.removeObject(currentTask);
		}
	}

	public final void handleSetCamera(String value) {
		if (gameScreen != null) {
			handleScrollCamera(value);
			// snapToTarget runs after the scroll so it acts on the new target. Without a level
			// select view, handleScrollCamera is skipped, so only one dialog appears.
			if (CameraController.currentNode != null) CameraController.currentNode.snapToTarget();
		} else {
			PlatformService2.showOkDialog("Task not Available" , "set Camera is only available in Level Select View");
			taskQueue.removeObject(currentTask);
		}
	}

	/**
	 * Dispatches on the view first, then on keywords in a fixed order. Most branches only start an
	 * effect and leave completion to an outside setFlyingVfxPending(true); unknown keywords drop
	 * the task after a dialog.
	 */
	public final void handleFlyingVfx(String value) {
		String flyingVfxType = value.toUpperCase();
		if (gameScreen != null)
		{
			if(flyingVfxType.contains("gems".toUpperCase()))
			{
				gameScreen.showMessage("gemsHud", false);
			}else if (flyingVfxType.contains("coin".toUpperCase()))
			{
				gameScreen.showMessage("coin", false);
			}else if (flyingVfxType.contains("star".toUpperCase()))
			{
				// The rest of the value after the keyword goes to showStarAt: star3 passes "3".
				String newType = flyingVfxType.replace("star".toUpperCase(),"");
				gameScreen.showStarAt(newType);
			}else if (flyingVfxType.contains("restaurantRewards".toUpperCase()))
			{
				// With no reward name set, the flag is raised at once, so checkCurrentTask
				// finishes the task on the next update.
				if(rewardName != null && !rewardName.equals("")) {
					gameScreen.inLevelSelect = true;
					gameScreen.showMessage(rewardName, false);
				}
				else setFlyingVfxPending(true);
			}else if (flyingVfxType.contains("superCooker".toUpperCase()))
			{
				// shop is tested inside the superCooker branch because the two variants pass
				// different ids to spawnPickup.
				if(flyingVfxType.contains("shop".toUpperCase()))
					gameScreen.spawnPickup(18);
				else
					gameScreen.spawnPickup(14);
			} else if (flyingVfxType.contains("doubleProfit".toUpperCase()))
			{
				gameScreen.spawnPickup(8);
			} else if (flyingVfxType.contains("comboExtender".toUpperCase()))
			{
				gameScreen.spawnPickup(7);
			} else if (flyingVfxType.contains("helpingHand".toUpperCase()))
			{
				gameScreen.spawnPickup(9);
			}else if (flyingVfxType.contains("instantCook".toUpperCase()))
			{
				gameScreen.spawnPickup(10);
			}else if (flyingVfxType.contains("pudding".toUpperCase()))
			{
				gameScreen.spawnPickup(11);
			}else{
				PlatformService2.showOkDialog("Incorrent value" , "check the values in setTask() and try again");
				taskQueue.removeObject(currentTask);
			}
		}
		else if (tutorialView != null) {
			// The gameplay view is unpaused before the popup opens; the metaView branch below does
			// the same.
			if (tutorialView.isPaused) tutorialView.isPaused = false;
			if (flyingVfxType.contains("gems".toUpperCase())) {
				BoosterPauseScreen.showPopup();
			} else {
				PlatformService2.showOkDialog("Incorrent value" , "check the values in setTask() and try again");
				taskQueue.removeObject(currentTask);
			}
		}
		else if (metaView != null) {
			if (metaView.isPaused) metaView.isPaused = false;
			if (flyingVfxType.contains("gems".toUpperCase())) {
				KitchenUpgradeListScreen.showInfoPopup();
			} else {
				PlatformService2.showOkDialog("Incorrent value" , "check the values in setTask() and try again");
				taskQueue.removeObject(currentTask);
			}
		}
		else if (shopView != null) {
		}else{
			// Reached only when no view is set. With just shopView set, the previous branch does
			// nothing and the task waits for an outside flag.
			PlatformService2.showOkDialog("Task not Available" , "flying vfx is not available in current View");
			taskQueue.removeObject(currentTask);
		}
	}

	public void setFlyingVfxPending(boolean value) {
		flyingVfxPending = value;
	}

	// ==========================SET SCREEN COMMAND====================================
	public final void handleTutorialScreen(String screen) {
		// The screen name arrives upper-cased from handleSetScreen. Successful branches open a
		// view and wait for trackScreen or log. For rewardAd, when the player has bought something
		// or the feature is locked, screenPending is raised so the task completes without the
		// screen; unknown names are handled the same way.
		if (screen.contains("shop".toUpperCase())) {
		} else if (screen.contains("rewardAd".toUpperCase())) {
			if(PlayerSettings.getNoOfPurchases() > 0 || !LevelSelectScreen.isFeatureUnlocked("rewardAdPopup")){
				setScreenPending(true);
			}else{
				tutorialView.queueView(GameplayView.boosterView);
			}
		} else if (screen.contains("quickBoosterPack".toUpperCase())) {
			tutorialView.openQuickBoosterPack(boosterPack);
		} else if (screen.contains("iapPack".toUpperCase())) {
			// iapPack2 gives index 2 into PackManager.packSetAll.
			int index = Integer.parseInt(screen.replace("iapPack".toUpperCase(), ""));
			tutorialView.openIapPack((SpriteNode) PackManager.packSetAll.get(index));
		} else if (screen.contains("recievedAdReward".toUpperCase())) {
			tutorialView.queueView(null);
		} else {
			setScreenPending(true);
			PlatformService2.showOkDialog("screen not found" , "please enter correct name for screen " + screen);
		}
	}

	public final void handleTutorialPlaceholder(String screen) {

	}

	/**
	 * Works like handleTutorialScreen, but the rewardAd skip tests the total amount purchased
	 * instead of the purchase count.
	 */
	public final void handleMetaScreen(String screen) {
		if (screen.contains("shop".toUpperCase())) {
			metaView.queueView(null);
		} else if (screen.contains("rewardAd".toUpperCase())) {
			if(PlayerSettings.getTotalAmountPurchased() > 0 || !LevelSelectScreen.isFeatureUnlocked("rewardAdPopup")){
				setScreenPending(true);
			}else{
				metaView.queueView(metaView.rewardAdScreen);
			}
		} else if (screen.contains("iapPack".toUpperCase())) {
			int index = Integer.parseInt(screen.replace("iapPack".toUpperCase(), ""));
			metaView.openIapPack((SpriteNode) PackManager.packSetAll.get(index));
		} else if (screen.contains("recievedAdReward".toUpperCase())) {
			metaView.queueView(null);
		} else {
			setScreenPending(true);
			PlatformService2.showOkDialog("screen not found" , "please enter correct name for screen " + screen);
		}
	}

	public final void handleMetaPlaceholder(String screen) {

	}

	public final void handleShopView(String screen) {
		if (screen.contains("shop".toUpperCase())) {
			shopView.queueView(ViewSpecialCharacter.shopScreen);
		} else if (screen.contains("iapPack".toUpperCase())) {
			int index = Integer.parseInt(screen.replace("iapPack".toUpperCase(), ""));
			shopView.openIapPack((SpriteNode) PackManager.packSetAll.get(index));
		} else {
			setScreenPending(true);
			PlatformService2.showOkDialog("screen not found" , "please enter correct name for screen " + screen);
		}
	}

	public final void handleShopPlaceholder(String screen) {

	}

	/**
	 * Each branch either picks a targetScreen, queued by the final queueView call, or opens its
	 * screen itself and returns. Some branches raise screenPending without returning; these, the
	 * unmatched notification cases and the newRestaurant and restaurantComplete branches all reach
	 * queueView with null.
	 */
	public final void handleLevelSelectScreen(String screen) {
		GameScreen targetScreen = null;
		if (screen.contains("levelSelectPopup".toUpperCase())) {
			if (GameSettings.isMetaUser) {
				targetScreen = LevelSelectScreen.keyMarkView;
			} else {
				// For non-meta users the popup is skipped, which completes the task, when the last
				// unlocked level equals LevelSelectScreen.designWidth or the next level is
				// unaffordable.
				if (LevelManager.getLastUnlockedLevel() == LevelSelectScreen.designWidth || !gameScreen.canAffordNextLevel()) {
					setScreenPending(true);
				} else
					targetScreen = LevelSelectScreen.keyMarkView;
			}
		} else if (screen.contains("superServeReward".toUpperCase())) {
			targetScreen = LevelSelectScreen.mapView;
		} else if (screen.contains("upgradeBuildReward".toUpperCase())) {
			targetScreen = LevelSelectScreen.buildUpgradeManager;
		} else if (screen.contains("treasureChestPanel".toUpperCase())) {
			targetScreen = null;
		} else if (screen.contains("rewardAd".toUpperCase())) {
			if(PlayerSettings.getNoOfPurchases() > 0 || !LevelSelectScreen.isFeatureUnlocked("rewardAdPopup")){
				setScreenPending(true);
				return;
			}
			// showPopup gets false for rewardAdCoins and true for any other rewardAd value.
			boolean rewardAdCoinsPage = !screen.contains("rewardAdCoins".toUpperCase()) ;
			gameScreen.showPopup(rewardAdCoinsPage);
			return;
		} else if (screen.contains("subscriptionReward".toUpperCase())) {
			targetScreen = LevelSelectScreen.animationPlayer;
		} else if (screen.contains("welcomeBack".toUpperCase())) {
			if(GameSettings.useAltWelcomeBack)targetScreen = LevelSelectScreen.settingsPanel;
			else targetScreen = LevelSelectScreen.activeDialog;
		} else if (screen.contains("dailyRewards".toUpperCase()) || screen.contains("recievedAdReward".toUpperCase()) || screen.contains("normeTia".toUpperCase())) {
			targetScreen = null;
		} else if (screen.contains("piggyBank".toUpperCase())) {

			targetScreen = LevelSelectScreen.inventory;
		} else if (screen.contains("shop".toUpperCase())) {
			targetScreen = gameScreen.shopScreen;
		} else if (screen.contains("newRestaurant".toUpperCase())) {
			int state = LevelSelectScreen.defaultState;
		} else if (screen.contains("restaurantComplete".toUpperCase())) {
			int state = LevelSelectScreen.defaultState;
		} else if (screen.contains("notificationPermissionPopup".toUpperCase())) {
			// Without a fadeEffect, nothing is queued. The native-popup path only records the
			// showing. Otherwise fadeEffect gets variant 2 if a reward config exists, else variant
			// 1, and is queued.
			if(LevelSelectScreen.fadeEffect != null) {
				if (NotificationPermissionPopup.showNativeAndroidPopup &&
						!NotificationPermissionPopup.isPermissionBlocked()) {
					NotificationPermissionPopup.recordPopupShown();
				} else {
					if (NotificationPermissionPopup.hasRewardConfig()) {
						LevelSelectScreen.fadeEffect.setVariant(2);
					}else{
						 LevelSelectScreen.fadeEffect.setVariant(1);
					}
					targetScreen  = LevelSelectScreen.fadeEffect;
				}
			}
		} else if (screen.contains("eventScreen".toUpperCase())) {
			// eventScreen1 opens the widget at index 1 of gameScreen.buttonList; that entry must
			// be a LiveEventWidget.
			int index = Integer.parseInt(screen.replace("eventScreen".toUpperCase(), ""));
			LiveEventWidget eventButton = (LiveEventWidget) gameScreen.buttonList.get(index);
			eventButton.openEventScreen();
			return;
		} else if (screen.contains("eventIntroScreen".toUpperCase())) {
			int index = Integer.parseInt(screen.replace("eventIntroScreen".toUpperCase(), ""));
			LiveEventWidget eventButton = (LiveEventWidget) gameScreen.buttonList.get(index);
			eventButton.showEventMenu(true);
			return;
		} else if (screen.contains("participationReward".toUpperCase())) {
			// Expects participationReward_<id>, already upper-cased, and compares the id
			// case-insensitively. The loop does not stop, so the last matching event wins; no
			// match queues null.
			String eventName = screen.split("_")[1];
			ObjectArrayList events = LiveEventManager.getPendingCompletedEvents();
			for (int i = 0; i < events.size(); i++) {
				LiveEvent e = (LiveEvent) events.get(i);
				if (eventName.toUpperCase().equals(e.definition.eventId.toUpperCase())) {
					LevelSelectScreen.counterPanel.initParticipation(e);
					targetScreen = LevelSelectScreen.counterPanel;
				}
			}
		} else if (screen.contains("quickBoosterPack".toUpperCase())) {
			gameScreen.onEventSent(boosterPack);
			return;
		} else if (screen.contains("iapPack".toUpperCase())) {
			int index = Integer.parseInt(screen.replace("iapPack".toUpperCase(), ""));
			gameScreen.onItemAdded((SpriteNode) PackManager.packSetAll.get(index));
			return;
		} else if (screen.contains("noAdsPack".toUpperCase())) {
			gameScreen.onItemAdded(gameScreen.iconSprite);
			return;
		} else if (screen.contains("occasionPack".toUpperCase())) {
			gameScreen.onItemAdded(gameScreen.boosterButton);
			return;
		} else {
			// Unknown names still complete the task, because the flag is raised, instead of
			// leaving it executing.
			setScreenPending(true);
			PlatformService2.showOkDialog("screen not found" , "please enter correct name for screen " + screen);
			return;
		}
		gameScreen.queueView(targetScreen);
	}

	public void setScreenPending(boolean value) {
		screenPending = value;
	}

	/**
	 * metaEvolvePending and started are left as they are; updateTasks clears them when the queue
	 * drains.
	 */
	public final void resetFlags() {
		camMoving = false;
		screenPending = false;
		tutorialPending = false;
		flyingVfxPending = false;
		customTaskPending= false;
		currentTask = null;
	}

	// ==========================SHOW TUTORIAL COMMAND====================================
	public final void handleTutorialTap(String value) {
		// The value arrives upper-cased. No branch here raises tutorialPending, so each task waits
		// for an outside setTutorialPending(true). shopBooster is matched but does nothing.
		if (value.contains("firstChest".toUpperCase())) {
			LevelSelectScreen.boosterPopup.showFirstChestTutorial();
		} else if (value.contains("level".toUpperCase()) && !value.contains("replayLevel".toUpperCase())) {
			// replayLevel is excluded above because it contains level. level3 passes 3 unchanged,
			// unlike the 1-based level numbers in handleScrollCamera.
			int index = Integer.parseInt(value.replace("level".toUpperCase(), ""));
			gameScreen.showLevelTutorial(index);
		} else if (value.contains("clickPlay".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickPlay();
		} else if (value.contains("clickUpgrade".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickUpgrade();
		} else if (value.contains("clickObject".toUpperCase())) {
			gameScreen.showObjectTutorial();
		} else if (value.contains("clickSuperServeButton".toUpperCase())) {
			gameScreen.onButtonPressed(gameScreen.glowSprite);
		} else if (value.contains("replayLevel".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialReplayLevel();
		} else if (value.contains("clickShop".toUpperCase())) {
			gameScreen.onBoosterPressed(gameScreen.backSprite);
		} else if (value.contains("clickBackPack".toUpperCase())) {
			LevelSelectScreen.onTutorialFinished("puddingTutorial");
		} else if (value.contains("shopBooster".toUpperCase())) {
		} else if (value.contains("superCooker".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickBooster("superCooker");
		} else if (value.contains("doubleProfit".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickBooster("doubleProfit");
		} else if (value.contains("comboExtender".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickBooster("comboExtender");
		} else if (value.contains("helpingHand".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickBooster("helpingHand");
		} else if (value.contains("instantCook".toUpperCase())) {
			LevelSelectScreen.keyMarkView.tutorialClickBooster("instantCook");
		} else if (value.contains("metaTut1".toUpperCase())) {
			gameScreen.startMetaTutorial1();
		} else if (value.contains("metaTut2".toUpperCase())) {
			gameScreen.startMetaTutorial2();
		} else if (value.contains("metaTut3".toUpperCase())) {
			gameScreen.startMetaTutorial3();
		}
	}


	// ==========================EVOLVE META ITEM COMMAND====================================
	public final void handleEvolveMetaItem(String value) {
		// The item name is used exactly as given, without upper-casing. The task finishes when
		// metaEvolvePending is set elsewhere.
		GameMap.getInstance().findBuildItem(value).resetVisibilityForEvolution();
	}

	// ==========================SET ACTIVE CAM COMMAND====================================
	public final void handleActivateCam(String value) {
		// Only the exact, case-sensitive value defaultCamNode does anything. Any activateCamNode
		// task finishes in checkCurrentTask once the camera is inside a node zone, even if no node
		// was found here.
		if (value.equals("defaultCamNode")) {
			setCustomTaskPending(false);
			CameraNode c = CameraController.findActiveNode();

			if (c != null) {
				c.attachTo(CameraController.getCurrentNode());
			} else {
				PlatformService2.showOkDialog("" , "default cam node not found");
			}
		}
	}

	// ==========================CUSTOM TASK COMMAND====================================
	public final void routeCustomTask(String value) {
		// The value is upper-cased before routing. Only gameScreen has custom tasks; the other
		// three handlers are empty, so their tasks wait for an outside setCustomTaskPending(true).
		String lower = value.toUpperCase();
		if (gameScreen != null) {
			handleGameCustom(lower);
		} else if (tutorialView != null) {
			handleLevelSelectCustom(lower);
		} else if (metaView != null) {
			handleMetaCustom(lower);
		} else if (shopView != null) {
			handleShopCustom(lower);
		}

	}

	public final void handleShopCustom(String value) {

	}

	public final void handleLevelSelectCustom(String value) {

	}

	public final void handleMetaCustom(String value) {

	}

	/**
	 * Branches that raise customTaskPending finish on the next update. The others only start
	 * something and wait for the flag from outside. Unknown values also finish, after a dialog.
	 */
	public final void handleGameCustom(String value) {
		if (value.contains("newRestaurantUpgrade".toUpperCase())) {
			if (LevelSelectScreen.coinSprite != null) {
				// If the coin sprite exists, onUnlockComplete runs and the task waits; without the
				// sprite, the task completes at once.
				LevelSelectScreen.coinSprite.onUnlockComplete();
			}else{
				setCustomTaskPending(true);
			}
		} else if (value.contains("playAllMetaUpgradeAnims".toUpperCase())) {
			gameScreen.restartLevel();
		} else if (value.contains("setDarkOverlay".toUpperCase())) {
			gameScreen.updateSpinAvailability();
		} else if (value.contains("keyHighlightAnim".toUpperCase())) {
			gameScreen.refreshLevelSelectPopup();
		} else if (value.contains("treasureChestMarkAnim".toUpperCase())) {
			LevelSelectScreen.boosterPopup.showRewardEffect();
			setCustomTaskPending(true);
		} else if (value.contains("moveTaskProgressBarForward".toUpperCase())) {

		} else if (value.contains("checkForRevokedSubs".toUpperCase())) {

		} else if (value.contains("updateMetaItemHide".toUpperCase())) {
			// Expects updateMetaItemHide_<name>; the name reaches highlightBuildItem upper-cased.
			String itemName = value.split("_")[1];
			GameMap.getInstance().highlightBuildItem(itemName);
			setCustomTaskPending(true);
		} else if (value.contains("restartView".toUpperCase())) {
			GameSettings.changeViewInternal(505);
		} else if (value.contains("playAllEventButtonAddAnims".toUpperCase())) {
			gameScreen.updateAllTimers();
		} else if (value.contains("quickPlayPress".toUpperCase())) {
			gameScreen.grantGems();
			setCustomTaskPending(true);
		} else {
			PlatformService2.showOkDialog("Incorrect Value" , "no Custom Task set for " + value);
			setCustomTaskPending(true);
		}
	}

	public void updateTasks() {
		// While disabled, nothing advances, including the empty-queue cleanup.
		if (!enabled) return;
		if (taskQueue.size() > 0) {

			if(!started){
				started = true;
			}
			// Each call makes at most one transition, so a typical task takes three calls:
			// execute, detect done, remove.
			currentTask = (Task) taskQueue.get(0);
			if (currentTask.isPending()) {
				executeTask(currentTask);

				// Set after executeTask only if the handler left the task pending. Other completion
				// is recorded by checkCurrentTask on a later call.
				if (currentTask.isPending()) currentTask.setState(2);
			} else if (currentTask.isExecuting()) {
				checkCurrentTask();
			} else if (currentTask.isDone()) {
				// Removal happens one call after completion, so the next task starts one call
				// later still.
				taskQueue.removeObject(currentTask);
			}
		} else {
			// Clears every flag, including metaEvolvePending and started, which resetFlags skips.
			// This runs only once, because afterwards both conditions are false.
			if (hasPendingFlags() || currentTask != null) {
				started = false;
				setScreenPending(false);
				setTutorialPending(false);
				setFlyingVfxPending(false);
				setCustomTaskPending(false);
				setMetaEvolvePending(false);
				camMoving = false;
				currentTask = null;
			}
		}
	}

	/**
	 * Matches on the whole task string in a fixed order, so a task whose value contains an earlier
	 * command name is treated as that command. Each branch marks the task done and clears its
	 * flag.
	 */
	public void checkCurrentTask() {
		if (currentTask != null && !currentTask.isDone()) {

			if (currentTask.task.contains(setScreenCommand)) {
				if (screenPending) {
					currentTask.setState(3);
					setScreenPending(false);
				}
			} else if (isCameraTask()) {
				int state = LevelSelectScreen.defaultState;
				// Camera tasks finish when the slider reports it reached its target; camMoving is
				// not consulted.
				if (TaskSlider.atTarget) {
					currentTask.setState(3);
				}

			} else if (currentTask.task.contains(tutorialCommand)) {
				if (tutorialPending) {
					currentTask.setState(3);
					setTutorialPending(false);
				}
			} else if (currentTask.task.contains(flyingVfxCommand)) {
				if (flyingVfxPending) {
					currentTask.setState(3);
					setFlyingVfxPending(false);
				}
			} else if (currentTask.task.contains(customTaskCommand)) {
				if (customTaskPending) {
					currentTask.setState(3);
					setCustomTaskPending(false);
				}
			} else if (currentTask.task.contains(evolveMetaCommand)) {
				if (metaEvolvePending) {
					currentTask.setState(3);
					setMetaEvolvePending(false);
				}

			} else if (currentTask.task.contains(activateCamCommand)) {
				// Once the camera is in a node zone, targetScale is reset to 1 if
				// activateReadyEntity returns false. overlayAlpha is set to 1 either way before
				// the task is marked done.
				if (CameraController.isInNodeZone()) {
					if(!GameMap.getInstance().activateReadyEntity())
					{
						GameGDX.targetScale = 1;
					}
					GameGDX.overlayAlpha = 1;
					currentTask.setState(3);
				}
			}
		}
	}

	/**
	 * Needs a non-null currentTask; checkCurrentTask tests that first.
	 */
	public boolean isCameraTask() {
		return currentTask.task.contains(scrollCamCommand) || currentTask.task.contains(setCameraCommand);
	}

	public boolean isTutorialTask() {
		if(currentTask != null)
			return currentTask.task.contains(tutorialCommand);
		else
			return false;
	}

	public final boolean hasPendingTaskContaining(String value) {
		// Despite the loop, only the task directly after currentTask is examined, by task string
		// or value. With queue [current, "setScreen-iapPack3"], hasIapPackTask is true. The result
		// is false when currentTask is last or not in the queue.
		for (int index = 0; index < taskQueue.size(); index++) {
			Task task = (Task) taskQueue.get(index);
			if (task != currentTask || task == taskQueue.lastOrNull()) {
				continue;
			}
			Task nextTask = (Task) taskQueue.get(index + 1);
			if (nextTask.task.contains(value) || nextTask.value.contains(value)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasIapPackTask() {
		return hasPendingTaskContaining("iapPack");
	}

	public boolean hasShopTask() {
		for (int i = 0; i < taskQueue.size(); i++) {
			if (taskQueue.get(i) != currentTask || taskQueue.get(i) == taskQueue.lastOrNull()) continue;
			// Uses the same position rule as hasPendingTaskContaining, but the value must equal
			// shop exactly and case-sensitively.
			if (((Task) taskQueue.get(i + 1)).value.equals("shop")) return true;
		}
		return false;
	}

	public boolean hasTutorialTask() {
		return hasPendingTaskContaining(tutorialCommand);
	}

	public boolean isCurrentTaskMatching(String task) {
		// True only while the matched task is executing, not while it is pending or done.
		return getCurrentTask() != null && getCurrentTask().getTask().contains(task) && getCurrentTask().isExecuting();
	}

	public void setTutorialPending(boolean value) {
		tutorialPending = value;
	}

	public final void handleSetScreen(String value) {

		// Upper-cased once here so every screen handler can compare upper-case keywords.
		String screen = value.toUpperCase();
		if (gameScreen != null) {
			handleLevelSelectScreen(screen);
		} else if (tutorialView != null) {
			handleTutorialScreen(screen);
		} else if (metaView != null) {
			handleMetaScreen(screen);
		} else if (shopView != null) {
			handleShopView(screen);
		}

	}


	/**
	 * Only gameScreen has tutorials; the other three handlers are empty.
	 */
	public final void handleShowTutorial(String value) {
		String tutorialName = value.toUpperCase();
		if (gameScreen != null) {
			handleTutorialTap(tutorialName);
		} else if (tutorialView != null) {
			handleTutorialPlaceholder(tutorialName);
		} else if (metaView != null) {
			handleMetaPlaceholder(tutorialName);
		} else if (shopView != null) {
			handleShopPlaceholder(tutorialName);
		}
	}

	public final boolean hasPendingFlags() {
		return started || screenPending || tutorialPending || flyingVfxPending || customTaskPending || camMoving;
	}

	public final void executeTask(Task task) {
		Task activeTask = task;

		String function = activeTask.getFunction();
		String value = activeTask.getValue();

		// Unknown functions are ignored. Such a task then becomes executing and finishes only if
		// its string matches a branch of checkCurrentTask.
		switch (function) {
			case setScreenCommand:
				handleSetScreen(value);
				break;
			case tutorialCommand:
				handleShowTutorial(value);
				break;
			case activateCamCommand:
				handleActivateCam(value);
				break;
			case scrollCamCommand:
				handleScrollCamera(value);
				break;
			case setCameraCommand:
				handleSetCamera(value);
				break;
			case printCommand:
				handlePrint(value);
				break;
			case flyingVfxCommand:
				handleFlyingVfx(value);
				break;
			case customTaskCommand:
				routeCustomTask(value);
				break;
			case evolveMetaCommand:
				handleEvolveMetaItem(value);
				break;
		}
	}

	public void removeTasksContaining(String value) {
		// Decrementing after removeAt revisits the same index, which now holds the next task:
		// removing at 1 in [a, b, c] shifts c to index 1. The current task is always skipped.
		for (int index = 0; index < taskQueue.size(); index++) {
			Task task = (Task) taskQueue.get(index);
			if (task == currentTask || !task.task.contains(value)) {
				continue;
			}
			taskQueue.removeAt(index);
			index--;
		}
	}

	/**
	 * Clearing the queue means the next update finds it empty and starts fresh.
	 */
	public void reset() {
		currentTask = null;
		taskQueue.clear();
		resetFlags();
	}

	/**
	 * Completes at once, skipping the executing state, so the task is removed on the next update.
	 */
	public void handlePrint(String value) {
		DebugManager.logInfo("currentTask =========== " + currentTask.getTask() + " Executed value =====" + value);
		currentTask.setState(3);
	}


	public void setCustomTaskPending(boolean b) {
		customTaskPending = b;
	}

	public void setMetaEvolvePending(boolean b) {
		metaEvolvePending = b;
	}

	/** While false the queue waits: updateTasks runs nothing (a tutorial or an input lock holds it). */
	public boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Also pauses or resumes the view the runner serves. */
	public void setEnabledWithGui(boolean enabled) {
		// The view is chosen in the same order as the dispatchers; disabling pauses it and
		// enabling unpauses it.
		setEnabled(enabled);
		BaseGameView view = gameScreen != null ? gameScreen : tutorialView != null ? tutorialView : metaView != null ? metaView : shopView;
		if (view != null) view.isPaused = !enabled;
	}

	/** A screen the current setScreen task asked for is showing: that task is done. */
	public void trackScreen(String screen) {
		// The screen name is compared case-insensitively against the whole task string. The flag
		// is consumed by checkCurrentTask, so a screen reported during executeTask still completes
		// the task one update later.
		if (currentTask != null && currentTask.task.contains(setScreenCommand)
				&& currentTask.task.toUpperCase().contains(screen.toUpperCase())) {
			setScreenPending(true);
		}
	}

	/** A screen reports a step of the current setScreen task (e.g. the reward of a reward ad): the task is done. */
	public void log(String step) {
		// The step text is ignored; any setScreen task completes.
		if (currentTask != null && currentTask.task.contains(setScreenCommand)) {
			setScreenPending(true);
		}
	}
}
