/*
 * Shows one booster, currency or energy item as a looping Spine skeleton with a hit-test overlay,
 * and draws a count, timer or duration label over bones found in that skeleton. The fullest
 * constructor resolves the count and time-panel bones, picks the looping animation from the
 * booster name and places the skeleton at an anchor bone; the shorter constructors fill in a
 * skeleton source, font and animation name and delegate to it. Each frame a caller runs
 * updateSkeleton, placeAt or placeWithScale to position the skeleton, advance it and check the
 * infinity timer. It then calls one of the draw methods, which all send their text through
 * drawLabel.
 */
package com.taltavik.newgameproject;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.objects.SkeletonHolder;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;

public class BoosterWidget implements SkeletonListener {

    public String boosterName;
    public SpineAnimationPlayer animator;
    public AnimatorImpl hudOverlay;

    public Bone anchorBone;
    public Bone countBone;
    public Bone timePanelBone;

    public Vector32 anchorPosition;
    public float baseScale;

    public String longText;
    public String labelText;

    public int count;
    public boolean hasReward;
    /**
     * Hash of the looping base animation; the one-shot idle and click animations return to it when
     * they complete.
     */
    public int animationId;
    public boolean isCurrency;
    public boolean isEnergy;
    public boolean hidden;
    /**
     * Scale applied to label text; taken from the count bone's X scale in the constructor and
     * later overwritten by placeAt and placeWithScale.
     */
    public float iconScale;
    public float rotation = 0;

    public boolean useLongFormat;
    public boolean useShortFormat;
    public boolean boosterActive;
    public boolean alwaysShow;
    /**
     * Static, so toggling it shows or hides the animation-name debug text for every widget at
     * once, and only while DebugManager.topLevelDebug is also set.
     */
    public static boolean debugVisible;
    public boolean useSpecialFormat;
    /**
     * When set and a time panel bone exists, drawLabel draws nothing at all, not even the count.
     */
    public boolean paused;

    /**
     * Compared against the ids passed to animationStateCompleteOfSkeleton and against
     * animator.animationIndex.
     */
    public final int idleAnimationId = PlatformService2.hashString("keyHighlight_idle");
    public final int clickAnimationId = PlatformService2.hashString("click");

    public BitmapFont textRenderer;

    public BoosterWidget(String boosterName, Bone anchorBone, int initialCount, boolean hasReward) {
        // Delegates with the shared reward-boosters skeleton; that constructor in turn supplies
        // font style -1, a derived animation name and the brown font.
        this(boosterName, anchorBone, initialCount, hasReward, GameAssets.rewardBoostersSkeleton);
    }

    // constructor with animation variant index
    public BoosterWidget(String boosterName, Bone boosterContainerBone, int initialCount,
                         boolean hasReward, SkeletonHolder source, int fontStyle) {
        this(boosterName, boosterContainerBone, initialCount, hasReward, source, fontStyle, null, GameSettings.brownFont);
    }

    // constructor with skeleton source
    public BoosterWidget(String boosterName, Bone boosterContainerBone, int initialCount,
                         boolean hasReward, SkeletonHolder source) {
        this(boosterName, boosterContainerBone, initialCount, hasReward, source, -1, null, GameSettings.brownFont);
    }

    // constructor with named skeleton and text renderer
    public BoosterWidget(String boosterName, Bone boosterContainerBone, int initialCount,
                         boolean hasReward, SkeletonHolder source, int fontStyle,
                         String animationName, BitmapFont textRenderer) {
        this.boosterName = boosterName;
        this.anchorBone = boosterContainerBone;
        this.count = initialCount;
        this.hasReward = hasReward;

        // The container bone's X scale becomes the root scale that updateSkeleton reapplies every
        // frame; with no container bone it is 1.
        baseScale = (boosterContainerBone == null) ? 1 : boosterContainerBone.getScaleX();

        animator = new SpineAnimationPlayer(this, source);
        hudOverlay = new AnimatorImpl(animator.skeleton);

        // resolve count bone
        countBone = animator.skeleton.findBone("rewardCount");
        // Prefers a "rewardCount" bone and falls back to "count"; if neither exists no count label
        // is drawn and iconScale stays 0.
        if (countBone == null) {
            countBone = animator.skeleton.findBone("count");
        }

        if (countBone != null) {
            iconScale = countBone.getScaleX();
        }

        // May be null; drawLabel only reaches its timer and duration formats when this bone
        // exists.
        timePanelBone = animator.skeleton.findBone("boosterTimePanel");

        // Advances the skeleton once so bone world positions are valid before anything reads them.
        animator.update();
        hudOverlay.update();

        // resolve idle animation name
        if (animationName == null) {
            // For example, boosterName "hammer" gives "hammer_idle", and with fontStyle 2 gives
            // "hammer2_idle"; a caller-supplied name skips this step.
            animationName = boosterName + "_idle";
            if (fontStyle > -1) {
                animationName = boosterName + fontStyle + "_idle";
            }
        }

        // determine widget type from name
        if (boosterName.toLowerCase().contains("gems")
                || boosterName.toLowerCase().contains("coins")
                || boosterName.toLowerCase().contains("hammer")) {
            // Matching is case-insensitive and by substring, so a name such as "bigCoinsPack"
            // counts as currency; currency shows the bare count, while energy can show a time
            // instead.
            isCurrency = true;
        } else if (boosterName.toLowerCase().contains("energy")) {
            isEnergy = true;
        }

        if (animationId == 0) {
            // animationId has not been assigned before this point, so it comes from the hash of
            // the resolved animation name.
            animationId = PlatformService2.hashString(animationName);
        }

        animator.setAnimationLooping(animationId, true);
        animator.update();
        hudOverlay.update();

        // position at anchor
        if (anchorBone != null) {
            // The skeleton starts at the anchor's world position, and the anchor's X scale is
            // applied to the root bone.
            anchorPosition = new Vector32(anchorBone.getWorldX(), anchorBone.getWorldY());
            animator.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            animator.skeleton.getRootBone().setScale(anchorBone.getScaleX());
        }

        this.textRenderer = textRenderer;

        if (hasReward) {
            // Turns on the slot that displays the count; without hasReward drawLabel also skips
            // the count text.
            SpineCompat.setAttachmentSafe(animator.skeleton, "rewardCount", "rewardCount");
        }
    }

    // minimal constructor (no skeleton)
    public BoosterWidget(String boosterName, Bone boosterContainerBone, int initialCount) {
        // Builds no animator, hud overlay or count bone, so only the fields and name-based type
        // flags are set; unlike the full constructor, "hammer" does not mark currency here.
        this.boosterName = boosterName;
        this.anchorBone = boosterContainerBone;
        this.count = initialCount;
        this.hasReward = false;

        baseScale = (boosterContainerBone == null) ? 1 : boosterContainerBone.getScaleX();

        if (boosterName.toLowerCase().contains("gems") || boosterName.toLowerCase().contains("coins")) {
            isCurrency = true;
        } else if (boosterName.toLowerCase().contains("energy")) {
            isEnergy = true;
        }

        if (anchorBone != null) {
            anchorPosition = new Vector32(anchorBone.getWorldX(), anchorBone.getWorldY());
        }
    }

    public BoosterWidget(String boosterName, Bone anchorBone, float scale) {
        // Runs the full constructor with no count and no reward, then zeroes iconScale and
        // replaces the base scale with the given value.
        this(boosterName, anchorBone, 0, false);
        iconScale = 0;
        baseScale = scale;
    }

    private void drawLabel(PolygonSpriteBatch batch) {
        // Default label is "x" plus the count, for example "x5"; currency shows "5", and an active
        // energy widget shows the count converted by formatTime.
        String displayText = "x" + count;
        if (isCurrency) {
            displayText = count + "";
        } else if (isEnergy) {
            displayText = "x" + count;
            if (boosterActive) {
                displayText = formatTime(count);
            }
        }

        if (timePanelBone != null) {
            // Everything in this block needs the time panel bone.
            if (paused) return;

            if (boosterActive) {
                long startTime = PlayerSettings.getInfinityStartTime(boosterName);
                long now = PlatformService2.getTimeMillis();
                // The live countdown only appears once the stored start time has passed; before
                // that, control falls through to the ordinary count label. Remaining time is
                // clamped to zero, so an expired timer reads zero until refreshBoosterTimer turns
                // it off.
                if (now > startTime) {
                    long endTime = PlayerSettings.getInfinityEndTime(boosterName);
                    long remainingTime = endTime - PlatformService2.getTimeMillis();
                    if (remainingTime < 0) remainingTime = 0;
                    GameSettings.brownFontSecondary.drawCenteredRotated(
                            batch, DurationFormat.formatClock(remainingTime),
                            timePanelBone.getWorldX(), timePanelBone.getWorldY(), iconScale, rotation);
                    return;
                }
            } else if (useSpecialFormat) {
                long millis = DurationFormat.parseDuration(GameSettings.boosterInfiniteTimeSaveMe);
                String formatted = DurationFormat.formatWords(millis);
                textRenderer.drawCenteredRotated(batch, formatted,
                        timePanelBone.getWorldX(), timePanelBone.getWorldY(), timePanelBone.getScaleX() * iconScale, rotation);
                return;
            } else if (useShortFormat) {
                long millis = DurationFormat.parseDuration(longText);
                String formatted = DurationFormat.formatShort(millis);
                textRenderer.drawCenteredRotated(batch, formatted,
                        countBone.getWorldX(), countBone.getWorldY(), iconScale, rotation);
                return;
            } else if (useLongFormat) {
                long millis = DurationFormat.parseDuration(longText);
                String formatted = DurationFormat.formatWords(millis);
                textRenderer.drawCenteredRotated(batch, formatted,
                        countBone.getWorldX(), countBone.getWorldY(), iconScale, rotation);
                return;
            }
        }

        // Reaching here means no timer or duration text was drawn; the count needs hasReward and a
        // positive count, unless alwaysShow forces zero or negative counts to show.
        if (!hasReward) return;
        if (count <= 0 && !alwaysShow) return;

        if (countBone != null) {
            textRenderer.drawCenteredRotated(batch, displayText,
                    countBone.getWorldX(), countBone.getWorldY(), iconScale, rotation);
        }
    }

    public final String formatTime(int totalSeconds) {
        // Treats the argument as minutes: 3 becomes 3 * 60 * 1000 = 180000 milliseconds before
        // formatting.
        long millis = totalSeconds * 60 * 1000;
        return DurationFormat.formatWordsLong(millis);
    }

    public void dispose() {
        // Releases the animator and overlay, then drops the references so the widget holds no
        // skeleton, bones or font after disposal.
        if (animator != null) {
            animator.disposeResources();
        }
        animator = null;
        if (hudOverlay != null) {
            hudOverlay.dispose();
        }
        hudOverlay = null;
        boosterName = null;
        anchorBone = null;
        countBone = null;
        textRenderer = null;
    }

    public SpineAnimationPlayer getAnimator() {
        return animator;
    }

    @Override
    public void animationEventOfSkeleton(int type, float trackTime, String eventName) {
        // Event type 5656 re-enables input through GameManager; every other event type is ignored.
        if (type == 5656) {
            GameManager.setInputEnabled(true);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Idle and click play once (see playIdleAnimation and playClickAnimation); when either
        // finishes, the skeleton returns to looping its base animation.
        if (animId == idleAnimationId) {
            animator.setAnimationLooping(animationId, true);
        }
        if (animId == clickAnimationId) {
            animator.setAnimationLooping(animationId, true);
            // The booster name is reported to the level select screen only when a click animation
            // has finished, not when it starts.
            LevelSelectScreen.showLoadingMessage(boosterName);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int state, int type) {
    }

    public boolean isAvailable() {
        return PlayerSettings.hasBooster(boosterName);
    }

    public boolean hitTest(float x, float y) {
        return !hudOverlay.getHitName(x, y).equals("");
    }

    public final void refreshBoosterTimer() {
        // Expires an active infinity booster: once the stored end time is reached, the time panel
        // is hidden and the count is reloaded from saved settings. Inactive widgets are left
        // alone.
        if (!boosterActive) return;
        long endTime = PlayerSettings.getInfinityEndTime(boosterName);
        long now = PlatformService2.getTimeMillis();
        long remaining = endTime - now;
        if (remaining <= 0) {
            setBoosterActive(false);
            count = PlayerSettings.getBoosterCount(boosterName);
        }
    }

    public void drawWithOverlay(PolygonSpriteBatch batch) {
        if (hidden) return;
        // Draw order is skeleton, overlay, label, then the optional debug name 100 units above the
        // skeleton origin, so the text sits on top of the art.
        SpineAnimationPlayer.draw(batch, animator.skeleton);
        hudOverlay.draw(batch, Vector32.ZERO);
        drawLabel(batch);
        if (DebugManager.topLevelDebug && debugVisible) {
            Bitmap.drawTextCentered(batch,
                    PlatformService2.getCachedString(animator.animationIndex),
                    animator.skeleton.getX(), animator.skeleton.getY() + 100, Vector32.ZERO);
        }
    }

    // draw at override position
    public void drawAt(PolygonSpriteBatch batch, Vector32 offset) {
        if (hidden) return;
        // Only the skeleton is drawn with the offset; the overlay uses a zero offset and drawLabel
        // uses bone world positions, so the label does not move with the offset.
        SpineAnimationPlayer.drawLayer(batch, animator.skeleton, offset);
        hudOverlay.draw(batch, Vector32.ZERO);
        drawLabel(batch);
        if (DebugManager.topLevelDebug && debugVisible) {
            Bitmap.drawTextCentered(batch,
                    PlatformService2.getCachedString(animator.animationIndex),
                    animator.skeleton.getX(), animator.skeleton.getY() + 100, Vector32.ZERO);
        }
    }

    // label only, skeleton rendered separately
    public void drawContent(PolygonSpriteBatch batch) {
        if (hidden) return;
        // For callers that draw the skeleton elsewhere and only need the text pass.
        drawLabel(batch);
    }

    public void drawSkeletonOnly(PolygonSpriteBatch batch) {
        if (hidden) return;
        // Draws neither the overlay nor the label.
        SpineAnimationPlayer.draw(batch, animator.skeleton);
        if (DebugManager.topLevelDebug && debugVisible) {
            Bitmap.drawTextCentered(batch,
                    PlatformService2.getCachedString(animator.animationIndex),
                    animator.skeleton.getX(), animator.skeleton.getY() + 100, Vector32.ZERO);
        }
    }

    public void setAttachmentText(String attachmentName, String text) {
        try {
            // Passes the text as the attachment name for the slot; any exception from the skeleton
            // is swallowed, and the call simply has no effect.
            animator.skeleton.setAttachment(attachmentName, text);
        } catch (Exception ignored) {
        }
    }

    public void playClickAnimation() {
        // Does nothing if click is already the current animation, so repeated taps do not restart
        // it; it plays once and the completion callback handles the rest.
        if (animator.animationIndex == clickAnimationId) return;
        animator.setAnimationLooping(clickAnimationId, false);
    }

    public void setTextRenderer(BitmapFont renderer) {
        this.textRenderer = renderer;
    }

    public void playIdleAnimation() {
        if (animator.animationIndex == idleAnimationId) return;
        animator.setAnimationLooping(idleAnimationId, false);
    }

    public void setLabelText(String text) {
        labelText = text;
    }

    public void setRotation(float angle) {
        rotation = angle;
        // The skeleton turns through its root bone, while the label text picks up the same angle
        // in drawLabel.
        animator.skeleton.getRootBone().setRotation(angle);
    }

    public void setBaseScale(float scale) {
        baseScale = scale;
    }

    public void setLongText(String text) {
        // Enables the long duration label, which drawLabel uses only when a time panel bone exists
        // and no active, special or short format takes precedence.
        useLongFormat = true;
        longText = text;
    }

    public void setBoosterActive(boolean active) {
        boosterActive = active;
        try {
            String attachmentName = "boosterTimePanel";
            if (active) {
                // Shows the attachment of the same name in the "boosterTimePanel" slot when active
                // and clears it when inactive; failures are ignored, but the flag is still
                // updated.
                animator.skeleton.setAttachment(attachmentName, attachmentName);
            } else {
                animator.skeleton.setAttachment(attachmentName, null);
            }
        } catch (Exception ignored) {
        }
    }

    public void updateSkeleton() {
        if (hidden) return;
        // Reapplies baseScale every frame, which replaces any root scale set earlier by placeAt or
        // placeWithScale.
        animator.skeleton.getRootBone().setScale(baseScale);

        if (anchorBone != null) {
            // The constructors create anchorPosition together with a non-null anchor bone, so here
            // the skeleton follows the anchor bone as it moves.
            anchorPosition.x = anchorBone.getWorldX();
            anchorPosition.y = anchorBone.getWorldY();
        }

        if (anchorPosition != null) {
            animator.skeleton.setPosition(anchorPosition.x, anchorPosition.y);
        }
        // Skeleton and overlay are advanced after positioning, so the bone positions that
        // drawLabel reads reflect the new placement.
        animator.update();
        hudOverlay.update();
        refreshBoosterTimer();
    }

    // position at x,y with scale s
    public void placeAt(float x, float y, float s) {
        if (hidden) return;
        if (countBone != null) {
            // Label scale follows the count bone's own scale times s; for example, a bone scale of
            // 0.8 and an s of 1.5 give 1.2.
            iconScale = countBone.getScaleX() * s;
        }
        animator.skeleton.getRootBone().setScale(s);
        animator.skeleton.setPosition(x, y);
        animator.update();
        hudOverlay.update();
        refreshBoosterTimer();
    }

    // position at x,y with scale, separate icon scale
    public void placeWithScale(float x, float y, float skeltonScale, float iconScaleVal) {
        if (hidden) return;
        // Unlike placeAt, the label scale is taken as given rather than derived from the count
        // bone.
        iconScale = iconScaleVal;
        animator.skeleton.getRootBone().setScale(skeltonScale);
        animator.skeleton.setPosition(x, y);
        animator.update();
        hudOverlay.update();
        refreshBoosterTimer();
    }
}
