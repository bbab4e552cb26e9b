/*
 * Draws one objective entry as a Spine skeleton placed on a bone of a parent layout, with its
 * count or remaining time as text. It is constructed at the bone's position and can be moved to
 * another bone with setTarget, then eased there by repeated updatePanel calls. Once there, it
 * switches to its HUD idle animation. On time-limit levels updatePanel also watches the level
 * timer, calling the level's handleDeath at zero and playing a hurry-up animation when ten or
 * fewer remain. dispose releases the skeleton and layout and nulls the fields, so no other method
 * may be called afterwards.
 */
package com.taltavik.newgameproject;

import autocomplete.DebugManager;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.SpineAnimationPlayer;
import food.CustomerSpawner;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.shop2.DurationFormat;

public class ObjectivePanel implements SkeletonListener {

    public SpineAnimationPlayer panel;
    public Vector32 position;
    public AnimatorImpl layout;

    public int idleAnim;
    public int hudIdleAnim;
    public String label;
    public int value;
    public Bone bone;
    public Bone countBone;
    public boolean isLocked;
    public boolean hidden;
    public float scale;
    public boolean isTimer = false;

    public Vector32 startPos;
    public Vector32 targetPos;
    public float interpProgress;
    public final Interpolation.Swing swingInterp;
    public final Interpolation.PowIn powInterp;

    public final int hurryUpAnim = PlatformService2.hashString("inGameHUD_timeLimit_hurryUp");
    public final int closedAnim = PlatformService2.hashString("inGameHUD_timeLimit_closed");

    public boolean isHurryUp;
    public boolean isTimeLimitLevel;

    public ObjectivePanel(SkeletonHolder skeletonHolder, Bone b, String l, int v, boolean lockable, boolean isLevelStartPanel) {
        label = l;
        value = v;
        bone = b;
        isLocked = lockable;
        position = new Vector32();
        position.setXY(this.bone.getWorldX(), this.bone.getWorldY());
        panel = new SpineAnimationPlayer(this, skeletonHolder);

        layout = new AnimatorImpl(panel.skeleton);
        if (isLevelStartPanel) {
            // Start panels get no HUD idle animation, so hudIdleAnim keeps its default 0 for them.
            idleAnim = PlatformService2.hashString("levelStartPanel_" + label + "_idle");
        } else {
            idleAnim = PlatformService2.hashString("objective_" + label + "_idle");
            hudIdleAnim = PlatformService2.hashString("inGameHUD_" + label + "_idle");
        }
        panel.setAnimationLooping(idleAnim, true);

        countBone = panel.skeleton.findBone("count");

        panel.skeleton.setX(position.x);
        panel.skeleton.setY(position.y);

        panel.update();
        layout.update();

        scale = 1;
        hidden = false;

        swingInterp = new Interpolation.Swing(1.5f);
        powInterp = Interpolation.pow2In;

        if (lockable) {
            // isLocked ends up true for labels that are not tertiary objectives, and only locked
            // panels draw their value.
            isLocked = LevelObjective.isTertiaryObjective(label);
            isLocked = !isLocked;
            if (l.equals("timeLimit")) {
                value = v;
                isTimer = true;
            }
        }
        // Set only when a GameplayView exists, so panels built outside gameplay never run the
        // timer checks in updatePanel.
        if (GameplayView.getInstance() != null && l.equals("timeLimit")) {
            isTimeLimitLevel = true;
        } else {
            isTimeLimitLevel = false;
        }

        startPos = new Vector32(position);
        targetPos = new Vector32();
    }

    public void dispose() {
        if (panel != null) panel.disposeResources();
        panel = null;
        if (layout != null) layout.deallocate();
        layout = null;
        bone = null;
        countBone = null;
        position = null;

        startPos = null;
        targetPos = null;
    }

    public String getLabel() {
        return label;
    }

    public Bone getBone() {
        return bone;
    }

    public boolean hitTest(float x, float y) {
        String hit = layout.collisionAt(x, y);
        // collisionAt returns an empty string when no collision area is under the point.
        if (hit.equals("")) return false;
        return true;
    }

    public boolean checkLocked() {
        return LevelObjective.isTertiaryObjective(label);
    }

    public void drawPanel(PolygonSpriteBatch polygonSpriteBatch, float parentScale) {
        if (hidden) return;

        SpineAnimationPlayer.draw(polygonSpriteBatch, panel.skeleton);

        layout.paint(polygonSpriteBatch, Vector32.ZERO);
        if (isLocked) {
            if (isTimer) {
                // Timer panels show value as minutes and seconds; text is drawn at the count bone,
                // scaled to half its x scale times parentScale, e.g. 0.5 for bone scale 1 and
                // parent scale 1.
                GameSettings.brownFont.drawCenteredColored(polygonSpriteBatch, DurationFormat.formatMinutesSeconds(value), countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX() * .5f * parentScale, 255, 255, 255, 255);
            } else {
                GameSettings.brownFont.drawCenteredColored(polygonSpriteBatch, value + "", countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX() * .5f * parentScale, 255, 255, 255, 255);
            }
        }
        if (DebugManager.topLevelDebug) {
            String animationString = PlatformService2.getCachedString(panel.animationIndex);
            GameSettings.whiteFont.drawCenteredColored(polygonSpriteBatch, "" + animationString, this.position.x, (this.position.y + 70), .25f, 255, 255, 255, 255);
            if (isTimeLimitLevel && CustomerSpawner.getInstance() != null) {
                GameSettings.whiteFont.drawCentered(polygonSpriteBatch, "customers = " + CustomerSpawner.getInstance().getRemainingCustomers(), this.position.x, (this.position.y + 50), .5f);
            }
        }
    }

    public void setTarget(Bone b, float s) {
        this.bone = b;
        this.scale = s;
        // Starts a move from wherever the panel is now toward the new bone; s becomes the progress
        // added per updatePanel call.
        startPos.copyFrom(position);
        targetPos.setFromBone(this.bone);
    }

    public void resetTo(Bone b) {
        this.bone = b;
        scale = 1;
        this.position.x = this.bone.getWorldX();
        this.position.y = this.bone.getWorldY();
        startPos.copyFrom(position);
        targetPos.setFromBone(this.bone);
        // Jumps straight to the bone with scale 1, so updatePanel follows the bone instead of
        // interpolating.
        panel.setAnimationLooping(hudIdleAnim, true);
    }

    public void updatePanel(float parentScale) {
        // Scale 1 means the panel tracks its bone each frame; any other value is a step, e.g. 0.1
        // reaches the target after 10 updates.
        if (scale == 1) {
            this.position.x = this.bone.getWorldX();
            this.position.y = this.bone.getWorldY();
        } else {
            interpProgress += scale;
            interpProgress = GameUtils.clamp(0, 1, interpProgress);
            // x swings past and back toward the target while y eases in slowly, both from the same
            // clamped progress.
            this.position.x = swingInterp.apply(startPos.x, targetPos.x, interpProgress);
            this.position.y = powInterp.apply(startPos.y, targetPos.y, interpProgress);
            if (interpProgress == 1 && panel.animationIndex == idleAnim) {
                panel.setAnimationLooping(hudIdleAnim, true);
            }
        }

        int lastUnlockedLevelId = LevelSession.getTimerRemaining();
        // A remaining time of 0 triggers handleDeath and the closed animation on every update
        // while it stays 0.
        if (isTimeLimitLevel && (lastUnlockedLevelId == 0)) {
            GameplayView.getLevel().handleDeath();
            panel.setAnimationLooping(closedAnim, true);
        } else if ((isTimeLimitLevel) && isHurryUp) {
            boolean isSecondsLessThanTen = lastUnlockedLevelId <= 10;
            // The hurry-up animation plays only with 10 or fewer left and no normal screen shown;
            // otherwise a running hurry-up falls back to the HUD idle.
            if (isSecondsLessThanTen && (panel.animationIndex != hurryUpAnim) && !GameplayView.getInstance().hasNormalScreen()) {
                panel.setAnimationLooping(hurryUpAnim, true);
            } else if (!isSecondsLessThanTen || GameplayView.getInstance().hasNormalScreen()) {
                if (panel.animationIndex == hurryUpAnim) {
                    panel.setAnimationLooping(hudIdleAnim, true);
                }
            }
        }

        panel.skeleton.setX(this.position.x);
        panel.skeleton.setY(this.position.y);

        // Root scale combines the parent scale with the bone's x scale; the skeleton is posed
        // before layout.update, which works on the same skeleton.
        panel.skeleton.getRootBone().setScale(parentScale * this.bone.getScaleX());
        panel.update();
        layout.update();
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float processTime, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackId) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int fromNewId) {

    }
}
