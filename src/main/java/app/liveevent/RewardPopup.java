/*
 * Shows a live event's reward info panel for its current stage. A Spine skeleton animates in, and
 * up to three reward groups, one per placement, show merged reward widgets at bones reward1 to
 * reward3. setEventData must supply the event before resume, because spawnRewardGroups reads its
 * stage and rewards. The constructor and onResume build the skeleton, the hit-test animator and
 * the group list through onUnload, and onPause releases them. A close tap or back press during
 * idle plays close-click, then exit, after which race events hide the level select reward panel.
 */
package app.liveevent;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.PlayerSettings;
import app.levelselect.LevelSelectScreen;
import app.shop2.DurationFormat;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.platform.SpineAnimationPlayer;

public class RewardPopup extends GameScreen {
    /**
     * The static block computes these hashes once, and every popup instance shares them.
     */
    public static int enterAnim;
    public static int exitAnim;
    public static int idleAnim;
    public static int closeClickAnim;

    static {
        enterAnim = PlatformService2.hashString("reward_enter");
        exitAnim = PlatformService2.hashString("reward_exit");
        idleAnim = PlatformService2.hashString("reward_idle");
        closeClickAnim = PlatformService2.hashString("closeClick");
    }

    public SpineAnimationPlayer skeleton;
    public AnimatorImpl input;
    public ObjectArrayList rewardGroups;
    public LiveEvent eventData;

    public RewardPopup(int id, BaseGameView gv, String nm) {
        super(id, gv, nm);
        // Builds the skeleton, input and empty group list up front, so the first resume needs no
        // rebuild.
        onUnload();
    }

    @Override
    public void drawScreen(PolygonSpriteBatch g) {
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(g);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Draws the backdrop first, then the skeleton, then the button layer, and the group
        // widgets last, on top.
        drawBackdrop(g);
        SpineAnimationPlayer.draw(g, skeleton.skeleton);
        input.draw(g, Vector32.ZERO);

        for (int i = 0; i < rewardGroups.size(); i++) {
            RewardGroup group = (RewardGroup) rewardGroups.get(i);
            group.drawItems(g);
        }
    }

    @Override
    public void onPointerDown(int pointerid, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointerid, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerid, int x, int y) {
        // Taps count only during idle. The close box starts close-click rather than exiting
        // directly.
        if (skeleton.animationIndex == idleAnim) {
            String button = input.getButtonNameAt(x, y);
            if (button.equals("close_box")) {
                skeleton.setAnimationLooping(closeClickAnim, false);
            }
        }
    }

    @Override
    public void updateScreen() {
        // Groups are laid out from the anchor bones as they stand before this frame's skeleton
        // update.
        for (int i = 0; i < rewardGroups.size(); i++) {
            RewardGroup group = (RewardGroup) rewardGroups.get(i);
            group.layoutItems();
        }

        skeleton.update();
        input.update();
    }

    @Override
    public void onKeyEvent(int eventType, String keyString) {
    }

    @Override
    public void onCommand(int id, int arg, String[] args) {
    }

    public final void spawnRewardGroups() {
        // Each placement 1 to 3 whose stage rewards are non-empty gets a group at the matching
        // bone. Groups are appended, so a fresh list from onUnload must be in place.
        for (int i = 1; i <= 3; i++) {
            // get the rewards
            int stageID = eventData.getStage();
            String[] rewards = eventData.getStageRewards(i, stageID);
            Bone anchor = skeleton.skeleton.findBone("reward" + i);

            if (rewards != null && rewards.length > 0) {
                RewardGroup group = new RewardGroup(anchor, rewards);
                rewardGroups.add(group);
            }
        }
    }

    public void setEventData(LiveEvent inEvent) {
        eventData = inEvent;
    }

    @Override
    public void onAnimationComplete(int animationIndex) {
        // Enter leads to looping idle, and close-click leads to exit. Finishing exit only hides
        // the race reward panel; this view is not popped here.
        if (animationIndex == enterAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        } else if (animationIndex == closeClickAnim) {
            skeleton.setAnimationLooping(exitAnim, false);
        } else if (animationIndex == exitAnim) {
            String eventType = eventData.definition.eventType;
            if (eventType == "RaceEvent") {
                LevelSelectScreen.effectAnimator.hideRewardPanel();
            }
        }
    }

    @Override
    public void onPause() {
        // Disposes the skeleton and input and releases every group; onResume rebuilds whatever is
        // null.
        if (skeleton != null) {
            skeleton.disposeResources();
        }
        skeleton = null;
        if (input != null) input.dispose();

        input = null;
        for (int i = 0; i < rewardGroups.size(); i++) {
            ((RewardGroup) rewardGroups.get(i)).release();
        }
        rewardGroups = null;
    }

    @Override
    public void onResume() {
        // If any part was released, onUnload rebuilds all of them.
        if (skeleton == null || input == null || rewardGroups == null) {
            onUnload();
        }
        spawnRewardGroups();

        skeleton.setAnimationLooping(enterAnim, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Loads the panel assets and centers the skeleton. It then wraps the skeleton in an
        // animator for button hit tests and primes the enter animation.
        GameAssets.loadEventRewardPanel();
        skeleton = new SpineAnimationPlayer(this, GameAssets.eventRewardInfoSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        input = new AnimatorImpl(skeleton.skeleton);
        skeleton.setAnimation(enterAnim, 1);
        skeleton.update();
        skeleton.update();
        rewardGroups = new ObjectArrayList();
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onBack() {
        // Mirrors the close box: ignored outside idle, otherwise close-click leads on to exit.
        if (skeleton.animationIndex == idleAnim) {
            skeleton.setAnimationLooping(closeClickAnim, false);
        }
    }

    /**
     * Holds one placement's rewards, merged by type and laid out in rows centered on an anchor
     * bone.
     */
    public class RewardGroup {
        /**
         * Maps each type to its summed Integer count for ordinary rewards.
         */
        public PropertyMap countsByName = new PropertyMap();
        /**
         * Maps each type to duration text for time-based rewards, marked by a count of exactly
         * 999.
         */
        public PropertyMap largeAmountsByName = new PropertyMap();
        public ObjectArrayList mainItems;
        /**
         * buildItems leaves this empty, so only the first row shows anything.
         */
        public ObjectArrayList secondaryItems;
        public float[] firstRowX, secondRowX;
        /**
         * layoutItems overwrites these every frame; the starting values match the four-or-more
         * layout.
         */
        public int itemSpacing = 90;
        public float verticalOffset = 0.0f;
        public float itemScale = 1.2f;
        public float customerScale = 0.9f;
        public Bone anchorBone;

        public RewardGroup(Bone anchor, String[] rewards) {
            anchorBone = anchor;
            // parseRewards must run first, because buildItems reads the maps it fills.
            parseRewards(rewards);
            buildItems();
        }

        /**
         * Disposes every widget and drops the maps; the group cannot draw or lay out after this.
         */
        public void release() {
            anchorBone = null;
            for (int i = 0; i < mainItems.size(); i++) {
                ((BoosterWidget) mainItems.get(i)).dispose();
            }
            mainItems = null;

            for (int i = 0; i < secondaryItems.size(); i++) {
                ((BoosterWidget) secondaryItems.get(i)).dispose();
            }
            secondaryItems = null;

            countsByName = null;
            largeAmountsByName = null;
        }

        /**
         * Puts ordinary types first, in the map's key order, then time-based ones at count 999
         * with their duration text. All of them go in the first row.
         */
        public final void buildItems() {
            mainItems = new ObjectArrayList();
            secondaryItems = new ObjectArrayList();

            ObjectArrayList regularObjects = new ObjectArrayList();
            Object[] regulars = countsByName.keyArray();
            GameAssets.loadPackBoosters();

            for (int i = 0; i < regulars.length; i++) {
                String id = (String) regulars[i];
                int count = (Integer) countsByName.get(id);

                BoosterWidget item;

                // Customer widgets use a thumbnail anchored to the group bone at 0.3 scale.
                if (id.toLowerCase().contains("customer") && !id.contains("more")) {
                    item = new LabeledBitmapObject(id, anchorBone, count, GameAssets.loadCustomerThumbnail(id), 0.3f);
                } else {
                    item = new BoosterWidget(id, null, count, true, GameAssets.packBoostersSkeleton, 100);
                    item.setTextRenderer(GameSettings.yellowFont);
                }
                regularObjects.add(item);
            }

            Object[] longOnes = largeAmountsByName.keyArray();
            for (int i = 0; i < longOnes.length; i++) {
                String id = (String) longOnes[i];
                String timeData = (String) largeAmountsByName.get(id);

                BoosterWidget item = new BoosterWidget(id, null, 999, true, GameAssets.packBoostersSkeleton, 100);
                item.setTextRenderer(GameSettings.yellowFont);
                regularObjects.add(item);
                item.setLongText(timeData);
            }

            mainItems = regularObjects;
        }

        /**
         * Entries of one resolved type are merged. If two coins entries of 100 and 50 resolve
         * unchanged, they become 150. A type that does not resolve becomes 1000 coins and merges
         * with other coins entries.
         */
        public final void parseRewards(String[] rewards) {
            countsByName = new PropertyMap();
            largeAmountsByName = new PropertyMap();

            for (int i = 0; i < rewards.length; i++) {
                String reward = rewards[i];
                String[] split = reward.split("-");
                String type = split[0];
                int count = Integer.parseInt(split[1]);

                type = PlayerSettings.resolveCustomerReward(type);
                if (type == null) {
                    type = "coins";
                    count = 1000;
                }

                // A count of exactly 999 requires a third duration field.
                if (count == 999) {
                    String timeData = split[2];
                    long existingTime = 0;
                    long newTime = DurationFormat.parseDuration(timeData);

                    if (largeAmountsByName.containsKey(type)) {
                        String oldTimeData = (String) largeAmountsByName.get(type);
                        existingTime = DurationFormat.parseDuration(oldTimeData);

                        // Durations of the same type are parsed, added and written back in
                        // formatHms form, so the stored text may not match the source format.
                        long totalTime = existingTime + newTime;
                        largeAmountsByName.put(type, DurationFormat.formatHms(totalTime));
                    } else {
                        largeAmountsByName.put(type, timeData);
                    }
                } else {
                    if (countsByName.containsKey(type)) {
                        int existingCount = ((Integer) countsByName.get(type)).intValue();
                        int totalCount = existingCount + count;
                        countsByName.put(type, totalCount);
                    } else {
                        countsByName.put(type, count);
                    }
                }
            }
        }

        public void drawItems(PolygonSpriteBatch g) {
            for (int i = 0; i < mainItems.size(); i++) {
                BoosterWidget item = (BoosterWidget) mainItems.get(i);
                item.drawWithOverlay(g);
            }

            for (int i = 0; i < secondaryItems.size(); i++) {
                BoosterWidget item = (BoosterWidget) secondaryItems.get(i);
                item.drawWithOverlay(g);
            }
        }

        public void layoutItems() {
            // With three items, spacing is 110, item scale 1.5 and customer scale 1.0; four or
            // more give 90, 1.2 and 0.9. Each scale is multiplied by the anchor bone's X scale.
            if (mainItems.size() < 4) {
                itemSpacing = 110;
                itemScale = 1.5f;
                customerScale = 1.0f;
            } else {
                itemSpacing = 90;
                itemScale = 1.2f;
                customerScale = 0.9f;
            }

            firstRowX = GameUtils.centeredOffsets(anchorBone.getWorldX(), mainItems.size(), itemSpacing);
            secondRowX = GameUtils.centeredOffsets(anchorBone.getWorldX(), secondaryItems.size(), itemSpacing);

            for (int i = 0; i < mainItems.size(); i++) {
                BoosterWidget item = (BoosterWidget) mainItems.get(i);
                if (item instanceof LabeledBitmapObject) {
                    // The first row subtracts verticalOffset and the second adds it. At the
                    // default of 0, both rows share the anchor's Y.
                    item.placeAt(firstRowX[i], anchorBone.getWorldY() - verticalOffset, anchorBone.getScaleX() * customerScale);
                } else {
                    item.placeAt(firstRowX[i], anchorBone.getWorldY() - verticalOffset, anchorBone.getScaleX() * itemScale);
                }
            }

            for (int i = 0; i < secondaryItems.size(); i++) {
                BoosterWidget item = (BoosterWidget) secondaryItems.get(i);
                if (item instanceof LabeledBitmapObject) {
                    item.placeAt(secondRowX[i], anchorBone.getWorldY() + verticalOffset, anchorBone.getScaleX() * customerScale);
                } else {
                    item.placeAt(secondRowX[i], anchorBone.getWorldY() + verticalOffset, anchorBone.getScaleX() * itemScale);
                }
            }
        }
    }
}
