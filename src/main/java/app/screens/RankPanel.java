/*
 * A leaderboard row drawn by a Spine skeleton. The constructor looks up the bones that texts are
 * drawn on. Touches on the "challengeBox" or "statsBox" regions start one-shot click animations,
 * and animationStateCompleteOfSkeleton acts only when those finish, by telling the listener the
 * row was selected or by calling submit. updateLeader, updatePlayer and finish choose which state
 * animation loops (plain, normal, golden, or golden entry). Each frame refresh sets attachments
 * and the position and updates the skeleton and its hit regions, then draw writes the texts onto
 * the bones. scroll and resetScroll move the row temporarily.
 */
package app.screens;

import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import app.entities.Lifecycle;
import app.objects.SkeletonHolder;
import app.shop.LevelLoadingScreen;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimationPlayer;

public class RankPanel implements SkeletonListener, Lifecycle {
    public int rank;
    public LevelLeaderboardScreen listener;
    public String leaderName = "No Leader yet";
    /**
     * leaderScore shows on the row's top line. When the player beats the fetched score, it is
     * replaced by the player's own top score.
     */
    public int leaderScore = 0, dishCount, playerScore = 0;
    /**
     * The sum of all scroll offsets since the last resetScroll, kept so the original posY can be
     * restored.
     */
    public float pendingScroll = 0;
    /**
     * The animation ids are hashes of animation names. They are compared with the animation index
     * that the skeleton callbacks report.
     */
    public final int normalPanelId = PlatformService2.hashString("normalPanel");
    public final int goldenPanelId = PlatformService2.hashString("goldenPanel");
    public final int goldenEntryId = PlatformService2.hashString("goldenPanel_entry");
    public final int panelId = PlatformService2.hashString("panel");
    public final int challengeClickId = PlatformService2.hashString("challengeClick");
    public final int stateClickId = PlatformService2.hashString("stateClick");
    /**
     * Always holds one of the hashed ids above. submit and the update methods restart it looping.
     */
    public int currentState = 0;
    /**
     * Set by onTick and consumed by the next refresh, which then calls submit once.
     */
    public boolean pendingRefresh;
    public boolean finished, challengeEnabled;
    /**
     * A zero-based level index; draw shows it as "Level " + (slot + 1).
     */
    public int slot;    protected static final String NAME1 = "name1";
    protected static final String NAME2 = "name2";
    protected static final String SCORE1 = "score1";
    protected static final String SCORE2 = "score2";
    protected static final String LEVEL = "level";
    protected static final String MISSION = "mission";
    public SpineAnimationPlayer skeleton;    protected static final String CHALLENGE = "challenge";
    /**
     * Maps a touch point to the name of the skeleton region under it. It is only current after
     * refresh has called updateRegions.
     */
    public AnimatorImpl slotLayout;
    public float posX, posY;
    public Bone name1Bone, name2Bone, score1Bone, score2Bone, levelBone, missionBone, challengeBone;
    public Bone rankBone;

    public RankPanel(int index, float posX, float posY, SkeletonHolder skeletonHolder) {
        slot = index;
        skeleton = new SpineAnimationPlayer(this, skeletonHolder);
        slotLayout = new AnimatorImpl(skeleton.skeleton);
        currentState = panelId;
        skeleton.setAnimationLooping(panelId, true);
        this.posX = posX;
        this.posY = posY;
        name1Bone = skeleton.skeleton.findBone(NAME1);
        name2Bone = skeleton.skeleton.findBone(NAME2);
        score1Bone = skeleton.skeleton.findBone(SCORE1);
        score2Bone = skeleton.skeleton.findBone(SCORE2);
        levelBone = skeleton.skeleton.findBone(LEVEL);
        missionBone = skeleton.skeleton.findBone(MISSION);

        challengeBone = skeleton.skeleton.findBone(CHALLENGE);
        rankBone = skeleton.skeleton.findBone("rank");
        // Challenges are enabled for slots up to one below the last unlocked level. With last
        // unlocked level 5, slots 0 to 4 are enabled.
        int currentLevel = LevelManager.getLastUnlockedLevel() - 1;
        challengeEnabled = (slot <= currentLevel);
    }

    public void scroll(float scroll) {
        posY += scroll;
        // posY moves right away, and the offset is also added to pendingScroll so resetScroll can
        // undo it.
        pendingScroll += scroll;
    }

    @Override
    public void animationEventOfSkeleton(int animId, float animTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animID, int currentLoopOfAnimation) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        // The click animation plays once. Only after it completes is the listener told the row was
        // selected.
        if (animationIndex == stateClickId) {
            if (listener != null) listener.onRowSelected(this);
        }
        if (animationIndex == challengeClickId) {
            submit();
        } else if (animationIndex == goldenEntryId) {
            currentState = goldenPanelId;
            skeleton.setAnimationLooping(currentState, true);
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * Logs the leader name and slot, switches the view, then restarts the current state loop,
     * which replaces any one-shot click animation still set.
     */
    public final void submit() {
        LevelLoadingScreen.logProgress("" + leaderName, slot);
        GameSettings.changeViewInternal(500);

        skeleton.setAnimationLooping(currentState, true);
    }

    public float getY() {
        return posY;
    }

    /**
     * Returns -1 in every path. A challenge tap starts the click only if that click is not already
     * the current animation, then returns early.
     */
    public int onTouch(int x, int y) {
        if (challengeEnabled) {
            String regionName = slotLayout.getRegionAt(x, y);
            if (regionName.equals("challengeBox")) {
                if (skeleton.animationIndex != challengeClickId) {
                    skeleton.setAnimation(challengeClickId, 1);
                    return -1;
                }
            }
        }
        // While listener.animating is true, stats taps are ignored. This row sets it before
        // starting its own click animation.
        if (listener != null && !listener.animating && challengeEnabled) {
            String regionName = slotLayout.getRegionAt(x, y);
            if (regionName.equals("statsBox")) {
                listener.animating = true;
                skeleton.setAnimation(stateClickId, 1);
            }
        }

        return -1;
    }

    public void resetScroll() {
        // Example: posY 100, then scroll(20) and scroll(-5), gives posY 115 and pendingScroll 15.
        // The reset brings posY back to 100.
        posY = posY - pendingScroll;
        pendingScroll = 0;
    }

    /**
     * A finished row no longer offers a challenge. Only a win changes the state, to the golden
     * loop; a loss keeps the current animation.
     */
    public void finish(boolean won) {
        challengeEnabled = false;
        finished = true;
        if (won) {
            currentState = goldenPanelId;
            skeleton.setAnimationLooping(currentState, true);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onTick() {
        // Only sets a flag, so the submit runs on the next refresh rather than inside the tick.
        pendingRefresh = true;
    }

    /**
     * The row turns golden when there is exactly one dish or the player's top score beats the
     * fetched one. For example, leader 300 and player 350 gives golden, and the row then shows
     * 350. Finished rows always use the plain panel.
     */
    public void updateLeader(String leaderName, int score, int dishCount) {
        this.leaderName = leaderName;
        this.leaderScore = score;
        this.dishCount = dishCount;
        playerScore = PlayerProfile.getTopScore(slot);
        if (finished) {
            currentState = panelId;
        } else {
            if (dishCount == 1 || playerScore > score) {
                currentState = goldenPanelId;
                this.leaderScore = playerScore;
            } else {
                currentState = normalPanelId;
            }
        }

        skeleton.setAnimationLooping(currentState, true);
    }

    /**
     * After the assignment, the playerScore argument is replaced by the profile's top score and
     * compared with leaderScore, which was just taken from that argument. The golden entry
     * animation plays once, and its completion handler then switches to the golden loop.
     */
    public void updatePlayer(String playerName, int playerScore, int dishCount) {
        this.leaderName = playerName;
        this.leaderScore = playerScore;
        this.dishCount = dishCount;
        playerScore = this.playerScore = PlayerProfile.getTopScore(slot);
        if (finished) {
            currentState = panelId;
            skeleton.setAnimationLooping(currentState, true);
        } else {
            if (dishCount == 1 || playerScore > leaderScore) {
                currentState = goldenEntryId;
                skeleton.setAnimationLooping(currentState, false);
                this.leaderScore = this.playerScore;
            } else {
                currentState = normalPanelId;
                skeleton.setAnimationLooping(currentState, true);
            }
        }
    }

    /**
     * Ranks 1 to 3 get a badge attachment. Any other rank leaves the attachment as it was, and
     * draw prints the number only for ranks above 3.
     */
    public void setRank(int rank) {
        this.rank = rank;
        switch (rank) {
            case 1:
                skeleton.skeleton.setAttachment("rank", "1st");
                break;
            case 2:
                skeleton.skeleton.setAttachment("rank", "2nd");
                break;

            case 3:
                skeleton.skeleton.setAttachment("rank", "3rd");
                break;
        }
    }

    /**
     * The order matters. A pending submit runs first, then attachments are chosen, then the
     * skeleton is positioned and updated. Only after that are the hit regions rebuilt, so onTouch
     * tests against the pose that was just drawn.
     */
    public void refresh() {
        if (pendingRefresh) {
            submit();
            pendingRefresh = false;
        }
        if (!finished) {
            // The challenge and stats boxes are only attached when a challenge is possible. The
            // dish icon depends only on dishCount being above zero.
            if (challengeEnabled) {
                skeleton.skeleton.setAttachment("challenge", "challenge");
                skeleton.skeleton.setAttachment("stats", "stats");
                if (dishCount > 0) {
                    skeleton.skeleton.setAttachment("rankDish", "rankDish");
                } else {
                    skeleton.skeleton.setAttachment("rankDish", null);
                }
            } else {
                skeleton.skeleton.setAttachment("challenge", null);
                skeleton.skeleton.setAttachment("stats", null);
                if (dishCount > 0) {
                    skeleton.skeleton.setAttachment("rankDish", "rankDish");
                } else {
                    skeleton.skeleton.setAttachment("rankDish", null);
                }
            }
        }
        skeleton.skeleton.setPosition(posX, posY);
        skeleton.update();
        slotLayout.updateRegions();
    }

    /**
     * Draws the row and its texts on their bones. A finished row is one place of a board: its rank
     * (1 to 3 have a badge), name and score. A level row shows the level, its leader and score,
     * and below them the player's own score and rank on that board.
     */
    public void draw(PolygonSpriteBatch batch, BitmapFont font, BitmapFont playerFont) {
        // The skeleton is drawn first so the texts sit on top. If either font is null, only the
        // skeleton is drawn.
        SpineAnimationPlayer.draw(batch, skeleton.skeleton);
        if (font == null || playerFont == null) return;
        if (finished) {
            if (rank > 3) font.drawOnBone(batch, "" + rank, rankBone);
        } else {
            font.drawOnBone(batch, "Level " + (slot + 1), levelBone);
            playerFont.drawOnBone(batch, PlayerProfile.getPlayerName() + (dishCount > 0 ? "  #" + dishCount : ""), name2Bone);
            playerFont.drawOnBone(batch, "" + playerScore, score2Bone);
        }
        font.drawOnBone(batch, leaderName, name1Bone);
        font.drawOnBone(batch, "" + leaderScore, score1Bone);
    }

    @Override
    public String toString() {
        // Finished rows print as "name: score". Other rows use the default Object text.
        if (finished) {
            return leaderName + ": " + leaderScore;
        }
        return super.toString();
    }
}
