/*
 * Shows one customer or reward entry as a Spine skeleton that follows an external anchor bone,
 * with a widget drawn on one of its bones. The constructor picks enter, idle and exit animation
 * ids from the level type and builds the widget from customerId. Each frame, update copies the
 * anchor's position and scale to the skeleton and moves the widget onto its bone; render then
 * draws both. startEnter plays the enter animation, and its completion callback switches to the
 * looping idle. dispose sets skeleton and customer to null, so update and render must not run
 * after it.
 */
package app.selvotec;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimationPlayer;

public class CustomerActor implements SkeletonListener {
    public BoosterWidget customer;

    public String customerId;
    public SpineAnimationPlayer skeleton;
    public Bone anchorBone;
    public Bone rewardBone;
    public Bone customerIconBone;

    public boolean hidden = false;
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public boolean isNewCustomer = false;
    public int levelIndex;

    public CustomerActor(String customerId, Bone anchorBone, String tag) {
        GameAssets.loadPackBoosters();

        this.customerId = customerId;
        this.anchorBone = anchorBone;

        skeleton = new SpineAnimationPlayer(this, GameAssets.levelStartTagsSkeleton);
        skeleton.skeleton.setPosition(this.anchorBone.getWorldX(), this.anchorBone.getWorldY());

        rewardBone = skeleton.skeleton.findBone("reward");
        customerIconBone = skeleton.skeleton.findBone("customerIcon");

        // The checks run in this order and only the first match is used. On a level matching none
        // of the four, the three animation ids keep their default 0.
        if (LevelManager.isOneShotLevel()) {
            enterAnim = PlatformService2.hashString(tag + "oneShot_enter");
            idleAnim = PlatformService2.hashString(tag + "oneShot_idle");
            exitAnim = PlatformService2.hashString(tag + "oneShot_exit");
        } else if (LevelManager.isHardLevel()) {
            enterAnim = PlatformService2.hashString(tag + "hard_enter");
            idleAnim = PlatformService2.hashString(tag + "hard_idle");
            exitAnim = PlatformService2.hashString(tag + "hard_exit");
        } else if (LevelManager.isSuperHardLevel()) {
            enterAnim = PlatformService2.hashString(tag + "superHard_enter");
            idleAnim = PlatformService2.hashString(tag + "superHard_idle");
            exitAnim = PlatformService2.hashString(tag + "superHard_exit");
        } else if (LevelManager.isBonusLevel()) {
            enterAnim = PlatformService2.hashString(tag + "bonus_enter");
            idleAnim = PlatformService2.hashString(tag + "bonus_idle");
            exitAnim = PlatformService2.hashString(tag + "bonus_exit");
        }

        createCustomer();

        // isNewCustomer is set inside createCustomer, so this check must come after that call.
        if (isNewCustomer) {
            skeleton.skeleton.setAttachment("sticker", "newCustomer");
        }
    }

    private void createCustomer() {
        isNewCustomer = false;
        GameAssets.loadPackBoosters();
        // customerId is "type-number" or, for number 999, "type-999-text". For example,
        // "coins-150" gives type "coins" and number 150 and takes the last branch. A missing or
        // non-numeric second part makes the parse throw.
        String[] arr = customerId.split("-");
        String type = arr[0];
        int number = Integer.parseInt(arr[1]);

        if (number == 999) {
            // 999 marks a reward that carries its own text
            customer = new BoosterWidget(type, rewardBone, number, true, GameAssets.packBoostersSkeleton, 31);
            customer.setTextRenderer(GameSettings.whiteFont);
            customer.setLongText(arr[2]);
            customer.useShortFormat = true;
        } else if (type.toLowerCase().contains("customer") && !type.contains("more")) {
            // Customer icons are placed on customerIconBone and scaled by 0.3; the other two
            // branches use rewardBone.
            customer = new LabeledBitmapObject(type, customerIconBone, number, GameAssets.loadCustomerThumbnail(type), 0.3f);
            isNewCustomer = true;
        } else {
            customer = new BoosterWidget(type, rewardBone, number, true, GameAssets.packBoostersSkeleton, 30);
            customer.setTextRenderer(GameSettings.yellowFont);
        }
    }

    public void dispose() {
        if (skeleton != null) {
            skeleton.release();
        }

        skeleton = null;
        rewardBone = null;
        customerIconBone = null;

        if (customer != null) {
            customer.dispose();
        }

        customer = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Only the end of the enter animation is handled, which chains enter into looping idle.
        // The end of idle or exit starts nothing new.
        if (trackIndex == enterAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int causedBy) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {

    }

    public Bone getRewardBone() {
        return rewardBone;
    }

    public BoosterWidget getCustomer() {
        return customer;
    }

    public void giveReward(String rewardCode) {
        // A new customer is granted with an empty text and a count of "1". Other rewards pass the
        // widget's own text and count.
        if (isNewCustomer) {
            PlayerSettings.giveReward(customer.boosterName, "", "1", rewardCode);
        } else {
            PlayerSettings.giveReward(customer.boosterName, customer.longText, customer.count + "", rewardCode);
        }

        // Increment the reward number
        int rewardNum = Integer.parseInt(PreferencesStore.getString("selvoTecRewardIndex_" + levelIndex, "0"));
        rewardNum++;

        PreferencesStore.putString("selvoTecRewardIndex_" + levelIndex, rewardNum + "");
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void render(PolygonSpriteBatch polyBatch) {
        if (hidden) {
            return;
        }

        SpineAnimationPlayer.draw(polyBatch, skeleton.skeleton);
        customer.drawWithOverlay(polyBatch);
    }

    public void setLevel(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void startEnter() {
        skeleton.setAnimationLooping(enterAnim, false);
        skeleton.update();
    }

    public void startExit() {
        skeleton.setAnimationLooping(exitAnim, false);
    }

    public void update() {
        skeleton.update();
        skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        // Only the anchor's x scale is applied, as a single scale on the root bone.
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX());

        // The widget follows the same bone it was created on in createCustomer: the bone's
        // rotation, world position and x scale.
        if (isNewCustomer) {
            customer.setRotation(customerIconBone.getRotation());
            customer.placeAt(customerIconBone.getWorldX(), customerIconBone.getWorldY(), customerIconBone.getScaleX());
        } else {
            customer.setRotation(rewardBone.getRotation());
            customer.placeAt(rewardBone.getWorldX(), rewardBone.getWorldY(), rewardBone.getScaleX());
        }

    }
}
