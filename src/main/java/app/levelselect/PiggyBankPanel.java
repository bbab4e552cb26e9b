/*
 * Shows a level-select button for a timed piggy-bank offer. The constructor loads the offer
 * config, builds the Spine skeleton and hit box, decides visibility, restores the countdown and
 * sets the discount tag. The countdown lives in two static fields shared by every instance and in
 * the "piggyBankTimer" preference, which holds the start time in milliseconds or "-1" when no
 * timer is stored. activate starts a new timer when none is stored. update runs each frame while
 * the panel is active: it advances the skeleton and lets updateTimer end the offer once the
 * deadline passes. A press plays a one-shot animation, and when it finishes the inventory popup
 * opens.
 */
package app.levelselect;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.piggybank.PiggyBankManager;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.IapPack;

import java.util.concurrent.TimeUnit;

public class PiggyBankPanel implements SkeletonListener {
    public SpineAnimationPlayer animator;
    public AnimatorImpl hitBox;
    public Vector32 position;
    public boolean active;
    public Bone levelBone;
    public Bone gemCountBone;
    public boolean forceShow;
    public static final int idleAnimation = PlatformService2.hashString("piggyBank");
    public static final int pressedAnimation = PlatformService2.hashString("piggyBankPressed");
    /**
     * Absolute deadline in epoch milliseconds; because it is static, all panels share one
     * countdown.
     */
    public static long unlockTimeMillis;
    public static boolean timerRunning;

    public static long getUnlockTime() {
        return unlockTimeMillis;
    }

    public TimeUnit hourUnit = TimeUnit.HOURS;
    public TimeUnit minuteUnit = TimeUnit.MINUTES;
    /**
     * getCurrentHours is converted with this unit, so a value of 2 becomes 7,200,000 ms.
     */
    public TimeUnit durationUnit = hourUnit;

    public PiggyBankPanel(JsonValue jsonValue, float x, float y) {
        PiggyBankManager.loadConfig(jsonValue);
        // The "packButton" config string sets the skeleton scale and falls back to 1.0 when
        // absent; a non-numeric value makes parseFloat throw.
        float scale = Float.parseFloat((String) GameAssets.configStrings.getOrDefault("packButton", "1.0f"));
        SkeletonHolder skeletonHolder = new SkeletonHolder("Images/GUI/viewLevelSelect/buttons_skeleton", scale);
        this.animator = new SpineAnimationPlayer(this, skeletonHolder);
        this.hitBox = new AnimatorImpl(this.animator.skeleton);
        this.animator.setAnimationLooping(idleAnimation, true);
        this.position = new Vector32(x, y);
        // updateVisibility runs before the bones are looked up, and through activate it may
        // already call applyDiscountTag, which is called again below.
        updateVisibility();
        updateTimer();
        this.levelBone = this.animator.skeleton.findBone("level");
        this.gemCountBone = this.animator.skeleton.findBone("gemCount");
        applyDiscountTag();
    }

    public static boolean isTimerRunning() {
        return timerRunning;
    }

    public static void resetTimerPref() {
        PreferencesStore.putString("piggyBankTimer", "-1");
    }

    private void applyProductOverrides(IapPack iapPack) {
        for (int i = 0; i < iapPack.attachments.length; i++) {
            // Each attachment entry has the form "slot-value", and an entry without a dash makes
            // tag[1] throw. A value of "null" hides the named slot, while any other value is
            // applied only to the "discount" slot.
            String[] tag = iapPack.attachments[i].split("-");
            if (tag[1].equals("null")) {
                animator.skeleton.setAttachment(tag[0], null);
            } else if (tag[0].equals("discount")) {
                animator.skeleton.setAttachment(tag[0], tag[1]);
            }
        }
    }

    public void updateVisibility() {
        if (PiggyBankManager.shouldUnlock() || GameSettings.forcePiggyBank) {
            activate();
            return;
        }
        active = false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        // Only the end of the one-shot press animation reacts here: it opens the inventory popup
        // and returns to the looping idle.
        if (index == pressedAnimation) {
            LevelSelectScreen.getInstance().openPopup(LevelSelectScreen.inventory);
            animator.setAnimationLooping(idleAnimation, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    public final void updateTimer() {
        // When no deadline is known yet, it is rebuilt from the stored start time plus the
        // configured hours, so a start of 1,000 with 2 hours gives a deadline of 7,201,000. The
        // timer only counts as running if the panel is active.
        if (unlockTimeMillis <= 0 && !timerRunning) {
            unlockTimeMillis = Long.parseLong(PreferencesStore.getString("piggyBankTimer", "-1")) + durationUnit.toMillis(PiggyBankManager.getCurrentHours());
            timerRunning = active;
        }

        // On expiry the preference is reset and the target index recorded. active and timerRunning
        // are cleared after updateVisibility, so the panel ends the tick inactive even if
        // updateVisibility activated it.
        if (unlockTimeMillis - System.currentTimeMillis() <= 0 && timerRunning) {
            resetTimerPref();
            PiggyBankManager.saveLastUnlocked(PiggyBankManager.getTargetIndex());
            updateVisibility();
            timerRunning = false;
            active = false;
        }
    }

    public void dispose() {
        levelBone = null;
        gemCountBone = null;
        SpineAnimationPlayer spineAnimation = animator;
        if (spineAnimation != null) {
            spineAnimation.release();
        }
        animator = null;
        CollisionShape collisionPolygon = hitBox;
        if (collisionPolygon != null) {
            collisionPolygon.dispose();
        }
        hitBox = null;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHit(float x, float y) {
        // An empty box name from the hit box means the point lies outside every box.
        return !hitBox.getBoxNameAt(x, y).equals("");
    }

    public void deactivate() {
        active = false;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        // An inactive panel draws nothing, including the countdown and the gem count.
        if (!active) return;
        SpineAnimationPlayer.draw(spriteBatch, animator.skeleton);
        hitBox.paint(spriteBatch, Vector32.ZERO);
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(spriteBatch, "" + PlatformService2.getCachedString(animator.animationIndex),
                    position.x, position.y);
        }
        // Remaining time is computed from the clock at draw time, so it can reach zero or below
        // before the next updateTimer check.
        long remainingTime = unlockTimeMillis - System.currentTimeMillis();
        GameSettings.whiteFont.drawScaled(spriteBatch, "" + DurationFormat.formatWithTenths(remainingTime), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());
        GameSettings.pinkFont.drawAtBone(spriteBatch, "" + PlayerSettings.getGemsInPiggyBank(), gemCountBone);
    }

    public void applyDiscountTag() {
        try {
            LevelSelectScreen.getInstance();
            // Loads the product so the discount percent is current. A percent of 5 or less leaves
            // the tag untouched, while 20 selects the "20tag" attachment. Any exception is printed
            // and swallowed.
            LevelSelectScreen.inventory.loadProduct();
            if (PiggyBankIapScreen.getDiscountPercent() > 5) {
                animator.skeleton.setAttachment("discount", PiggyBankIapScreen.getDiscountPercent() + "tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void activate() {
        active = true;
        animator.update();
        // A stored "-1" with no running timer marks the first activation: forceShow is set and
        // persisted, and a new countdown starts. Otherwise forceShow is restored from its
        // preference.
        if (Long.parseLong(PreferencesStore.getString("piggyBankTimer", "-1")) == -1 && !isTimerRunning()) {
            forceShow = true;
            PreferencesStore.putString("forceShowPiggyBank", "" + true);
            startTimer();
            updateTimer();
        } else {
            forceShow = Boolean.parseBoolean(PreferencesStore.getString("forceShowPiggyBank", "false"));
        }
        applyProductOverrides(IapPack.findPackById("piggyBankIAP"));
        applyDiscountTag();
    }

    public void startTimer() {
        timerRunning = true;
        final long currentTimeMillis = System.currentTimeMillis();
        // The start time is persisted so updateTimer can rebuild the deadline when the static
        // fields are empty.
        PreferencesStore.putString("piggyBankTimer", currentTimeMillis + "");
        unlockTimeMillis = durationUnit.toMillis(PiggyBankManager.getCurrentHours()) + currentTimeMillis;
    }

    public void setPosition(float x, float y) {
        position = new Vector32(x, y);
    }

    public void update() {
        if (!active) return;
        animator.skeleton.setPosition(position.x, position.y);
        animator.update();
        hitBox.update();
        updateTimer();
    }

    public void playPressedAnimation(float x, float y) {
        // The coordinates are ignored; the press animation plays once, and
        // animationStateCompleteOfSkeleton handles its completion.
        animator.setAnimationLooping(pressedAnimation, false);
    }
}
