/*
 * A cat visitor animated on a Spine skeleton and placed at a board bone. It enters from the side
 * nearer its bone, idles once entry ends, and a track-32 animation event marks its order as shown
 * and reveals the bubble's foods. update waits out any start delay, then once the bubble reports
 * exitFinished it clears the flag, plays happy and advances the wave and the state controller
 * step. Finishing happy plays the exit, and finishing the exit removes the visitor and dismisses
 * its bubble.
 */
package vallebex;

import app.collections.PlatformService2;
import app.objects.SkeletonHolder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;

public class Visitor extends AnimatedGameObject {

    public OrderBubble owner;
    public boolean eventFired;

    public FrameTimer delayTimer;
    /**
     * animationStateComplete compares its id against these hashes.
     */
    public static int entryLeftAnim = PlatformService2.hashString("entryLeft");
    public static int entryRightAnim = PlatformService2.hashString("entryRight");
    public static int exitLeftAnim = PlatformService2.hashString("exitLeft");
    public static int exitRightAnim = PlatformService2.hashString("exitRight");
    public static int happyAnim = PlatformService2.hashString("happy");
    public static int idleAnim = PlatformService2.hashString("idle");

    /**
     * The entry side comes from comparing attachBone.getWorldX() with half the screen width.
     */
    public Visitor(SkeletonHolder holder, Bone attachBone){
        super(-1);

        position.setFromBone(attachBone);

        animation = new BoneAnimationController(this, holder);
        setAnimationSpeed("enter");

        // Screen width 800 and bone x 300 give entryLeft, since 300 < 400.
        if(attachBone.getWorldX() < GameManager.screenWidth/2){
            animation.select(entryLeftAnim, true, 1);
        }
        else{
            animation.select(entryRightAnim, true, 1);
        }

        animation.refresh();
        animation.refresh();
    }

    private void playExit() {
        setAnimationSpeed("exit");

        // The exit side follows the current x, not the bone.
        if(position.x < GameManager.screenWidth/2){
            animation.select(exitLeftAnim, true, 1);
        }
        else{
            animation.select(exitRightAnim, true, 1);
        }
    }

    public void attachTo(OrderBubble orderBubble){
        owner = orderBubble;
        // The bubble follows this skeleton's "main" bone.
        orderBubble.parentBone = animation.skeletonBridge.skeleton.findBone("main");
    }

    public void startDelay(float delay){
        delayTimer = new FrameTimer(delay);
        delayTimer.start();
    }

    public boolean isEventFired() {
        return eventFired;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        // Only events on track 32 count; their time and name are ignored.
        if(trackIndex == 32){
            eventFired = true;
            owner.showFoods();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 offset) {
        SpineAnimationPlayer.drawLayer(g, animation.skeletonBridge.skeleton, offset);
    }

    public final void setAnimationSpeed(String anim){
        switch(anim){
            case "enter": animation.skeletonBridge.setTimeScale(1.5f); break;
            case "exit": animation.skeletonBridge.setTimeScale(1.5f); break;
            default: animation.skeletonBridge.setTimeScale(1);
        }
    }

    @Override
    public void update() {
        // While the delay runs the visitor is not refreshed; the tick that fires stops the timer
        // and the next call proceeds.
        if(delayTimer != null && delayTimer.isRunning()){
            if(delayTimer.tickOnce()){
                delayTimer.stopTimer();
            }
            return;
        }

        if(isEventFired() && owner.exitFinished){
            // Cleared before advanceWave so countFinishedCats does not count this visitor, and so
            // this block runs once.
            eventFired = false;
            animation.select(happyAnim, true, 1);
            ValleBexScreen.instance.customerManager.advanceWave();
            ValleBexScreen.instance.stateController.nextStep();
        }

        animation.refresh();
    }

    @Override
    public void animationStateComplete(int anim){
        if(anim == happyAnim){
            playExit();
        }
        else if(anim == entryLeftAnim || anim == entryRightAnim){
            setAnimationSpeed("idle");
            animation.select(idleAnim, true, -1);
        }
        else if(anim == exitLeftAnim || anim == exitRightAnim){
            // Removal is flagged and the bubble dismissed once the exit animation completes.
            setRemove(true);
            owner.dismiss();
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
