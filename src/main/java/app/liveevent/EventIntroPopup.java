/*
 * Runs a live event's arrival screen: an intro skeleton with play and close boxes, an optional
 * queue of tutorial popups drawn over it, and a searching animation. onResume rebuilds the three
 * skeleton players through onUnload, reads the event's entry requirement, picks the intro text
 * panel and starts the enter animation. From then on onAnimationComplete moves the screen forward,
 * starting the next animation each time one ends, while onPointerUp only acts when the intro is
 * idle. When the exit animation ends the popup pops itself, and if pendingClose is set it first
 * queues the event's next view on the level select screen. onPause disposes and nulls every
 * player, and updateScreen and drawOverlay dereference them without null checks, so onResume must
 * run again before the next frame.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.screens.CrateEntry;

import autocomplete.DebugManager;

import collision.AnimatorImpl;
import collision.CollisionShape;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class EventIntroPopup extends GameScreen {

    public LiveEvent event;
    public SpineAnimationPlayer introSkeleton;
    public AnimatorImpl introUi;
    public SpineAnimationPlayer searchSkeleton;
    public SpineAnimationPlayer popupSkeleton;
    public AnimatorImpl popupUi;
    /**
     * Root-bone scale applied to all three skeletons every frame and passed to both text panels;
     * onUnload reads it from the definition's "introScreen" entry, defaulting to 1.0.
     */
    public float introScale;
    public TaskEventView introPanel;
    public TaskEventView dialogPanel;
    public String requirementType;
    public int requirementAmount;
    /**
     * Decides whether finishing the exit animation routes on to the event's next view or only
     * closes. It is set by onResume for an event already being played, by the end of the searching
     * animation, and by finishEvent.
     */
    public boolean pendingClose;
    /**
     * True when the event's current stage is below its previous stage, which selects the
     * "introFailScreen" panel instead of "introScreen".
     */
    public boolean failIntro;
    /**
     * Queue of tutorial ids such as "tutorial" plus digits; the head is the tutorial currently on
     * screen and it is removed when its exit animation ends.
     */
    public ObjectArrayList tutorialButtons;
    /**
     * Hashes of the head tutorial's enter, idle and exit animations, recomputed each time a new
     * tutorial becomes the head.
     */
    public int tutorialEnterAnim;
    public int tutorialIdleAnim;
    public int tutorialExitAnim;
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int playClickAnim;
    public int closeClickAnim;
    public int searchingAnim;
    /**
     * Hidden state for the search and popup skeletons: drawOverlay skips a skeleton on this
     * animation, and onPointerUp only reaches the intro buttons while the popup skeleton is on it.
     */
    public static final int BLANK_ANIM = PlatformService2.hashString("blank");

    public EventIntroPopup(int stateId, BaseGameView view, String name) {
        super(stateId, view, name);
        this.introScale = 1.0F;
    }

    /**
     * Recomputed on each resume; the comparisons in onAnimationComplete, onPointerUp and onBack
     * match these hashes against the players' animationIndex.
     */
    private void initAnimationIds() {
        this.enterAnim = PlatformService2.hashString("popup1_enter");
        this.idleAnim = PlatformService2.hashString("popup1_idle");
        this.exitAnim = PlatformService2.hashString("popup1_exit");
        this.playClickAnim = PlatformService2.hashString("popup1_playClick");
        this.closeClickAnim = PlatformService2.hashString("popup1_closeClick");
        this.searchingAnim = PlatformService2.hashString("searching_idle");
    }

    /**
     * Two separate chains run for every finished animation: the first handles the popup skeleton's
     * tutorial animations, the second handles the intro and search animations.
     */
    @Override
    public void onAnimationComplete(int animIndex) {
        // Looping the tutorial idle is what lets onPointerUp accept a tap on the tutorialBox.
        if (animIndex == this.tutorialEnterAnim) {
            this.popupSkeleton.setAnimationLooping(this.tutorialIdleAnim, true);
        } else if (animIndex == this.tutorialExitAnim) {
            // The finished tutorial leaves the queue and the next one enters with its own dialog
            // panel. Once the queue is empty, the event records the tutorials as shown and the
            // popup goes blank, which frees the intro buttons.
            this.tutorialButtons.removeAt(0);
            if (this.tutorialButtons.size() > 0) {
                String tutorialId = (String) this.tutorialButtons.get(0);
                this.tutorialEnterAnim = PlatformService2.hashString(tutorialId + "_enter");
                this.tutorialIdleAnim = PlatformService2.hashString(tutorialId + "_idle");
                this.tutorialExitAnim = PlatformService2.hashString(tutorialId + "_exit");
                this.popupSkeleton.setAnimationLooping(this.tutorialEnterAnim, false);
                this.dialogPanel = new TaskEventView(this.event, tutorialId, this.popupSkeleton);
            } else {
                this.event.setIntroScreenTutorialShown();
                this.popupSkeleton.setAnimationLooping(BLANK_ANIM, true);
            }
        }
        // The first queued tutorial starts as soon as the intro has entered, and the intro loops
        // idle underneath it whether or not a tutorial started.
        if (animIndex == this.enterAnim) {
            if (this.tutorialButtons.size() > 0) {
                String tutorialId = (String) this.tutorialButtons.get(0);
                this.tutorialEnterAnim = PlatformService2.hashString(tutorialId + "_enter");
                this.tutorialIdleAnim = PlatformService2.hashString(tutorialId + "_idle");
                this.tutorialExitAnim = PlatformService2.hashString(tutorialId + "_exit");
                this.popupSkeleton.setAnimationLooping(this.tutorialEnterAnim, false);
                this.dialogPanel = new TaskEventView(this.event, tutorialId, this.popupSkeleton);
            }
            this.introSkeleton.setAnimationLooping(this.idleAnim, true);
        } else if (animIndex == this.closeClickAnim) {
            this.introSkeleton.setAnimationLooping(this.exitAnim, false);
        } else if (animIndex == this.playClickAnim) {
            // A met or paid requirement enters the event and logs the "eventIntroScreen" view. Otherwise
            // intro returns to idle so the buttons respond again.
            if (checkRequirements()) {
                finishEvent();
                if (LevelSelectScreen.getInstance() != null) {
                    LevelSelectScreen.getInstance().sendViewAnalytics(LevelSelectScreen.getInstance().viewName, "eventIntroScreen");
                }
            } else {
                this.introSkeleton.setAnimationLooping(this.idleAnim, true);
            }
        } else if (animIndex == this.exitAnim) {
            if (this.pendingClose) {
                this.pendingClose = false;
                this.searchSkeleton.setAnimationLooping(BLANK_ANIM, true);
                LiveEvent liveEvent = this.event;
                String eventType = liveEvent.definition.eventType;
                if (eventType == "RaceEvent") {
                    if (liveEvent.infoScreenTutorialShown) {
                        LevelSelectScreen.effectAnimator.setRaceEvent(liveEvent);
                        LevelSelectScreen.getInstance().setPendingView(
                                LevelSelectScreen.effectAnimator);
                    } else {
                        LevelSelectScreen.eventDataB.setEvent(liveEvent);
                        LevelSelectScreen.getInstance().setPendingView(
                                LevelSelectScreen.eventDataB);
                    }
                } else if (eventType == "TaskEvent") {
                    if (liveEvent.infoScreenTutorialShown) {
                        LevelSelectScreen.boosterPanel.setStage(liveEvent);
                        LevelSelectScreen.getInstance().setPendingView(
                                LevelSelectScreen.boosterPanel);
                    } else {
                        LevelSelectScreen.eventDataB.setEvent(liveEvent);
                        LevelSelectScreen.getInstance().setPendingView(
                                LevelSelectScreen.eventDataB);
                    }
                }
            }
            this.owner.popView();
        } else if (animIndex == this.searchingAnim) {
            this.pendingClose = true;
            this.introSkeleton.setAnimationLooping(this.exitAnim, false);
        }
    }

    public void setEvent(LiveEvent liveEvent) {
        this.event = liveEvent;
    }

    /**
     * A requirement counts as absent when there is no type or the amount is zero; for example
     * ("coins", 0) lets play through with nothing spent.
     */
    public final boolean hasNoRequirement() {
        if (this.requirementType == null) return true;
        return this.requirementAmount == 0;
    }

    /**
     * Back only works while the intro is idle, which includes the time a tutorial popup is shown
     * over it, and it leaves pendingClose unchanged.
     */
    @Override
    public void onBack() {
        if (this.introSkeleton.animationIndex == this.idleAnim) {
            this.introSkeleton.setAnimationLooping(this.exitAnim, false);
        }
    }

    /**
     * Each player is null-checked before disposal, so a second pause without a resume in between
     * does nothing more.
     */
    @Override
    public void onPause() {
        if (this.introSkeleton != null) {
            this.introSkeleton.disposeResources();
        }
        this.introSkeleton = null;
        if (this.searchSkeleton != null) {
            this.searchSkeleton.disposeResources();
        }
        this.searchSkeleton = null;
        if (this.popupSkeleton != null) {
            this.popupSkeleton.disposeResources();
        }
        this.popupSkeleton = null;
        if (this.introUi != null) {
            this.introUi.dispose();
        }
        this.introUi = null;
        if (this.popupUi != null) {
            this.popupUi.dispose();
        }
        this.popupUi = null;
    }

    /**
     * onUnload has to run first because the intro panels created below are bound to the freshly
     * built introSkeleton.
     */
    @Override
    public void onResume() {
        onUnload();
        // The requirement comes as a pair of type and amount text; Integer.parseInt throws
        // NumberFormatException if the amount is not a number.
        String[] requirementPair = this.event.getRequirement();
        if (requirementPair == null) {
            this.requirementType = null;
            this.requirementAmount = 0;
        } else {
            this.requirementType = requirementPair[0];
            this.requirementAmount = Integer.parseInt(requirementPair[1]);
        }
        // An event the player has already joined starts with pendingClose set, so even the close
        // button routes to the event's view.
        this.pendingClose = this.event.isParticipating();
        initAnimationIds();
        this.failIntro = this.event.getStage() < this.event.getPreviousStage();
        if (this.failIntro) {
            this.introPanel = new TaskEventView(this.event, "introFailScreen", this.introSkeleton);
        } else {
            this.introPanel = new TaskEventView(this.event, "introScreen", this.introSkeleton);
            // The alternate "entryFeeLevelReachedOrDoesNotExist" panel is used only if the event
            // has that reward type, and only when the requirement is absent or a level or
            // restaurant requirement is already met; currency requirements keep "introScreen".
            if (hasNoRequirement()) {
                if (this.event.hasRewardOfType(
                        "introScreen_entryFeeLevelReachedOrDoesNotExist")) {
                    this.introPanel = new TaskEventView(this.event,
                            "introScreen_entryFeeLevelReachedOrDoesNotExist",
                            this.introSkeleton);
                }
            } else if (this.requirementType.equals("clearLevel")) {
                int levelsPlayedAtStart = this.event.levelsPlayedAtStartOfEvent;
                // Same formula as checkRequirements, so the panel agrees with what pressing play
                // will decide. For example, 10 levels at event start plus an amount of 3 gives 14
                // needed, and 13 total wins pass because 13 + 1 >= 14.
                int levelsNeeded = 1 + levelsPlayedAtStart + this.requirementAmount;
                if (PlayerSettings.getTotalMetaWins() + 1 >= levelsNeeded
                        && this.event.hasRewardOfType(
                                "introScreen_entryFeeLevelReachedOrDoesNotExist")) {
                    this.introPanel = new TaskEventView(this.event,
                            "introScreen_entryFeeLevelReachedOrDoesNotExist",
                            this.introSkeleton);
                }
            } else if (this.requirementType.equals("unlockRestaurant")) {
                if (PlayerSettings.getCurrentMetaRestaurant() >= this.requirementAmount
                        && this.event.hasRewardOfType(
                                "introScreen_entryFeeLevelReachedOrDoesNotExist")) {
                    this.introPanel = new TaskEventView(this.event,
                            "introScreen_entryFeeLevelReachedOrDoesNotExist",
                            this.introSkeleton);
                }
            }
        }
        this.introSkeleton.setAnimationLooping(this.enterAnim, false);
        this.introSkeleton.update();
        this.introSkeleton.update();
        // The arrival analytics event is sent on every resume, not once per event.
        LiveEventAnalytics.sendArrivalScreen(this.event);
    }

    @Override
    public void onLoad() {
    }

    /**
     * Builds all three players from one SkeletonHolder loaded at "<asset path>/intro_skeleton",
     * each centred on the screen; despite its name, it is called from onResume.
     */
    @Override
    public void onUnload() {
        this.introScale = (Float) this.event.definition.overallScale.getOrDefault("introScreen", 1.0F);
        SkeletonHolder skeletonHolder = GameAssets.getDoubleScaleSkeleton(
                this.event.definition.getServerAssetPath() + "/intro_skeleton");
        this.introSkeleton = new SpineAnimationPlayer(this, skeletonHolder);
        this.introUi = new AnimatorImpl(this.introSkeleton.skeleton);
        this.introSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.introSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        this.introSkeleton.update();
        this.introSkeleton.update();
        // The search and popup players start blank, so they are not drawn and do not take taps
        // until something starts them.
        this.searchSkeleton = new SpineAnimationPlayer(this, skeletonHolder);
        this.searchSkeleton.setAnimationLooping(BLANK_ANIM, false);
        this.searchSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.searchSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        this.searchSkeleton.update();
        this.popupSkeleton = new SpineAnimationPlayer(this, skeletonHolder);
        this.popupSkeleton.setAnimationLooping(BLANK_ANIM, false);
        this.popupSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.popupSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        this.popupSkeleton.update();
        this.popupUi = new AnimatorImpl(this.popupSkeleton.skeleton);
        // Tutorials that were already shown are dropped here, so the intro's enter animation goes
        // straight to idle without a popup.
        this.tutorialButtons = collectTutorials(this.popupSkeleton);
        if (this.event.introScreenTutorialsShown) {
            this.tutorialButtons.clear();
        }
    }

    // Lists one "tutorialN" entry per tutorial idle animation found in the skeleton.
    public final ObjectArrayList collectTutorials(SpineAnimationPlayer spineAnimationPlayer) {
        // Matching depends on the animation order in the skeleton data, and the queue follows that
        // order; each id is "tutorial" plus what GameUtils.parseDigits returns for the name, so it
        // fits the "_enter", "_idle" and "_exit" names built in onAnimationComplete.
        ObjectArrayList objectArrayList = new ObjectArrayList();
        Array<Animation> animations = spineAnimationPlayer.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            String animName = animations.get(i).getName();
            if (animName.contains("tutorial")) {
                if (animName.contains("_idle")) {
                    objectArrayList.add("tutorial" + GameUtils.parseDigits(animName));
                }
            }
        }
        return objectArrayList;
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    /**
     * Taps are ignored during the intro's enter, click and exit animations.
     */
    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (this.introSkeleton.animationIndex != this.idleAnim) {
            return;
        }
        // While the popup skeleton is visible it takes every tap, and only a tap on a tutorialBox
        // shape during the tutorial idle does anything: it starts that tutorial's exit.
        if (this.popupSkeleton.animationIndex != BLANK_ANIM) {
            if (this.popupSkeleton.animationIndex == this.tutorialIdleAnim) {
                CollisionShape shape = this.popupUi.getShapeAt(x, y);
                if (shape.hasTag("tutorialBox")) {
                    this.popupSkeleton.setAnimationLooping(this.tutorialExitAnim, false);
                }
            }
            return;
        }
        // The play and close taps only start click animations; the actual entry or exit happens
        // when those animations end in onAnimationComplete.
        String shapeName = this.introUi.getNameAt(x, y);
        if (shapeName.equals("close_box")) {
            this.introSkeleton.setAnimationLooping(this.closeClickAnim, false);
        } else if (shapeName.equals("play_box")) {
            this.introSkeleton.setAnimationLooping(this.playClickAnim, false);
        }
    }

    /**
     * The scale is set again each frame because the players are rebuilt on every resume and the
     * value comes from the event definition.
     */
    @Override
    public void updateScreen() {
        this.introSkeleton.skeleton.getRootBone().setScale(this.introScale);
        this.introSkeleton.update();
        this.introUi.update();
        this.searchSkeleton.skeleton.getRootBone().setScale(this.introScale);
        this.searchSkeleton.update();
        this.popupSkeleton.skeleton.getRootBone().setScale(this.introScale);
        this.popupSkeleton.update();
        this.popupUi.update();
        // When time has run out and the event state is anything but 2, the event is completed and
        // the exit is forced. The exit only starts if it is not already playing, so later frames
        // do not restart it.
        if (this.event.getTimeLeft() <= 0 && this.event.getEventState() != 2) {
            LiveEventManager.completeEvent(this.event);
            if (this.introSkeleton.animationIndex != this.exitAnim) {
                this.introSkeleton.setAnimationLooping(this.exitAnim, false);
            }
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch batch) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(batch);
        }
    }

    /**
     * Layering from bottom to top: the intro with its UI and panel, then the dimmed search
     * skeleton while searching, then the dimmed tutorial popup with its dialog panel, then the
     * debug text.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        SpineAnimationPlayer.draw(batch, this.introSkeleton.skeleton);
        this.introUi.draw(batch, Vector32.ZERO);
        this.introPanel.render(batch, this.introScale);
        // The dimming rectangle reaches 500 pixels past every screen edge, so it covers the screen
        // at any scale.
        if (this.searchSkeleton.animationIndex == this.searchingAnim) {
            Bitmap.drawPixelColored(batch, -500, -500, GameManager.screenWidth + 1000,
                    GameManager.screenHeight + 1000, 0, 0, 0, 180);
            SpineAnimationPlayer.draw(batch, this.searchSkeleton.skeleton);
        }
        if (this.popupSkeleton.animationIndex != BLANK_ANIM) {
            Bitmap.drawPixelColored(batch, -500, -500, GameManager.screenWidth + 1000,
                    GameManager.screenHeight + 1000, 0, 0, 0, 180);
            SpineAnimationPlayer.draw(batch, this.popupSkeleton.skeleton);
            this.popupUi.draw(batch, Vector32.ZERO);
            if (this.dialogPanel != null) {
                this.dialogPanel.render(batch, this.introScale);
            }
            if (DebugManager.topLevelDebug) {
                String animName = PlatformService2.getCachedString(
                        this.popupSkeleton.animationIndex);
                Bitmap.drawTextCentered(batch, animName, GameManager.screenWidth / 2,
                        GameManager.screenHeight * 0.85F, Vector32.ZERO);
            }
        }
        if (DebugManager.topLevelDebug) {
            this.event.drawDebug(batch);
            String animName = PlatformService2.getCachedString(this.introSkeleton.animationIndex);
            Bitmap.drawTextCentered(batch, animName, GameManager.screenWidth / 2,
                    GameManager.screenHeight * 0.9F, Vector32.ZERO);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, String keyText) {
    }

    @Override
    public void onCommand(int commandId, int arg1, String[] args) {
    }

    // Checks the entry requirement and pays the entry fee when it is a currency.
    public final boolean checkRequirements() {
        // An unmet requirement returns false. Level, restaurant and hammer requirements also call
        // grantGems and close this popup; coins opens a purchase popup; gems opens the gem
        // offers.
        if (hasNoRequirement()) {
            return true;
        }
        // If the level or restaurant requirement is not met, execution continues after popView
        // into the later checks, which all fail because their types differ, so the method returns
        // false.
        if (this.requirementType.equals("clearLevel")) {
            int levelsPlayedAtStart = this.event.levelsPlayedAtStartOfEvent;
            int levelsNeeded = 1 + levelsPlayedAtStart + this.requirementAmount;
            if (PlayerSettings.getTotalMetaWins() + 1 >= levelsNeeded) {
                return true;
            }
            LevelSelectScreen.getInstance().grantGems();
            this.owner.popView();
        }
        if (this.requirementType.equals("unlockRestaurant")) {
            if (PlayerSettings.getCurrentMetaRestaurant() >= this.requirementAmount) {
                return true;
            }
            LevelSelectScreen.getInstance().grantGems();
            this.owner.popView();
        }
        // The balance is checked before spending, so the amount is deducted only when it can be
        // paid in full, and each payment is reported as a sink tagged with the current level id.
        if (this.requirementType.equals("coins")) {
            if (Currency.getRcBalance() >= this.requirementAmount) {
                Currency.spend(this.requirementAmount, 1);
                Currency.reportCurrencySink("currencyRegular", this.requirementAmount,
                        "Live_Event_Arrival_Screen", LevelInfo.buildLevelId());
                return true;
            }
            // The purchase popup gets a CrateEntry whose reset() calls finishEvent.
            LevelSelectScreen.showPurchasePopup(buildUpgradeCost(this.requirementAmount));
        }
        if (this.requirementType.equals("gems")) {
            if (Currency.getPcBalance() >= this.requirementAmount) {
                Currency.spend(this.requirementAmount, 0);
                Currency.reportCurrencySink("currencyPremium", this.requirementAmount,
                        "Live_Event_Arrival_Screen", LevelInfo.buildLevelId());
                return true;
            }
            this.owner.setAdListener(null);
        }
        if (this.requirementType.equals("hammer")) {
            if (Currency.getHcBalance() >= this.requirementAmount) {
                Currency.spend(this.requirementAmount, 4);
                Currency.reportCurrencySink("currencyHammer", this.requirementAmount,
                        "Live_Event_Arrival_Screen", LevelInfo.buildLevelId());
                return true;
            }
            LevelSelectScreen.getInstance().grantGems();
            this.owner.popView();
        }
        return false;
    }

    /**
     * The anonymous CrateEntry carries the label "LiveEvent_" plus the event id, the required
     * amount as its index, the key "upgrade", zero count and cost, and finishEvent as its reset.
     */
    public final CrateEntry buildUpgradeCost(int onX) {
        return new CrateEntry() {
            @Override
            public String getLabel() {
                return "LiveEvent_" + event.definition.eventId;
            }

            @Override
            public int getIndex() {
                return onX;
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public void reset() {
                finishEvent();
            }

            @Override
            public int getCost() {
                return 0;
            }

            @Override
            public String getKey() {
                return "upgrade";
            }
        };
    }

    /**
     * Marks the event as joined and queues its race reward before any animation starts, so the
     * state is recorded even if the popup is paused during the animation.
     */
    public final void finishEvent() {
        this.event.setParticipating(true);
        LiveEventManager.queueRaceReward(this.event);
        LiveEventData definition = this.event.definition;
        // Race events, and events that play checkpoint enter animations, show the searching
        // animation first; its end sets pendingClose and starts the exit. All other events go
        // straight to a routed exit.
        if (definition.eventType == "RaceEvent" || definition.playCheckPointEnterAnims) {
            this.searchSkeleton.setAnimationLooping(this.searchingAnim, false);
        } else {
            this.pendingClose = true;
            this.introSkeleton.setAnimationLooping(this.exitAnim, false);
        }
    }
}
