/*
 * Runs the rank-up popup, a Spine panel with a progress bar and a claim button, plus three VFX
 * players. It is driven by a phase number and by animation-complete callbacks. loadPendingRanks
 * reads the queued ranks, sets phase 1 and plays panel-in. When panel-in completes, the
 * congratulation animation and the bar start (phase 2). update moves the bar to full, which
 * triggers a shake and a power-up burst (phase 3). After the timer, rewards are granted and their
 * effects play (phase 4), and claim-in completing leads to phase 5. Each claim press advances to
 * the next reward or rank, or plays panel-out, whose completion closes the host. Skeletons, fonts
 * and glowAssets are static and shared; _deallocateStatic frees them.
 */
package app.entities;

import app.objects.SkeletonHolder;
import collision.AnimatorImpl;
import app.rewards.RewardHandler;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameObjectId;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import java.io.IOException;

public class RankUpScreen extends GameEntity {
    /**
     * Static, and reassigned by every constructor through loadAssets, so all code, including
     * RankUpHost.paint, reads the newest instance's skeleton.
     */
    public static SpineAnimationPlayer rankUpSkeleton;
    public static SpineAnimationPlayer rewardFx;
    public static SpineAnimationPlayer rewardFxSecond;
    public static SpineAnimationPlayer rankBarFx;
    
    public static BitmapFont rankFont;
    public static BitmapFont titleFont;
    public static SkeletonHolder glowAssets;
    
    /**
     * Animation ids hashed from names. They are compared with the skeleton's animationIndex and
     * with the id passed to animationStateComplete.
     */
    public static final int idleRankUpAnim = app.collections.PlatformService2.hashString("idle_rankUp");
    public static final int claimIdleAnim = app.collections.PlatformService2.hashString("claim_idle");
    public static final int claimInAnim = app.collections.PlatformService2.hashString("claim_in");
    public static final int claimPressAnim = app.collections.PlatformService2.hashString("claim_press");
    public static final int claimOutAnim = app.collections.PlatformService2.hashString("claim_out");
    
    public static final int congratulationInAnim = app.collections.PlatformService2.hashString("congratulation_in");
    public static final int panelInAnim = app.collections.PlatformService2.hashString("pannal_in");
    public static final int panelOutAnim = app.collections.PlatformService2.hashString("pannal_out");
    
    public static final int shakeAnim = app.collections.PlatformService2.hashString("shake");

    public Bone fillBone;
    public Bone claimBone;
    public Bone vfxBone;
    public Bone rankBone;
    public Bone rank1Bone;
    
    /**
     * The rank at the head of rewardQueue. displayLevel starts one below it and catches up when
     * the burst finishes.
     */
    public int newRank;
    public int displayLevel;
    public boolean rewardsShown;

    public Bitmap transparentBg;
    /**
     * A fill fraction from 0 to 1, applied as the fill bone's x scale on every update.
     */
    public float barProgress;
    public float barTarget;
    /**
     * 1 = intro, 2 = bar filling, 3 = burst and timer, 4 = rewards appearing, 5 = waiting for a
     * claim. The value selects the extra work in update and paintOnGUI.
     */
    public int phase;
    /**
     * barX/barY place rewardFx, and glowX/glowY place rewardFxSecond, on every update.
     */
    public float barX;
    public float barY;
    public float glowX;
    public float glowY;
    /**
     * Used as the root-bone scale of both reward effects. It is 0 after loadPendingRanks, 0.6
     * during phase 3 and 0.5 once startRewardAnim runs.
     */
    public float dimAlpha;

    public app.collections.ObjectArrayList rewardQueue;
    public app.collections.ObjectArrayList pendingRewards;
    /**
     * An animator over the panel skeleton. It hit-tests taps by box name and is the focus source
     * given to the host's ScreenOverlay.
     */
    public AnimatorImpl fillTrack;
    /**
     * Created with duration 1.5 and reset in loadPendingRanks. It is started when the burst
     * completes in phase 3, and its expiry moves the screen to phase 4.
     */
    public FrameTimer timer;

    public AnimationListener host;
    public boolean disposed;

    /**
     * Bones are looked up by name on the current static skeleton, so this must run after
     * loadAssets.
     */
    private void bindBones() {
        this.fillBone = rankUpSkeleton.skeleton.findBone("fill");
        this.vfxBone = rankUpSkeleton.skeleton.findBone("vfx");
        this.rankBone = rankUpSkeleton.skeleton.findBone("rank");
        this.rank1Bone = rankUpSkeleton.skeleton.findBone("rank1");
        this.claimBone = rankUpSkeleton.skeleton.findBone("claim");
    }

    public static void _initStatic() {
        glowAssets = null;
    }

    public RankUpScreen(AnimationListener host) {
        this.disposed = false;
        this.barTarget = 1.0f;
        this.dimAlpha = 0.0f;
        this.host = host;
        loadAssets();
        
        // loadAssets must come first because it creates the rankUpSkeleton that the animator and
        // bindBones read.
        this.fillTrack = new AnimatorImpl(rankUpSkeleton.skeleton);
        this.rewardQueue = new app.collections.ObjectArrayList();
        bindBones();
        
        // All three players share GameAssets.vfxSkeleton, which loadAssets has just loaded through
        // loadVfx.
        rewardFx = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);
        rewardFxSecond = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);
        rankBarFx = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);
        
        this.timer = new FrameTimer(1.5f);
        this.pendingRewards = new app.collections.ObjectArrayList();
    }

    /**
     * Each shared resource is freed and then nulled, so a repeat call skips it.
     */
    public static void _deallocateStatic() {
        if (rankUpSkeleton != null) {
            rankUpSkeleton.disposeResources();
        }
        rankUpSkeleton = null;
        
        if (rewardFx != null) {
            rewardFx.disposeResources();
        }
        rewardFx = null;
        
        if (rewardFxSecond != null) {
            rewardFxSecond.disposeResources();
        }
        rewardFxSecond = null;
        
        if (rankBarFx != null) {
            rankBarFx.disposeResources();
        }
        rankBarFx = null;
        
        if (glowAssets != null) {
            glowAssets.dispose();
        }
        glowAssets = null;
        
        if (rankFont != null) {
            rankFont.dispose();
        }
        rankFont = null;
        
        if (titleFont != null) {
            titleFont.dispose();
        }
        titleFont = null;
    }

    @Override
    public void animationEvent(int animId, float trackIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Panel-out completing closes the host unless PackManager reports a pending purchase. At
        // rank 2 it also sends GUI event 8000. An exception from that notification is printed and
        // swallowed.
        if (trackIndex == panelOutAnim) {
            for (int i = 0; i < app.economy.PlayerSettings.currentRank; i++) {
            }
            boolean hasPending = app.shop2.PackManager.checkPendingPurchase(this.host);
            if (!hasPending) {
                this.host.closeScreen();
            }
            try {
                if (app.economy.PlayerSettings.currentRank == 2) {
                    GameMap.getInstance().notifyGuiEvent(8000);
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (trackIndex == panelInAnim) {
            // Congratulation plays once, and the bar starts filling at the same time.
            rankUpSkeleton.setAnimation(congratulationInAnim, 1);
            beginRankBar();
            return;
        }
        if (trackIndex == congratulationInAnim) {
            rankUpSkeleton.setAnimation(idleRankUpAnim, -1);
            // The idle loop follows, and the bar target is kept at full.
            this.barTarget = 1.0f;
            return;
        }
        // The burst completing moves the shown level up to the new rank. Phase 3 starts the timer,
        // and phase 4 brings in the claim button. Otherwise, after a claim press, the reward flag
        // is cleared and the claim button idles again.
        if (trackIndex == AdditiveVFX.POWER_UP_BREAK) {
            this.displayLevel = this.newRank;
            if (this.phase == 3) {
                this.timer.activate();
            } else if (this.phase == 4) {
                rankUpSkeleton.setAnimation(claimInAnim, 1);
            } else {
                this.rewardsShown = false;
                rankUpSkeleton.setAnimation(claimIdleAnim, -1);
            }

        } else if (trackIndex == claimInAnim) {
            rankUpSkeleton.setAnimation(claimIdleAnim, -1);
            // Phase 5 begins only once claim-in has played.
            markReady();

        } else if (trackIndex == claimOutAnim) {
            rankUpSkeleton.setAnimation(idleRankUpAnim, -1);

        } else if (trackIndex == claimPressAnim) {
            // Each finished press advances one reward step.
            advanceReward();
        }

    }

    /**
     * Starts phase 2 with an empty bar aiming at full. The glow attachment stays on until
     * updateRankBar removes it when the bar is full.
     */
    public final void beginRankBar() {
        this.phase = 2;
        this.barProgress = 0.0f;
        this.barTarget = 1.0f;
        rankBarFx.setAnimation(AdditiveVFX.RANK_UP_BAR_EFFECT, -1);
        rankUpSkeleton.skeleton.setAttachment("rankBarGlow", "rankBarGlow");
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
        GameObjectId.dispatch(this, null, false);
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry only while this runs and is reset at the end. A second call
        // still runs, but the fields are already null, so it skips them.
        if (this.disposed) {
            return;
        }
        this.disposed = true;

        if (this.rewardQueue != null) {
            this.rewardQueue.clear();
        }
        this.rewardQueue = null;

        if (this.pendingRewards != null) {
            this.pendingRewards.clear();
        }
        this.pendingRewards = null;

        if (this.fillTrack != null) {
            this.fillTrack.dispose();
        }
        this.fillTrack = null;

        if (this.transparentBg != null) {
            this.transparentBg.dispose();
        }
        this.transparentBg = null;

        if (this.host != null) {
            this.host.detach();
        }
        this.host = null;

        this.fillBone = null;
        this.rankBone = null;
        this.rank1Bone = null;
        this.claimBone = null;
        this.vfxBone = null;

        if (this.timer != null) {
            this.timer.dispose();
        }
        this.timer = null;
        this.disposed = false;
    }

    /**
     * Drops the head reward and does nothing on an empty list.
     */
    public final void clearPendingReward() {
        if (this.pendingRewards.size() > 0) {
            this.pendingRewards.removeAt(0);
        }
    }

    public final void markReady() {
        this.phase = 5;
    }

    /**
     * Phase 3 burst, played at 0.3 time scale.
     */
    public final void beginPowerUp() {
        this.phase = 3;
        rewardFx.setTimeScale(0.3f);
        rewardFx.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
    }

    /**
     * Grants the first reward and, if present, the second, then clears the whole list, so entries
     * beyond two are dropped without being granted.
     */
    public final void consumeRewards() {
        RewardHandler.grant(this.pendingRewards.get(0));
        if (this.pendingRewards.size() > 1) {
            RewardHandler.grant(this.pendingRewards.get(1));
        }
        this.pendingRewards.clear();
    }

    public void loadPendingRanks() {
        // A stored value such as "4,5" gives rewardQueue [4, 5], newRank 4 and displayLevel 3. A
        // part that is not a number throws NumberFormatException.
        String[] parts = GameUtils.splitString(app.collections.PreferencesStore.getString("rankRewardsPending", null), ",");
        rewardQueue.clear();
        for (String number : parts) {
            rewardQueue.add(Integer.parseInt(number));
        }
        this.newRank = (Integer) rewardQueue.get(0);
        this.displayLevel = this.newRank - 1;
        rankUpSkeleton.skeleton.setToSetupPose();
        rankUpSkeleton.setAnimation(panelInAnim, 1);
        fillTrack.update();
        this.barTarget = 0.0f;
        // The bar is shown empty at once rather than on the next update, and barTarget 0 keeps
        // updateRankBar from firing before beginRankBar sets it to 1.
        this.fillBone.setScaleX(0.0f);

        rewardFx.skeleton.setToSetupPose();
        rewardFxSecond.skeleton.setToSetupPose();
        rankBarFx.skeleton.setToSetupPose();

        // The timer is reset and stopped, so a previous showing's countdown cannot carry over.
        this.timer.setDuration(1.5f);
        this.timer.deactivate();
        this.dimAlpha = 0.0f;
        this.barTarget = 0.0f;

        this.barProgress = 0.0f;
        this.phase = 1;
    }

    /**
     * Replaces the static skeleton, glow assets and fonts on every call. If a font fails to load,
     * the error is printed and the previous font object stays in place.
     */
    public final void loadAssets() {
        rankUpSkeleton = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/rankUpAssests", 1.00f));
        glowAssets = new SkeletonHolder("Images/GUI/rankUpAssests/glow", 0.7f);

        try {
            rankFont = new BitmapFont("fonts/rankUpFonts/rankFont/font");
            titleFont = new BitmapFont("fonts/rankUpFonts/titleFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        transparentBg = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        // The VFX scale is set before loadVfx is called.
        GameAssets.defaultVfxScale = 0.3f;
        GameAssets.loadVfx(false);
    }

    /**
     * With pendingRewards [a, b, c], a is removed and b and c are granted and shown. Once the list
     * is empty, the rank reward for displayLevel is removed and the rank queue is popped. If ranks
     * remain, claim-out plays and the bar runs again for the next rank; otherwise panel-out plays.
     */
    public final void advanceReward() {
        clearPendingReward();
        if (pendingRewards.size() > 0) {
            RewardHandler.grant(pendingRewards.get(0));
            if (pendingRewards.size() >= 2) {
                RewardHandler.grant(pendingRewards.get(1));
            }
            this.rewardsShown = true;
            this.rewardFx.update();
            this.rewardFxSecond.update();
            startRewardAnim();
            return;
        }
        app.economy.PlayerSettings.removeRankReward(this.displayLevel);
        this.rewardQueue.removeAt(0);
        if (this.rewardQueue.size() > 0) {
            this.newRank = (Integer) this.rewardQueue.get(0);
            this.displayLevel = this.newRank - 1;
            // Claim-out plays once, and its completion returns the skeleton to the idle loop.
            rankUpSkeleton.setAnimationLooping(claimOutAnim, false);
            beginRankBar();
            return;
        }
        rankUpSkeleton.setAnimation(panelOutAnim, 1);
    }

    public final void paintRewardsTitle(PolygonSpriteBatch g) {
        if (this.rewardsShown) {
            return;
        }
        // The text is drawn at scale 2, so half its width times 2 centers it. For example, a text
        // width of 100 gives x = screenWidth/2 - 100.
        float centerX = GameManager.screenWidth / 2 - ((titleFont.getWidth("YOUR REWARDS...") / 2) * 2);
        float centerY = rankUpSkeleton.skeleton.getRootBone().getWorldY() - (rankFont.getHeight() / 2);
        titleFont.drawScaled(g, "YOUR REWARDS...", centerX, centerY, 2.0f);
        this.pendingRewards.size();
    }

    public void onTap(int x, int y) {
        // Only a tap on the "boundingbox" hit box counts, and only while the claim idle loop
        // plays. Taps during other animations are ignored.
        if (this.fillTrack.getHitBoxName(x, y).equalsIgnoreCase("boundingbox") && rankUpSkeleton.animationIndex == claimIdleAnim) {
            rankUpSkeleton.setAnimation(claimPressAnim, 1);
        }
    }

    public void onRelease(int x, int y) {
    }

    public final void startRewardAnim() {
        this.dimAlpha = 0.5f;
        // Effects run at 0.32 when called from advanceReward, where rewardsShown is true, and at
        // 0.6 when called at the end of phase 3.
        if (this.rewardsShown) {
            this.rewardFx.setTimeScale(0.32f);
            this.rewardFxSecond.setTimeScale(0.32f);
            
        } else {
            this.rewardFx.setTimeScale(0.6f);
            this.rewardFxSecond.setTimeScale(0.6f);
        }
        // With two rewards, the effects sit at the fill bone's x and the vfx bone's x, both at the
        // claim bone's height. With one, only rewardFx is set, at the claim bone.
        if (pendingRewards.size() >= 2) {
            this.barX = fillBone.getWorldX();
            this.barY = claimBone.getWorldY();
            this.glowX = this.vfxBone.getWorldX();
            this.glowY = this.claimBone.getWorldY();

            this.rewardFx.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
            this.rewardFxSecond.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
        } else {
            this.barX = claimBone.getWorldX();
            this.barY = claimBone.getWorldY();
            rewardFx.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
        }
    }

    public final void updateIntro() {
    }

    public final void paintLevelMoved(PolygonSpriteBatch g) {
        float centerX = GameManager.screenWidth / 2 - (titleFont.getWidth("YOU HAVE MOVED TO") / 2) * 2;
        float centerY = rankUpSkeleton.skeleton.getRootBone().getWorldY() - (rankFont.getHeight() / 2);
        titleFont.drawScaled(g, "YOU HAVE MOVED TO", centerX, centerY, 2.0f);
        // "LEVEL " and the number sit around 51% of the screen width. For example, a width of 1000
        // centers them near x = 510.
        float leftX = (((float) GameManager.screenWidth) * 0.51f) - (rankFont.getWidth("LEVEL ") / 2) - ((rankFont.getWidth("" + this.displayLevel) * 2) / 2);
        float yy = this.rankBone.getWorldY() - (rankFont.getHeight() / 2);
        rankFont.drawScaled(g, "LEVEL ", leftX, yy, 1.0f);
        float numLeft = (((float) GameManager.screenWidth) * 0.51f) + (rankFont.getWidth("LEVEL ") / 2) - ((rankFont.getWidth("" + this.displayLevel) / 2) * 2);
        float numY = this.rank1Bone.getWorldY() - (((rankFont.getHeight() * 2.0f) / 2.5f) * this.rank1Bone.getScaleY());
        // The number's size follows the rank1 bone's animated y scale times 4/3, so it grows and
        // shrinks with the skeleton.
        rankFont.drawScaled(g, "" + this.displayLevel, numLeft, numY, 1.3333334f * this.rank1Bone.getScaleY());

    }

    public final void updateRankBar() {
        // Moves 0.01 per update, so going from 0 to 1 takes 100 updates.
        this.barProgress = GameUtils.moveToward(this.barProgress, this.barTarget, 0.01f);
        rankBarFx.skeleton.setPosition(this.vfxBone.getWorldX(), this.vfxBone.getWorldY());
        rankBarFx.update();
        // The check excludes 0 so an empty target never fires. beginPowerUp leaves phase 2, so
        // this runs once per bar.
        if (this.barProgress == this.barTarget && this.barProgress != 0.0f) {
            rankUpSkeleton.skeleton.setAttachment("rankBarGlow", null);
            rankUpSkeleton.setAnimation(shakeAnim, 1);
            beginPowerUp();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 cameraPos) {
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {

        // The blend functions are saved before any Spine drawing so they can be put back after the
        // skeletons are drawn.
        int preColor = g.getBlendSrcFunc();
        int ppreColor = g.getBlendDstFunc();
        Bitmap.drawBitmapRotated(g, this.transparentBg, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        SpineAnimationPlayer.drawWithFlag(g, rankUpSkeleton.skeleton, true);
        // Phase 1 draws only the background and the panel. Phases 2 and 3 add the level text, and
        // phase 5 adds the rewards title.
        switch (this.phase) {
            case 2:
                paintLevelMoved(g);
                SpineAnimationPlayer.drawWithFlag(g, rankBarFx.skeleton, true);
                break;
            case 3:
                paintLevelMoved(g);
                SpineAnimationPlayer.drawWithFlag(g, rewardFx.skeleton, true);
                break;
            case 4:
                SpineAnimationPlayer.drawWithFlag(g, rewardFx.skeleton, true);
                if (this.pendingRewards.size() >= 2) {
                    SpineAnimationPlayer.drawWithFlag(g, rewardFxSecond.skeleton, true);
                }
                break;
            case 5:
                paintRewardsTitle(g);
                SpineAnimationPlayer.drawWithFlag(g, rewardFx.skeleton, true);
                if (this.pendingRewards.size() >= 2) {
                    SpineAnimationPlayer.drawWithFlag(g, rewardFxSecond.skeleton, true);
                }
                break;
        }
        // restore the blend function saved above
        g.setBlendFunction(preColor, ppreColor);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void update() {
        switch (this.phase) {
            case 1:
                updateIntro();
                break;
            case 2:
                updateRankBar();
                break;
            case 3:
                this.dimAlpha = 0.6f;
                // During the burst, rewardFx is placed 30 units to the right of the rank1 bone.
                this.barX = this.rank1Bone.getWorldX() + 30.0f;
                this.barY = this.rank1Bone.getWorldY();
                this.rewardFxSecond.update();
                // On expiry the timer is stopped, the rewards are granted and their effects start,
                // all in the same frame.
                if (this.timer.update()) {
                    this.timer.deactivate();
                    this.phase = 4;
                    consumeRewards();
                    startRewardAnim();
                    break;
                }
                break;
            case 5:
                if (this.rewardsShown) {
                    this.rewardFxSecond.update();
                    break;
                }
                break;
        }
        this.fillBone.setScaleX(this.barProgress);
        // Applied every frame after the phase work. For example, a 1280×720 screen puts the panel
        // at (620.8, 302.4).
        rankUpSkeleton.skeleton.setPosition((GameManager.screenWidth / 2) * 0.97f, (GameManager.screenHeight / 2) * 0.84f);
        rewardFx.skeleton.getRootBone().setScale(this.dimAlpha);
        rewardFx.skeleton.setPosition(this.barX, this.barY);
        rewardFxSecond.skeleton.getRootBone().setScale(this.dimAlpha);
        rewardFxSecond.skeleton.setPosition(this.glowX, this.glowY);
        rankUpSkeleton.update();
        // rewardFxSecond is not advanced here. It moves only in phase 3, in phase 5 while
        // rewardsShown is set, and in advanceReward.
        rewardFx.update();
        this.fillTrack.update();
    }
}
