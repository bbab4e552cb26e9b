/*
 * Drives and draws a live event's Spine-skeleton button in one of two modes, chosen by whether a
 * GameScreen host is given. With a host it shows an in-level popup with rank avatars, progress
 * text and a quick-race start; without one it is the level-select button, which logs the event
 * start and plays a "+N" animation after a level. The constructor picks animations, loads the
 * skeleton from the event's server asset path, looks up the bones that text is drawn on and builds
 * the avatars. update() places, scales and advances the skeleton and completes an expired event;
 * render() draws it. The finished flag, set by update or the debug expire button, stops both
 * rendering and touch handling.
 */
package app.liveevent;

import app.shop2.DurationFormat;

import app.collections.ObjectArrayList;

import app.collections.PlatformService2;

import app.collections.SkeletonListener;

import app.economy.PlayerSettings;

import app.levelselect.LevelSelectScreen;

import app.objects.SkeletonHolder;

import autocomplete.DebugManager;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameManager;

import com.taltavik.gamemanager.GameScreen;

import com.taltavik.gamemanager.SpriteNode;

import com.taltavik.gamemanager.Vector32;

import com.taltavik.newgameproject.GameAssets;

import com.taltavik.newgameproject.GameSettings;

import com.taltavik.platform.Bitmap;

import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;

public class LiveEventWidget implements SkeletonListener {
    /**
     * Hashed id used both to choose the popup for a host that is not participating and, in render,
     * to decide when to draw the "Start" label.
     */
    public static final int quickRaceAnimation = PlatformService2.hashString("quickRace");
    public LiveEvent event;
    public AnimatorImpl buttonPanel;
    public Vector32 position;
    public SpineAnimationPlayer skeletonView;
    /**
     * Bones are found by name in the constructor; when followBone is set, update() makes the
     * widget track that bone's world position and scale.
     */
    public Bone timerBone, followBone, countBone, quickPlayBone, raceStageBone;
    public boolean finished;
    /**
     * scale comes from the definition's overallScale table. timerScale starts from the placement,
     * but update() replaces it every frame and applies it as the root bone's scale.
     */
    public float scale = 1, timerScale;
    /**
     * levelAnimation loops while idle. selectAnimation plays once after a level ends, and
     * completedCount is the number drawn as "+N" while it plays.
     */
    public int levelAnimation, selectAnimation, completedCount;
    public SpriteNode nextStageButton, expireButton;
    public ObjectArrayList<RankAvatar> raceEntries;
    /**
     * Null means level-select mode; most methods branch on this.
     */
    public final GameScreen host;

    public LiveEventWidget(EventPlacement placement, LiveEvent event, GameScreen host) {
        this.host = host;
        this.event = event;
        // host and event must already be assigned, because loadAnimations branches on both.
        loadAnimations();

        SkeletonHolder skeleton = GameAssets.getDoubleScaleSkeleton(event.definition.getServerAssetPath() + "/buttons_skeleton");
        skeletonView = new SpineAnimationPlayer(this, skeleton);
        buttonPanel = new AnimatorImpl(skeletonView.skeleton);

        // The chosen level animation starts looping right away, so the skeleton has a pose before
        // the first update.
        skeletonView.setAnimationLooping(levelAnimation, true);
        // The placement gives the starting position; update() moves it later only when followBone
        // is set.
        position = placement.getPosition();
        timerScale = placement.getScale();
        timerBone = skeletonView.skeleton.findBone("eventTime");
        countBone = skeletonView.skeleton.findBone("count");
        quickPlayBone = skeletonView.skeleton.findBone("quickPlay");
        raceStageBone = skeletonView.skeleton.findBone("raceStageCount");

        // The debug buttons sit 150 pixels right of the widget, and the expire button is offset a
        // further 80 on y.
        if (DebugManager.topLevelDebug && !GameSettings.hideDebugButtons) {
            nextStageButton = SpriteNode.createText(1, "Next stage", ((int) position.x + 150), (int) position.y, 120, 70);
            nextStageButton.onUpdate();

            expireButton = SpriteNode.createText(1, "Expire Event", ((int) position.x + 150), ((int) position.y + 80), 120, 70);
            expireButton.onUpdate();
        }

        // Both steps need skeletonView, since they set attachments and find bones in it, so they
        // must come after the skeleton is created.
        updateObjective();
        buildRaceEntries();

        // The start is logged only for the level-select button and only while the event still has
        // time left.
        if (event.getTimeLeft() > 0 && host == null)
            LiveEventAnalytics.sendEventStarted(event);
    }

    /**
     * Called from the constructor and from every host-mode update(), so the popup animation
     * follows participation and opponent count as they change.
     */
    private void loadAnimations() {
        if (host != null) {
            // When the definition has no entry, the scale defaults to 1.
            scale = (Float) event.definition.overallScale.get("hangingIcon", 1f);

            if (event.isParticipating()) {
                levelAnimation = PlatformService2.hashString("levelStartPopup");

                // The animation depends on the number of opponents: 1 through 4 choose
                // levelStartPopup2 through levelStartPopup5 (for example, 3 opponents gives
                // levelStartPopup4), and any other count keeps levelStartPopup.
                if (event.definition.eventType == "RaceEvent")
                    switch (event.enemyProgress.size()) {
                        case 1:
                            levelAnimation = PlatformService2.hashString("levelStartPopup2");
                            break;
                        case 2:
                            levelAnimation = PlatformService2.hashString("levelStartPopup3");
                            break;
                        case 3:
                            levelAnimation = PlatformService2.hashString("levelStartPopup4");
                            break;
                        case 4:
                            levelAnimation = PlatformService2.hashString("levelStartPopup5");
                            break;
                    }
            } else {
                // A host that is not participating shows the quick-race popup, which render labels
                // "Start".
                levelAnimation = quickRaceAnimation;
            }
        } else {
            // Level-select mode uses its own scale key and the levelSelect loop.
            scale = (Float) event.definition.overallScale.get("levelSelectButton", 1f);

            levelAnimation = PlatformService2.hashString("levelSelect");
            // The one-shot animation name is "levelSelect" plus the task suffix, so clearLevel
            // gives "levelSelect_add_levels"; with no suffix, selectAnimation keeps its previous
            // value.
            if (!getLevelSuffix().equals(""))
                selectAnimation = PlatformService2.hashString("levelSelect" + getLevelSuffix());
        }
    }

    public void setSkeletonText(String boneName, String textLabel) {
        skeletonView.skeleton.setAttachment(boneName, textLabel);
    }

    /**
     * Maps the current task kind to an animation suffix; an unknown kind gives "", which turns off
     * the level-end animation in onLevelEnd.
     */
    public final String getLevelSuffix() {
        switch (event.getCurrentTask()[0]) {
            case "clearLevel":
                return "_add_levels";
            case "serveCustomers":
                return "_add_customers";
            case "serveDishes":
                return "_add_dishes";
            case "earnCoins":
                return "_add_coins";
            case "getLikes":
                return "_add_likes";
            default:
                return "";
        }
    }

    /**
     * The list is recreated on every call, so render's loops never see null. It is filled only for
     * a participating race event in host mode that has at least one opponent, with the player
     * first and the opponents after.
     */
    public final void buildRaceEntries() {
        raceEntries = new ObjectArrayList<>();

        if (host == null || !event.isParticipating() || event.definition.eventType != "RaceEvent")
            return;

        if (event.enemyProgress != null && event.enemyProgress.size() > 0) {
            ObjectArrayList<LiveEventPlayer> participants = new ObjectArrayList<>();
            participants.add(event.playerState);
            participants.addAllFrom(event.enemyProgress);

            for (int i = 0; i < participants.size(); i++) {
                LiveEventPlayer player = participants.get(i);
                RankAvatar entry = new RankAvatar(player);
                raceEntries.add(entry);
            }
        }
    }

    public boolean onTouch(float x, float y) {
        if (finished)
            return false;

        // The debug next-stage button moves to the following stage when it is available and
        // otherwise goes back to stage 1; it returns false, so the touch is not reported as a hit.
        if (nextStageButton != null && nextStageButton.containsPoint((int) x, (int) y)) {
            int stage = 1;
            if (event.isStageAvailable(event.stage + 1))
                stage = event.stage + 1;

            event.moveToStage(stage);
            return false;
        }

        // The debug expire button completes the event immediately and hides the widget.
        if (expireButton != null && expireButton.containsPoint((int) x, (int) y)) {
            LiveEventManager.completeEvent(event);
            finished = true;
            return false;
        }

        // A touch counts as a hit when the panel's collision lookup returns a non-empty name.
        return !buttonPanel.findCollision(x, y).equals("");
    }

    /**
     * Acts only on the level-select screen: a participating player opens the event screen, anyone
     * else gets the join menu, and in both cases the first promo screen is then requested.
     */
    public void onClick() {
        if (GameManager.currentCanvas instanceof LevelSelectScreen) {
            if (event.isParticipating())
                openEventScreen();
            else
                showEventMenu(false);

            GameSettings.showFirstPromoScreen();
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (finished)
            return;

        SpineAnimationPlayer.draw(polygonSpriteBatch, skeletonView.skeleton);
        buttonPanel.paint(polygonSpriteBatch, Vector32.ZERO);

        // Avatars are drawn right after the skeleton so that the text drawn later sits on top of
        // them.
        if (host != null)
            for (int i = 0; i < raceEntries.size(); i++)
                raceEntries.get(i).drawAvatar(polygonSpriteBatch);

        // "+N" is shown only while the one-shot select animation plays, sized by the count bone's
        // scale times the widget scale.
        if (skeletonView.animationIndex == selectAnimation)
            GameSettings.yellowFont.drawString(polygonSpriteBatch,
                    "+" + completedCount, countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX() * scale);

        if (DebugManager.topLevelDebug) {
            // In debug mode the current animation's name is drawn 500 units above the skeleton.
            if (host != null)
                Bitmap.drawTextCenteredScaled(polygonSpriteBatch,
                        PlatformService2.getCachedString(skeletonView.animationIndex),
                        skeletonView.skeleton.getX(), skeletonView.skeleton.getY() + 500, Vector32.ZERO, 1f);

            if (nextStageButton != null)
                nextStageButton.drawWithDebug(polygonSpriteBatch);

            if (expireButton != null)
                expireButton.drawWithDebug(polygonSpriteBatch);
        }

        // Host mode draws the rank or progress text, the quick-race "Start" label and each
        // avatar's progress number.
        if (host != null) {
            String text = getProgressText();
            GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, text, raceStageBone, scale);

            if (levelAnimation == quickRaceAnimation)
                GameSettings.whiteFont.drawOnBone(polygonSpriteBatch, "Start", quickPlayBone, scale);

            for (int i = 0; i < raceEntries.size(); i++)
                raceEntries.get(i).drawProgress(polygonSpriteBatch);
        }

        long timeLeft = event.getTimeLeft();
        // Negative remaining time is clamped to zero so the timer never shows a negative duration.
        if (timeLeft < 0) timeLeft = 0;
        // The text is scaled by scale times timerScale times the bone scale; with scale 0.8, no
        // followBone and a bone scale of 1, update sets timerScale to 0.8, giving 0.64.
        GameSettings.whiteFont.drawText(polygonSpriteBatch, "" + DurationFormat.formatWithTenths(timeLeft),
                timerBone.getWorldX(), timerBone.getWorldY(), scale * timerScale * timerBone.getScaleX());
    }

    /**
     * Races show ranks 1 to 5 as ordinals; any other rank, and every task event, falls through to
     * a "progress/target" string.
     */
    public final String getProgressText() {
        if (event.definition.eventType == "RaceEvent") {
            int playerRank = event.getPlayerRank();
            if (playerRank == 1)
                return "1st";
            if (playerRank == 2)
                return "2nd";
            if (playerRank == 3)
                return "3rd";
            if (playerRank == 4)
                return "4th";
            if (playerRank == 5)
                return "5th";
        }

        if (event.getCurrentTask()[0].equals("clearLevel")) {
            if (!event.definition.playCheckPointEnterAnims) {
                // key is the remaining amount toward the unflagged target. With
                // getTargetValue(false) of 10, progress 7 and getTargetValue(true) of 20, the
                // remaining amount is 3 and the text is "17/20".
                float key = event.getTargetValue(false) - event.getPlayerProgress();
                int targetValue = event.getTargetValue(true);
                return ((int) (targetValue - key)) + "/" + targetValue;
            }
        }

        int target = event.getTargetValue(false);
        return event.getPlayerProgress() + "/" + target;
    }

    /**
     * Playable means time is left, the player has joined, and the button's stored progress is not
     * at the player's progress.
     */
    public boolean isPlayable() {
        return event.getTimeLeft() > 0 && event.participating && !event.isButtonProgressAtPlayer();
    }

    public boolean isReadyToPlay() {
        return !event.participating && event.isRequirementMet();
    }

    /**
     * Claiming needs time left and participation, plus either a claimable reward while the
     * screen's stored progress is not at the player's, or event state 1.
     */
    public boolean canClaimReward() {
        return event.getTimeLeft() > 0 && event.participating &&
                ((!event.isScreenProgressAtPlayer() && event.hasClaimableReward()) || event.getEventState() == 1);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }

    /**
     * When the one-shot select animation ends, the idle loop resumes and level-select input is
     * enabled again.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == selectAnimation) {
            skeletonView.setAnimationLooping(levelAnimation, true);
            LevelSelectScreen.getInstance().inputEnabled = true;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int killedByAnimation) {

    }

    /**
     * Does nothing for tasks without a suffix. Otherwise "+N" is the gap between current progress
     * and the progress stored on the button (for example 12 − 9 gives "+3"), computed before
     * event.updateButtonProgress() is called.
     */
    public void onLevelEnd() {
        if (getLevelSuffix().equals(""))
            return;
        completedCount = (int) (event.getPlayerProgress() - event.getPlayerProgressOnButton());
        skeletonView.setAnimationLooping(selectAnimation, false);
        event.updateButtonProgress();
    }

    public void update() {
        Bone tempBone = followBone;
        // Following a bone copies its world position and makes timerScale that bone's scale times
        // the widget scale; without one, timerScale is just scale.
        if (tempBone != null) {
            position.setXY(tempBone.getWorldX(), tempBone.getWorldY());
            timerScale = followBone.getScaleX() * scale;
        } else timerScale = scale;

        if (host != null) {
            loadAnimations();
            // Only a change of chosen animation restarts the loop and rebuilds the avatars and
            // objective, so this per-frame check does not restart the animation every frame.
            if (skeletonView.animationIndex != levelAnimation) {
                skeletonView.setAnimationLooping(levelAnimation, true);
                buildRaceEntries();
                updateObjective();
            }
        }

        // Scale and position are applied before skeletonView.update(), so the bones drawn this
        // frame use them.
        skeletonView.skeleton.getRootBone().setScale(timerScale);
        skeletonView.skeleton.setPosition(position.x, position.y);

        skeletonView.update();
        buttonPanel.update();

        // An expired event is completed once; state 2 is the state that also sets finished below,
        // which stops rendering and touches.
        if (event.getTimeLeft() <= 0 && event.getEventState() != 2)
            LiveEventManager.completeEvent(event);

        finished = event.getEventState() == 2;

        if (nextStageButton != null)
            nextStageButton.onUpdate();

        if (expireButton != null)
            expireButton.onUpdate();
    }

    /**
     * Always queues the coin panel for this event. When participated is true it also increments
     * participationAutPopup, joins if the task requirement is met (queuing a race reward for race
     * events) and saves the event even if joining did not happen.
     */
    public void showEventMenu(boolean participated) {
        LevelSelectScreen.coinPanel.setEvent(event);
        LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.coinPanel);

        if (participated) {
            event.participationAutPopup++;

            if (event.isTaskRequirementMet()) {
                event.setParticipating(true);

                if (event.definition.eventType == "RaceEvent")
                    LiveEventManager.queueRaceReward(event);
            }

            event.save();
        }
    }

    /**
     * Static accessors through which the inner RankAvatar reaches the outer widget's event, scale,
     * skeleton and objective labels.
     */
    public static LiveEvent getEvent(LiveEventWidget liveEventWidget) {
        return liveEventWidget.event;
    }

    public static float getScale(LiveEventWidget liveEventWidget) {
        return liveEventWidget.scale;
    }

    public static SpineAnimationPlayer getSkeletonView(LiveEventWidget liveEventWidget) {
        return liveEventWidget.skeletonView;
    }

    public static String lookupObjectiveLabel(LiveEventWidget liveEventWidget, String objectiveKey) {
        return liveEventWidget.getObjectiveLabel(objectiveKey);
    }

    /**
     * Race events open the effect animator and task events open the booster panel; any other type
     * opens nothing.
     */
    public void openEventScreen() {
        if (event.definition.eventType == "RaceEvent") {
            LevelSelectScreen.effectAnimator.setRaceEvent(event);
            LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.effectAnimator);
        } else if (event.definition.eventType == "TaskEvent") {
            LevelSelectScreen.boosterPanel.setStage(event);
            LevelSelectScreen.getInstance().setPendingView(LevelSelectScreen.boosterPanel);
        }
    }

    public final void updateObjective() {
        String objectiveKey = event.getCurrentTask()[0];
        // Host mode shows the objective icon for the current task; level-select mode passes null
        // for the objective slot.
        if (host != null) setSkeletonText("objective", getObjectiveLabel(objectiveKey));
        else setSkeletonText("objective", null);
    }

    /**
     * Maps a task kind to its attachment name; an unknown kind returns null.
     */
    public final String getObjectiveLabel(String objectiveKey) {
        switch (objectiveKey) {
            case "earnCoins":
                return "coins";
            case "serveCustomers":
                return "custLimit";
            case "getLikes":
                return "getLikes";
            case "serveDishes":
                return "serveDishes";
            case "clearLevel":
                return "clearLevel";
        }
        return null;
    }

    /**
     * Releases the skeleton and the panel and clears their references; afterwards setAttachment
     * does nothing because it checks skeletonView for null.
     */
    public void dispose() {
        timerBone = null;

        if (skeletonView != null) {
            skeletonView.release();
        }

        skeletonView = null;

        if (buttonPanel != null) {
            buttonPanel.dispose();
        }
        buttonPanel = null;
    }

    /**
     * Repositions the widget with the placement the event defines for the given stage.
     */
    public void switchStage(String stage) {
        EventPlacement definitionEntry = event.getDefinitionEntry(stage);
        position = definitionEntry.getPosition();
        timerScale = definitionEntry.getScale();
    }

    /**
     * Shows an attachment in a slot of the widget's skeleton, or hides the slot's attachment when
     * attachment is null (the pause screen's "warning" slot). An unknown slot is ignored.
     */
    public void setAttachment(String slot, String attachment) {
        if (skeletonView != null) {
            SpineCompat.setAttachmentSafe(skeletonView.skeleton, slot, attachment);
        }
    }

    /**
     * One avatar per race participant. Its bones and slots are chosen by the participant's rank,
     * so rank 2 uses "avatar2", "playerProgress2", "objective2" and "avatarPanel2".
     */
    public class RankAvatar {
        public LiveEventPlayer entry;
        public Bone avatarBone, progressBone;
        public int rank;
        public Bitmap avatarImage, frameImage;

        public RankAvatar(LiveEventPlayer entry) {
            this.entry = entry;
            // The rank is read only once, so an avatar keeps its slot until buildRaceEntries
            // rebuilds the list.
            rank = getEvent(LiveEventWidget.this).getRankOf(entry);

            avatarBone = getSkeletonView(LiveEventWidget.this).skeleton.findBone("avatar" + rank);
            progressBone = getSkeletonView(LiveEventWidget.this).skeleton.findBone("playerProgress" + rank);

            String rawAvatar = entry.getAvatar();
            String avatar = rawAvatar, frame = "playerFrame";

            // The local player is shown with the profile avatar and "playerFrame"; an AI opponent
            // keeps its own avatar and gets "opponentFrame".
            if (!entry.isEnemyAI()) {
                avatar = PlayerSettings.getPlayerProfileAvatar();
            } else frame = "opponentFrame";

            String imageName = lookupObjectiveLabel(LiveEventWidget.this, getEvent(LiveEventWidget.this).getCurrentTask()[0]);
            getSkeletonView(LiveEventWidget.this).skeleton.setAttachment("objective" + "" + rank, imageName);

            // AI opponents get the dark-blue panel and the local player the light-blue one.
            if (entry.isEnemyAI())
                getSkeletonView(LiveEventWidget.this).skeleton.setAttachment("avatarPanel" + rank, "rank/darkBlueBtn");
            else
                getSkeletonView(LiveEventWidget.this).skeleton.setAttachment("avatarPanel" + rank, "rank/lightBlueBtn");

            // Avatar and frame images are loaded from the event's server asset folder under
            // avatars/<name>.png.
            String path = getEvent(LiveEventWidget.this).definition.getServerAssetPath() + "/avatars/" + avatar + ".png";
            avatarImage = new Bitmap(path);

            String path2 = getEvent(LiveEventWidget.this).definition.getServerAssetPath() + "/avatars/" + frame + ".png";
            frameImage = new Bitmap(path2);
        }


        /**
         * The frame is drawn after the avatar on the same bone, so it covers the avatar's edges.
         */
        public void drawAvatar(PolygonSpriteBatch spriteBatch) {
            Bitmap.drawBoneBitmapScaled(spriteBatch, avatarImage, avatarBone, avatarBone.getScaleX() * getScale(LiveEventWidget.this));
            Bitmap.drawBoneBitmapScaled(spriteBatch, frameImage, avatarBone, avatarBone.getScaleX() * getScale(LiveEventWidget.this));
        }

        public void drawProgress(PolygonSpriteBatch spriteBatch) {
            float progress = entry.getProgress();
            // Progress is truncated toward zero for display, so 7.9 shows as "7".
            String text = "" + ((int) (progress));
            GameSettings.whiteFont.drawOnBone(spriteBatch, text, progressBone, getScale(LiveEventWidget.this));
        }
    }
}
