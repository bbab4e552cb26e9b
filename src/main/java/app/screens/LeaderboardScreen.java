/*
 * Shows a scrollable list of twenty leaderboard rows plus the player's own row, filled from a
 * score server. onResume, or show, builds the rows and calls loadOrFetch, which can start a worker
 * thread. That thread's run posts the locally stored top scores with device and user data, keeps
 * the reply in the static scoreData and hands the parsing to the main thread. Each frame,
 * updateScreen works out which rows hold scores, applies the scroll velocity set by touch input
 * and refreshes the panels. The static active, pending, isBusy and retry let other code check
 * progress and reload after a failed fill.
 */
package app.screens;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.objects.SkeletonHolder;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import device.DeviceUtils;

/**
 * Leaderboard panel for displaying top 20 players.
 */
public class LeaderboardScreen extends GameScreen implements Runnable {

    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int BACK_ANIM = PlatformService2.hashString("back");
    public static final int ENTER_ANIM = PlatformService2.hashString("enter");
    public static final int CLOSE_ANIM = PlatformService2.hashString("close");

    /**
     * Raw response of the last post, shared by all instances; populateRows parses it, and
     * loadOrFetch reuses it without a post when useLocalData is false.
     */
    public static String scoreData = "";
    public static boolean useLocalData = true;

    public boolean hasFailed;
    public boolean isLoading;
    public String scoreString;
    public boolean isReady;
    /**
     * Range of rows that hold scores; -1 means none yet, and drawing, tapping and scrolling skip
     * the list until updateScreen sets the range.
     */
    public int firstRow;
    public int lastRow;
    public Bone levelNameBone;
    public int selectedRow;
    public float topY;
    public int dragStartY;
    public float scrollFriction;
    public float scrollVelocity;
    public Bitmap background;
    public RankPanel playerRow;
    /**
     * Pointer id that owns the current drag, or -999 when no drag is tracked.
     */
    public int touchId = -999;
    /**
     * Accumulated movement of the tracked drag; above 10 at release, the touch counts as a scroll
     * rather than a tap.
     */
    public int scrollDistance;
    public SpineAnimationPlayer panel;
    public boolean hasPlayerEntry;
    public int playerScore;
    public ObjectArrayList rows;
    public BitmapFont font;
    public SkeletonHolder tabSkeleton;
    public AnimatorImpl buttonGroup;
    public boolean isLoaded;
    public static ObjectArrayList tabRows;
    public int currentLevel;

    public LeaderboardScreen(int id, BaseGameView view) {
        super(id, view);

        // Friction is the lerp factor applied to the velocity each frame in updateScroll.
        this.scrollFriction = 0.1f;
        this.scrollVelocity = 0.0f;

        firstRow = lastRow = selectedRow = -1;

        SkeletonHolder screenPanel = new SkeletonHolder("Images/GUI/leaderboard/levelRank/screenPanel_skeleton", 0.55f);
        panel = new SpineAnimationPlayer(this, screenPanel);
        panel.skeleton.setX(GameManager.screenWidth / 2);
        panel.skeleton.setY(0.0f);

        levelNameBone = panel.skeleton.findBone("levelName");

        buttonGroup = new AnimatorImpl(panel.skeleton);

        panel.setAnimationLooping(ENTER_ANIM, false);

        tabSkeleton = new SkeletonHolder("Images/GUI/leaderboard/levelRank/leaderboardTab_skeleton", 0.5f);
        rows = new ObjectArrayList();
        tabRows = new ObjectArrayList();

        // A failed font load is only printed and leaves font null; drawOverlay checks for that
        // before writing the level name.
        try {
            font = new BitmapFont("Images/GUI/leaderboard/levelRank/levelFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        background = new Bitmap("Images/GUI/leaderboard/bg1.png");
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polySprite) {
        Bitmap.drawBitmap(polySprite, background, 0, 0);
        // Only rows from firstRow to lastRow, the ones with a score, are drawn.
        if (firstRow > -1 && lastRow > -1) {
            for (var i = firstRow; i <= lastRow; i++) {
                ((RankPanel) rows.get(i)).draw(polySprite, font, font);
            }
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polySprite) {
        // The panel and the player's own row stay on top of the scrolled rows.
        SpineAnimationPlayer.draw(polySprite, panel.skeleton);
        if (font != null) font.drawOnBone(polySprite, "Level " + currentLevel, levelNameBone);
        playerRow.draw(polySprite, font, font);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

        // Touches on the close button never feed the scroll.
        if (buttonGroup.getButtonAt(x, y).equals("closeBox")) {
            return;
        }

        // Only the pointer claimed in onPointerDrag moves the list: the velocity is blended with
        // GameUtils.lerp at factor 0.5 toward the movement since the last event, and the start
        // point advances.
        if (touchId == id) {
            scrollVelocity = GameUtils.lerp(scrollVelocity, y - dragStartY, 0.5f);
            dragStartY = y;

            // A velocity above 100 is kept but is not added to scrollDistance.
            if (scrollVelocity > 100.0f) {
                return;
            }

            scrollDistance += (int) Math.abs(scrollVelocity);
        }
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {

        if (buttonGroup.getButtonAt(x, y).equals("closeBox")) {
            return;
        }

        // The first drag event with no tracked pointer claims that pointer and starts a new
        // distance count; drags by other pointers are then ignored.
        if (touchId == -999) {
            touchId = id;
            dragStartY = y;
            scrollDistance = 0;
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {

        String buttonName = buttonGroup.getButtonAt(x, y);

        // Back and close only start animations; animationStateCompleteOfSkeleton acts when they
        // finish.
        if (buttonName.equals("backBox")) {
            panel.setAnimationLooping(BACK_ANIM, false);
            return;
        } else if (buttonName.equals("closeBox")) {
            panel.setAnimationLooping(CLOSE_ANIM, false);
            return;
        }

        // Releasing the tracked pointer ends the drag; past a distance of 10 it returns early and
        // keeps the velocity, so the list coasts.
        if (touchId == id) {
            touchId = -999;

            if (scrollDistance > 10) {
                return;
            }
        }

        // Otherwise the tap is offered to each visible row in order, stopping at the first row
        // whose onTouch returns 1.
        if (firstRow > -1 && lastRow > -1) {
            int i = firstRow;
            while (i <= lastRow && ((RankPanel) rows.get(i)).onTouch(x, y) != 1) {
                i++;
            }
        }

        // A tap stops any coasting.
        scrollVelocity = 0.0f;
    }

    @Override
    public void updateScreen() {

        // Scrolling is applied before the row range is recomputed, so it uses the previous frame's
        // range.
        updateScroll();

        // lastRow becomes the index of the last row in an unbroken run of positive scores starting
        // at row 0; it is not reset here, so it keeps its earlier value when row 0 has no score.
        for (var i = 0; i < rows.size(); i++) {
            final RankPanel row = (RankPanel) rows.get(i);

            if (row.leaderScore <= 0) {
                break;
            }

            lastRow = i;
        }

        // firstRow is always 0 once any row is known.
        if (lastRow >= 0) {
            firstRow = 0;
        }

        if (firstRow > -1 && lastRow > -1) {
            for (var j = firstRow; j <= lastRow; j++) {
                ((RankPanel) rows.get(j)).refresh();
            }
        }

        playerRow.refresh();
        panel.update();
        buttonGroup.update();
    }

    @Override
    public void onKeyEvent(int keyCode, String eventType) {

    }

    @Override
    public void onCommand(int command, int eventCode, String[] arguments) {

    }

    /**
     * level is shown in the title, sent to the server and used for the player row; score becomes
     * that row's rank in onResume. Call this before onResume or show for the values to apply.
     */
    public void setPlayerEntry(int level, int score) {
        playerScore = score;
        hasPlayerEntry = true;
        currentLevel = level;
    }

    /**
     * Only the flag is cleared; the stored level and score stay.
     */
    public void clearPlayerEntry() {
        hasPlayerEntry = false;
    }

    /**
     * Builds the submission as rank|score pairs, each ending in ';', and skips scores that are not
     * positive. Top scores of 1200 at index 0 and 800 at index 2 give 1|1200;3|800;. The result is
     * empty when no score is positive.
     */
    public String buildScoreData() {
        scoreString = "";
        for (var i = 0; i < 20; i++) {
            final int result = PlayerProfile.getTopScore(i);
            if (result > 0) {
                final String entry = (i + 1) + "|" + result;
                scoreString = scoreString + entry + ";";
            }
        }
        return scoreString;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Back only clears the player entry; only close leaves, by switching to view 505.
        if (animationId == ENTER_ANIM) {
            panel.setAnimationLooping(IDLE_ANIM, true);
        }

        if (animationId == BACK_ANIM) {
            clearPlayerEntry();
        }

        if (animationId == CLOSE_ANIM) {
            GameSettings.changeViewInternal(505);
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    /**
     * Lower scroll limit. With lastRow below 5 it is the last row's posY plus half of
     * slotLayout.getHeight(). Otherwise it is 85% of screen height.
     */
    private float getPlayerRowY(){
        // Called only from updateScroll, where lastRow is above 0, so rows.get(lastRow) is in
        // range.
        if(lastRow < 5){
            return ((RankPanel) rows.get(lastRow)).posY + ((RankPanel) rows.get(lastRow)).slotLayout.getHeight() / 2.0f;
        }else{
            return GameManager.screenHeight * 0.85f;
        }
    }

    /**
     * Upper scroll limit: the starting y of the first row, set in onResume.
     */
    private float getTopY(){
        return topY;
    }

    private void updateScroll(){

        // Clamping needs a first and a last row, so nothing moves until at least two rows have
        // scores; the friction below still runs every frame.
        if(firstRow > -1 && lastRow > 0){

            final RankPanel firstSlot = (RankPanel) rows.get(firstRow);
            final RankPanel lastSlot = (RankPanel) rows.get(lastRow);

            // The velocity is cut by the overshoot so the first row lands exactly on topY. For
            // example, y 300, velocity 50 and topY 320 give an overshoot of 30 and a velocity of
            // 20. A row already past the limit, at y 330 with velocity 5, gets velocity -10 and is
            // pulled back to 320.
            if (scrollVelocity > 0.0f) {
                if (firstSlot.getY() + scrollVelocity > getTopY()) {
                    scrollVelocity -= Math.abs(firstSlot.getY() + scrollVelocity - getTopY());
                }
            } else if (scrollVelocity < 0.0f) {
                if (lastSlot.getY() + lastSlot.slotLayout.getHeight() / 2.0f + scrollVelocity < getPlayerRowY()){
                    scrollVelocity += Math.abs(lastSlot.getY() + lastSlot.slotLayout.getHeight() / 2.0f + scrollVelocity - getPlayerRowY());
                }
            }

            for (var i = firstRow; i <= lastRow; i++) {
                ((RankPanel) rows.get(i)).scroll(scrollVelocity);
            }
        }

        // Friction eases the velocity toward zero every frame with factor 0.1.
        scrollVelocity = GameUtils.lerp(scrollVelocity, 0.0f, scrollFriction);
    }

    /**
     * On devices the device info string is returned and base is not included; on desktop, fixed
     * app and device parameters are appended to base.
     */
    private String buildUrl(String base) {
        String result;
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            result = DeviceUtils.formatDeviceInfo(DeviceUtils.getDeviceInfo());
        } else {
            result = base + "&appVersion=150";
            result += "&appName=CookingStarChef";
            result += "&deviceUID=desktopID";
        }
        return result;
    }

    /**
     * Runs on the thread started by startFetch.
     */
    @Override
    public void run() {
        submitScores();
    }

    /**
     * Posts the user and score query and waits for the reply on this worker thread. With no
     * positive top scores nothing is sent: the screen is marked ready and the rows keep their
     * current content.
     */
    private void submitScores() {
        final String userInfo = "&UUID=" + GameManager.uuid + "&fname=" + PlayerProfile.getPlayerName();
        DebugManager.logInfo("postData: " + userInfo);
        final String connectionString = "&packageName=com.taltavik.cookingstarchef&responseEntriesCount=20&currentLevelEntries=" + currentLevel;
        final String data = buildScoreData();
        String submit = "";
        if (!data.equals("")) {
            submit = "&submitScore=" + data;
        }

        final String url = buildUrl(connectionString);
        final String output = url + connectionString;

        if (submit.equals("")) {
            isLoading = false;
            isReady = true;
            return;
        }

        // The result of the blocking post goes into the static scoreData, and the parsing is then
        // handed to the main thread.
        scoreData = new PlatformService2().httpPost(LevelLeaderboardScreen.scoreServerUrl(), output + userInfo + submit);
        isLoading = false;
        isReady = true;
        populateRowsSafely();
    }

    private void startLoad() {
        hasFailed = false;
        isLoading = true;
        isReady = false;
        startFetch();
    }

    /**
     * Only the text before the first '-' is used, read as groups of four '|' fields: an id, a
     * name, a number that must parse, and a score. Group n fills row n, so a|Ann|5|900|b|Bob|3|700
     * puts Ann with 900 in row 0 and Bob with 700 in row 1.
     */
    private void populateRows() {
        final String[] rows = scoreData.split("-");
        final String[] id_user_score_country = rows[0].split("\\|");

        for (int rank = 0, i = 0; i < id_user_score_country.length; i += 4, rank++) {
            try {
                int score = 0;
                final String fbUserId = id_user_score_country[i];
                final String fbuserName = id_user_score_country[i + 1];
                // the third field must be numeric for the entry to count
                Integer.parseInt(id_user_score_country[i + 2]);
                score = Integer.parseInt(id_user_score_country[i + 3]);
                final RankPanel temp = (RankPanel) LeaderboardScreen.this.rows.get(rank);
                temp.updateLeader(fbuserName, score, 1);
            } catch (Exception e4) {
                // A short or non-numeric group throws and ends the fill, leaving later rows
                // unchanged; an empty scoreData fails on the first group.
                e4.printStackTrace();
                return;
            }
        }
    }

    private void populateRowsSafely() {
        // Rows are always filled on the main thread: directly when already there, otherwise posted
        // from the worker with Gdx.app.postRunnable.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                LeaderboardScreen.this.populateRows();
            } catch (Exception e) {
                e.printStackTrace();
                LeaderboardScreen.this.isLoading = false;
                LeaderboardScreen.this.isReady = false;
                // A failure marks the load as failed and sets the static pending flag, so retry
                // can reload.
                LeaderboardScreen.this.hasFailed = true;
                pending = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        LeaderboardScreen.this.populateRows();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LeaderboardScreen.this.isLoading = false;
                        LeaderboardScreen.this.isReady = false;
                        LeaderboardScreen.this.hasFailed = true;
                        pending = true;
                    }
                }
            });
        }
    }

    private void startFetch() {
        hasFailed = false;
        isReady = false;
        isLoading = true;
        // The network call runs on a new thread so the frame loop does not wait for it; run calls
        // submitScores.
        new Thread(this).start();
    }

    /**
     * Uses the stored UUID when one exists; otherwise GameManager generates one.
     */
    private void loadOrGenerateUuid() {
        if (PreferencesStore.getString("UUID", null) != null) {
            GameManager.uuid = PreferencesStore.getString("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    private void loadOrFetch() {
        // useLocalData true, the default, goes to the server; false reuses the existing scoreData
        // without a post.
        if (useLocalData) {
            startLoad();
        } else {
            isReady = true;
            isLoading = false;
            hasFailed = false;
            populateRowsSafely();
        }
    }

    @Override
    public void onPause() {
        // Releases the textures and skeletons; reloadResources rebuilds whatever is nulled here on
        // the next resume.
        if (tabSkeleton != null) {
            tabSkeleton.dispose();
        }
        tabSkeleton = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        rows.clear();
        rows = null;

        if (panel != null) {
            panel.disposeResources();
            panel = null;
        }
    }

    private void reloadResources() {
        if (rows == null) rows = new ObjectArrayList();
        if (tabSkeleton == null) tabSkeleton = new SkeletonHolder("Images/GUI/leaderboard/levelRank/leaderboardTab_skeleton", 0.5f);
        if (background == null) background = new Bitmap("Images/GUI/leaderboard/bg1.png");
        // A new panel needs its bone, its button group and its enter animation bound to its own
        // skeleton again.
        if (panel == null) {
            SkeletonHolder screenPanel = new SkeletonHolder("Images/GUI/leaderboard/levelRank/screenPanel_skeleton", 0.55f);
            panel = new SpineAnimationPlayer(this, screenPanel);
            panel.skeleton.setX(GameManager.screenWidth / 2);
            panel.skeleton.setY(0.0f);
            levelNameBone = panel.skeleton.findBone("levelName");
            buttonGroup = new AnimatorImpl(panel.skeleton);
            panel.setAnimationLooping(ENTER_ANIM, false);
        }
    }

    @Override
    public void onResume() {
        reloadResources();
        rows.clear();

        // Rows are rebuilt on each resume, laid out 100 apart starting at topY, which is 32% of
        // screen height; on a screen 1920 high, row 3 starts at 614.4 + 300 = 914.4.
        topY = GameManager.screenHeight * 0.32f;

        for (var i = 0; i < 20; i++) {
            final RankPanel tab = new RankPanel(i, GameManager.screenWidth / 2.0f, topY + i * 100, tabSkeleton);
            rows.add(tab);
            tab.finish(false);
            tab.setRank(i + 1);
        }

        // The player row sits at 93% of screen height; it takes its score from the local top score
        // for currentLevel - 1 and its rank from playerScore.
        playerRow = new RankPanel(currentLevel - 1, GameManager.screenWidth / 2, GameManager.screenHeight * 0.93f, tabSkeleton);
        final int score = PlayerProfile.getTopScore(currentLevel - 1);
        playerRow.updateLeader("YOU", score, playerScore);
        playerRow.finish(true);
        playerRow.setRank(playerScore);

        loadOrFetch();

        loadOrGenerateUuid();

        for (var j = 0; j < rows.size(); j++) {
            ((RankPanel) rows.get(j)).resetScroll();
        }

        DebugManager.logInfo("");

        isLoaded = true;
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // Back only plays the back animation, which clears the player entry when it ends.
        panel.setAnimationLooping(BACK_ANIM, false);
    }

    /**
     * Set when filling the rows failed; the owner retries the load later.
     */
    public static boolean pending;

    /**
     * The leaderboard last shown, the one retry reloads.
     */
    public static LeaderboardScreen active;

    /**
     * The view id the owner was asked to open while the leaderboard shows.
     */
    public int pendingId = -999;

    /**
     * Opens the overlay in place: rows are built and loaded, and the panel plays its enter.
     */
    public void show() {
        // Opening runs the whole resume and then restarts the enter animation, which onResume sets
        // only when it had to rebuild the panel.
        active = this;
        onResume();
        panel.setAnimationLooping(ENTER_ANIM, false);
    }

    public static boolean isBusy() {
        // True while the active screen's load is still running.
        return active != null && active.isLoading;
    }

    public static void retry() {
        // Clears pending and restarts the load on the last shown screen; does nothing if no screen
        // has been shown.
        if (active != null) {
            pending = false;
            active.loadOrFetch();
        }
    }

    public void setPendingId(int id) {
        pendingId = id;
    }
}
