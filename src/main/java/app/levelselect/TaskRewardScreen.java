/*
 * Shows the reward popup for a finished task: reward widgets built from the task's key/value map,
 * a claim label, and coin, gem and hammer counters drawn at skeleton bones. The popup plays enter,
 * then loops idle until an OK tap or a back press plays okClick. When that completes, each reward
 * flies out as a particle effect and is granted through PlayerSettings. Once the particles are
 * gone, the counters are synced and the exit animation pops the view. onUnload, which the
 * constructor also runs, builds the skeletons, bones and timer that onPause releases, and
 * setTaskData must run before onLoad and onResume read the task listener and map.
 */
package app.levelselect;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.screens.GameplayView;
import app.shop2.DurationFormat;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BoosterWidget;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LabeledBitmapObject;
import com.taltavik.newgameproject.SparkEmitter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import food.TaskHud;
import food.TravelRewardEffect;

public class TaskRewardScreen extends GameScreen {


    /**
     * Main popup skeleton; its animationIndex is the state that input, per-frame update and the
     * completion callback all switch on.
     */
    public SpineAnimationPlayer animator;
    public LevelSelectScreen levelSelect;
    public GameplayView parentScreen;
    /**
     * Hash of the claim animation; input starts it, and its completion triggers granting the
     * rewards.
     */
    public static final int okClickState = PlatformService2.hashString("okClick");
    /**
     * Separate skeleton shown as the landing point for reward particles that are not coins, gems
     * or hammers.
     */
    public SpineAnimationPlayer backpackPlayer;
    /**
     * Static, so the position set by initBackpack is shared by all instances and reapplied every
     * frame in updateScreen.
     */
    public static float backpackX;
    public static float backpackY;
    /**
     * Turned on by spawnRewardEffect for item rewards and off for customer rewards; gates drawing
     * and updating the backpack.
     */
    public boolean backpackShown;
    public static boolean rewardActive = false;
    public static int enterState = PlatformService2.hashString("taskReward_enter");
    public static int idleState =  PlatformService2.hashString("taskReward_idle");
    public static int exitState =  PlatformService2.hashString("taskReward_exit");
    /**
     * Wrapper over the popup skeleton, painted each frame and queried by box name in onPointerUp.
     */
    public AnimatorImpl hud;

    /**
     * BoosterWidget instances built in onResume from taskData; null between onPause and the next
     * onResume.
     */
    public ObjectArrayList rewardList;

    /**
     * Bone the reward widgets are re-placed at every frame, using its world position and X scale.
     */
    public Bone customerBone;
    public Bone customerCostBone;
    /**
     * Input lock started in onResume; taps are ignored while it runs.
     */
    public FrameTimer taskTimer;
    /**
     * Set when the okClick animation finishes and the rewards have been granted; cleared in
     * onResume.
     */
    public boolean okClicked;
    public PropertyMap taskData;
    public TaskHud taskListener;
    /**
     * The three currency bones are where the counters are drawn and where the matching reward
     * particles are aimed.
     */
    public Bone coinCostBone;
    public Bone gemCostBone;
    public Bone hammerCostBone;

    /**
     * Keeps the parent as levelSelect or parentScreen depending on its type, leaving the other
     * null, then runs onUnload to build the skeletons, bones and timer that the screen needs
     * before it is resumed.
     */
    public TaskRewardScreen(int screenId, BaseGameView parentView, String transitionName) {
        super(screenId, parentView, transitionName);
        if (parentView instanceof LevelSelectScreen) {
            levelSelect = (LevelSelectScreen) parentView;
        } else if (parentView instanceof GameplayView) {
            parentScreen = (GameplayView) parentView;
        }
        onUnload();
    }

    /**
     * Runs once, when the okClick animation completes. A long-format widget is granted with count
     * 999 and its long text, any other widget with its own count and empty text. The effect is
     * spawned before each grant, and the count is passed as a string.
     */
    private void applyRewards() {
        for (int i = 0; i < rewardList.size(); i++) {
            BoosterWidget boosterWidget = (BoosterWidget) rewardList.get(i);
            int count = boosterWidget.count;
            if (boosterWidget.useLongFormat) count = 999;
            spawnRewardEffect(boosterWidget.boosterName, count);
            if (boosterWidget.useLongFormat)
                PlayerSettings.giveReward(boosterWidget.boosterName, boosterWidget.longText, count + "", "taskReward");
            else PlayerSettings.giveReward(boosterWidget.boosterName, "", count + "", "taskReward");
        }
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // The map under the popup is painted only when a GameMap instance exists.
        if (GameMap.getInstance() != null) GameMap.getInstance().paint2(polygonSpriteBatch);


    }


    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        // Draw order sets the layering: popup skeleton, hud, reward widgets, the debug animation
        // name, then the claim label and backpack on top.
        animator.draw(polygonSpriteBatch, animator.skeleton);
        hud.paint(polygonSpriteBatch, Vector32.ZERO);
        for (int i = 0; i < rewardList.size(); i++) {
            ((BoosterWidget) rewardList.get(i)).drawWithOverlay(polygonSpriteBatch);
        }
        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextRed(polygonSpriteBatch, PlatformService2.getCachedString(animator.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9F);
        }

        GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, "CLAIM", customerCostBone);

        // The backpack skeleton is drawn through the popup's player, which is passed the
        // backpack's own skeleton.
        if (backpackShown)
            animator.draw(polygonSpriteBatch, backpackPlayer.skeleton);

        Currency.getBalance(1);
        Currency.getBalance(0);
        Currency.getBalance(4);

        // The counters show display values, not balances, so they keep the old amounts until
        // updateScreen syncs them after the particles finish.
        int rcValue = Currency.getRcDisplay();
        int pcValue = Currency.getPcDisplay();
        int hcValue = Currency.getHcDisplay();


        String coinLabel = GameUtils.formatCount(rcValue);
        GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, "" + coinLabel, coinCostBone);
        String gemLabel = GameUtils.formatCount(pcValue);
        GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, "" + gemLabel, gemCostBone);
        String hammerLabel = GameUtils.formatCount(hcValue);
        GameSettings.whiteFont.drawAtBone(polygonSpriteBatch, "" + hammerLabel, hammerCostBone);
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

        // Taps are ignored until the input lock from onResume has run out, and while granted
        // rewards are still flying.
        if (taskTimer.isRunning()) {
            return;
        }
        if (okClicked && SparkEmitter.active) {
            return;
        }
        // Only the idle state accepts the OK box. Hitting it plays okClick once without looping,
        // and the rewards are granted when it completes.
        if (animator.animationIndex == idleState) {
            if (hud.getBoxNameAt(x, y).equals("ok_box")) {
                animator.setAnimationLooping(okClickState, false);
                return;
            }
        }
    }

    @Override
    public void updateScreen() {

        // After the timer's first tick reports true it is stopped, which is what lets onPointerUp
        // accept taps.
        if (taskTimer.tickOnce()) {
            taskTimer.stopTimer();
        }
        if (okClicked) {
            // Waits for the okClick state with no SparkEmitter active. Switching to exitState
            // moves animationIndex off okClickState, so the sync and the exit run only once.
            if (animator.animationIndex == okClickState && !SparkEmitter.active) {
                // The rewards were granted on OK: the counters catch up once the icons have landed.
                Currency.syncRcDisplay();
                Currency.syncDisplays();
                animator.setAnimationLooping(exitState, false);
            }
        }

        // Position and the 1.3 root scale are reapplied every frame before the skeleton update, so
        // the bone world positions read below include them.
        animator.skeleton.setX((GameManager.screenWidth / 2));
        animator.skeleton.setY((GameManager.screenHeight / 2));
        animator.skeleton.getRootBone().setScale(1.3f);
        animator.update();
        hud.update();


        // Widgets follow the customer bone after the animator update, taking its current world
        // position and X scale.
        for (int i = 0; i < rewardList.size(); i++) {
            ((BoosterWidget) rewardList.get(i)).placeAt(customerBone.getWorldX(), customerBone.getWorldY(), customerBone.getScaleX());
        }

        if (backpackShown) {
            backpackPlayer.skeleton.setPosition(backpackX, backpackY);
            backpackPlayer.update();
        }
    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    /**
     * Creates the backpack player at 87% of screen width and 93% of screen height, minus the
     * GameManager offsets and truncated to whole pixels. It stores that position statically and
     * starts the looping "backpack" animation. Example: on an 800-wide screen with zero offset,
     * backpackX is 696.
     */
    public void initBackpack() {

        backpackPlayer = new SpineAnimationPlayer(this, GameAssets.levelSelectButtonsSkeleton);
        backpackX = (int) (GameManager.screenWidth * 0.87f - GameManager.offsetX);
        backpackY = (int) (GameManager.screenHeight * 0.93f - GameManager.offsetY);
        backpackPlayer.skeleton.setPosition(backpackX, backpackY);

        int animIndex = PlatformService2.hashString("backpack");
        backpackPlayer.setAnimationLooping(animIndex, true);
        backpackPlayer.update();

    }


    /**
     * Stores a new PropertyMap built from the given one, plus the listener. onResume reads the map
     * and onLoad reads the listener, so this must be called before both.
     */
    public void setTaskData(PropertyMap taskData, TaskHud taskListener) {
        this.taskData = new PropertyMap(taskData);
        this.taskListener = taskListener;
    }

    /**
     * Chooses the particle effect for one reward, started at screen centre and aimed at where the
     * reward lands. Names containing "coin", or equal to "gems" or "hammer", fly to their counter
     * bone, using an emitter type that depends on whether the current canvas is a GameplayView.
     * Every other name flies to the backpack.
     */
    public final void spawnRewardEffect(String boosterName, int count) {

        if (boosterName.contains("coin")) {
            int type = GameManager.currentCanvas instanceof GameplayView ? 2 : 6;
            SparkEmitter sc = SparkEmitter.create(GameManager.screenWidth / 2, GameManager.screenHeight / 2, count, type);
            sc.drawOnGUILayerOnTopOfScreens = true;
            sc.setAttachPoint(new Vector32(coinCostBone.getWorldX(), coinCostBone.getWorldY()));
            sc.additive = true;
        } else if (boosterName.equals("gems")) {
            int type = GameManager.currentCanvas instanceof GameplayView ? 19 : 4;
            SparkEmitter sc = SparkEmitter.create(GameManager.screenWidth / 2, GameManager.screenHeight / 2, count, type);
            sc.drawOnGUILayerOnTopOfScreens = true;
            sc.setAttachPoint(new Vector32(gemCostBone.getWorldX(), gemCostBone.getWorldY()));
            sc.additive = true;

        } else if (boosterName.equals("hammer")) {
            int type = GameManager.currentCanvas instanceof GameplayView ? 26 : 23;
            SparkEmitter sc = SparkEmitter.create(GameManager.screenWidth / 2, GameManager.screenHeight / 2, count, type);
            sc.drawOnGUILayerOnTopOfScreens = true;
            sc.setAttachPoint(new Vector32(hammerCostBone.getWorldX(), hammerCostBone.getWorldY()));
            sc.additive = true;

        } else {
            // The 999 count marks a long-format reward, so it spawns a single particle instead of
            // 999.
            int numparticles = count == 999 ? 1 : count;
            int id = TravelRewardEffect.getTypeIdFromName(boosterName);

            SparkEmitter sc = SparkEmitter.create(GameManager.screenWidth / 2, GameManager.screenHeight / 2, numparticles, id);

            sc.drawOnGUILayerOnTopOfScreens = true;
            sc.setAttachPoint(new Vector32(backpackPlayer.skeleton.getX(), backpackPlayer.skeleton.getY()));
            sc.additive = true;
            // The backpack appears for item rewards but stays hidden for customer rewards. These
            // are matched as in onResume: "customer" in any letter case, and no lowercase "more".
            backpackShown = true;
            if (boosterName.toLowerCase().contains("customer") && !boosterName.contains("more")) {
                backpackShown = false;
            }
        }
    }

    /**
     * Advances the popup states: enter hands over to looping idle, okClick grants the rewards and
     * sets okClicked so updateScreen can start the exit, and exit pops the view.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        if (animIndex == enterState) {
            animator.setAnimationLooping(idleState, true);
        } else if (animIndex == exitState) {
            Game.popView();
        } else if (animIndex == okClickState) {
            // applyRewards runs before okClicked is set, so the emitters already exist when
            // updateScreen next checks SparkEmitter.active.
            applyRewards();
            okClicked = true;
        }
    }

    @Override
    public void onPause() {
        // Releases both skeleton players and the hud and drops every per-show reference. onUnload
        // must rebuild them before the next onResume, which uses animator, customerBone and
        // taskTimer.
        if (backpackPlayer != null) backpackPlayer.release();
        backpackPlayer = null;
        if (animator != null) animator.release();
        animator = null;
        if (hud != null) hud.dispose();
        hud = null;
        parentScreen = null;
        levelSelect = null;
        rewardList = null;
        customerBone = null;
        customerCostBone = null;
        taskData = null;
        taskListener = null;
        coinCostBone = null;
        gemCostBone = null;
        hammerCostBone = null;
    }

    @Override
    public void onResume() {
        // Rebuilds the reward widgets from taskData on each resume. Every value is parsed with
        // Long.parseLong, so a non-numeric value throws, and amounts are narrowed to int.
        okClicked = false;
        rewardList = new ObjectArrayList();
        GameAssets.loadPackBoosters();
        CursorIterator iterator = taskData.iterator2();

        while (iterator.advance()) {
            String key = (String) iterator.current();
            long value = Long.parseLong((String) taskData.get(key));

            // Coins and gems are matched by exact key and use the standard widget with their
            // amount.
            if ((key.equals("coins") || key.equals("gems"))) {
                int rewardKey = (int) value; //coins or gems
                BoosterWidget boosterWidget = new BoosterWidget(key, customerBone, rewardKey, true, GameAssets.packBoostersSkeleton, 100);
                rewardList.add(boosterWidget);
                boosterWidget.setTextRenderer(GameSettings.yellowFont);

            } else if (key.contains("-999")) {
                String[] parts = key.split("-");
                String boosterId = parts[0];
                String idleAnim = boosterId + "999" + "_idle";
                BoosterWidget boosterWidget = new BoosterWidget(boosterId, customerBone, (int) value, true, GameAssets.packBoostersSkeleton, -1, idleAnim, GameSettings.yellowFont);
                boosterWidget.setLongText(DurationFormat.formatLong(value));
                boosterWidget.setTextRenderer(GameSettings.yellowFont);
                boosterWidget.useShortFormat = true;
                rewardList.add(boosterWidget);
            } else {
                // Customer rewards show a thumbnail at 0.3 scale instead of a booster skeleton.
                if (key.toLowerCase().contains("customer") && !key.contains("more")) {
                    Bitmap customer = GameAssets.loadCustomerThumbnail(key);
                    BoosterWidget boosterWidget = new LabeledBitmapObject(key, customerBone, (int) value, customer, 0.3F);

                    rewardList.add(boosterWidget);
                    boosterWidget.setTextRenderer(GameSettings.yellowFont);
                } else {
                    int rewardKey = (int) value;
                    BoosterWidget boosterWidget = new BoosterWidget(key, customerBone, rewardKey, true, GameAssets.packBoostersSkeleton, 100);
                    rewardList.add(boosterWidget);
                    boosterWidget.setTextRenderer(GameSettings.yellowFont);
                }
            }
        }
        // The input lock and the enter animation start only after rewardList is filled, since
        // drawOverlay and updateScreen iterate it.
        taskTimer.start();
        animator.setAnimationLooping(enterState, false);
        animator.update();
        animator.update();
    }

    @Override
    public void onLoad() {
        // When the popup opens over the level select while its ad manager's current task is the
        // progress-bar custom task, that task is flagged pending before the listener loads the
        // task.
        if (GameManager.currentCanvas instanceof LevelSelectScreen &&
                LevelSelectScreen.getInstance().adManager.getCurrentTask() != null && LevelSelectScreen.getInstance().adManager.getCurrentTask().task.equals("customTask-moveTaskProgressBarForward")) {
            LevelSelectScreen.getInstance().adManager.setCustomTaskPending(true);

        }
        taskListener.loadTask();
    }

    @Override
    public void onUnload() {
        // Builds the per-show resources that onPause releases. The popup assets load before the
        // player is created, and the hud and bone lookups need that skeleton. The hammer counter
        // bone is named "hammerCount".
        GameAssets.loadNormeTiaPurchase();
        initBackpack();
        taskTimer = new FrameTimer(1.0f);
        animator = new SpineAnimationPlayer(this, GameAssets.normeTiaPurchaseSkeleton);
        hud = new AnimatorImpl(animator.skeleton);
        customerBone = animator.skeleton.findBone("customer");
        customerCostBone = animator.skeleton.findBone("customerCost");
        animator.skeleton.setX((GameManager.screenWidth / 2));
        animator.skeleton.setY((GameManager.screenHeight / 2));
        coinCostBone = animator.skeleton.findBone("coinCost");
        gemCostBone = animator.skeleton.findBone("gemCost");
        hammerCostBone = animator.skeleton.findBone("hammerCount");
        animator.update();
        animator.update();
        hud.update();

    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back acts like the OK box, but only in idle and without the input-lock and particle
        // checks of onPointerUp.
        if (animator.animationIndex == idleState) {
            animator.setAnimationLooping(okClickState, false);
        }
    }


    /**
     * Same as setTaskData.
     */
    public void setRewards(PropertyMap taskData, TaskHud taskListener) {
        setTaskData(taskData, taskListener);
    }
}
