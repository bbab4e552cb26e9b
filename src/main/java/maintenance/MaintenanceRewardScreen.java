/*
 * Shows the maintenance pop-up for one restaurant, either a repair offer or a reward to collect,
 * animated by a Spine skeleton that onUnload builds (the constructor calls it too) and onPause
 * releases. onResume asks MetaRepairManager which case applies, parses the reward string into
 * counted and timed rewards, builds their widgets, and picks the matching animation set and
 * artwork before playing the enter animation. Animation completions drive the flow: enter leads to
 * idle, a tapped hotspot plays a click animation, the end of the find click collects, and the end
 * of exit pops the view. onUnload must run again after onPause before the next onResume, since
 * both read screen and the bones.
 */
package maintenance;

import analytics.Analytics;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.collections2.ObjectMap;
import app.levelselect.LevelSelectScreen;
import app.restaurant.RestaurantConfig;
import app.restaurant.RestaurantManager;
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
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.newgameproject.SparkEmitterListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

import food.TravelRewardEffect;
import com.taltavik.platform.SpineCompat;
import app.objects.SkeletonHolder;

public class MaintenanceRewardScreen extends GameScreen implements SparkEmitterListener {
    public SpineAnimationPlayer screen;
    public AnimatorImpl hotspots;
    public Bone restaurantsBone, rewardBone;

    /**
     * 1-based: RestaurantManager is given restaurantNumber - 1, while the thumbnail names use it
     * unchanged.
     */
    public int restaurantNumber = 1;
    /**
     * Hashed animation names set by loadAnimationIds, compared with the player's animationIndex
     * and with the ids passed to onAnimationComplete.
     */
    public int enterAnim, idleAnim, exitAnim, findClickAnim, closeClickAnim;

    public Bitmap thumbnail;
    /**
     * isCollected blocks hotspot taps and turns on the stats panel; hasFlyingItems turns on
     * drawing and updating of the backpack.
     */
    public boolean isRepair, isReward2, isCollected, hasFlyingItems;
    /**
     * One X per reward item in rewardItems order, so index i places item i.
     */
    public float[] itemXPositions;

    /**
     * rewardAmounts maps an id to its summed count; rewardTokens maps an id to a duration text.
     */
    public PropertyMap rewardAmounts, rewardTokens;
    public PropertyMap rewardData;
    public ObjectArrayList rewardItems;
    public RestaurantConfig restaurantData;
    public SpineAnimationPlayer backpackScreen;
    /**
     * Multiplied by the reward bone's X scale when the widgets are placed.
     */
    public float itemScale = 3f;

    public int defaultRestaurantNumber = 16;
    /**
     * Used when useDefaults is set; parseRewards turns it into coins 2500, superCooker 1,
     * instantCook 1 and a helpingHand token of 0H 15M 0S.
     */
    public String defaultRewards = "coins-2500,superCooker-1,instantCook-1,helpingHand-999-0H 15M 0S";
    public String rewardsString;
    public boolean useDefaults = false;

    public MaintenanceRewardScreen(int gameStateID, BaseGameView owner, String name) {
        super(gameStateID, owner, name);
        // Builds the skeleton, hotspots and bones at once, because onResume reads them.
        onUnload();
    }

    /**
     * Counted rewards are added first, then timed tokens, and itemXPositions is matched against
     * this order. An id containing customer in any letter case, but not the lowercase text more,
     * gets a labeled customer thumbnail at scale .3; every other id gets a booster icon drawn with
     * the yellow font.
     */
    private void createRewardItems() {
        rewardItems = new ObjectArrayList();
        Object[] keys = rewardAmounts.keyArray();
        // Loads the pack booster assets, including the skeleton the booster widgets below are
        // built with.
        GameAssets.loadPackBoosters();
        for (int i = 0; i < keys.length; i++) {
            String id = (String) keys[i];
            int amount = (int) rewardAmounts.get(id);
            BoosterWidget b = null;
            if (id.toLowerCase().contains("customer") && !id.contains("more")) {
                b = new LabeledBitmapObject(id, rewardBone, amount, GameAssets.loadCustomerThumbnail(id), .3f);
            } else {
                b = new BoosterWidget(id, null, amount, true, GameAssets.packBoostersSkeleton, 100);
                b.setTextRenderer(GameSettings.yellowFont);
            }
            rewardItems.add(b);
        }

        keys = rewardTokens.keyArray();
        for (int i = 0; i < keys.length; i++) {
            String id = (String) keys[i];
            String time = (String) rewardTokens.get(id);
            BoosterWidget b = null;
            // Tokens show a count of 999 with the duration as long text, which collectRewards
            // later passes to giveReward.
            b = new BoosterWidget(id, null, 999, true, GameAssets.packBoostersSkeleton, 100);
            b.setTextRenderer(GameSettings.yellowFont);
            rewardItems.add(b);
            b.setLongText(time);

        }
    }

    private void loadAnimationIds() {
        // Repair is checked first, so a leftover isReward2 from an earlier reward has no effect
        // while repairing.
        if (isRepair) {
            enterAnim = PlatformService2.hashString("restaurantRepair_enter");
            idleAnim = PlatformService2.hashString("restaurantRepair_idle");
            exitAnim = PlatformService2.hashString("restaurantRepair_exit");
            findClickAnim = PlatformService2.hashString("restaurantRepair_findClick");
            closeClickAnim = PlatformService2.hashString("restaurantRepair_closeClick");
        } else if (isReward2) {
            enterAnim = PlatformService2.hashString("restaurantReward2_enter");
            idleAnim = PlatformService2.hashString("restaurantReward2_idle");
            exitAnim = PlatformService2.hashString("restaurantReward2_exit");
            findClickAnim = PlatformService2.hashString("restaurantReward2_findClick");
            closeClickAnim = PlatformService2.hashString("restaurantReward2_closeClick");
        } else {
            enterAnim = PlatformService2.hashString("restaurantReward_enter");
            idleAnim = PlatformService2.hashString("restaurantReward_idle");
            exitAnim = PlatformService2.hashString("restaurantReward_exit");
            findClickAnim = PlatformService2.hashString("restaurantReward_findClick");
            closeClickAnim = PlatformService2.hashString("restaurantReward_closeClick");
        }
    }

    /**
     * Tries an attachment in the restaurants slot named after the restaurant, then a bundled PNG
     * drawn over restaurantsBone, then the restaurant1 attachment. For restaurant 16 in repair
     * mode that is restaurant16_repair, then
     * restaurantAssets/thumbnails/restaurant16/restaurant16_repair.png.
     */
    private void loadThumbnail() {
        // Cleared first so a bitmap from a previous restaurant isn't drawn when the skeleton
        // attachment is used.
        thumbnail = null;
        String name = "restaurant" + restaurantNumber;
        if (isRepair) {
            name += "_repair";
        }

        if (SpineCompat.hasAttachment(screen.skeleton, "restaurants", name)) {
            screen.skeleton.setAttachment("restaurants", name);
        } else {
            String path = isRepair ? "restaurantAssets/thumbnails/restaurant" + restaurantNumber + "/restaurant" + restaurantNumber + "_repair.png" : "restaurantAssets/thumbnails/restaurant" + restaurantNumber + "/restaurant" + restaurantNumber + ".png";
            if (BundleManager.bundleExists(path)) {
                thumbnail = new Bitmap(path);
            }
            if (thumbnail == null) {
                // fall back to the first restaurant's artwork
                String n = "restaurant1";
                if (isRepair)
                    n += "_repair";
                SpineCompat.setAttachmentSafe(screen.skeleton, "restaurants", n);
            }
        }
    }


    @Override
    public void drawScreen(PolygonSpriteBatch gm) {
        // Paints the map behind the pop-up when one exists; the pop-up itself is drawn in
        // drawOverlay.
        if (GameMap.getInstance() != null)
            GameMap.getInstance().paint2(gm);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch gm) {
        // The draw order sets the layering: skeleton, hotspots, thumbnail, reward widgets, then,
        // after collection, the backpack and stats panel on top.
        SpineAnimationPlayer.draw(gm, screen.skeleton);
        hotspots.paint(gm, Vector32.ZERO);

        if (thumbnail != null) Bitmap.drawBoneBitmap(gm, thumbnail, restaurantsBone);
        // rewardItems is only built for rewards, so in repair mode it can be null or hold an
        // earlier reward's widgets.
        if (!isRepair) for (int i = 0; i < rewardItems.size(); i++) {
            BoosterWidget b = (BoosterWidget) rewardItems.get(i);
            b.drawWithOverlay(gm);
        }

        if (isCollected) {
            if (hasFlyingItems) SpineAnimationPlayer.draw(gm, backpackScreen.skeleton);
            LevelSelectScreen.getInstance().drawStatsPanel(gm);
        }
    }

    @Override
    public void onPointerDown(int x, int y, int id) {

    }

    @Override
    public void onPointerDrag(int x, int y, int id) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Taps are ignored during the enter, click and exit animations and after collection.
        if (screen.animationIndex == idleAnim && !isCollected) {
            String tag = hotspots.getCollisionTag(x, y);
            // closeBox leads on to the exit animation and okBox to collectRewards, both through
            // onAnimationComplete.
            if (tag.equals("closeBox")) {
                screen.setAnimationLooping(closeClickAnim, false);
            } else if (tag.equals("okBox")) {
                screen.setAnimationLooping(findClickAnim, false);
            }

        }

    }

    @Override
    public void updateScreen() {
        screen.update();
        hotspots.update();

        if (!isRepair) {
            // Recomputed every frame from the bone's current world X, the item count and a spacing
            // argument of 80, so the widgets follow the reward bone while the skeleton animates.
            itemXPositions = GameUtils.centeredOffsets(rewardBone.getWorldX(), rewardItems.size(), 80f);

            for (int i = 0; i < rewardItems.size(); i++) {
                BoosterWidget b = (BoosterWidget) rewardItems.get(i);
                b.placeAt(itemXPositions[i], rewardBone.getWorldY(), rewardBone.getScaleX() * itemScale);
            }
        }

        // Only while an effect is flying does the backpack follow LevelSelectScreen's backpack
        // position each frame.
        if (hasFlyingItems) {
            backpackScreen.skeleton.setPosition(LevelSelectScreen.backpackX, LevelSelectScreen.backpackY);
            backpackScreen.update();
        }

    }

    @Override
    public void onKeyEvent(int hashKey, String values) {

    }

    @Override
    public void onCommand(int message, int param2, String[] param3) {

    }

    /**
     * Loops the backpack animation at the level-select backpack position; it is only drawn once
     * hasFlyingItems is set.
     */
    public void createBackpack() {
        backpackScreen = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        backpackScreen.skeleton.setPosition(LevelSelectScreen.backpackX, LevelSelectScreen.backpackY);
        backpackScreen.setAnimationLooping(PlatformService2.hashString("backpack"), true);
        backpackScreen.update();
    }

    // Entries are "id-amount" or "id-999-duration"; amount 999 marks a timed token
    public final void parseRewards(String rewards) {
        // Both maps are rebuilt, so each call replaces earlier rewards. Duplicate ids merge:
        // counts are added, and token durations are parsed, added and reformatted with formatHms,
        // so two helpingHand-999 entries leave one entry holding both durations.
        rewardAmounts = new PropertyMap();
        rewardTokens = new PropertyMap();
        // Each entry needs an id and an amount separated by a dash, plus a duration field when the
        // amount is 999; the id is cut at its first dash.
        String[] split = rewards.split(",");
        for (int i = 0; i < split.length; i++) {
            String r = split[i];
            String[] split1 = r.split("-");
            String id = split1[0];
            int amount = Integer.parseInt(split1[1]);
            if (amount == 999) {
                long time = DurationFormat.parseDuration(split1[2]);
                if (rewardTokens.containsKey(id)) {
                    String existingTime = (String) rewardTokens.get(id);
                    long existTime = DurationFormat.parseDuration(existingTime);
                    existTime += time;
                    existingTime = DurationFormat.formatHms(existTime);
                    rewardTokens.put(id, existingTime);
                } else {
                    rewardTokens.put(id, split1[2]);
                }
            } else {
                if (rewardAmounts.containsKey(id)) {
                    int val = (int) rewardAmounts.get(id);
                    val += amount;
                    rewardAmounts.put(id, val);
                } else {
                    rewardAmounts.put(id, amount);
                }
            }
        }
    }

    public void sendClickEvent() {
        // Exceptions while building or logging the event are printed and swallowed, so they don't
        // stop collectRewards.
        try {
            ObjectMap eventValues = new ObjectMap();

            eventValues.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());


            if (isRepair) {
                Analytics.logEvent("Maintenance_Repair_Screen_Button_Clicked", eventValues, false);
            } else
                Analytics.logEvent("Maintenance_Reward_Screen_Button_Clicked", eventValues, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendImpressionEvent() {
        try {
            ObjectMap eventValues = new ObjectMap();
            eventValues.put("level", "" + LevelInfo.buildLevelId());
            eventValues.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());


            if (isRepair) {
                // Only repair impressions carry the restaurant number.
                eventValues.put("restaurantToRepair", restaurantNumber);
                Analytics.logEvent("Maintenance_Repair_Screen_Impression", eventValues, false);
            } else
                Analytics.logEvent("Maintenance_Reward_Screen_Impression", eventValues, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void collectRewards() {
        // A repair of the current restaurant just exits; any other restaurant is stored as pending
        // and the view switches through changeViewInternal(505).
        if (isRepair) {
            if (restaurantData == LevelSelectScreen.getInstance().currentRestaurant) {
                screen.setAnimationLooping(exitAnim, false);
            } else {
                LevelSelectScreen.pendingRestaurant = RestaurantManager.getRestaurant(restaurantNumber - 1);
                GameSettings.changeViewInternal(505);

            }
        } else {
            // Set before granting so taps stop and the stats panel appears at once.
            isCollected = true;

            if (isReward2) {
                // Grants only the id before the first dash, with amount 1, whatever count the
                // string holds; the exit animation starts right away.
                String[] split = rewardsString.split("-");
                PlayerSettings.giveReward(split[0], "", "1", "metaCollectAndRepair");
                screen.setAnimationLooping(exitAnim, false);
            } else {
                for (int i = 0; i < rewardItems.size(); i++) {
                    BoosterWidget booster = (BoosterWidget) rewardItems.get(i);
                    // Uses positions from onResume or the latest update, so collecting needs no
                    // layout pass of its own.
                    float goalX = itemXPositions[i];
                    float goalY = rewardBone.getWorldY();

                    // Flying starts before the grant; for normal rewards the exit animation waits
                    // for onEmitterFinished.
                    flyReward(booster.boosterName, booster.count, goalX, goalY);
                    PlayerSettings.giveReward(booster.boosterName, booster.longText, "" + booster.count, "metaCollectAndRepair");
                }
            }

            // Runs for both reward kinds but not for repairs.
            MetaRepairManager.generateReward();
        }

        // Reached in every branch, so each collect or repair click is logged once.
        sendClickEvent();
    }

    /**
     * A name containing coin or equal to gems syncs the counter display and spawns currency
     * pickups; any other name becomes a travel effect type and sets hasFlyingItems so the backpack
     * shows. This screen is passed as the listener, so emitter completion comes back to
     * onEmitterFinished.
     */
    public final void flyReward(String name, int amount, float startX, float startY) {
        if (name.contains("coin")) {
            Currency.syncRcDisplay();
            LevelSelectScreen.getInstance().spawnPickups("coin", false, startX, startY, this);
        } else if (name.equals("gems")) {
            Currency.syncDisplays();
            LevelSelectScreen.getInstance().spawnPickups("gemsHud", false, startX, startY, this);
        } else {
            int type = TravelRewardEffect.getTypeIdFromName(name);
            LevelSelectScreen.getInstance().spawnEffectFor(type, startX, startY, 1, this);
            hasFlyingItems = true;
        }
    }

    @Override
    public void onEmitterFinished(SparkEmitter emitter) {
        // The icons flew before giveReward granted them (flyReward synced the counters first): the counters catch up here.
        Currency.syncRcDisplay();
        Currency.syncDisplays();
        // Starts the exit for normal rewards, which collectRewards left in the idle loop.
        screen.setAnimationLooping(exitAnim, false);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        super.onAnimationComplete(trackIndex);
        // trackIndex is compared against the hashed animation ids from loadAnimationIds.
        if (trackIndex == enterAnim) {
            screen.setAnimationLooping(idleAnim, true);
        } else if (trackIndex == closeClickAnim) {
            screen.setAnimationLooping(exitAnim, false);
        } else if (trackIndex == findClickAnim) {
            // Idle is set before collectRewards so an exit animation started by collectRewards
            // replaces it instead of being replaced by it.
            screen.setAnimationLooping(idleAnim, true);
            collectRewards();
        } else if (trackIndex == exitAnim) {
            // The end of the exit animation closes this screen.
            owner.popView();

        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back acts like the close box, but only from the idle loop.
        if (screen.animationIndex == idleAnim) {
            screen.setAnimationLooping(closeClickAnim, false);
        }
    }

    @Override
    public void onUnload() {
        // Rebuilds the skeleton and hotspots from scratch at the screen's center, after onPause
        // has released the old ones.
        GameAssets.loadRewardScreenAssets();
        screen = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/maintenance/restaurantReward_skeleton", 1.0f));
        hotspots = new AnimatorImpl(screen.skeleton);
        screen.skeleton.setX(GameManager.screenWidth / 2);
        screen.skeleton.setY(GameManager.screenHeight / 2);
        // Updated before the bones are looked up, so their world values are set when onResume
        // first reads rewardBone.
        screen.update();
        screen.update();

        // Bones are looked up again on every rebuild, because the earlier ones belong to the
        // released skeleton.
        restaurantsBone = screen.skeleton.findBone("restaurants");
        rewardBone = screen.skeleton.findBone("reward1");

        createBackpack();
    }

    @Override
    public void onResume() {
        // Repair takes precedence over any pending reward; isCollected is reset so taps work
        // again.
        isRepair = MetaRepairManager.isRepairReady();
        isCollected = false;
        if (isRepair) {
            if (useDefaults) {
                restaurantNumber = defaultRestaurantNumber;
            } else
                restaurantNumber = Integer.parseInt((String) MetaRepairManager.getCurrentRepair().get("restaurantNumber"));
        } else {
            if (useDefaults) {
                restaurantNumber = defaultRestaurantNumber;
                rewardsString = defaultRewards;
            } else {
                // Reward data holds strings, so restaurantNumber must parse as an int.
                rewardData = MetaRepairManager.getCurrentReward();
                restaurantNumber = Integer.parseInt((String) rewardData.get("restaurantNumber"));
                rewardsString = (String) rewardData.get("rewards");
            }

            // Any reward string containing customer switches to the single-item reward2 flow and
            // its animation set.
            isReward2 = rewardsString.contains("customer");
            parseRewards(rewardsString);
            createRewardItems();
            // Positions are set here so collectRewards has them even if no frame update has run
            // yet.
            itemXPositions = GameUtils.centeredOffsets(rewardBone.getWorldX(), rewardItems.size(), 80f);
        }

        // Looked up in both modes; collectRewards compares it with the level select's current
        // restaurant.
        restaurantData = RestaurantManager.getRestaurant(restaurantNumber - 1);
        loadAnimationIds();
        loadThumbnail();
        // When the enter animation ends, onAnimationComplete starts the idle loop.
        screen.setAnimationLooping(enterAnim, false);
        screen.update();
        screen.update();
        sendImpressionEvent();
    }

    @Override
    public void onPause() {
        // Releases the skeleton and hotspots; both stay null until onUnload builds them again.
        if (screen != null)
            screen.disposeResources();
        screen = null;
        if (hotspots != null)
            hotspots.deallocate();
        hotspots = null;
    }
}
