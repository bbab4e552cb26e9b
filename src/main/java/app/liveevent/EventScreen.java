/*
 * Runs a live-event screen built from Spine skeletons: a main panel, an info panel for tutorials
 * and overlays, an optional path progress panel, and one panel per checkpoint reward. onResume
 * rebuilds everything. It calls onUnload to create the skeletons and bitmaps, then loadCheckpoints
 * and loadAnimationIds, and starts the main enter animation. updateScreen advances and rescales
 * the panels each frame, and drawOverlay paints them in layer order. Taps only start click
 * animations. The follow-up work happens in onAnimationComplete, keyed by which animation hash
 * finished. setStage must be called before onResume, because nearly every step reads the stage,
 * and onPause releases what onResume built.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPaintListener;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.util.Comparator;
import com.taltavik.platform.SpineCompat;
import com.taltavik.platform.GameSkeletonRenderer;

public class EventScreen extends GameScreen implements SlotPaintListener {

    /**
     * When infoPanel's animationIndex equals this hash, no tutorial or info overlay is showing;
     * drawOverlay and onPointerUp both test for it.
     */
    public static final int BLANK_ANIM_ID = PlatformService2.hashString("blank");

    public LiveEvent      stage;
    public Bitmap avatarImage;
    public Bitmap avatarFrameImage;
    /**
     * Holds one Checkpoint for each reward of the current stage that has a non-empty rewards
     * array, in definition order; orderedCheckpointIndices holds indices into it sorted by
     * checkpointCount, and sets draw and tap order.
     */
    public ObjectArrayList checkpoints;
    public ObjectArrayList orderedCheckpointIndices;

    public TaskEventView generalTask;
    public TaskEventView objectiveTask;
    public TaskEventView pathTask;
    public TaskEventView buttonTask;
    /**
     * Reset to false on every onResume; while false, drawOverlay paints the avatar and its frame.
     */
    public boolean introFinished;

    public Bone  playerAvatarBone;

    /**
     * Set only when the definition names a slot; the matching panels are then painted from
     * paintSlot instead of directly in drawOverlay.
     */
    public Slot checkpointSlot;
    public Slot progressSlot;

    public Bone playerProgressBone;
    /**
     * Read from definition.overallScale under "mainScreen", defaulting to 1.0, and applied to the
     * skeleton root bones every frame.
     */
    public float scale = 1.0f;

    public Bone mainPanelBone;
    public Bone playerPanelBone;


    /**
     * Target time, in the path animation's timeline, that the progress panel plays up to;
     * updatePlayerProgress stops the panel once its time reaches this value.
     */
    public float progress;
    public boolean loaded;

    /**
     * Queue of tutorial names; the head is the tutorial currently shown on infoPanel, and it is
     * removed when its exit animation completes.
     */
    public ObjectArrayList tutorialNames;
    public TaskEventView subTask;
    /**
     * Hashes of the _enter, _idle and _exit animations of the tutorial at the head of
     * tutorialNames.
     */
    public int nextEnterAnim;
    public int nextIdleAnim;
    public int nextExitAnim;

    public EventScreen(int id, BaseGameView baseGameView, String name) {
        super(id, baseGameView, name);
    }

    /**
     * The info panel and the path panel share the main panel's skeleton data; playerProgressPanel
     * exists only when playCheckPointEnterAnims is false.
     */
    public SpineAnimationPlayer infoPanel;
    public  AnimatorImpl infoPanelHits;
    public  AnimatorImpl mainHitTest;
    public  SpineAnimationPlayer mainPanel;
    public  SpineAnimationPlayer playerProgressPanel;
    /**
     * Main panel animation hashes chosen by loadAnimationIds; onAnimationComplete compares
     * finished tracks against them, so the first matching branch wins.
     */
    public  int enterAnim;
    public  int idleAnim;
    public  int exitAnim;
    public  int closeClickAnim;
    public  int playClickAnim;
    public  int infoClickAnim;
    /**
     * Hash of the path segment animation now playing on playerProgressPanel; its duration is the
     * timeline that updateProgress maps progress onto.
     */
    public  int pathCheckpointAnim;
/**
 * Set when completion of the main exit animation should run stage follow-up work;
 * onAnimationComplete clears it when it handles that exit.
 */
public boolean exitPending;


        /**
         * Paints the game map under the overlay when a map instance exists; otherwise nothing is
         * drawn here.
         */
        @Override
        public void drawScreen(PolygonSpriteBatch pbb) {




            if (GameMap.getInstance() != null) {
                GameMap.getInstance().paint2(pbb);
            }
        }

    /**
     * Draw order sets layering: main panel, path panel, checkpoint panels, avatar, tasks, reward
     * bubbles, then the info overlay last so it covers the rest.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch pbb) {
        SpineAnimationPlayer.draw(pbb, this.mainPanel.skeleton);
        this.mainHitTest.draw(pbb, Vector32.ZERO);
        // When progressSlot is set, paintSlot paints the path panel inside the main skeleton, so drawing
        // it here would paint it twice.
        if(playerProgressPanel != null  && progressSlot == null ){
            SpineAnimationPlayer.draw(pbb, this.playerProgressPanel.skeleton);
        }
        // With a checkpointSlot, paintSlot draws these panels inside the main skeleton, so they
        // are skipped here.
        if(checkpointSlot == null) {
            for (int i = 0; i < orderedCheckpointIndices.size(); i++) {
                int index = (Integer) orderedCheckpointIndices.get(i);
                Checkpoint cp = (Checkpoint) checkpoints.get(index);
                cp.renderPanel(pbb);
            }
        }
        // The avatar and its frame are drawn at 0.2 × scale × the bone's getScaleX(). With scale 1 and getScaleX()
        // at 1, they are drawn at 0.2.
        if(!introFinished) {
            Bitmap.drawBoneBitmapScaled(pbb, avatarImage, playerAvatarBone, 0.2f * scale * playerAvatarBone.getScaleX());
            Bitmap.drawBoneBitmapScaled(pbb, avatarFrameImage, playerAvatarBone, 0.2f * scale * playerAvatarBone.getScaleX());

        }
        renderTasks(pbb,scale);

        // Bubbles are drawn after every task so they sit above the checkpoint panels and texts.
        for (int i = 0; i< orderedCheckpointIndices.size(); i++){
            int index = (Integer) orderedCheckpointIndices.get(i);
            Checkpoint cp = (Checkpoint) checkpoints.get(index);
            cp.renderBubble(pbb);
        }

        // While an overlay shows, a rectangle coloured 0,0,0,180 is drawn from -500,-500 and 1000
        // pixels wider and taller than the screen, so it overhangs every edge by 500.
        if(infoPanel.animationIndex != BLANK_ANIM_ID){
            Bitmap.drawPixelColored(pbb,-500,-500,GameManager.screenWidth+1000,GameManager.screenHeight+1000,0,0,0,180);
            SpineAnimationPlayer.draw(pbb, infoPanel.skeleton);
            infoPanelHits.draw(pbb, Vector32.ZERO);
            if (DebugManager.topLevelDebug){
                Bitmap.drawTextCentered(pbb, PlatformService2.getCachedString(infoPanel.animationIndex),  GameManager.screenWidth/2,  GameManager.screenHeight * 0.85f ,Vector32.ZERO);
            }
            if ( subTask != null){
                subTask.render(pbb,scale);
            }
        }
    }

    /**
     * Draws the screen-level task views, then each checkpoint's reward task in sorted order;
     * pathTask is created only in path mode, hence the null check.
     */
    private void renderTasks(PolygonSpriteBatch pbb,float scale) {
        this.objectiveTask.render(pbb,scale);
            this.generalTask.render(pbb,scale);

            this.buttonTask.render(pbb,scale);
        for (int i = 0; i< orderedCheckpointIndices.size(); i++){
            int index = (Integer) orderedCheckpointIndices.get(i);
            Checkpoint cp = (Checkpoint) checkpoints.get(index);
            cp.renderTask(pbb);
        }
        if (pathTask != null){
            pathTask.render(pbb,scale);
        }

        if (DebugManager.topLevelDebug) {
            stage.drawDebug(pbb);
        }
    }


        @Override
        public void onPointerDown(int pointer, int x, int y) {

        }

        @Override
        public void onPointerDrag(int pointer, int x, int y) {

        }

        /**
         * Taps count only while the main panel loops its idle animation, so a tap during enter,
         * exit or a click animation is dropped.
         */
        @Override
        public void onPointerUp(int pointer, int x, int y) {
            if (mainPanel.animationIndex != idleAnim){
               return;
            }
            // While an overlay shows, the tap is consumed; only a hit on tutorialBox during the
            // tutorial's idle animation starts its exit, and completing that exit advances the
            // tutorial queue.
            if (infoPanel.animationIndex != BLANK_ANIM_ID ){
                if (infoPanel.animationIndex == nextIdleAnim ){
                    ObjectArrayList hits = infoPanelHits.hitTestAll(x, y);
                    if (hits != null &&  hits.contains("tutorialBox")){
                        infoPanel.setAnimationLooping(nextExitAnim,false);
                    }
                }
                return;
            }
            // The result is compared with equals, so hitTestName is expected to return a non-null
            // name even where no box is hit.
            String hitName = mainHitTest.hitTestName(x, y);

            // Each button only starts its click animation; the action itself runs in
            // onAnimationComplete once that animation finishes.
            if(hitName.equals("close_box")){
               mainPanel.setAnimationLooping(closeClickAnim,false);
            }else if(hitName.equals("play_box")){
                mainPanel.setAnimationLooping(playClickAnim,false);

            }else if(hitName.equals("info_box")){
               mainPanel.setAnimationLooping(infoClickAnim,false) ;
            }

            // Checkpoints are scanned from the end of the sorted order, so the panel drawn last,
            // and therefore on top, gets the tap; only the first hit is handled.
            for (int i = orderedCheckpointIndices.size()-1; i >= 0; i--){
                int index = (Integer) orderedCheckpointIndices.get(i);
                Checkpoint cp = (Checkpoint) checkpoints.get(index);
                if (cp.isRewardAt(x,y)){
                    cp.onTapped();
                    break;
                }
            }
        }

    @Override
    public void onEnter() {

    }

    /**
     * Each frame rescales and advances the main and info panels before refreshing their hit areas,
     * so taps test against current positions.
     */
    @Override
    public void updateScreen() {

        mainPanel.skeleton.getRootBone().setScale(scale);
        mainPanel.update();
        mainHitTest.refresh();
        infoPanel.skeleton.getRootBone().setScale(scale);
        infoPanel.update();
        infoPanelHits.refresh();
        updatePlayerProgress();
        // When time runs out while the event state is not 2, the event is completed; state 2 then
        // plays the exit animation.
        if(stage.getTimeLeft() <= 0 && stage.getEventState() != 2){
            LiveEventManager.completeEvent(stage);
        }
        if(stage.getEventState() == 2){
            // The guard starts the exit only once; restarting it every frame would keep it from
            // ever completing.
            if (mainPanel.animationIndex != exitAnim){
                mainPanel.setAnimationLooping(exitAnim,false);
            }
        }
            // Runs after mainPanel.update so each panel follows the checkpoint bone's updated
            // world position and scale.
            for (int i = 0; i < checkpoints.size(); i++) {
                Checkpoint cp = (Checkpoint) checkpoints.get(i);
                cp.reposition();
            }
        }


    @Override
    public void onKeyEvent(int keyCode, String event) {

    }

    @Override
    public void onCommand(int x, int y, String[] args) {

    }

    /**
     * One reward marker, with its own skeleton player placed on the main panel bone checkPoint<n>.
     * As an inner class it reads the outer mainPanel and stage, so it can only be built after
     * onUnload has created mainPanel.
     */
    public class Checkpoint implements SkeletonListener{


        public CheckpointReward checkpointData;
        public  SpineAnimationPlayer panel;
        public  AnimatorImpl panelHits;
        public  int enterAnim;
        public  int idleAnim;
        public  int exitAnim;

        public  Bone checkpointBone;
        public  Bone rewardBubbleBone;
        public  Bone goalBone;
        public  RewardBubble rewardBubble;
        public  TaskEventView rewardTask;
        public  boolean reachable;
        public  boolean claimed;

        /**
         * reachable means the player's real progress is at least rewardAmount; claimed means the
         * stage's claimed rewards contain this checkpointNumber. Both flags pick the animation set
         * in updateAnimIds.
         */
        public Checkpoint(CheckpointReward checkpointReward) {
           this.checkpointData = checkpointReward;

            SkeletonHolder skeletonData = GameAssets.getDoubleScaleSkeleton(getStage().definition.getServerAssetPath() + "/eventScreen_skeleton");

            this.checkpointBone = getMainPanel().skeleton.findBone("checkPoint" + checkpointReward.checkpointNumber);
            reachable = getStage().getPlayerProgress() >= checkpointReward.rewardAmount;
            claimed = getStage().getClaimedRewards().contains(checkpointReward.checkpointNumber);

            panel = new SpineAnimationPlayer(this, skeletonData);
            panel.skeleton.setPosition(checkpointBone.getWorldX(), checkpointBone.getWorldY());
            panelHits = new AnimatorImpl(panel.skeleton);
            updateAnimIds();
            panel.setAnimationLooping(enterAnim, false);
            panel.update();
            panel.update();
            panelHits.refresh();

            // The bubble and goal bones are looked up only after the updates above, once the panel
            // skeleton has posed.
            this.rewardBubbleBone = panel.skeleton.findBone("rewardBubbleBone");
            this.goalBone = panel.skeleton.findBone("checkPoint_goal");

            rewardBubble = new RewardBubble(rewardBubbleBone,checkpointReward.rewards);
             rewardTask = new TaskEventView(checkpointReward,getStage(),"taskEventScreen_checkpoint" + checkpointReward.checkpointNumber,panel);
        }

        /**
         * Static accessors used by the outer class's search helpers.
         */
        public static CheckpointReward getData(Checkpoint checkpoint) {
            return checkpoint.checkpointData;
        }

        public static boolean isClaimed(Checkpoint checkpoint) {
            return checkpoint.claimed;
        }

        public static boolean isReachable(Checkpoint checkpoint) {
            return checkpoint.reachable;
        }

        @Override
        public void animationEventOfSkeleton(int trackEntry, float trackTime, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackEntry, int trackIndex) {

        }

        /**
         * A finished enter moves the panel to its looping idle. A finished exit on an unclaimed
         * checkpoint opens the checkpoint screen. For a claimed checkpoint, enter, idle and exit
         * share one hash, so finishing it just loops idle and never opens the screen.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int trackEntry) {
            if (trackEntry == enterAnim){
                panel.setAnimationLooping(idleAnim,true);
            }
            if(!claimed) {
                if (trackEntry == exitAnim) {
                    openCheckpointOf(EventScreen.this, this);
                }
            }
        }

        /**
         * Disposes the panel, hit tester and bubble, then drops the bone references; render and
         * reposition calls after this would dereference null.
         */
        public void release() {
            if (this.panel != null) {
                this.panel.disposeResources();
            }
            this.panel = null;

            if (this.panelHits != null) {
                this.panelHits.dispose();
            }
            this.panelHits = null;
            if (this.rewardBubble != null) {
                this.rewardBubble.dispose();
            }
            this.rewardBubble = null;
            this.checkpointBone = null;
            this.rewardBubbleBone = null;
            this.goalBone = null;

        }

        /**
         * False once released or claimed; the panel null check comes first, so panelHits is not
         * touched after release.
         */
        public boolean isRewardAt(int x, int y) {
            return panel != null
                    && panelHits.hitTestName(x, y).equals("reward_box")
                    && !claimed;
        }

        /**
         * A reachable reward plays its exit animation, and that animation's completion opens the
         * checkpoint screen; an unreachable one only shows the reward bubble.
         */
        public void onTapped() {

            if(reachable) {
                playExit();
            }else {
                rewardBubble.showBubble();
            }
        }

        /**
         * In debug mode, the current animation name is printed 100 units above the checkpoint
         * bone.
         */
        public void renderPanel(PolygonSpriteBatch pbb) {
            SpineAnimationPlayer.draw(pbb, this.panel.skeleton);
            this.panelHits.draw(pbb, Vector32.ZERO);
            if (DebugManager.topLevelDebug){
                Bitmap.drawTextCentered(pbb, panel.getAnimationName(),  checkpointBone.getWorldX(),  (checkpointBone.getWorldY()+100) ,Vector32.ZERO);
            }
        }

        public void renderBubble(PolygonSpriteBatch pbb) {
            if (rewardBubble != null){
                rewardBubble.render(pbb);
                if (DebugManager.topLevelDebug){
                    Bitmap.drawTextCenteredScaled(pbb, "RB", rewardBubbleBone.getWorldX(), rewardBubbleBone.getWorldY(), Vector32.ZERO,rewardBubbleBone.getScaleX());
                }
            }

        }

        public void renderTask(PolygonSpriteBatch pbb) {
            rewardTask.render(pbb,getScale());
        }

        public void playExit() {
            panel.setAnimationLooping(exitAnim,false);
        }

        /**
         * Recomputes both flags from the stage, picks the matching animation set, and jumps
         * straight to the looping idle without replaying an enter.
         */
        public void refreshState() {
            reachable = getStage().getPlayerProgress() >= checkpointData.rewardAmount;

            claimed = getStage().getClaimedRewards().contains(checkpointData.checkpointNumber);

            if(panel != null){
                updateAnimIds();
                panel.setAnimationLooping(idleAnim,true);
                panel.update();
            }
        }

        /**
         * Builds names from rewardIcon: for icon X, claimed uses X_claimed for all three,
         * reachable uses X_highlight_enter/_idle/_exit, and otherwise X_enter/_idle/_exit. claimed
         * is checked first, so a claimed reward that is also reachable uses the claimed set.
         */
        public final void updateAnimIds(){

            if(claimed) {
                enterAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_claimed");
                idleAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_claimed");
                exitAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_claimed");
            }else if(reachable) {
                enterAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_highlight_enter");
                idleAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_highlight_idle");
                exitAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_highlight_exit");
            } else {
                enterAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_enter");
                idleAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_idle");
                exitAnim = PlatformService2.hashString(checkpointData.rewardIcon + "_exit");
            }
        }

        /**
         * Called every frame. The panel is re-attached to its bone and scaled by scale × the
         * bone's getScaleX() before its hit areas are refreshed.
         */
        public void reposition() {


            panel.skeleton.setPosition(checkpointBone.getWorldX(), checkpointBone.getWorldY());
            panel.skeleton.getRootBone().setScale(getScale()* checkpointBone.getScaleX());
            panel.update();
            panelHits.refresh();
            // Advances the reward bubble by a step of 1 every frame.
            rewardBubble.update(1);
        }
    }



    /**
     * With playCheckPointEnterAnims, names come from the stage number, reward tier and variation.
     * For stage 2, tier 1, variation 0, enter is stage2_checkPoint1_enter0, or _win_enter0 when
     * screen progress lags the player. Idle is stage2_checkPoint1_idle0. In event state 1 the name
     * uses tier+1, giving stage2_checkPoint2_lose_enter0 and stage2_checkPoint2_idle0. Otherwise
     * the names are stage2_enter, stage2_idle and stage2_exit.
     */
    private void loadAnimationIds() {
        this.closeClickAnim = PlatformService2.hashString("closeClick");
        this.playClickAnim = PlatformService2.hashString("playClick");
        this.infoClickAnim = PlatformService2.hashString("infoClick");

        if(stage.definition.playCheckPointEnterAnims){

            int reward = getStage().getCurrentRewardTier();
            String skeletonName = "stage" + stage.getStage() +"_checkPoint"+ reward;
            String animVariation = ""+stage.currentAnimationVariation;

           // Only tiers above 0 have a _win_enter variant; tier 0 always uses the plain or lose
           // enter.
           if(reward > 0 ) {
               if(getStage().getEventState() == 1){
                   skeletonName = "stage" + stage.getStage() +"_checkPoint"+ (reward+1);
                   enterAnim = PlatformService2.hashString(skeletonName + "_lose_enter"+animVariation);
               }else{
                   if(getStage().isScreenProgressAtPlayer()){
                       enterAnim = PlatformService2.hashString(skeletonName + "_enter"+animVariation);
                   } else {
                       enterAnim = PlatformService2.hashString(skeletonName + "_win_enter"+animVariation);
                   }
               }

               idleAnim = PlatformService2.hashString(skeletonName + "_idle"+animVariation);
               exitAnim = PlatformService2.hashString(skeletonName + "_exit"+animVariation);
           }else {
               if(getStage().getEventState() == 1){
                   skeletonName = "stage" + stage.getStage() +"_checkPoint"+ (reward+1);
                   enterAnim = PlatformService2.hashString(skeletonName + "_lose_enter"+animVariation);
               }else{
                   enterAnim = PlatformService2.hashString(skeletonName + "_enter"+animVariation);
               }
               idleAnim = PlatformService2.hashString(skeletonName + "_idle"+animVariation);
               exitAnim = PlatformService2.hashString(skeletonName + "_exit"+animVariation);
           }
        }else{

            String skeletonName = "stage" + stage.getStage();

            enterAnim = PlatformService2.hashString(skeletonName + "_enter");
            idleAnim = PlatformService2.hashString(skeletonName + "_idle");
            exitAnim = PlatformService2.hashString(skeletonName + "_exit");
        }

    }

    /**
     * Rebuilds both lists from scratch, so repeated onResume calls do not accumulate checkpoints.
     */
    public final void loadCheckpoints() {
        checkpoints = new ObjectArrayList();
        orderedCheckpointIndices = new ObjectArrayList();

        ObjectArrayList orderedCheckpoints = new ObjectArrayList();

        ObjectArrayList rewards= (ObjectArrayList) getStage().definition.stageCheckPoints.get(getStage().getStage());

        for (int i = 0; i < rewards.size(); i++) {
            CheckpointReward rewardData = (CheckpointReward) rewards.get(i);
            // Rewards with an empty rewards array get no Checkpoint and no sorted entry.
            if( rewardData.rewards.length >0) {
                checkpoints.add(new Checkpoint(rewardData));
                orderedCheckpoints.add(rewardData);
            }
        }
        // A null or empty slot name leaves checkpointSlot at the null set by onPause, and
        // drawOverlay then draws the panels itself.
        String attachRewardOnSlot = this.stage.definition.paintRewardOnSlot;

        if (attachRewardOnSlot != null && !attachRewardOnSlot.equals("")) {
            checkpointSlot = mainPanel.skeleton.findSlot(attachRewardOnSlot);
            GameSkeletonRenderer.setSlotPaintListener(checkpointSlot, this);
        }

        // Sorts ascending by checkpointCount; equal counts compare as 0 and keep no defined order
        // relative to each other.
        orderedCheckpoints.sortWith(new Comparator() {
            public int compareCheckpoints(CheckpointReward first, CheckpointReward second) {
                return first.checkpointCount < second.checkpointCount ? -1 : (first.checkpointCount > second.checkpointCount ? 1 : 0);
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareCheckpoints((CheckpointReward) first, (CheckpointReward) second);
            }
        });

        // Maps each sorted reward back to its index by checkpointNumber. For checkpoints [A count
        // 3, B count 1], the sorted list is [B, A] and the indices are [1, 0]. Every checkpoint
        // sharing that number is added for each sorted entry carrying it.
        for (int i = 0; i < orderedCheckpoints.size(); i++) {
            for (int j = 0; j < checkpoints.size(); j++) {
                if (Checkpoint.getData((Checkpoint) checkpoints.get(j)).checkpointNumber == ((CheckpointReward) orderedCheckpoints.get(i)).checkpointNumber) {
                    orderedCheckpointIndices.add(j);
                }
            }
        }
    }

    /**
     * Plays path_checkpoint<n> once for the checkpoint that on-screen progress is heading toward.
     * It needs playerProgressPanel and at least one checkpoint, since findCheckpoint returns null
     * for an empty list.
     */
    public final void updatePathCheckpoint(){
        CheckpointReward checkpoint = Checkpoint.getData(findCheckpoint(getStage().getPlayerProgressOnScreen()));
        this.pathCheckpointAnim = PlatformService2.hashString("path_checkpoint" + checkpoint.checkpointNumber);

        playerProgressPanel.setAnimationLooping( this.pathCheckpointAnim, false);
        playerProgressPanel.update();
        playerProgressPanel.update();

    }

    private float  getScale() {
        return scale;
    }
    private SpineAnimationPlayer getMainPanel() {
        return mainPanel;
    }
    public LiveEvent getStage() {
        return stage;
    }
    /**
     * True only when every checkpoint is reachable and none is reachable yet unclaimed, so all are
     * claimed; with no checkpoints it is true.
     */
    public boolean isFinished(){
        return this.getPendingCheckpoints().size() == 0 && getCollectableCheckpoint() == null;
    }

    /**
     * Maps progress between the last reached threshold and the next rewardAmount onto the path
     * animation's duration D. With thresholds 100 and 250, on-screen progress 100 and real
     * progress 175, prev is 100, dest is 250, and progress is (175-100)/(250-100)×D = 0.5D. Real
     * progress at or past dest plays the whole segment.
     */
    public final void updateProgress(){
          float currentAnimTime = SpineCompat.findAnimation(playerProgressPanel.skeleton.getData(), this.pathCheckpointAnim).getDuration();

        Checkpoint checkpoint = findCheckpoint(getStage().getPlayerProgressOnScreen());
        float prevCheckpointValue = getReachedThreshold(getStage().getPlayerProgressOnScreen());
        float checkpointDestValue = Checkpoint.getData(checkpoint).rewardAmount;

        if (getStage().getPlayerProgress() >= checkpointDestValue){
            progress  = currentAnimTime;
        }else {
            progress =  ((getStage().getPlayerProgress()-prevCheckpointValue)/(checkpointDestValue-prevCheckpointValue))*currentAnimTime;
        }

        // When the screen is caught up, the panel jumps straight to progress. Otherwise it is set
        // to the on-screen position, and updatePlayerProgress then plays it forward until it
        // reaches progress.
        if(getStage().isScreenProgressAtPlayer()){
            this.playerProgressPanel.setTime(progress);
            this.playerProgressPanel.update();
            this.playerProgressPanel.update();
        }else if(!getStage().isScreenProgressAtPlayer()) {
            float target =  ((getStage().getPlayerProgressOnScreen()-prevCheckpointValue)/(checkpointDestValue-prevCheckpointValue))*currentAnimTime;
            this.playerProgressPanel.setTime(target);

            this.playerProgressPanel.update();
            this.playerProgressPanel.update();

            // On-screen progress advances at most to this segment's end; the path animation's
            // completion in onAnimationComplete then starts the next segment.
            if (getStage().getPlayerProgress() >checkpointDestValue ){
                getStage().setPlayerProgressOnScreen(checkpointDestValue);
            }else {
                getStage().updateScreenProgress();
            }
        }

    }

    /**
     * Every reachable, unclaimed checkpoint in definition order, not sorted order.
     */
    public final ObjectArrayList getCollectableCheckpoints(){
        ObjectArrayList checkpointsCollectable = new ObjectArrayList();
        for (int i = 0; i < checkpoints.size(); i++){
            if (!Checkpoint.isClaimed((Checkpoint) checkpoints.get(i)) && Checkpoint.isReachable((Checkpoint) checkpoints.get(i))){
                checkpointsCollectable.add((Checkpoint) checkpoints.get(i));
            }
        }

        return checkpointsCollectable;
    }

    /**
     * Returns the first checkpoint in definition order whose rewardAmount exceeds f, or the last
     * one if none does, or null if the list is empty. With amounts 100, 250 and 500, f=250 gives
     * the 500 checkpoint and f=600 gives the last.
     */
    public final Checkpoint findCheckpoint(float f){
        for (int i = 0; i < checkpoints.size(); i++) {
            if(f < Checkpoint.getData((Checkpoint) checkpoints.get(i)).rewardAmount){
                return (Checkpoint) checkpoints.get(i);
            }
        }
        return (Checkpoint) checkpoints.lastOrNull();
    }

    public final ObjectArrayList getPendingCheckpoints(){
        ObjectArrayList pendingCheckpoints = new ObjectArrayList();
        for (int i = 0; i < checkpoints.size(); i++){
            if (!Checkpoint.isReachable((Checkpoint) checkpoints.get(i))){
                pendingCheckpoints.add((Checkpoint) checkpoints.get(i));
            }
        }

        return pendingCheckpoints;
    }

    /**
     * Keeps the rewardAmount of the last checkpoint in definition order that progress has reached,
     * or 0 if none. With amounts 100, 250 and 500 and progress 300, it returns 250.
     */
    public final float getReachedThreshold(float playerProgress){
        int threshold = 0;
        for (int i = 0; i < checkpoints.size(); i++){
            if (playerProgress >= Checkpoint.getData((Checkpoint) checkpoints.get(i)).rewardAmount){
                threshold = Checkpoint.getData((Checkpoint) checkpoints.get(i)).rewardAmount;
            }
        }
        return threshold;
    }

    /**
     * The first collectable checkpoint in definition order, or null; createTaskButton, isFinished
     * and the play click all use it.
     */
    public final Checkpoint getCollectableCheckpoint(){
        for (int i = 0; i < checkpoints.size(); i++){
            if (!Checkpoint.isClaimed((Checkpoint) checkpoints.get(i)) && Checkpoint.isReachable((Checkpoint) checkpoints.get(i))){
                return ((Checkpoint) checkpoints.get(i));
            }
        }
        return null;
    }

    /**
     * Counts the stage as lost and plays the main exit; exitPending is left as is.
     */
    public void onStageAdvanced(){
        getStage().setNumberOfStagesLost(getStage().getNumberOfStagesLost()+1);
        mainPanel.setAnimationLooping(exitAnim,false);

    }
    /**
     * Flags are refreshed first because isFinished and createTaskButton read them. A finished
     * stage counts a win, then either completes the event or sets exitPending so the exit
     * animation's completion moves to the next stage.
     */
    public void    finishStage(){

        for (int i = 0; i < checkpoints.size(); i++){
            Checkpoint checkpoint = (Checkpoint) checkpoints.get(i);
            checkpoint.refreshState();
        }

        if(isFinished()){

            getStage().setNumberOfStagesWon(getStage().getNumberOfStagesWon()+1);
            if(!getStage().isNextStageAvailable()){
                LiveEventManager.completeEvent(stage);
            }else{
                exitPending = true;
            }

            mainPanel.setAnimationLooping(exitAnim,false);

        }
        createTaskButton();
    }

    /**
     * Releases every skeleton player, hit tester, bitmap and checkpoint panel and nulls the
     * references. updateScreen and drawOverlay dereference mainPanel, so onResume must rebuild
     * them before the next frame.
     */
    @Override
    public void onPause() {

        if (this.mainPanel != null) {
            this.mainPanel.disposeResources();
        }
        this.mainPanel = null;

        if (this.mainHitTest != null) {
            this.mainHitTest.dispose();
        }
        this.mainHitTest = null;

        if (this.playerProgressPanel != null) {
            this.playerProgressPanel.disposeResources();
        }
        this.playerProgressPanel = null;

        this.playerAvatarBone = null;
        this.playerProgressBone = null;
        this.mainPanelBone = null;
        this.playerPanelBone = null;

        if (this.avatarImage != null) {
            this.avatarImage.dispose();
        }
        this.avatarImage = null;

        if (this.avatarFrameImage != null) {
            this.avatarFrameImage.dispose();
        }
        this.avatarFrameImage = null;

        this.progressSlot = null;
        this.checkpointSlot = null;

        if(checkpoints != null){
            for (int i = 0; i < checkpoints.size(); i++) {
                ((Checkpoint) checkpoints.get(i)).release();
            }
        }
        this.checkpoints = null;

        if (this.infoPanel != null) {
            this.infoPanel.disposeResources();
        }
        this.infoPanel = null;

        if (this.infoPanelHits != null) {
            this.infoPanelHits.dispose();
        }
        this.infoPanelHits = null;
}

    @Override
    public void animationEventOfSkeleton(int trackEntry, float trackTime, String eventName) {

        // event 60 stops the avatar images from being drawn
        if(trackEntry == 60){
            introFinished = true;

        }
    }

    /**
     * Priority order: a collectable reward shows the collect button, then event state 1 shows the
     * lost button, otherwise the play button.
     */
    public final void createTaskButton() {
        if (getCollectableCheckpoint() != null) {
            buttonTask = new TaskEventView(stage, "taskEvent_button_collect", mainPanel);
        } else if (getStage().getEventState() == 1) {
            buttonTask = new TaskEventView(stage, "taskEvent_button_lost", mainPanel);
        } else {
            buttonTask = new TaskEventView(stage, "taskEvent_button_play", mainPanel);
        }
    }

    /**
     * Lets the inner Checkpoint open the screen on its outer EventScreen from its completion
     * callback.
     */
    public static void openCheckpointOf(EventScreen eventScreen, Checkpoint checkpoint) {
        eventScreen.openCheckpointScreen(checkpoint);
    }



   public void startStageAction() {
       getStage().resetProgress();
    }

    public void setStage(LiveEvent stage) {
        this.stage = stage;
    }

    /**
     * Called for slots registered with setSlotPaintListener; it draws the path panel or the sorted
     * checkpoint panels, and any other slot draws nothing here.
     */
    @Override
    public void paintSlot(Slot slot, PolygonSpriteBatch pbb, Vector32 offset) {
        if (slot == progressSlot){
            if(playerProgressPanel != null){
                SpineAnimationPlayer.draw(pbb, this.playerProgressPanel.skeleton);
            }
        } else if (slot == checkpointSlot){
            for (int i = 0; i < orderedCheckpointIndices.size(); i++) {
                int index = (Integer) orderedCheckpointIndices.get(i);
                Checkpoint cp = (Checkpoint) checkpoints.get(index);
                cp.renderPanel(pbb);
            }
        }

    }

    /**
     * Loads the checkpoint's reward into the shared counter panel and queues it as the level
     * select's pending view.
     */
    public final void openCheckpointScreen(Checkpoint checkpoint){

        LevelSelectScreen.counterPanel.initReward(stage, stage.getStage(), checkpoint.checkpointData);
        LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.counterPanel);

    }

    /**
     * True only in checkpoint-animation mode with exactly one collectable checkpoint; the main
     * enter completion then auto-plays that checkpoint's exit.
     */
    public final boolean isSingleCollectable(){
        Checkpoint checkpoint = getCollectableCheckpoint();
        if (!getStage().definition.playCheckPointEnterAnims || checkpoint == null) {
            return false;
        } else {
            return getCollectableCheckpoints().size() == 1;
        }
    }


    /**
     * Speed 0 freezes the path animation once its time reaches progress, and speed 1 lets it play
     * toward it. playerPanelBone copies mainPanelBone's scale so the separate progress panel
     * follows the main panel's scale animation.
     */
    public final void updatePlayerProgress() {
        if (playerProgressPanel != null) {

            if (playerProgressPanel.getTime() >= progress){
                playerProgressPanel.setSpeedScale(0);
            }else {
                playerProgressPanel.setSpeedScale(1);
            }

            playerProgressPanel.skeleton.getRootBone().setScale(scale);
            this.playerPanelBone.setScale(this.mainPanelBone.getScaleX());
            playerProgressPanel.update();
        }
    }

    /**
     * Shared completion callback for the main, info and path panels, dispatched by which hash
     * finished. Because the branches form an else-if chain on field values, a hash equal to two
     * fields only runs the first branch.
     */
    @Override
    public void onAnimationComplete(int trackEntry) {

            if(trackEntry == nextEnterAnim){
                infoPanel.setAnimationLooping(nextIdleAnim,true);
            }else if(trackEntry == nextExitAnim){
              tutorialNames.removeAt(0);
              if (tutorialNames.size() > 0){
                  String tutorialName = (String) tutorialNames.get(0);
                  nextEnterAnim = PlatformService2.hashString(tutorialName + "_enter");
                  nextIdleAnim = PlatformService2.hashString(tutorialName + "_idle");
                  nextExitAnim = PlatformService2.hashString(tutorialName + "_exit");
                  infoPanel.setAnimationLooping(nextEnterAnim,false);
                  subTask = new TaskEventView(stage,tutorialName,infoPanel);
              } else {
                  getStage().setMainScreenTutorialShown();
                  infoPanel.setAnimationLooping(BLANK_ANIM_ID,true);
              }
            }else  if(trackEntry == enterAnim){
                if (tutorialNames.size() > 0){
                  String tutorialName = (String) tutorialNames.get(0);
                  nextEnterAnim = PlatformService2.hashString(tutorialName + "_enter");
                  nextIdleAnim = PlatformService2.hashString(tutorialName + "_idle");
                  nextExitAnim = PlatformService2.hashString(tutorialName + "_exit");
                  infoPanel.setAnimationLooping(nextEnterAnim,false);
                  subTask = new TaskEventView(stage,tutorialName,infoPanel);

              } else if (getStage().getEventState() == 1) {
                  LevelSelectScreen.eventDataE.setEvent(stage);
                  LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.eventDataE);
              } else if (isSingleCollectable()) {
                  getCollectableCheckpoint().playExit();
              }

                mainPanel.setAnimationLooping(idleAnim, true);
                if (getStage().definition.playCheckPointEnterAnims && !getStage().isScreenProgressAtPlayer()) {
                    getStage().updateScreenProgress();
                }
            }else if(trackEntry == closeClickAnim){
                mainPanel.setAnimationLooping(exitAnim,false);

            }else  if(trackEntry == playClickAnim){
             Checkpoint checkpoint = getCollectableCheckpoint();
             if(checkpoint != null) {
                 mainPanel.setAnimationLooping(idleAnim, true);
                 if (getStage().definition.playCheckPointEnterAnims) {
                     openCheckpointScreen(checkpoint);
                 } else {
                     checkpoint.playExit();

                 }
             }else{

                 exitPending = true;
                 mainPanel.setAnimationLooping(exitAnim,false);
         if (LevelSelectScreen.getInstance() != null)
         {
             LevelSelectScreen.getInstance().adManager.trackScreen( "eventScreen");
         }


             }

            }else  if(trackEntry == infoClickAnim){
                mainPanel.setAnimationLooping(idleAnim,true);

                LevelSelectScreen.eventDataB.setEvent(stage);
                LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.eventDataB);

            }else  if(trackEntry == exitAnim){
                LevelSelectScreen.getInstance().popView();
                if(  exitPending || getStage().getEventState() == 1) {
                    exitPending = false;
                    if (getStage().getEventState() == 1) {
                        if( getCollectableCheckpoint() == null) {
                            LiveEventManager.completeEvent(stage);
                        }

                    }else if (isFinished()) {
                        if(getStage().isNextStageAvailable()){
                            getStage().moveToStage(getStage().getStage()+1);
                            stage.setParticipating(false);
                            LevelSelectScreen.coinPanel.setEvent(stage);
                            LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.coinPanel);
                        }
                    } else{
                        LevelSelectScreen.getInstance().grantGems();
                    }
                }
            }
            // Checked outside the else-if chain. When a path segment finishes and on-screen
            // progress is still below the target, the next segment's animation is chosen and
            // progress is recomputed.
            if(trackEntry == pathCheckpointAnim){
                if (getStage().getPlayerProgressOnScreen() < getStage().getTargetValue(false)){
                    updatePathCheckpoint();
                    updateProgress();
                }


            }



    }

    /**
     * onUnload builds the skeletons that loadCheckpoints attaches to, so it runs first. In path
     * mode, updatePathCheckpoint must come before updateProgress, which reads pathCheckpointAnim's
     * duration.
     */
    @Override
    public void onResume() {
        onUnload();
        introFinished = false;
        loaded = false;
        loadCheckpoints();
        loadAnimationIds();
        if (!stage.definition.playCheckPointEnterAnims) {
            updatePathCheckpoint();
            updateProgress();
        }
        mainPanel.setAnimationLooping(enterAnim, false);
        mainPanel.update();
        mainPanel.update();
        generalTask = new TaskEventView(stage, "taskEventScreen_general", mainPanel);
        if (!stage.definition.playCheckPointEnterAnims) {
            pathTask = new TaskEventView(stage, "taskEvent_path", playerProgressPanel);
        }
        if (getStage().getEventState() == 1) {
            objectiveTask = new TaskEventView(stage, "taskEventScreen_objectiveLost", mainPanel);
        } else {
            objectiveTask = new TaskEventView(stage, "taskEventScreen_objectiveOngoing", mainPanel);
        }
        createTaskButton();
        LiveEventAnalytics.sendScreen(stage);
    }

    @Override
    public void onLoad() {

    }


    /**
     * Builds every panel from one skeleton asset under the event's server asset path. Despite its
     * name, onResume calls it to load resources rather than to free them.
     */
    @Override
    public void onUnload() {
        scale = (Float) getStage().definition.overallScale.get("mainScreen", 1.0f);

        SkeletonHolder skeletonData = GameAssets.getDoubleScaleSkeleton(getStage().definition.getServerAssetPath() + "/eventScreen_skeleton");

        mainPanel = new SpineAnimationPlayer(this, skeletonData);
        mainHitTest = new AnimatorImpl(mainPanel.skeleton);

        mainPanelBone = mainPanel.skeleton.findBone("panelMain");
        mainPanel.skeleton.setX(GameManager.screenWidth/2);
        mainPanel.skeleton.setY(GameManager.screenHeight/2);
        mainPanel.update();
        mainPanel.update();

        // In checkpoint-animation mode the avatar bones live on the main skeleton. Otherwise a
        // separate progress panel centred on screen carries them, and only that case sets
        // playerPanelBone.
        if(getStage().definition.playCheckPointEnterAnims){
            playerAvatarBone = mainPanel.skeleton.findBone("playerAvatar");
            playerProgressBone = mainPanel.skeleton.findBone("playerProgress");
        } else {
            playerProgressPanel = new SpineAnimationPlayer(this, skeletonData);
            playerProgressPanel.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
            playerAvatarBone = playerProgressPanel.skeleton.findBone("playerAvatar");
            playerProgressBone = playerProgressPanel.skeleton.findBone("playerProgress");
            playerPanelBone = playerProgressPanel.skeleton.findBone("panelMain");
        }

        String attachProgressOnSlot = this.stage.definition.paintPathOnSlot;

        if (!getStage().definition.playCheckPointEnterAnims) {
            if (attachProgressOnSlot != null && !attachProgressOnSlot.equals("")) {
                progressSlot = mainPanel.skeleton.findSlot(attachProgressOnSlot);
                GameSkeletonRenderer.setSlotPaintListener(progressSlot, this);
            }
        }
        // A player state that is not an enemy AI shows the local profile avatar; an AI shows its
        // own avatar, loaded from <assets>/avatars/<name>.png.
        String avatarName = stage.playerState.getAvatar();
        if (!stage.playerState.isEnemyAI()) {
            avatarName = PlayerSettings.getPlayerProfileAvatar();

        }

        String avatar_path = getStage().definition.getServerAssetPath() + "/avatars/" +avatarName +".png";
        avatarImage = new Bitmap(avatar_path);
        String frame_path = getStage().definition.getServerAssetPath() + "/avatars/playerFrame.png";
        avatarFrameImage = new Bitmap(frame_path);

        // The info panel starts on the blank animation, so no overlay shows until the main enter
        // completes and a tutorial starts.
        infoPanel = new SpineAnimationPlayer(this, skeletonData);
        infoPanel.setAnimationLooping(BLANK_ANIM_ID,false);
        infoPanel.skeleton.setX(GameManager.screenWidth/2);
        infoPanel.skeleton.setY(GameManager.screenHeight/2);
        infoPanel.update();
        infoPanelHits = new AnimatorImpl(infoPanel.skeleton);
        tutorialNames = buildTutorialNames(infoPanel);
        // Once the stage records its tutorials as shown, the queue is emptied so the main enter
        // goes straight to its other follow-ups.
        if (getStage().mainScreenTutorialsShown){
            tutorialNames.clear();
        }

    }

    /**
     * Collects one entry per animation whose name contains both "tutorial" and "_idle", in
     * skeleton animation order. Each is stored as "tutorial" followed by parseDigits of that name,
     * and its _enter, _idle and _exit hashes are derived from that entry later.
     */
    private ObjectArrayList buildTutorialNames(SpineAnimationPlayer infoPanel) {
        ObjectArrayList tutorials = new ObjectArrayList();
        Array list=   infoPanel.skeleton.getData().getAnimations();
        for (int i = 0; i < list.size; i++) {
            Animation animation = (Animation) list.get(i);
            String tutorialName = animation.getName();

            if (tutorialName.contains("tutorial") && tutorialName.contains("_idle")){
                    tutorialName = "tutorial"+  GameUtils.parseDigits(tutorialName);
                    tutorials.add(tutorialName);
                }
            }
        return tutorials;
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    /**
     * Back acts like the close button, and only while the main panel is idle.
     */
    @Override
    public void onBack() {
        if ( mainPanel.animationIndex == this.idleAnim){
            mainPanel.setAnimationLooping(this.closeClickAnim, false);
        }
    }


}
