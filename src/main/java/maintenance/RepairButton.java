/*
 * Spine-animated level-select button that shows one of three states taken from MetaRepairManager:
 * repair ready, reward locked with a countdown, or reward claimable. update() runs every frame. It
 * repositions the button, advances the animation and recomputes the state, but switches the idle
 * animation only when needsUpdate() finds it no longer matches that state. A switch also logs an
 * impression. A press plays a one-shot press animation, and when it completes the listener
 * callback either dims the map for a repair on the selected restaurant or queues the maintenance
 * view.
 */
package maintenance;

import analytics.Analytics;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.collections2.ObjectMap;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop2.DurationFormat;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;

import autocomplete.DebugManager;
import app.objects.SkeletonHolder;

public class RepairButton implements SkeletonListener {
    /**
     * Animation names are hashed once so they can be compared with the int indices the animator
     * reports.
     */
    public static final int rewardClaimPress = PlatformService2.hashString("rewardClaim_press");

    public static final int rewardClaimIdle = PlatformService2.hashString("rewardClaim_idle");

    public static final int repairPress = PlatformService2.hashString("repair_press");

    public static final int repairIdle = PlatformService2.hashString("repair_idle");

    public static final int lockedPress = PlatformService2.hashString("locked_press");

    public static final int lockedIdle = PlatformService2.hashString("locked_idle");

    public SpineAnimationPlayer animator;

    /**
     * Built from the same skeleton, and used for both hit tests and drawing.
     */
    public AnimatorImpl touchArea;

    public int currentAnimation;

    public int pressAnimation;

    public boolean isMaintenance;

    /**
     * The time in milliseconds until the reward target, refreshed only outside maintenance. With
     * no stored reward the target is -1, so the value is negative and the claim state is shown.
     */
    public long remainingTime;

    /**
     * Anchor point for the countdown text.
     */
    public Bone timerBone;

    public Vector32 position;

    /**
     * Calls refresh() so the state, pose and impression are set before the first frame.
     */
    public RepairButton(){
        animator = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/maintenance/repairButton_skeleton", 1.0f));
        touchArea= new AnimatorImpl(animator.skeleton);
        timerBone = animator.skeleton.findBone("timer");
        position= new Vector32();
        refresh();
    }

    private void refresh(){
        isMaintenance = MetaRepairManager.isRepairReady();
        if (!isMaintenance) {
            long rewardTargetTime = MetaRepairManager.getRewardTargetTime();
            remainingTime = rewardTargetTime - PlatformService2.getTimeMillis();
        }

        updateState();

        animator.skeleton.setPosition(position.x,position.y);
        animator.setAnimationLooping(currentAnimation,true);
        animator.update();
        touchArea.update();

        trackImpression();
    }

    /**
     * A ready repair takes priority over the reward timer.
     */
    private void updateState(){
        if(isMaintenance){
            currentAnimation = repairIdle;
            pressAnimation = repairPress;
        }else if (remainingTime>0){
            currentAnimation = lockedIdle;
            pressAnimation = lockedPress;
        }else{
            //rewardClaimIdle
            currentAnimation = rewardClaimIdle;
            pressAnimation = rewardClaimPress;
        }

    }

    /**
     * Once released, the button must not be updated or rendered, because animator and touchArea
     * are null.
     */
    public void release(){
        this.timerBone = null;
        if(animator != null){
            animator.dispose();
        }
        animator = null;
        if(touchArea != null){
            touchArea.dispose();
        }
        touchArea=null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex){
        if(animationIndex == pressAnimation){
            if(isMaintenance){
                // isMaintenance was true at the last check, which required a stored repair, so
                // getCurrentRepair() is expected to be non-null here.
                int restaurantToRepair = Integer.parseInt((String)MetaRepairManager.getCurrentRepair().get("restaurantNumber"));
                int currentRestaurantIndex = LevelSelectScreen.getInstance().selectedRestaurant.getRestaurantIndex();
                if(restaurantToRepair == currentRestaurantIndex){
                    GameMap.getInstance().dimBackground = true;
                    GameGDX.elapsedTime=0;
                }else{
                    LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.metaMaintenanceScreen);
                }
            }else{
                if(remainingTime<=0){
                    LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.metaMaintenanceScreen);
                }
            }
            animator.setAnimationLooping(currentAnimation,true);
        }
    }

    /**
     * A hit on a skeleton region returns a non-empty name.
     */
    public boolean isTouched(float x, float y) {
        return !touchArea.hitTest(x, y).equals("");
    }

    /**
     * The locked state logs no impression. Exceptions are caught so an analytics failure can't
     * break the button.
     */
    public void trackImpression(){
        try {
            ObjectMap eventParameters = new ObjectMap();
            eventParameters.put("completedRestaurants", PlayerSettings.getNoOfMetaCompleted()+"");
            eventParameters.put("level", LevelInfo.buildLevelId());
            if(isMaintenance){
                Analytics.logEvent("Maintenance_Repair_Button_Impression",eventParameters,false);
            }else{
                if(remainingTime<=0) {
                    Analytics.logEvent("Maintenance_Reward_Button_Impression", eventParameters, false);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The press animation doesn't loop, so it completes and triggers
     * animationStateCompleteOfSkeleton.
     */
    public void playPressAnimation(){
        animator.setAnimationLooping(pressAnimation,false);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animator.skeleton);

        touchArea.draw(polygonSpriteBatch, Vector32.ZERO);

        // The countdown is drawn only in the locked state.
        if (currentAnimation==lockedIdle) {
            GameSettings.whiteFont.drawText(polygonSpriteBatch, ""+ DurationFormat.formatWithTenths(remainingTime), timerBone);
        }

        // Debug overlay: time left until the next repair is due
        if(DebugManager.topLevelDebug) {
            PropertyMap rewardInfo = MetaRepairManager.getCurrentRepair();
            // The debug line shows the pending repair countdown 75 units below the timer at half
            // scale.
            if (!isMaintenance && rewardInfo != null && rewardInfo.get("targetTime")!=null) {
                long repairTargetTime = Long.parseLong((String) rewardInfo.get("targetTime"));
                long remainingTime2 = repairTargetTime - PlatformService2.getTimeMillis();
                GameSettings.whiteFont.drawTextAt(polygonSpriteBatch, "repair: " + DurationFormat.formatWithTenths(remainingTime2),
                        timerBone.getWorldX(), timerBone.getWorldY() - 75, timerBone.getScaleX() * 0.5f);
            }
        }
    }

    public void reset() {
        refresh();
    }

    @Override
    public void animationEventOfSkeleton(int animationIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int numLoops) {

    }

    /**
     * True means the idle animation no longer matches the state. For example, when remainingTime
     * drops from 1 to 0 while lockedIdle is playing, it returns true, update() switches to
     * rewardClaimIdle and logs the reward impression.
     */
    public final boolean needsUpdate(){
        boolean needsUpdate=true;
        if(!isMaintenance){
            if(remainingTime>0 && currentAnimation==lockedIdle){
                needsUpdate =  false;
            }else if(remainingTime<=0 && currentAnimation==rewardClaimIdle){
                needsUpdate =  false;
            }
        }else if(isMaintenance){
            if(currentAnimation==repairIdle){
                needsUpdate = false;
            }
        }
        return needsUpdate;
    }

    public void update() {
        // Picks one of two position pairs from LevelSelectScreen, depending on whether all levels
        // are done and the primary button is inactive.
        if(LevelSelectScreen.allLevelsCompleted() && !LevelSelectScreen.getInstance().primaryButton.active) {
            position.set(LevelSelectScreen.metaPosY, LevelSelectScreen.metaPosScale);
        }else{
            position.set(LevelSelectScreen.tutorialPosScale, LevelSelectScreen.tutorialAlpha);
        }
        animator.skeleton.setPosition(position.x,position.y);
        animator.update();
        touchArea.update();

        // The state is recomputed every frame, the same way as in refresh().
        isMaintenance = MetaRepairManager.isRepairReady();
        if (!isMaintenance) {
            long rewardTargetTime = MetaRepairManager.getRewardTargetTime();
            remainingTime = rewardTargetTime - PlatformService2.getTimeMillis();
        }

        if(needsUpdate()){
            updateState();
            animator.setAnimationLooping(currentAnimation,true);
            // On entering the repair state, the map rebuilds its build items and the restaurant
            // cooker is activated.
            if(isMaintenance){
                GameMap.getInstance().updateBuildItems();
                LevelSelectScreen.getInstance().activateRestaurantCooker();
            }
            trackImpression();
        }
    }
}
