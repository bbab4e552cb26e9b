/*
 * A level-select map tile that picks its idle animation from saved stars, lock state, extra-job
 * state and restaurant placement, and turns a tap into starting a level. The constructor parses
 * the level number from the map object name, loads level data and stars, then calls refreshState,
 * which decides accessibility, may schedule a staggered entry timer and selects the animation.
 * update advances the skeleton and, when the entry timer fires, plays the transition and makes the
 * tile accessible. paint, drawOverlay and drawKey draw nothing while the tile is inaccessible
 * unless all levels are unlocked. When the clicked animation finishes, animationStateComplete
 * starts a normal level or a three-star extra job; staggerDelay and totalKeys are static and
 * shared by every tile.
 */
package app.levelselect;

import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.CustomerOrder;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.RandomRange;
import app.collections.PlatformService2;

public class LevelNode extends AnimatedGameObject {
    /**
     * Animation ids are string hashes, compared against animation.rows and passed to
     * animation.select.
     */
    public static final int idleAnimId = PlatformService2.hashString("idle");
    public static final int idle1StarAnimId = PlatformService2.hashString("idle_1star");
    public static final int idle2StarAnimId = PlatformService2.hashString("idle_2star");
    public static final int idle3StarAnimId = PlatformService2.hashString("idle_3star");
    public static final int clickedAnimId = PlatformService2.hashString("clicked");
    public static final int idleCurrentAnimId = PlatformService2.hashString("idle_currentLevel");
    public static final int idleLockAnimId = PlatformService2.hashString("idle_lock");
    public static final int enterAnimId = PlatformService2.hashString("enter");
    public static final int enterAnimSecondId = PlatformService2.hashString("enter");
    public static final int idleExtraJobAnimId = PlatformService2.hashString("idle_extraJob");
    public static final int idleNewRestaurantAnimId = PlatformService2.hashString("idle_newRestaurant");
    /**
     * Shared by all tiles: each tile taking the staggered-entry path in refreshState uses the
     * current value as its timer delay and then adds 0.2, so successive tiles wait 0, 0.2, 0.4
     * seconds; resetStagger sets it back to 0.
     */
    public static float staggerDelay = 0.0f;
    /**
     * Summed over every constructed tile from countLockedKeys.
     */
    public static int totalKeys = 0;

    /**
     * refreshState schedules the entry timer only while this is true, and clears it once
     * scheduled, so a later refresh selects the animation directly.
     */
    public boolean staggerPending = false;
    public FrameTimer entryTimer;
    public Bone levelNumberBone;
    public Bone keyBone;
    public BoosterWidget keyAnim;
    /**
     * currentAnim is the looping idle the tile returns to; transitionAnim plays once when the
     * entry timer fires or the tile first appears.
     */
    public int currentAnim;
    public int transitionAnim;
    /**
     * Gates drawing and clicking; it is false while a staggered entry is waiting on its timer.
     */
    public boolean accessible;
    public boolean hasKeyReward;
    public boolean isRestaurant = false;
    public boolean extraJobCompleted;
    public int starCount;
    public final LevelInfo levelData;
    public int levelNumber;

    public LevelNode(int obj_id, MapObjectData r) {
        super(obj_id, r);
        animation = new BoneAnimationController(this, GameAssets.viewLevelSelectSkeleton);
        collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
        name = r.name;
        // The name must be "level.N"; "level.12" gives 12, and any other text makes parseInt throw
        // NumberFormatException.
        levelNumber = Integer.parseInt(name.replace("level.", ""));

        extraJobCompleted = LevelManager.isExtraJobPlayed(levelNumber);

        isClickable = true;

        // Level data is zero-based, so level 12 looks up id 11.
        this.levelData = LevelManager.findLevelById(this.levelNumber - 1);
        this.hasKeyReward = hasUnlockKey(this.levelData);
        int count = countLockedKeys(this.levelData);
        totalKeys += count;

        this.keyBone = this.animation.skeletonBridge.skeleton.findBone("key");
        this.keyAnim = new BoosterWidget("key", keyBone, 0.5f);

        // Stars are read after levelNumber is set, since every lookup here is keyed by it.
        this.starCount = LevelManager.getLevelStars(this.levelNumber);
        if (GameSettings.allLevelsThreeStars) {
            this.starCount = 3;
        }


        // refreshState reads keyAnim, starCount, levelData and hasKeyReward, so it must run after
        // they are set.
        refreshState();

        levelSelectButton = this;
    }

    @Override
    public void onCreatedAllObjects() {

    }

    /**
     * Chooses currentAnim for an unlocked tile; transitionAnim is always the enter animation.
     */
    private void updateAnimation() {

        if (this.isRestaurant) {
            currentAnim = idleNewRestaurantAnimId;
            // The returned config is dereferenced, so a restaurant must exist for this level; the
            // restaurant slot gets the attachment "restaurant" plus its index.
            RestaurantConfig res = RestaurantManager.findRestaurantForLevel(this.levelNumber);
            String slot = "restaurant";
            String attachmentName = "restaurant" + res.getRestaurantIndex();
            animation.skeletonBridge.skeleton.setAttachment(slot, attachmentName);
        } else {

            if (starCount == 3) {
                // A three-star tile shows the extra-job idle only while boosters are shown and the
                // extra job is not done yet.
                if (!LevelSelectScreen.showBoosters || extraJobCompleted) {
                    // For three stars this hash equals idle3StarAnimId, which onClick tests; one
                    // or two stars give "idle_1star" or "idle_2star".
                    currentAnim = PlatformService2.hashString("idle_" + starCount + "star");
                } else {
                    currentAnim = idleExtraJobAnimId;
                }
            } else if (starCount == 0) {
                currentAnim = idleCurrentAnimId;
            } else {
                currentAnim = PlatformService2.hashString("idle_" + starCount + "star");
            }
        }
        transitionAnim = enterAnimId;
    }

    public final Boolean hasUnlockKey(LevelInfo levelData) {   // checks for a "key" reward in subLevels not yet earned
        try {
            CustomerOrder[] fls = levelData.subLevels;
            int currentLevelCompleteStars = LevelManager.getLevelStars(this.levelNumber);

            // Sub-levels with an id above the earned star count are unearned: with 1 star the
            // threshold is 2, so a key reward on sub-level 2 or 3 returns true and one on
            // sub-level 1 does not. The boxed result is unboxed when stored in hasKeyReward.
            currentLevelCompleteStars++;
            for (int i = 0, fllen = fls.length; i < fllen; ++i) {
                CustomerOrder fl = fls[i];
                if (fl.getId() >= currentLevelCompleteStars && fl.getReward().contains("key")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any exception, such as from null level data, is logged with the level number and
            // rethrown unchanged.
            DebugManager.logInfo("/////////////////check level number=========== " + this.levelNumber);
            throw e;
        }
    }

    public int countLockedKeys(LevelInfo levelData) {   // counts "key" rewards in subLevels already earned
        CustomerOrder[] fls = levelData.subLevels;
        int t = 0;

        int currentLevelCompleteStars = LevelManager.getLevelStars(this.levelNumber);

        // The complement of hasUnlockKey: with 2 stars the threshold is 3, so key rewards on
        // sub-levels 1 and 2 are counted.
        currentLevelCompleteStars++;
        for (int i = 0, fllen = fls.length; i < fllen; ++i) {
            CustomerOrder fl = fls[i];
            if (fl.getId() < currentLevelCompleteStars && fl.getReward().contains("key")) {
                t += 1;
            }
        }
        return t;
    }

    public void refreshState() {
        // Tiles past the last unlocked level hide the key and show the lock animation instead of
        // calling updateAnimation.
        if (this.levelNumber <= LevelManager.getLastUnlockedLevel()) {
            this.keyAnim.hidden = !this.hasKeyReward;
            updateAnimation();
        } else {
            this.keyAnim.hidden = true;
            currentAnim = idleLockAnimId;
            transitionAnim = enterAnimSecondId;
        }

        int nextSpecialLevel = RestaurantManager.loadLastUnlockedChest();
        int restaurantMarkerLevel = RestaurantManager.getNextRestaurantLevel();
        int clearedManualLevel = LevelSelectScreen.newResBtnLevel;
        // Accessibility: when newResBtnLevel is set, levels up to and including it; with no next
        // restaurant level (-1), every level; otherwise only levels strictly below it, so with a
        // restaurant at 20, level 19 is accessible and 20 is not.
        if (clearedManualLevel != -1) {
            this.accessible = this.levelNumber <= clearedManualLevel;
        } else if (restaurantMarkerLevel == -1) {
            this.accessible = true;
        } else {
            this.accessible = this.levelNumber < restaurantMarkerLevel;
        }
        if (this.hasKeyReward && accessible) {
            // Runs on every refreshState call, so each refresh of an accessible key tile
            // increments the global counter again.
            GameMap.entityCounter++;
        }
        // The tile at the restaurant marker shows the booster popup at its position and zeroes the
        // shared stagger delay, so tiles refreshed afterwards start their entry delays from 0.
        if (this.levelNumber == restaurantMarkerLevel) {
            LevelSelectScreen.showBoosterPopup(this.position, this.levelNumber);
            resetStagger();
        }


        // Reruns updateAnimation so the restaurant idle and attachment replace whatever the branch
        // above chose, including the lock.
        if (this.levelNumber == LevelSelectScreen.newResBtnLevel) {
            isRestaurant = true;
            updateAnimation();
        }

        // A pending, accessible tile at or past loadLastUnlockedChest hides until its timer fires
        // in update; any other tile selects its animation immediately.
        if (this.levelNumber >= nextSpecialLevel && accessible && staggerPending) {
            entryTimer = new FrameTimer(staggerDelay);
            staggerDelay += 0.2f; // Increment delay for each tile
            entryTimer.start();
            accessible = false;
            staggerPending = false;
        } else {
            animation.select(currentAnim, false, -1);
        }
        animation.refresh();
        animation.refresh();

        // drawOverlay reads this bone, so refreshState must have run before the overlay is drawn.
        this.levelNumberBone = this.animation.skeletonBridge.skeleton.findBone("levelNumber");
    }

    public final boolean isInCurrentRange() {
        int nextSpecialLevel = RestaurantManager.loadLastUnlockedChest();
        int restaurantMarkerLevel = RestaurantManager.getNextRestaurantLevel();
        // Inclusive at both ends.
        return this.levelNumber >= nextSpecialLevel && this.levelNumber <= restaurantMarkerLevel;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 cameraPosition) {
        if (!accessible && !GameSettings.allLevelsUnlocked) {
            return;
        }

        SpineAnimationPlayer.drawLayer(g, animation.skeletonBridge.skeleton, cameraPosition);
        collision.paint(g, cameraPosition);

        // The debug label is the cached string for the current animation id.
        if (DebugManager.topLevelDebug) {
            String name = PlatformService2.getCachedString(animation.rows) + "";
            Bitmap.drawTextCenteredScaled(g, name, position.x, position.y + 10, cameraPosition, 0.7f);
        }
    }

    @Override
    public void update() {
        // The root bone takes the object's scale each frame before the skeleton is refreshed.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX());
        animation.refresh();
        collision.update();

        // Fires at most once: the hidden tile plays its transition, becomes accessible and the
        // timer is stopped.
        if (entryTimer != null && entryTimer.tickOnce() && !accessible) {
            animation.select(transitionAnim, false, 1);
            accessible = true;
            entryTimer.stopTimer();
        }
        keyAnim.updateSkeleton();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Bounds g) {
        // Keeps updating outside the view bounds while the entry timer runs inside the current
        // range or the transition plays, so a staggered entry can finish off-screen.
        if ((entryTimer != null && entryTimer.isRunning() && isInCurrentRange()) || (animation.rows == transitionAnim)) {
            return true;
        }
        return super.shouldUpdateObject(g);
    }

    @Override
    public void resetGameObject() {

    }

    public void drawOverlay(PolygonSpriteBatch g, Vector32 cameraPosition) {
        if (!accessible && !GameSettings.allLevelsUnlocked) {
            return;
        }
        // The number is drawn only while a non-restaurant tile shows its idle or the clicked
        // animation plays, so it is hidden during the enter transition.
        boolean condition1 = (!isRestaurant && animation.rows == currentAnim) || animation.rows == clickedAnimId;

        if (condition1) {
            GameSettings.whiteFont.drawCentered(g, "" + levelNumber, levelNumberBone.getWorldX() - cameraPosition.x, levelNumberBone.getWorldY() - cameraPosition.y, levelNumberBone.getScaleX());
        }
    }

    public void drawKey(PolygonSpriteBatch g, Vector32 cameraPosition) {
        if (!accessible && !GameSettings.allLevelsUnlocked) {
            return;
        }
        this.keyAnim.drawAt(g, cameraPosition);

    }

    public final void resetStagger() {
        staggerDelay = 0.0f;
    }

    @Override
    public void onClick(float touchX, float touchY) {
        // Restaurant tiles show the promo screen and the locked dialog and never start a level.
        if (isRestaurant) {
            GameSettings.showFirstPromoScreen();
            PlatformService2.showOkDialog("LOCKED", "Complete Previous Levels First");
            return;
        }


        // A three-star tile without boosters and a tile whose extra job is done ignore taps.
        if (currentAnim == idle3StarAnimId && !LevelSelectScreen.showBoosters) {
            return;
        }
        if (extraJobCompleted) return;
        if (accessible || GameSettings.allLevelsUnlocked) {
            // Parsed as (idle playing and not the lock) or allLevelsUnlocked; a tile showing its
            // lock calls SoundManager instead.
            if (animation.rows == currentAnim && currentAnim != idleLockAnimId || GameSettings.allLevelsUnlocked) {

                animation.select(clickedAnimId, false, 1);

            } else if (animation.rows == idleLockAnimId) {
                SoundManager.setSoundLooping(152, false);
            }
        }

    }

    @Override
    public void animationStateComplete(int animationID) {
        if (animationID == clickedAnimId) {
            // The clicked animation returns to the looping idle before the level is started.
            animation.select(currentAnim, true, -1);

            DebugManager.logInfo("level Number ================= " + this.levelNumber);
            int levelStars = LevelManager.getLevelStars(levelNumber);
            if (GameSettings.allLevelsThreeStars) {
                levelStars = 3;
            }
            // Extra job: flags are set and computeRange picks a level and a star value;
            // computeRange returns a one-based level, hence the minus one.
            if (levelStars == 3 && LevelSelectScreen.showBoosters && !extraJobCompleted) {

                LevelManager.isExtraJob = true;
                LevelManager.extraJobLevel = levelNumber;
                LevelManager.extraJobStars = 3;
                int[] randRange = computeRange(levelNumber);
                LevelManager.startLevelWithStars(randRange[0] - 1, randRange[1]);
                LevelSelectScreen.getInstance().switchView(LevelSelectScreen.keyMarkView);
            } else {
                // A normal start asks for one star more than earned, so a level with 1 star starts
                // at 2, with the zero-based level index.
                levelStars++;
                LevelManager.startLevelWithStars(levelNumber - 1, levelStars);
                LevelSelectScreen.getInstance().switchView(LevelSelectScreen.keyMarkView);
            }
        }
        if (animationID == transitionAnim) {
            animation.select(currentAnim, true, -1);
        }
    }

    /**
     * @param iLevel level
     * @return the chosen level and a random extra value
     */
    public final int[] computeRange(int iLevel) {
        RandomRange.setSeed(iLevel);

        int[] range = new int[2];
        RestaurantConfig levelRes = RestaurantManager.findRestaurantForLevel(iLevel);
        // Both bounds are clamped into the restaurant's minLevel..maxLevel: for a restaurant of
        // levels 11 to 20 and level 12, min is 11 (from 10) and max is 12; max + 1 is passed as
        // the upper argument.
        int min = (int) GameUtils.clamp(levelRes.minLevel, levelRes.maxLevel, iLevel - 2);
        int max = (int) GameUtils.clamp(levelRes.minLevel, levelRes.maxLevel, iLevel);
        range[0] = RandomRange.randomInRange(min, max + 1);


        // The second value is the star count for the extra job.
        range[1] = RandomRange.randomInRange(2, 4);

        return range;
    }

    @Override
    public void animationEvent(int trackIndex, float eventTime, String eventLabel) {

    }

}
