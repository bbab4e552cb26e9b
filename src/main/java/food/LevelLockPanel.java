package food;

import com.taltavik.platform.GameSkeletonRenderer;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;
import app.screens.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineAnimationPlayer;

// Panel and lock overlays for one level tag of a food container.
public class LevelLockPanel implements SkeletonListener
{
	public boolean active;
	public boolean hidden;
	public boolean visible;
	public int matchIndex;
	public int idleTicks;
	/**
	 * Restarted by every tick(); when it runs out in update5, idleTicks drops back to 0, so
	 * canServeNow only counts ticks that come within this window of each other.
	 */
	public FrameTimer cooldownTimer = new FrameTimer(0.5f);
	public Bone anchorBone;
	public Bone extraBone;
	public Bone labelBone;
	public Slot priceSlot;
	public FoodContainer level;
	public int levelTagIndex;
	public Bone levelTagBone; // bone "levelTag<N>" on the level skeleton, used to position the overlays
	public Bone coinBone;     // "coinBone" on the lock skeleton
	public FoodOrder customer; // order currently being fed from this panel

	public SpineAnimationPlayer panelSkeleton;
	public static int animIdPanelIdle = PlatformService2.hashString("panelIdle");
	public static int animIdPanelExit = PlatformService2.hashString("panelExit");
	public static int animIdPanelEntry = PlatformService2.hashString("panelEntry");

	public SpineAnimationPlayer coinSkeleton;
	public static int animIdLockIdle = PlatformService2.hashString("lockIdle");

	public static int animIdPriceDeduct = PlatformService2.hashString("priceDeduct");

	public Bone panelCoinBone; // "coinBone" on the panel skeleton
	public boolean panelShown; // true while the panel is displayed
	public boolean pendingUnlockVfx; // one-shot: play the unlock VFX on the next update with no open view

	public VFX upgradeVfx; // tracked so only one "Upgrade Coming Soon" overlay exists at a time

	public LevelLockPanel(FoodContainer level, int levelTagIndex)
	{
		panelSkeleton = new SpineAnimationPlayer(this, GameAssets.containerUpgradePanelSkeleton);
		// A second player on the same asset, so the lock overlay loops lockIdle on its own while
		// the panel runs its entry, idle and exit animations.
		coinSkeleton = new SpineAnimationPlayer(this, GameAssets.containerUpgradePanelSkeleton);
		coinSkeleton.setAnimationLooping(animIdLockIdle, true);
		panelCoinBone = panelSkeleton.skeleton.findBone("coinBone");
		coinBone = coinSkeleton.skeleton.findBone("coinBone");
		// draw and update5 check this for null: without it the lock overlay is neither positioned
		// nor drawn, and the panel follows anchorBone.
		levelTagBone = level.animation.skeletonBridge.skeleton.findBone("levelTag" + levelTagIndex);
		this.level = level;
		this.levelTagIndex = levelTagIndex;
	}

	@Override
	public void animationEventOfSkeleton(int animIndex, float duration, String event)
	{

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animIndex)
	{
		// When Idle finishes → play Exit.
		if (animIndex == animIdPanelIdle)
		{
			panelSkeleton.setAnimationLooping(animIdPanelExit, false);
		}
		// When Entry finishes → play Idle.
		else if (animIndex == animIdPanelEntry)
		{
			// Idle is set non-looping, so the panel runs Entry, then Idle, then Exit once, and
			// panelShown turns false when Exit completes.
			panelSkeleton.setAnimationLooping(animIdPanelIdle, false);
		}
		// When Exit finishes → panel is fully gone.
		else if (animIndex == animIdPanelExit)
		{
			panelShown = false;
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int trackNo, int animIndex)
	{

	}

	public void refreshMatchIndex(ContainerInfo containerInfo)
	{
		matchIndex = findTagIndex(containerInfo);
	}

	public void reset()
	{
		idleTicks = 0;
		if (priceSlot != null) GameSkeletonRenderer.clearSlot(priceSlot);
		customer = null;
	}

	public FoodContainer getLevel()
	{
		return level;
	}

	// Create GameEntity stub for VFX callbacks
	public final GameEntity createVfxListener()
	{
		return new GameEntity()
		{
			@Override public void resetEntity() {}
			@Override public void update() {}

			@Override public void onVFXComplete(VFX vfx, int id)
			{
				if (upgradeVfx != null && vfx == upgradeVfx) upgradeVfx = null;
			}

			@Override public void animationEvent(int trackIndex, float time, String eventName)
			{

			}

			@Override public void animationStateComplete(int trackIndex)
			{

			}

			@Override public void paint(PolygonSpriteBatch g, Vector32 drawOffset)
			{

			}

			@Override public void delayedUpdate()
			{

			}
		};
	}

	/**
	 * Returns the first level whose comma-separated bones entry equals anchorBone.getData().getName() exactly
	 * (case-sensitive). For example, bones[1] = "a,b" with a value of "b" gives 1. When nothing
	 * matches it returns 0, the same as a match on the first level. anchorBone must be set before
	 * the call; the constructor does not set it.
	 */
	public final int findTagIndex(ContainerInfo containerInfo)
	{
		for (int i = 0; i < containerInfo.levelCount; i++)
		{
			String[] bones = containerInfo.bones[i].split(",");

			for (int j = 0; j < bones.length; j++)
			{
				if (bones[j].equals(anchorBone.getData().getName()))
				{
					return i;
				}
			}
		}

		return 0;
	}

	public final boolean isUnlocked()
	{
		UpgradeInfo upgradeInfo = (UpgradeInfo) GameDataLoader.upgradeMap.get(level.containerName);
		if (upgradeInfo == null) return false;
		int currentLevel = upgradeInfo.getContainerLevel(1);
		String[] unlockedBones = level.containerInfo.bones;
		// currentLevel is 1-based: level 3 reads bones[2]. A level past the end of the array
		// returns false instead of indexing out of range.
		if (unlockedBones == null || currentLevel > unlockedBones.length) return false;
		String[] boneList = unlockedBones[currentLevel - 1].split(",");
		return GameUtils.arrayContainsIgnoreCase(boneList, anchorBone.getData().getName());
	}

	// Returns true while an order is being fed from this panel.
	public boolean hasCustomer()
	{
		return customer != null;
	}

	// Returns true if no order is being fed here and a player order could be fed by this container.
	public boolean hasCustomerForLevel()
	{
		if (!active)
		{
			return false;
		}

		// customer field tracks feeding state (only one customer per container at a time)
		if (customer != null) return false;

		// No active feeder — check if any player order could be fed by this container
		ObjectArrayList orders = GameplayView.getLevel().leftLane.getChildren();

		for (int i = 0; i < orders.size(); i++)
		{
			FoodOrder order = (FoodOrder) orders.get(i);
			if (order.canAcceptStage(level.containerName)) return true;
		}

		orders = GameplayView.getLevel().rightLane.getChildren();

		for (int i = 0; i < orders.size(); i++)
		{
			FoodOrder order = (FoodOrder) orders.get(i);
			if (order.canAcceptStage(level.containerName)) return true;
		}

		return false;
	}

	// While feeding: true if the order is not cooking and the lanes still hold items.
	// Otherwise: true if a player order can be fed by this container.
	public boolean canUnlockNow()
	{
		if (!active)
		{
			return false;
		}

		FoodOrder custOrder = customer;

		if (custOrder != null)
		{
			if (!custOrder.isCooking() && GameplayView.getLevel().hasItemsInLanes()) return true;
		}
		else
		{
			ObjectArrayList orders = GameplayView.getLevel().leftLane.getChildren();

			for (int i = 0; i < orders.size(); i++)
			{
				FoodOrder order = (FoodOrder) orders.get(i);
				if (order.canAcceptStage(level.containerName)) return true;
			}

			orders = GameplayView.getLevel().rightLane.getChildren();

			for (int i = 0; i < orders.size(); i++)
			{
				FoodOrder order = (FoodOrder) orders.get(i);
				if (order.canAcceptStage(level.containerName)) return true;
			}
		}

		return false;
	}

	/**
	 * Ignored while inactive. Each call adds one tick and restarts the cooldown window.
	 */
	public void tick()
	{
		if (!active)
		{
			return;
		}

		idleTicks++;
		cooldownTimer.start();

		if (customer != null)
		{
			customer.stopIdleTimer();
		}
	}

	/**
	 * Order matters: food first, then the panel, then the lock icon on top. The lock icon is drawn
	 * only while the panel is inactive.
	 */
	public void draw(PolygonSpriteBatch g, Vector32 drawOffset)
	{
		// Draw food/cooking items first so the panel paints on top.
		if (customer != null)
			customer.drawFood(g, drawOffset);

		if (panelShown)
		{
			SpineAnimationPlayer.drawLayer(g, panelSkeleton.skeleton, drawOffset);
			int animIndex = panelSkeleton.animationIndex;
		}

		// Draw inactive/locked coin icon on top of food
		if (!active && levelTagBone != null)
		{
			SpineAnimationPlayer.drawLayer(g, coinSkeleton.skeleton, drawOffset);
		}
	}

	/**
	 * Draws the cooking sprite on top of the food items.
	 */
	public void drawForeground(PolygonSpriteBatch g, Vector32 drawOffset)
	{
		if (customer != null)
			customer.drawCooking(g, drawOffset);
	}

	/**
	 * With directRawFoodPlacement one tick inside the cooldown window is enough; otherwise two are
	 * needed.
	 */
	public boolean canServeNow()
	{
		if (GameSettings.directRawFoodPlacement)
		{
			return customer != null && idleTicks >= 1;
		}
		return customer != null && idleTicks >= 2;
	}

	public void resetTimer()
	{
		idleTicks = 0;
		cooldownTimer.stopTimer();
	}

	public void activate()
	{
		this.active = true;

		// The flag is only set here. update5 clears it once no view is open.
		if (level.containerInfo != null && level.containerInfo.showUnlockVfx)
		{
			// Defer the unlock VFX until no view is open
			pendingUnlockVfx = true;
		}
	}

	// Show "Upgrade Coming Soon" VFX above this container
	public void showUpgradeComingSoon()
	{
		// Only create if no overlay is currently active
		if (upgradeVfx == null)
		{
			upgradeVfx = VFX.createVFX(VFX.INFO_UPGRADE_FOOD, anchorBone, false, 1, createVfxListener());

			if (upgradeVfx != null)
			{
				upgradeVfx.setScale(1.0f);
				// One above the container's base draw order, so the overlay paints over the
				// container.
				upgradeVfx.baseDrawOrder = level.baseDrawOrder + 1;
				upgradeVfx.setDisplayText("Upgrade Coming Soon");
			}
		}
	}

	/**
	 * Runs every update. A customer flagged autoReady is removed first, then the cooldown expiry
	 * is applied before the skeletons are repositioned.
	 */
	public void update5()
	{
		FoodOrder customer = this.customer;
		boolean customerAutoReady = customer != null && customer.autoReady;

		if (customerAutoReady)
		{
			level.removeFood(this);
		}

		if (cooldownTimer.tickOnce())
		{
			idleTicks = 0;
			cooldownTimer.stopTimer();
		}

		// Track panel bone position while shown. During entry/idle/exit follow the
		// levelTag bone when there is one.
		if (panelShown)
		{
			int panelAnimIndex = panelSkeleton.animationIndex;
			if (panelAnimIndex == animIdPanelEntry || panelAnimIndex == animIdPanelExit
				|| panelAnimIndex == animIdPanelIdle)
			{
				// During entry, exit and idle the panel follows levelTagBone when there is one.
				// Every other animation keeps it on anchorBone.
				Bone liveAnchor = levelTagBone != null ? levelTagBone : anchorBone;
				panelSkeleton.skeleton.setX(liveAnchor.getWorldX());
				panelSkeleton.skeleton.setY(liveAnchor.getWorldY());
			}
			else
			{
				panelSkeleton.skeleton.setX(anchorBone.getWorldX());
				panelSkeleton.skeleton.setY(anchorBone.getWorldY());
			}
			// The skeleton is updated after it is moved, so this frame is drawn at the new
			// position.
			panelSkeleton.update();
		}

		// Keep the coin skeleton on the levelTag bone
		if (levelTagBone != null)
		{
			coinSkeleton.skeleton.getRootBone().setScale(1);
			coinSkeleton.skeleton.setX(levelTagBone.getWorldX());
			coinSkeleton.skeleton.setY(levelTagBone.getWorldY());
			coinSkeleton.update();
		}

		// Play the unlock VFX once no view is open
		if (pendingUnlockVfx && GameplayView.getInstance().viewStack.size() == 0)
		{
			pendingUnlockVfx = false;

			if (!isUnlocked())
			{
				// Skip VFX if already shown for this container
				String prefKey = "lockOpenVFXShown_" + level.containerName + "_" + anchorBone.getData().getName();
				java.lang.String prefVal = PreferencesStore.getString(prefKey, "false");

				if (!Boolean.parseBoolean(prefVal))
				{
					// Save that VFX has been shown for this container
					PreferencesStore.putString(prefKey, "true");

					// Converted to screen coordinates because the VFX is drawn on the GUI layer.
					float x = GameUtils.toScreenX(anchorBone.getWorldX());
					float y = GameUtils.toScreenY(anchorBone.getWorldY());
					GameEntity vfx = VFX.createVFX(VFX.UNLOCKED, x, y, false, 1, null);

					if (vfx != null) vfx.drawOnGUILayer = true;
				}
			}
		}
	}
}
