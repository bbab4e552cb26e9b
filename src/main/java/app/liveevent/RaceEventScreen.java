/*
 * Runs the screen for one live race event. It draws a main Spine skeleton with its panels, one
 * RacerEntry per racer (the player first, then each enemy), an optional tutorial skeleton and an
 * optional reward popup. onResume refreshes the event and calls onUnload, which builds the
 * skeletons. It then creates the racers, works out the stage animation ids and starts the enter
 * animation. Most control flows through animation completions: a tap on a hit box starts a click
 * animation, and when that finishes the screen goes idle, opens another view, or plays its exit.
 * When the exit finishes, the view is popped and the next view is chosen from the event state and
 * the leaveToScreen flags. onPause frees and nulls every skeleton and racer, so nothing may draw
 * or update until onResume rebuilds them.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.shop2.DurationFormat;

import autocomplete.DebugManager;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;

public class RaceEventScreen extends GameScreen {

    /**
     * Hash of the "blank" animation; while the tutorial player shows it, no tutorial step is
     * active, and drawOverlay, onPointerUp and onBack compare against it to decide whether the
     * tutorial layer is live.
     */
    public static final int BLANK_ANIM_ID = PlatformService2.hashString("blank");

    /**
     * generalPanel, objectivePanel and eventButton are rebuilt on every onResume and bound to
     * screenAnim; eventButton is rebuilt again by exitAndRefresh through createEventButton.
     */
    public TaskEventView generalPanel;
    public TaskEventView objectivePanel;
    public TaskEventView eventButton;
    /**
     * Only created when the event definition sets showRewardInfoPopup, so it is null otherwise;
     * rewardPopupVisible decides whether it draws, updates and takes input.
     */
    public RewardPopup rewardPanel;

    /** Main event screen skeleton. */
    public SpineAnimationPlayer screenAnim;
    /**
     * Wraps screenAnim's skeleton; paints it and answers the hit-box queries that onPointerUp uses
     * to find close_box, play_box and info_box.
     */
    public AnimatorImpl screenSkeletonDrawer;
    /** Main panel bone; the racers copy its scale. */
    public Bone panelMainBone;
    /**
     * Read in onUnload from the definition's overallScale entry "mainScreen", defaulting to 1;
     * every frame it is applied as the root-bone scale of the screen and tutorial skeletons and
     * passed to each racer.
     */
    public float uiScale = 1f;
    /**
     * Index 0 holds the player's state and later indices follow raceEvent.enemyProgress order;
     * null after onPause.
     */
    public ObjectArrayList activeRacers;
    /**
     * Both debug progress buttons exist only when topLevelDebug is on in a non-release build;
     * otherwise they stay null and every use is null-checked.
     */
    public SpriteNode plusOneButton;
    public SpriteNode plusHundredButton;
    /**
     * Built from the same skeleton holder as screenAnim and started on the blank animation, so the
     * tutorial layer is hidden until onAnimationComplete starts a step.
     */
    public SpineAnimationPlayer tutorialAnim;
    public AnimatorImpl tutorialSkeletonDrawer;
    /**
     * Queue of tutorial step names; the head is the step currently shown, and it is removed when
     * that step exits or is skipped.
     */
    public ObjectArrayList tutorialAnimNames;
    /** Cached anim ids for the currently playing tutorial step. */
    public int currentEnterId;
    public int currentIdleId;
    public int currentExitId;
    public TaskEventView tutorialPanel;
    /**
     * Set by collectRaceReward when a next stage exists; when the exit animation finishes, the
     * coin panel is queued and the flag is cleared.
     */
    public boolean leaveToScreen;
    /**
     * Set when the play click finishes; when the exit animation finishes,
     * LevelSelectScreen.grantGems runs and the flag is cleared.
     */
    public boolean leaveToScreen2;
    public LiveEvent raceEvent;
    /**
     * Stage-specific ids filled by loadAnimIds, for example stage 3 gives the hashes of
     * "stage3_enter", "stage3_idle" and "stage3_exit".
     */
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;
    public int closeClickId;
    public int playClickId;
    public int infoClickId;
    public boolean rewardPopupVisible;

    public RaceEventScreen(int id, BaseGameView gameInstance, String absolutePath) {
        super(id, gameInstance, absolutePath);
    }

    /**
     * Static accessors that the inner RacerEntry uses to reach the outer screen's event, scale and
     * reward popup.
     */
    public static LiveEvent getRaceEvent(RaceEventScreen raceEventScreen) {
                return raceEventScreen.raceEvent ;
    }

    public static float getUiScale(RaceEventScreen raceEventScreen) {
               return raceEventScreen.uiScale ;
    }

    public static void showRewardPanelFor(RaceEventScreen raceEventScreen) {
           raceEventScreen.showRewardPanel();  
    }

    /**
     * Scans every animation in the skeleton data and adds "tutorial" plus the digits parsed from
     * each name that contains both "tutorial" and "_idle". Steps come in the skeleton data's
     * order. Matches are not de-duplicated, so two matching animations yield two queue entries.
     */
    private ObjectArrayList buildTutorialNames(com.taltavik.platform.SpineAnimationPlayer animPlayer) {
        ObjectArrayList names = new ObjectArrayList();
        Array anims = animPlayer.skeleton.getData().getAnimations();
        for (int i = 0; i < anims.size; i++) {
            String name = ((Animation) anims.get(i)).getName();
            if (name.contains("tutorial") && name.contains("_idle")) {
                names.add("tutorial" + GameUtils.parseDigits(name));
            }
        }
        return names;
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Paints the current map behind the event UI, and skips it when there is no current map.
        if (GameMap.getCurrent() != null) {
            GameMap.getCurrent().paint2(polygonSpriteBatch);
        }
    }

    /**
     * Layers from back to front: screen skeleton with racer cars and avatars, panels and name
     * labels, chest reward bubbles, the tutorial layer, debug output, and the reward popup last so
     * it covers everything.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        renderRacers(polygonSpriteBatch);
        renderPanels(polygonSpriteBatch);
        for (int i = 0; i < activeRacers.size(); i++) {
            ((RacerEntry) activeRacers.get(i)).renderRewardChest(polygonSpriteBatch);
        }

        // The tutorial skeleton and its panel text draw only while a real step plays, not the
        // blank animation.
        if (tutorialAnim.animationIndex != BLANK_ANIM_ID) {
            com.taltavik.platform.SpineAnimationPlayer.draw(polygonSpriteBatch,tutorialAnim.skeleton);
            tutorialSkeletonDrawer.paint(polygonSpriteBatch, Vector32.ZERO);
			if (DebugManager.topLevelDebug) {
				Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService2.getCachedString(tutorialAnim.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, Vector32.ZERO);
			}

            if (tutorialPanel != null) {
                tutorialPanel.render(polygonSpriteBatch, uiScale);
            }
        }
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService2.getCachedString(screenAnim.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, Vector32.ZERO);
            if (plusOneButton != null) {
                plusOneButton.onDraw(polygonSpriteBatch);
            }
            if (plusHundredButton != null) {
                plusHundredButton.onDraw(polygonSpriteBatch);
            }
            raceEvent.drawDebug(polygonSpriteBatch);
            // The racer debug lines also need a non-release build, on top of topLevelDebug.
            if (!GameSettings.isReleaseBuild && DebugManager.topLevelDebug) {
                for (int i = 0; i < activeRacers.size(); i++) {
                    ((RacerEntry) activeRacers.get(i)).renderDebugInfo(polygonSpriteBatch, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.3f + 60 * i);
                }
            }
        }

        if (rewardPanel != null && rewardPopupVisible) {
            rewardPanel.drawOverlay(polygonSpriteBatch);
        }
    }

    private void renderPanels(PolygonSpriteBatch polygonSpriteBatch) {
        generalPanel.render(polygonSpriteBatch, uiScale);
        objectivePanel.render(polygonSpriteBatch, uiScale);
        eventButton.render(polygonSpriteBatch, uiScale);

        // Iterates in reverse so racer 0, the player, is drawn last and sits above the enemies.
        for (int i = activeRacers.size() - 1; i >= 0; i--) {
            ((RacerEntry) activeRacers.get(i)).renderNames(polygonSpriteBatch);
        }
    }

    /**
     * The stage prefix comes from raceEvent.getStage(), so these ids must be recomputed on each
     * resume after the stage may have changed.
     */
    private void loadAnimIds() {
        playClickId = PlatformService2.hashString("playClick");
        closeClickId = PlatformService2.hashString("closeClick");
        infoClickId = PlatformService2.hashString("infoClick");

        String prefix = "stage" + raceEvent.getStage();
        enterAnimId = PlatformService2.hashString(prefix + "_enter");
        idleAnimId = PlatformService2.hashString(prefix + "_idle");
        exitAnimId = PlatformService2.hashString(prefix + "_exit");
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // While the reward popup is open it takes every tap, and nothing underneath reacts.
        if (rewardPopupVisible && rewardPanel != null) {
            rewardPanel.onPointerUp(pointer, x, y);
            return;
        }

        // Taps are ignored unless the main skeleton is in its idle loop, so enter, click and exit
        // animations cannot be interrupted.
        if (screenAnim.animationIndex != idleAnimId) return;

        RacerEntry currentPlayer = findNextRacer();
        // Input also waits while the player's car is still animating (see isFinished), that is,
        // moving toward its target or playing victory.
        if (currentPlayer.isFinished()) return;

        // With a tutorial step active, taps count only during the step's idle loop. tutorialBox2
        // is tested first: it drops the current step, hides the tutorial layer, records the
        // tutorial as shown and falls through, so the same tap is also checked against the screen
        // boxes. tutorialBox plays the step's exit, whose completion loads the next step. Any
        // other tap is swallowed.
        if (tutorialAnim.animationIndex != BLANK_ANIM_ID) {
            if (tutorialAnim.animationIndex != currentIdleId) return;

            ObjectArrayList touched = tutorialSkeletonDrawer.getCollidedBoxNames(x, y);

            if (touched != null && touched.contains("tutorialBox2")) {
                tutorialAnimNames.removeAt(0);
                tutorialAnim.setAnimationLooping(BLANK_ANIM_ID, false);
                raceEvent.setMainScreenTutorialShown();
            } else if (touched != null && touched.contains("tutorialBox")) {
                tutorialAnim.setAnimationLooping(currentExitId, false);
                return;
            } else {
                return;
            }
        }

        // A tap here only starts the click animation; the actual close, play or info action runs
        // in onAnimationComplete once it finishes.
        String tapped = screenSkeletonDrawer.getCollidedBoxName(x, y);
        if (tapped.equals("close_box")) {
            screenAnim.setAnimationLooping(closeClickId, false);
        } else if (tapped.equals("play_box")) {
            screenAnim.setAnimationLooping(playClickId, false);
        } else if (tapped.equals("info_box")) {
            screenAnim.setAnimationLooping(infoClickId, false);
        }

        // Debug: adds progress to the first element of the current task, +1 here and +100 below.
        if (plusOneButton != null && plusOneButton.containsPoint(x, y)) {
            String task = raceEvent.getCurrentTask()[0];
            raceEvent.addProgress(task, 1);
        }

        if (plusHundredButton != null && plusHundredButton.containsPoint(x, y)) {
            String task = raceEvent.getCurrentTask()[0];
            raceEvent.addProgress(task, 100);
        }

        // Debug: an enemy's "+10m" label adds the parsed ten-minute duration to that racer's time
        // offset, recomputes its progress from the event and saves the event.
        for (int j = 0; j < activeRacers.size(); j++) {
            RacerEntry racer = (RacerEntry) activeRacers.get(j);
            if (racer.nameLabel != null && racer.nameLabel.containsPoint(x, y)) {
                long bonusTime = DurationFormat.parseDuration("10M");
                racer.racerData.timeOffset += bonusTime;
                racer.racerData.updateProgress(raceEvent);
                raceEvent.save();
            }
        }

        // Only the first racer whose chest reward_box contains the point collects, and the return
        // stops further handling of this tap.
        for (int i = 0; i < activeRacers.size(); i++) {
            RacerEntry racer = (RacerEntry) activeRacers.get(i);
            if (racer.isRewardBoxTouched(x, y)) {
                racer.collectReward();
                return;
            }
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void updateScreen() {
        // The scale goes on the root bone before update, so a changed uiScale takes effect in the
        // same frame.
        screenAnim.skeleton.getRootBone().setScale(uiScale);
        screenAnim.update();
        screenSkeletonDrawer.update();

        tutorialAnim.skeleton.getRootBone().setScale(uiScale);
        tutorialAnim.update();
        tutorialSkeletonDrawer.update();

        for (int i = 0; i < activeRacers.size(); i++) {
            ((RacerEntry) activeRacers.get(i)).update(uiScale);
        }

        // Time has run out, the level-select screen has no active event node, and the event is not
        // already in state 2, so the event is completed; the state-2 check keeps this from
        // repeating every frame.
        if (raceEvent.getTimeLeft() <= 0 && !LevelSelectScreen.getInstance().hasActiveEventNode()
                && raceEvent.getEventState() != 2) {
            LiveEventManager.completeEvent(raceEvent);
        }

        // Once the event is in state 2, the exit animation starts; the index check stops it from
        // restarting each frame while it plays.
        if (raceEvent.getEventState() == 2 && screenAnim.animationIndex != exitAnimId) {
            screenAnim.setAnimationLooping(exitAnimId, false);
        }

        if (plusOneButton != null) {
            plusOneButton.onUpdate();
        }

        if (rewardPanel != null && rewardPopupVisible) {
            rewardPanel.updateScreen();
        }
    }

    @Override
    public void onKeyEvent(int i, String s) {

    }

    @Override
    public void onCommand(int commandId, int arg1, String[] args) {

    }

    /**
     * True when player progress reaches the target and the rank is under 4. Example: target 500,
     * progress 520, rank 2 gives true; the same progress at rank 4 gives false.
     */
    public final boolean canCollectRewards() {
        int rank = raceEvent.getPlayerRank();
        float targetValue = raceEvent.getTargetValue(false);
        return raceEvent.getPlayerProgress() >= targetValue && rank < 4;
    }

    /**
     * Returns the first racer not flagged as enemy AI, which is normally index 0 from
     * createRacers, or null when every racer is AI.
     */
    public final RacerEntry findNextRacer() {
        for (int i = 0; i < activeRacers.size(); i++) {
            RacerEntry racer = (RacerEntry) activeRacers.get(i);
            if (!racer.racerData.isEnemyAI()) {
                return (RacerEntry) activeRacers.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a fresh list: the player's state first, then every enemy. Each racer's list index
     * picks its bones and animations, for example index 2 uses bones AI3_icon, avatar3 and reward3
     * and animations AICar2_enter and AI_path2.
     */
    public final void createRacers() {
        activeRacers = new ObjectArrayList();
        ObjectArrayList allRacers = new ObjectArrayList();
        allRacers.add(raceEvent.playerState);
        allRacers.addAllFrom(raceEvent.enemyProgress);
        for (int i = 0; i < allRacers.size(); i++) {
            LiveEventPlayer racerData = (LiveEventPlayer) allRacers.get(i);
            RacerEntry racer = new RacerEntry(racerData, i);
            activeRacers.add(racer);
        }
    }

    /**
     * Only starts the exit animation; what follows is decided when it completes in
     * onAnimationComplete.
     */
    public void showRewardPanelFlag() {
        screenAnim.setAnimationLooping(exitAnimId, false);
    }

    /**
     * Called when the player's victory animation ends; the reward is collected only if progress
     * has actually reached the target.
     */
    public void advanceIfWon() {
        if (raceEvent.getPlayerProgress() >= raceEvent.getTargetValue(false)) {
            collectRaceReward();
        }
    }

    public void hideRewardPanel() {
        rewardPopupVisible = false;

    }

    /**
     * Starts the exit animation and rebuilds the event button so it matches the current state and
     * rank.
     */
    public void exitAndRefresh() {
        screenAnim.setAnimationLooping(exitAnimId, false);
        createEventButton();
    }

    /**
     * Draws the screen skeleton first, then every racer's chest and car, and only then every
     * avatar and frame, so all avatars sit above all cars.
     */
    public final void renderRacers(PolygonSpriteBatch polygonSpriteBatch) {
        com.taltavik.platform.SpineAnimationPlayer.draw(polygonSpriteBatch,screenAnim.skeleton);
        screenSkeletonDrawer.paint(polygonSpriteBatch, Vector32.ZERO);

        for (int i = activeRacers.size() - 1; i >= 0; i--) {
            ((RacerEntry) activeRacers.get(i)).renderBackPanel(polygonSpriteBatch, uiScale);
        }
        for (int i = activeRacers.size() - 1; i >= 0; i--) {
            ((RacerEntry) activeRacers.get(i)).renderWheels(polygonSpriteBatch);
        }
    }

    /**
     * State 1 has priority and gives the lost button; otherwise canCollectRewards picks collect
     * over play. The button is bound to screenAnim, which must already exist.
     */
    public final void createEventButton() {
        if (raceEvent.getEventState() == 1) {
            eventButton = new TaskEventView(raceEvent, "raceEvent_button_lost", screenAnim);
        } else if (canCollectRewards()) {
            eventButton = new TaskEventView(raceEvent, "raceEvent_button_collect", screenAnim);
        } else {
            eventButton = new TaskEventView(raceEvent, "raceEvent_button_play", screenAnim);
        }
    }

    /**
     * Runs on exit when the event is in state 1: the event goes back to stage 1, stops
     * participating, counts one more lost stage and queues the coin panel.
     */
    public final void completeRaceEvent() {
        raceEvent.moveToStage(1);
        raceEvent.setParticipating(false);
        raceEvent.setNumberOfStagesLost(raceEvent.getNumberOfStagesLost() + 1);

        LevelSelectScreen.coinPanel.setEvent(raceEvent);
        owner.setPendingView(LevelSelectScreen.coinPanel);
    }

    public void setRaceEvent(LiveEvent event) {
        raceEvent = event;
    }

    /**
     * The counter panel reads the current stage's rewards before the stage moves on, so this order
     * matters. Then the won count goes up and the pending reward is removed. With another stage,
     * the event advances and leaveToScreen makes the exit open the coin panel; with none, the
     * event is completed.
     */
    public final void collectRaceReward() {
        LevelSelectScreen.counterPanel.initReward(raceEvent, raceEvent.getStage(), null);
        owner.setPendingView(LevelSelectScreen.counterPanel);

        raceEvent.setNumberOfStagesWon(raceEvent.getNumberOfStagesWon() + 1);
        LiveEventManager.removePendingReward(raceEvent);

        if (raceEvent.isNextStageAvailable()) {
            raceEvent.moveToStage(raceEvent.getStage() + 1);
            raceEvent.setParticipating(false);
            leaveToScreen = true;
        } else {
            LiveEventManager.completeEvent(raceEvent);
        }

    }

    /**
     * Requires a non-null rewardPanel; RacerEntry.collectReward checks this before calling through
     * showRewardPanelFor.
     */
    public final void showRewardPanel() {
        rewardPopupVisible = true;
        rewardPanel.setEventData(raceEvent);
        rewardPanel.onResume();
    }

    /**
     * Central state machine. Tutorial step ids are checked first, then the main screen's enter,
     * click and exit ids.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (animId == currentEnterId) {
            tutorialAnim.setAnimationLooping(currentIdleId, true);
        } else if (animId == currentExitId) {
            tutorialAnimNames.removeAt(0);
            if (tutorialAnimNames.size() > 0) {
                String nextName = (String) tutorialAnimNames.get(0);
                currentEnterId = PlatformService2.hashString(nextName + "_enter");
                currentIdleId = PlatformService2.hashString(nextName + "_idle");
                currentExitId = PlatformService2.hashString(nextName + "_exit");
                tutorialAnim.setAnimationLooping(currentEnterId, false);
                tutorialPanel = new TaskEventView(raceEvent, nextName, tutorialAnim);
            } else {
                raceEvent.setMainScreenTutorialShown();
                tutorialAnim.setAnimationLooping(BLANK_ANIM_ID, true);
            }
        } else if (animId == enterAnimId) {
            if (tutorialAnimNames.size() > 0) {
                String nextName = (String) tutorialAnimNames.get(0);
                currentEnterId = PlatformService2.hashString(nextName + "_enter");
                currentIdleId = PlatformService2.hashString(nextName + "_idle");
                currentExitId = PlatformService2.hashString(nextName + "_exit");
                tutorialAnim.setAnimationLooping(currentEnterId, false);
                tutorialPanel = new TaskEventView(raceEvent, nextName, tutorialAnim);
            } else if (raceEvent.getEventState() == 1) {
                LevelSelectScreen.eventDataE.setEvent(raceEvent);
                LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.eventDataE);
            }
            screenAnim.setAnimationLooping(idleAnimId, true);
        } else if (animId == closeClickId) {
            for (int i = 0; i < activeRacers.size(); i++) {
                ((RacerEntry) activeRacers.get(i)).resetAnim();
            }
            screenAnim.setAnimationLooping(exitAnimId, false);
        } else if (animId == playClickId) {
            leaveToScreen2 = true;
            screenAnim.setAnimationLooping(exitAnimId, false);
            if (LevelSelectScreen.getInstance() != null) {
                LevelSelectScreen.getInstance().launchTracker.setSource("eventScreen");
            }
        } else if (animId == infoClickId) {
            screenAnim.setAnimationLooping(idleAnimId, true);
            LevelSelectScreen.eventDataB.setEvent(raceEvent);
            owner.setPendingView(LevelSelectScreen.eventDataB);
        } else if (animId == exitAnimId) {
            owner.popView();

            if (raceEvent.getEventState() == 1) {
                completeRaceEvent();
            } else if (leaveToScreen) {
                leaveToScreen = false;
                LevelSelectScreen.coinPanel.setEvent(raceEvent);
                owner.setPendingView(LevelSelectScreen.coinPanel);
            } else if (leaveToScreen2) {
                leaveToScreen2 = false;
                LevelSelectScreen.getInstance().grantGems();
            }
        }
    }

    /**
     * Frees skeletons, drawers, the popup and every racer, and nulls each field; the null checks
     * let it run even when some parts were never built.
     */
    @Override
    public void onPause() {
        if (screenAnim != null) {
            screenAnim.disposeResources();
        }
        screenAnim = null;
        if (screenSkeletonDrawer != null) {
            screenSkeletonDrawer.deallocate();
        }
        screenSkeletonDrawer = null;
        if (tutorialAnim != null) {
            tutorialAnim.disposeResources();
        }
        tutorialAnim = null;
        if (tutorialSkeletonDrawer != null) {
            tutorialSkeletonDrawer.deallocate();
        }
        tutorialSkeletonDrawer = null;
        if (rewardPanel != null) {
            rewardPanel.onPause();
        }
        rewardPanel = null;

        panelMainBone = null;

        for (int i = 0; activeRacers != null && i < activeRacers.size(); i++) {
            ((RacerEntry) activeRacers.get(i)).dispose();
        }
        activeRacers = null;
    }

    /**
     * Refreshes enemy count and race start on the event, and switches it to state 1 when it asks
     * for a prompt and is not already there.
     */
    @Override
    public void onResume() {
        raceEvent.updateEnemyCount();
        raceEvent.onRaceStart();
        if (raceEvent.shouldShowPrompt() && raceEvent.getEventState() != 1) {
            raceEvent.setEventState(1);
        }

        // onUnload builds the skeletons and reads uiScale here; it must run before the flags
        // reset, before the panels and before the enter animation below.
        onUnload();
        leaveToScreen2 = false;
        leaveToScreen = false;
        rewardPopupVisible = false;
        createRacers();
        loadAnimIds();
        // Starts the stage enter animation and advances it twice right away, before the panels are
        // bound to this skeleton.
        screenAnim.setAnimationLooping(enterAnimId, false);
        screenAnim.update();
        screenAnim.update();
        generalPanel = new TaskEventView(raceEvent, "raceEventScreen_general", screenAnim);

        // State 1 selects the lost objective panel; every other state uses the ongoing one.
        if (raceEvent.getEventState() == 1) {
            objectivePanel = new TaskEventView(raceEvent, "raceEventScreen_objectiveLost", screenAnim);
        } else {
            objectivePanel = new TaskEventView(raceEvent, "raceEventScreen_objectiveOngoing", screenAnim);
        }

        createEventButton();
        LiveEventAnalytics.sendScreen(raceEvent);
    }

    @Override
    public void onLoad() {
    }

    /**
     * Despite its name, this builds the screen: it reads uiScale, loads the event's screen
     * skeleton, finds panelMain (racers copy its scale every frame) and centers the skeleton on
     * screen.
     */
    @Override
    public void onUnload() {
        uiScale = (Float) raceEvent.definition.overallScale.get("mainScreen", 1.0f);
        String skeletonName = raceEvent.definition.getServerAssetPath() + "/eventScreen_skeleton";

        SkeletonHolder sc = GameAssets.getDoubleScaleSkeleton(skeletonName);

        screenAnim = new SpineAnimationPlayer(this, sc);

        screenSkeletonDrawer = new AnimatorImpl(screenAnim.skeleton);

        panelMainBone = screenAnim.skeleton.findBone("panelMain");

        screenAnim.skeleton.setX(GameManager.screenWidth / 2);
        screenAnim.skeleton.setY(GameManager.screenHeight / 2);
        screenAnim.update();
        screenAnim.update();

        // Debug buttons are made only when topLevelDebug is on in a non-release build.
        if (DebugManager.topLevelDebug && !GameSettings.isReleaseBuild) {
            plusOneButton = SpriteNode.createText(1, "+1 player progress", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.2f), 250, 70);
            plusOneButton.onUpdate();
            plusHundredButton = SpriteNode.createText(1, "+100 player progress", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.3f), 250, 70);
            plusHundredButton.onUpdate();
        }
        // tutorial
        tutorialAnim = new SpineAnimationPlayer(this, sc) ;
        tutorialAnim.setAnimationLooping(BLANK_ANIM_ID,false);
        tutorialAnim.skeleton.setX(GameManager.screenWidth/2);
        tutorialAnim.skeleton.setY(GameManager.screenHeight/2);

        tutorialAnim.update();
        tutorialSkeletonDrawer = new AnimatorImpl(tutorialAnim.skeleton);
        tutorialAnimNames = buildTutorialNames(tutorialAnim);
        // If the event has already shown the main-screen tutorials, the queue is emptied so no
        // step ever starts.
        if (raceEvent.mainScreenTutorialsShown) {
            tutorialAnimNames.clear();
        }

        // The popup exists only when the definition asks for reward info; its id is 557.
        if (raceEvent.definition.showRewardInfoPopup) {
            String rewardData = "ScreenRewardInfoPanel";
            rewardPanel = new RewardPopup(557, owner, rewardData);
        }

    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    /**
     * Back follows the same guards as a tap, and is also ignored while a tutorial step is showing;
     * it plays the close click, whose completion starts the exit.
     */
    @Override
    public void onBack() {
        if (screenAnim.animationIndex != idleAnimId) return;

        RacerEntry currentPlayer = findNextRacer();
        if (currentPlayer.isFinished()) return;
        if (tutorialAnim.animationIndex != BLANK_ANIM_ID) return;

        screenAnim.setAnimationLooping(closeClickId, false);
    }

    /**
     * One racer's visuals and animation logic. nameAnim plays this racer's path animation, and its
     * playback time stands for progress; it also holds the bones the other parts follow. carAnim
     * and an optional chest skeleton are moved to those bones every frame. The skeleton listener
     * callbacks drive the car from enter through moving to victory.
     */
    public class RacerEntry implements SkeletonListener {

        public LiveEventPlayer racerData;
        public int rank;

        public int enterAnimId;
        public int movingAnimId;
        public int idleAnimId;
        public int exitAnimId;
        public int victoryAnimId;
        /**
         * Hash of this racer's path animation on nameAnim; its duration is the full track length
         * used by updateProgressBar.
         */
        public int pathId;
        public int chestEnterId;
        public int chestIdleId;
        public int chestExitId;


        /**
         * Path skeleton whose animation time stands for progress; it also provides the icon,
         * avatar, reward and panel bones.
         */
        public SpineAnimationPlayer nameAnim;
        /**
         * Icon bone on nameAnim; car overlay attached here.
         */
        public Bone iconBone;
        public Bone avatarBone;
        public Bone rewardBone;
        public Bone panelBone;
        /**
         * Car-driving animation.
         */
        public SpineAnimationPlayer carAnim;
        /**
         * Debug button adding ten minutes to an enemy's progress. Present for enemies only, in
         * non-release debug builds.
         */
        public SpriteNode nameLabel;
        /**
         * Chest skeleton, created only for racers ranked 1 to 3 and never for an enemy that had
         * already won at construction.
         */
        public SpineAnimationPlayer chestAnim;
        public AnimatorImpl chestSkeletonDrawer;
        public RewardBubble chestReward;
        /**
         * Avatar bitmap.
         */
        public Bitmap avatarBitmap;
        public Bitmap frameBitmap;


        /**
         * Path time at which progress stops: progress divided by target, times the path duration.
         * Example: progress 250, target 1000, duration 4 gives 1.0.
         */
        public float progressScale;

        /**
         * True when the racer had already reached the target at construction; enemies then use the
         * victory animation set and get no chest.
         */
        public boolean victoryPending = false;
        /**
         * Set in update once the path reaches progressScale while the car is not idle; the
         * player's next moving completion then switches the car to idle.
         */
        public boolean victoryFlagPending;
        public TaskEventView carPanel;
        public TaskEventView namePanel;

        public RacerEntry(LiveEventPlayer data, int index) {
            racerData = data;
            // Rank is taken once here and feeds the chest ids and rewards; it is not refreshed
            // later.
            rank = getRaceEvent(RaceEventScreen.this).getRankOf(data);
            int targetValue = getRaceEvent(RaceEventScreen.this).getTargetValue(false);

            float racerProgress = racerData.getProgress();
            // The player's progress comes from the event's getPlayerProgress, while enemies use
            // their own data.
            float currentProgress = racerData.isEnemyAI() ? racerProgress : getRaceEvent(RaceEventScreen.this).getPlayerProgress();

            if (currentProgress >= targetValue) {
                victoryPending = true;
                racerData.setSavedRank(rank);
            }

            // Must run after rank and victoryPending are set, because both choose animation names.
            loadAnimIds(index);

            String skeletonName = getRaceEvent(RaceEventScreen.this).definition.getServerAssetPath() + "/eventScreen_skeleton";

            SkeletonHolder sc = GameAssets.getDoubleScaleSkeleton(skeletonName);

            nameAnim = new SpineAnimationPlayer(this, sc);

            nameAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);


            // Bones use the one-based index, so racer 0 uses AI1_icon, avatar1 and reward1.
            iconBone = nameAnim.skeleton.findBone("AI" + (index + 1) + "_icon");
            avatarBone = nameAnim.skeleton.findBone("avatar" + (index + 1));
            rewardBone = nameAnim.skeleton.findBone("reward" + (index + 1));
            panelBone = nameAnim.skeleton.findBone("panelMain");
            // The path plays once, not looping; update freezes it at progressScale by setting time
            // scale to 0.
            nameAnim.setAnimationLooping(pathId, false);

            nameAnim.update();
            nameAnim.update();

            carAnim = new SpineAnimationPlayer(this, sc);

            // The car is placed at the icon bone's world position, read after the two
            // name-skeleton updates above.
            carAnim.skeleton.setPosition(iconBone.getWorldX(), iconBone.getWorldY());
            carAnim.setAnimationLooping(enterAnimId, false);
            carAnim.update();
            carAnim.update();

            if (racerData.isEnemyAI() && DebugManager.topLevelDebug && !GameSettings.isReleaseBuild) {
                String playerName = this.racerData.getUserName();
                String text = playerName + " +10m";
                nameLabel = SpriteNode.createText(1, text, (int) (GameManager.screenWidth * 0.15f), (int) (GameManager.screenHeight * 0.5f + 50 * index), 200, 40);
                nameLabel.onUpdate();
            }

            // Chests go to the player whenever the rank is 1 to 3, and to enemies in that range
            // only if they had not already won.
            if (!racerData.isEnemyAI() || (racerData.isEnemyAI() && !victoryPending)) {
                if (rank == 1 || rank == 2 || rank == 3) {
                    chestAnim = new SpineAnimationPlayer(this, sc);
                    chestSkeletonDrawer = new AnimatorImpl(chestAnim.skeleton);
                    chestAnim.setAnimationLooping(chestEnterId, false);
                    chestAnim.update();
                    chestAnim.update();
                    chestSkeletonDrawer.update();

                    chestReward = new RewardBubble(rewardBone, getRaceEvent(RaceEventScreen.this).getStageRewards(rank, getRaceEvent(RaceEventScreen.this).getStage()));
                }
            }

            String avatarName = racerData.getAvatar();
            String frameName;
            if (!racerData.isEnemyAI()) {
                // The player's avatar comes from the profile, replacing the one in the race data.
                avatarName = PlayerSettings.getPlayerProfileAvatar();
                frameName = "playerFrame";
            } else {
                frameName = "opponentFrame";
            }
            avatarBitmap = new Bitmap(getRaceEvent(RaceEventScreen.this).definition.getServerAssetPath() + "/avatars/" + avatarName + ".png");
            frameBitmap = new Bitmap(getRaceEvent(RaceEventScreen.this).definition.getServerAssetPath() + "/avatars/" + frameName + ".png");

            updateProgressBar();

            victoryFlagPending = false;

            if (racerData.isEnemyAI()) {
                carPanel = new TaskEventView(getRaceEvent(RaceEventScreen.this), "raceEvent_AICar" + index, carAnim);
                namePanel = new TaskEventView(getRaceEvent(RaceEventScreen.this), "raceEvent_AIName" + index, nameAnim);
            } else {
                carPanel = new TaskEventView(getRaceEvent(RaceEventScreen.this), "raceEvent_playerCar", carAnim);
                namePanel = new TaskEventView(getRaceEvent(RaceEventScreen.this), "raceEvent_playerName", nameAnim);
            }
        }

        /**
         * For enemies, or when the button already shows the player's progress, the path jumps
         * straight to progressScale. Otherwise the player's bar starts at the progress last shown
         * on the button and runs forward to progressScale, and the event then updates that button
         * progress. Example: shown 300, actual 500, target 1000, duration 4: start at 1.2, stop at
         * 2.0.
         */
        private void updateProgressBar() {
            float trackLength = SpineCompat.findAnimation(nameAnim.skeleton.getData(), pathId).getDuration();
            progressScale = (racerData.getProgress() / getRaceEvent(RaceEventScreen.this).getTargetValue(false)) * trackLength;
            if (racerData.isEnemyAI() || getRaceEvent(RaceEventScreen.this).isButtonProgressAtPlayer()) {
                nameAnim.setAnimationTime(progressScale);
                nameAnim.update();
                nameAnim.update();
            } else if (!getRaceEvent(RaceEventScreen.this).isButtonProgressAtPlayer()) {
                // Start the player's bar from the progress shown last time.
                float barProgressScale = trackLength * (getRaceEvent(RaceEventScreen.this).getPlayerProgressOnButton() / getRaceEvent(RaceEventScreen.this).getTargetValue(false));
                nameAnim.setAnimationTime(barProgressScale);
                nameAnim.update();
                nameAnim.update();
                getRaceEvent(RaceEventScreen.this).updateButtonProgress();
            }
        }

        /**
         * Enemies only go from enter to an idle loop. For the player, enter leads to moving, and
         * moving repeats until victoryFlagPending, then goes idle. The path completing plays
         * victory and closes the chest. Victory completing tries advanceIfWon and then goes idle.
         * The path only completes when progressScale reaches its full duration.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            if (racerData.isEnemyAI()) {
                if (animationId == enterAnimId) {
                    carAnim.setAnimationLooping(idleAnimId, true);
                }
            } else {
                if (animationId == enterAnimId) {
                    carAnim.setAnimationLooping(movingAnimId, false);
                } else if (animationId == movingAnimId) {
                    if (victoryFlagPending) {
                        carAnim.setAnimationLooping(idleAnimId, true);
                    } else {
                        carAnim.setAnimationLooping(movingAnimId, false);
                    }
                } else if (animationId == pathId) {
                    carAnim.setAnimationLooping(victoryAnimId, false);
                    if (chestAnim != null) {
                        chestAnim.setAnimationLooping(chestExitId, false);
                    }
                } else if (animationId == victoryAnimId) {
                    advanceIfWon();
                    carAnim.setAnimationLooping(idleAnimId, true);
                }
            }

            // For any racer, the chest's enter leads into its idle loop.
            if (chestAnim != null && animationId == chestEnterId) {
                chestAnim.setAnimationLooping(chestIdleId, true);
            }
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String name) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

        }

        /**
         * Frees bitmaps, skeletons, the chest drawer and the reward bubble, and nulls bones; the
         * null checks cover racers that never got a chest.
         */
        public void dispose() {
            if (avatarBitmap != null) {
                avatarBitmap.dispose();
            }
            avatarBitmap = null;
            if (frameBitmap != null) {
                frameBitmap.dispose();
            }
            frameBitmap = null;
            if (carAnim != null) {
                carAnim.disposeResources();
            }
            carAnim = null;
            if (nameAnim != null) {
                nameAnim.disposeResources();
            }
            nameAnim = null;
            if (chestAnim != null) {
                chestAnim.disposeResources();
            }
            chestAnim = null;
            if (chestSkeletonDrawer != null) {
                chestSkeletonDrawer.deallocate();
            }
            chestSkeletonDrawer = null;
            if (chestReward != null) {
                chestReward.dispose();
            }
            chestReward = null;

            avatarBone = null;
            iconBone = null;
            rewardBone = null;
            panelBone = null;
        }

        /**
         * True while the car plays victory, or is moving with the path still behind progressScale.
         * Example: progressScale 2.0, path at 1.5, car moving gives true, and the outer screen
         * then ignores taps and back.
         */
        public boolean isFinished() {
            int animIndex = carAnim.animationIndex;
            if (animIndex == victoryAnimId || (animIndex == movingAnimId && nameAnim.getAnimationTime() < progressScale)) {
                return true;
            }
            return false;
        }

        /**
         * Only racers with a chest can be hit; the chest drawer's box name must be "reward_box".
         */
        public boolean isRewardBoxTouched(int touchX, int touchY) {
            return chestAnim != null && chestSkeletonDrawer.getCollidedBoxName(touchX, touchY).equals("reward_box");
        }

        /**
         * Opens the outer reward popup when the event wants it and the popup exists; otherwise
         * shows this chest's reward bubble.
         */
        public void collectReward() {
            if (getRaceEvent(RaceEventScreen.this).definition.showRewardInfoPopup && rewardPanel != null) {
                showRewardPanelFor(RaceEventScreen.this);
            } else {
                chestReward.showBubble();
            }
        }

        /**
         * Avatar and frame share the avatar bone. Scale is avatar-bone scale times panel-bone
         * scale times uiScale, for example 0.8 × 1.0 × 1.5 = 1.2.
         */
        public void renderWheels(PolygonSpriteBatch polygonSpriteBatch) {
            Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, avatarBitmap, avatarBone, avatarBone.getScaleX() * panelBone.getScaleX() * getUiScale(RaceEventScreen.this));
            Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, frameBitmap, avatarBone, avatarBone.getScaleX() * panelBone.getScaleX() * getUiScale(RaceEventScreen.this));
        }

        public void renderDebugInfo(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
            if (!GameSettings.isReleaseBuild && DebugManager.topLevelDebug) {
                String username = PlayerSettings.getPlayerName();
                String name = this.racerData.isEnemyAI() ? this.racerData.getUserName() : username;
                String animname = carAnim.getCurrentAnimationName();

                String text1 = "Name " + name + "  Anim =" + animname;

                Bitmap.drawTextCentered(polygonSpriteBatch, text1, x, y, Vector32.ZERO);

                String text = "rank" + rank + "(" + racerData.getProgress() + ") " + (racerData.isEnemyAI() ? racerData.toAnalyticsString() : "");

                Bitmap.drawTextCentered(polygonSpriteBatch, "" + text, x, y + 25.0f, Vector32.ZERO);

                if (nameLabel != null) {
                    nameLabel.onDraw(polygonSpriteBatch);
                }
            }
        }

        /**
         * The car label scales with the icon bone, and the name label with the avatar bone, each
         * times uiScale.
         */
        public void renderNames(PolygonSpriteBatch polygonSpriteBatch) {
            carPanel.render(polygonSpriteBatch, iconBone.getScaleX() * getUiScale(RaceEventScreen.this));
            namePanel.render(polygonSpriteBatch, avatarBone.getScaleX() * getUiScale(RaceEventScreen.this));
        }

        public void renderRewardChest(PolygonSpriteBatch polygonSpriteBatch) {
            if (chestReward != null) {
                chestReward.render(polygonSpriteBatch);
            }
        }

        /**
         * The chest draws before the car, so the car covers it.
         */
        public void renderBackPanel(PolygonSpriteBatch polygonSpriteBatch, float uiScale) {
            if (chestAnim != null) {
                com.taltavik.platform.SpineAnimationPlayer.draw(polygonSpriteBatch,chestAnim.skeleton);
                chestSkeletonDrawer.paint(polygonSpriteBatch, Vector32.ZERO);
            }
            com.taltavik.platform.SpineAnimationPlayer.draw(polygonSpriteBatch,carAnim.skeleton);
        }

        /**
         * Plays the car's exit, and the chest's exit unless the chest is already exiting.
         */
        public void resetAnim() {
            carAnim.setAnimationLooping(exitAnimId, false);
            if (chestAnim != null && chestAnim.animationIndex != chestExitId) {
                chestAnim.setAnimationLooping(chestExitId, false);
            }
        }

        /**
         * index picks the names; for example enemy 2 uses "AICar2_enter" and "AI_path2". Enemies
         * never set movingAnimId or victoryAnimId. Chest ids come from rank, so rank 2 gives
         * "treasureChest2_enter".
         */
        public final void loadAnimIds(int index) {
            if (racerData.isEnemyAI()) {
                if (victoryPending) {

                    enterAnimId = PlatformService2.hashString("AICar" + index + "_victoryEntry");
                    idleAnimId = PlatformService2.hashString("AICar" + index + "_victoryIdle");
                    exitAnimId = PlatformService2.hashString("AICar" + index + "_victoryExit");

                } else {

                    enterAnimId = PlatformService2.hashString("AICar" + index + "_enter");
                    idleAnimId = PlatformService2.hashString("AICar" + index + "_idle");
                    exitAnimId = PlatformService2.hashString("AICar" + index + "_exit");
                }
                pathId = PlatformService2.hashString("AI_path" + index);
            } else {

                enterAnimId = PlatformService2.hashString("playerCar_enter");
                movingAnimId = PlatformService2.hashString("playerCar_moving");
                idleAnimId = PlatformService2.hashString("playerCar_idle");
                exitAnimId = PlatformService2.hashString("playerCar_exit");
                victoryAnimId = PlatformService2.hashString("playerCar_victory");
                pathId = PlatformService2.hashString("player_path");

            }

            chestEnterId = PlatformService2.hashString("treasureChest" + rank + "_enter");
            chestIdleId = PlatformService2.hashString("treasureChest" + rank + "_idle");
            chestExitId = PlatformService2.hashString("treasureChest" + rank + "_exit");
        }


        /**
         * Moves the car to the icon bone and scales it by the icon bone's scale times uiScale
         * before updating it.
         */
        public void update(float uiScale) {
            if (nameLabel != null) {
                nameLabel.onUpdate();
            }

            carAnim.skeleton.setPosition(iconBone.getWorldX(), iconBone.getWorldY());
            carAnim.skeleton.getRootBone().setScale(iconBone.getScaleX() * uiScale, iconBone.getScaleY() * uiScale);
            carAnim.update();
            // The path freezes once its time reaches progressScale, which flags a pending victory
            // if the car is not idle; below that time it plays at normal speed.
            if (nameAnim.getAnimationTime() >= progressScale) {
                nameAnim.setTimeScale(0.0f);
                if (!victoryFlagPending && carAnim.animationIndex != idleAnimId) {
                    victoryFlagPending = true;
                }
            } else {
                nameAnim.setTimeScale(1.0f);
            }
            nameAnim.skeleton.getRootBone().setScale(uiScale);
            // panelBone copies the outer screen's panelMain scale every frame, so this racer's
            // panel follows the screen panel animation.
            panelBone.setScale(panelMainBone.getScaleX());
            nameAnim.update();
            // The chest follows the reward bone's position and scale, and its reward bubble is
            // updated with the same uiScale.
            if (chestAnim != null) {
                chestAnim.skeleton.setPosition(rewardBone.getWorldX(), rewardBone.getWorldY());
                chestAnim.skeleton.getRootBone().setScale((rewardBone.getScaleX() * uiScale));
                chestAnim.update();
                chestSkeletonDrawer.update();
                chestReward.update(uiScale);
            }
        }

    }

}
