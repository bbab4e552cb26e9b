/*
 * Shows a per-level leaderboard with one RankPanel row per level, filled from a score server reply
 * and from the player's own stored top scores, with vertical drag scrolling and an overlay for one
 * row's details. The constructor builds the rows and either fetches at once, when a player name is
 * stored, or starts a timer that later asks for a name; onStringEvent checks that name and then
 * fetches. A fetch runs postScores on a background thread through run(), keeps the raw reply in
 * the static postData and hands parsing to the main thread, where populateScores fills the static
 * scoreBoards map and the rows. Each frame, updateScreen recomputes the visible row range and
 * clampScroll eases the scroll offset back toward zero. While the overlay holds a player entry, it
 * takes over drawing, updating and most touch input.
 */
package app.screens;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections.SkeletonListener;
import app.objects.SkeletonHolder;
import app.shop.LevelLoadingScreen;
import app.levelselect.LevelSelectScreen;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimationPlayer;
import device.DeviceUtils;

/** deals with level wise high scores of the players
 * this also contains a series of rows for level wise scores
 * It also contains a way to scroll through the level score screens
 * */
public class LevelLeaderboardScreen extends BaseGameView implements Runnable, SkeletonListener
{
    public SpineAnimationPlayer screen;
    public AnimatorImpl buttons;

    public static int unsetValue = 99999999;
    /**
     * Static, so it outlives one screen instance; a value above -1 makes refreshRows put the
     * player into that row and scroll to it, and one path of the exit animation resets it to -1.
     */
    public static int selectedLevel;
    /**
     * Static map from 1-based level number to a TreeNode whose children are that level's entries
     * in reply order; it is kept across instances so fetchOrReset can re-parse instead of fetching
     * again.
     */
    public static PropertyMap scoreBoards;

    public int lastTouchY;

    /**
     * -999 means no pointer is currently dragging the list.
     */
    public int activePointerId = -999;

    /**
     * Summed absolute scroll movement of the active pointer; above 10 on release, the gesture
     * counts as a scroll and rows get no tap.
     */
    public int dragDistance;

    public ObjectArrayList rows = null;

    public BitmapFont whiteFont;
    public BitmapFont yellowFont;

    public boolean isLoading;
    public boolean retryPending;
    public boolean hasError;

    public float rowStartY;

    public boolean ready;

    public LeaderboardScreen overlay;

    /**
     * Animations are compared by hash, so these must match the hashes the skeleton reports in
     * animationStateCompleteOfSkeleton.
     */
    public static final int IDLE_ANIM = PlatformService2.hashString("idle");
    public static final int CLOSE_ANIM = PlatformService2.hashString("exit");
    public static final int ENTER_ANIM = PlatformService2.hashString("enter");

    /**
     * Written by postScores on the background thread and read by populateScores on the main
     * thread.
     */
    public static String postData = "";

    /**
     * Per-frame vertical delta added to the visible rows, then eased back toward 0; first and last
     * visible index stay -1 until some row has a positive leader score.
     */
    public float scrollOffset = 0;
    public float scrollDamping = 0.1f;
    public int firstVisibleIndex = -1;
    public int lastVisibleIndex = -1;
    public Bitmap background;

    public SkeletonHolder tabAtlas;

    /**
     * When true, fetchOrReset discards the cached boards and fetches again even if some are
     * cached.
     */
    public static boolean skipFetch = false;

    /**
     * Fires once in updateScreen to open the name prompt; it is restarted after each rejected
     * name.
     */
    public FrameTimer dialog;

    public boolean animating;

    /**
     * Static list filled from the part of the reply after "-", read by row index when the boards
     * are applied.
     */
    public static ObjectArrayList pendingIds;

    public LevelLeaderboardScreen()
    {
        viewId = 531;
        SkeletonHolder sHolder = new SkeletonHolder("Images/GUI/leaderboard/screen/", 0.55f);
        this.screen = new SpineAnimationPlayer(this,sHolder);
        this.screen.skeleton.setX(GameManager.screenWidth/2);
        this.screen.skeleton.setY(0);
        this.buttons = new AnimatorImpl(screen.skeleton);
        // The enter animation plays once; its completion switches the skeleton to the looping idle
        // animation.
        screen.setAnimationLooping(ENTER_ANIM, false);

        tabAtlas = new SkeletonHolder("Images/GUI/leaderboard/tab/", 0.6f);

        rows = new ObjectArrayList();

        pendingIds = new ObjectArrayList();

        // A font load failure is only printed, which leaves that font null for the row drawing.
        try {
            whiteFont = new BitmapFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            yellowFont = new BitmapFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        float btnGap = 160f;

        // Provisional start height; refreshRows later sets 0.28 of the screen height and re-lays
        // every row 160 apart.
        rowStartY = GameManager.screenHeight*50f;

        for(int i = 0; i < LevelManager.levels.size(); i++)
        {
            // Rows are spaced 160 apart, so row 3 starts at rowStartY + 480; the row keeps its
            // 0-based index.
            RankPanel row = new RankPanel(i, GameManager.screenWidth * 0.5f,rowStartY + btnGap*i, tabAtlas);
            rows.add(row);
            row.listener = this;
        }

        if(scoreBoards == null)
            scoreBoards = new PropertyMap();

        background = new Bitmap("Images/GUI/leaderboard/bg1.png");

        float pollInterval = FrameTimer.toSecondsInt(10);
        this.dialog = new FrameTimer(pollInterval);

        // With a stored name the board loads immediately; otherwise the timer later opens the name
        // prompt.
        if(PlayerProfile.isPlayerNameSet())
        {

            fetchOrReset();
            refreshRows();
        }
        else
        {
            dialog.start();
        }
        animating = false;

        // Created last so the row listeners and boards already exist; its hasPlayerEntry flag
        // routes input and drawing.
        overlay = new LeaderboardScreen(11, this);
    }

    /**
     * The pattern also accepts an empty string, so onStringEvent rejects "" separately; "chef42"
     * passes and "chef 42" fails.
     */
    public static boolean isValidName(String name)
    {
        //regex for only letters and numbers
        return name != null && name.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Row callback: the row's 0-based slot becomes the 1-based level passed to the overlay.
     */
    public void onRowSelected(RankPanel slot)
    {
        animating = false;
        openOverlay(slot.slot + 1, slot.dishCount);
    }
    @Override
    public void onKeyPressed(int keyCode, int type)
    {

    }

    // postData: groups of uuid|name|level|score, then "-", then one value per board
    public final void populateScores()
    {
        // Example reply "u1|Ann|1|500|u2|Bob|1|300-7": board 1 gets Ann 500 then Bob 300,
        // pendingIds gets 7, and row 0 shows Ann 500 with 7. A reply without "-" throws here,
        // which populateOnMainThread turns into hasError.
        String[] workArray = postData.split("-");
        String data = workArray[0];
        String tempLastIndexOfBoard = workArray[1];

        String[] format = data.split("\\|");

        // Boards from an earlier reply are emptied rather than removed, so their level keys stay
        // in the map.
        if(scoreBoards != null)
        {
            Object[] keys = scoreBoards.keyArray();
            for(int i = 0; i<keys.length; i++)
            {
                ((TreeNode) scoreBoards.get((Integer)keys[i])).children.clear();
            }
        }

        // Fields come in groups of four ordered uuid, name, level, score, so the index jumps by 4;
        // a field count that is not a multiple of four throws.
        for(int i = 0; i < format.length;)
        {
            String uuid = format[i];
            int level = Integer.parseInt(format[i + 2]);
            String name = format[i + 1];
            int score = Integer.parseInt(format[i + 3]);

            //check if score board already has a node for the level
            TreeNode node = (TreeNode) scoreBoards.get(level);
            // The first entry for a level creates its board; entries keep reply order, so child 0
            // is shown as the leader.
            if(node != null)
            {
                node.addChild(new GesturesWindow(name,uuid,score));
            }
            else
            {
                TreeNode newBoard = new TreeNode(level);
                newBoard.addChild(new GesturesWindow(name,uuid,score));
                scoreBoards.put(level,newBoard);
            }
            i = i + 4;
        }

        String[] temp = tempLastIndexOfBoard.split("\\|");

        for(int i = 0; i < temp.length; i++)
        {
            pendingIds.add(Integer.valueOf(temp[i]));
        }

        Object[] keys = scoreBoards.keyArray();

        for(int i = 0; i<keys.length; i++)
        {
            // Level numbers are 1-based, so level 1 maps to row 0, and the pendingIds value at
            // that same row index goes with it.
            int index = ((Integer)keys[i] - 1);
            TreeNode n = (TreeNode) scoreBoards.get((Integer)keys[i]);
            ((RankPanel)rows.get(index)).updateLeader(((GesturesWindow) n.children.get(0)).name,
                    ((GesturesWindow) n.children.get(0)).score,(Integer)pendingIds.get(index));
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int type)
    {

    }

    /**
     * Parsing touches rows and fonts, so it runs directly only on the main thread; from any other
     * thread it is posted to run there on a later frame. Any parse exception clears the loading
     * and retry flags and sets hasError.
     */
    public final void populateOnMainThread()
    {
        if(Thread.currentThread().getId() == GameGDX.mainThreadId)
        {
            try {
                populateScores();
            } catch (Exception e)
            {
                isLoading = false;
                retryPending = false;
                hasError = true;
            }
        }
        else
        {
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        populateScores();
                    } catch (Exception e)
                    {
                        isLoading = false;
                        retryPending = false;
                        hasError = true;
                    }
                }
            });
        }
    }
    /**
     * Sets the same flags as startFetchThread, then starts the background post.
     */
    public final void startFetch()
    {
        hasError = false;
        isLoading = true;
        retryPending = false;
        startFetchThread();
    }
    @Override
    public void onStart2()
    {
        // A back-type request first closes an open overlay; otherwise the exit animation plays and
        // its completion changes the view.
        if(overlay.hasPlayerEntry) {
            overlay.onBack();
            return;
        }

        screen.setAnimationLooping(CLOSE_ANIM, false);

    }

    /**
     * Clamping runs only when at least two rows are visible. Example: first row at y 300,
     * rowStartY 280, scrollOffset 30 gives 300+30-280 = 50, so the offset becomes -20 and the row
     * lands exactly at 280. The bottom edge is held at getMaxScroll the same way, and the offset
     * then eases toward 0 by scrollDamping.
     */
    public final void clampScroll()
    {

        if(firstVisibleIndex > -1 && lastVisibleIndex > 0)
        {
            RankPanel first = (RankPanel) rows.get(firstVisibleIndex);
            RankPanel last = (RankPanel) rows.get(lastVisibleIndex);

            if(scrollOffset > 0 && first.getY() + scrollOffset > getRowStartY())
            {
                scrollOffset -= Math.abs(first.getY()+ scrollOffset - getRowStartY());
            }
            else if(scrollOffset < 0 && last.getY() + last.slotLayout.getHeight()/2f + scrollOffset < getMaxScroll())
            {
                scrollOffset += Math.abs(last.getY() + last.slotLayout.getHeight()/2f + scrollOffset -getMaxScroll());

            }

            for(int i = firstVisibleIndex; i<=lastVisibleIndex; i++)
            {
                RankPanel e = (RankPanel)rows.get(i);
                e.scroll(scrollOffset);
            }
        }

        scrollOffset = com.taltavik.gamemanager.GameUtils.lerp(scrollOffset,0,scrollDamping);

    }

    public void openOverlay(int slot, int tier)
    {
        overlay.setPlayerEntry(slot, tier);
        overlay.show();

    }

    @Override
    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch, float alpha)
    {

    }

    @Override
    public void drawModels(ModelBatch models)
    {

    }

    /**
     * With the overlay open, only the overlay draws; otherwise the background goes first, then the
     * visible rows, then the skeleton frame on top.
     */
    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch)
    {
        if(overlay.hasPlayerEntry)
        {
            overlay.drawScreen(spriteBatch);
            overlay.drawOverlay(spriteBatch);
            return;
        }

        Bitmap.drawBitmap(spriteBatch, background, 0, 0);

        if(firstVisibleIndex > -1 && lastVisibleIndex > -1)
            for(int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
            {
                ((RankPanel)rows.get(i)).draw(spriteBatch, whiteFont, yellowFont);
            }

        SpineAnimationPlayer.draw(spriteBatch, screen.skeleton);
    }

    @Override
    public void onBackPressed()
    {

    }

    /**
     * Acts as the move step for the pointer claimed in onTouchDragged: the offset blends halfway
     * toward the y change since the last event. Example: offset 0, y 420, last 400 gives 10.
     * Offsets above 100 are not added to dragDistance.
     */
    @Override
    public void onTouchDown(int pointerId, int x, int y)
    {
        if(overlay.hasPlayerEntry)
        {
            overlay.onPointerDown(pointerId, x, y);
            return;
        }

        if(activePointerId == pointerId)
        {

            scrollOffset = GameUtils.lerp(scrollOffset, (y - lastTouchY), 0.5f);

            lastTouchY = y;
            if(scrollOffset > 100)
            {
                return;
            }
            dragDistance += (int) Math.abs(scrollOffset);
        }

    }

    /**
     * Acts as the press: the close box starts the exit animation, the bounding box is ignored, and
     * otherwise the first free pointer is claimed with its start y and a zeroed drag distance.
     */
    @Override
    public void onTouchDragged(int pointerId, int x, int y)
    {
        if(overlay.hasPlayerEntry)
        {
            overlay.onPointerDrag(pointerId, x, y);
            return;
        }

        String buttonName = buttons.buttonAt(x,y);
        if (buttonName.equals("closeBox" )) {
            screen.setAnimationLooping(CLOSE_ANIM,false);
            return;
        }
        if (buttonName.equals("boundingbox" )) {
            return;
        }


        if(activePointerId == -999)
        {
            activePointerId = pointerId;
            lastTouchY = y;
            dragDistance = 0;
        }
    }

    /**
     * Acts as the release: the overlay gets it as pointer up; a claimed pointer is freed, and a
     * drag over 10 stops the tap, otherwise every visible row hit-tests the point.
     */
    @Override
    public void onTouchMoved(int pointerId, int x, int y)
    {

        if(overlay.hasPlayerEntry)
        {
            overlay.onPointerUp(pointerId, x, y);
            return;
        }

        // See what is tapped
        String buttonName = buttons.buttonAt(x, y);
        if (buttonName.equals("closeBox")) {
            return;
        }
        if (buttonName.equals("boundingbox")) {
            return;
        }

        if(activePointerId == pointerId)
        {
            activePointerId = -999;
            if(dragDistance > 10)
                return;
        }

        if(firstVisibleIndex > -1 && lastVisibleIndex > -1)
            for(int index = firstVisibleIndex; index <= lastVisibleIndex; index++)
            {
                ((RankPanel)rows.get(index)).onTouch(x,y);
            }

        scrollOffset = 0;
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void animationEventOfSkeleton(int animationHash, float eventTime, String eventName)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationHash, int trackIndex)
    {

    }

    /**
     * On exit: with a loading mode set, view 505; otherwise, if selectedLevel is in range and the
     * next level is below the last unlocked one, it clears selectedLevel and goes to view 500.
     * Example: selectedLevel 3, last unlocked 10, next 4 < 10 gives 500, provided 3 is below
     * designWidth-1.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationHash)
    {
        if (animationHash==ENTER_ANIM)
        {
            screen.setAnimationLooping(IDLE_ANIM, true);
        }

        if(animationHash==CLOSE_ANIM)
        {
            int next = (selectedLevel+1);
            if(LevelLoadingScreen.getLoadingMode()>-1)
            {
                GameSettings.changeViewInternal(505);
            }
            else
            {
                if(selectedLevel>-1&&selectedLevel<LevelSelectScreen.designWidth-1&&next<LevelManager.getLastUnlockedLevel())
                {
                    selectedLevel = -1;
                    GameSettings.changeViewInternal(500);
                    return;
                }
            }
            GameSettings.changeViewInternal(505);
        }
    }

    /**
     * The name prompt uses id 111, which onStringEvent matches. Visible rows are the leading run
     * of rows with a positive leader score, so the scan stops at the first empty row.
     * firstUnlockedIndex is set once, to the first visible row whose dishCount is not 1 and whose
     * level index is at most the last unlocked level.
     */
    @Override
    public void updateScreen()
    {
        if(overlay.hasPlayerEntry)
        {
            overlay.updateScreen();
            return;
        }

        if (dialog.tickOnce()) {
            dialog.stopTimer();
            GameGDX.instance.platformHandler.showTextInput(111,"Set Your User Name, Max 8 characters");
        }

        clampScroll();

        for (int i = 0; i < rows.size(); i++) {
            if(((RankPanel)(rows.get(i))).leaderScore <= 0)
                break;
            lastVisibleIndex = i;
        }

        if(lastVisibleIndex >= 0)
            firstVisibleIndex = 0;

        if(firstVisibleIndex > -1 && lastVisibleIndex > -1)
            for(int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
            {
                ((RankPanel)rows.get(i)).refresh();

                if(((RankPanel)rows.get(i)).dishCount == 1 || firstUnlockedIndex != -1)
                {
                    continue;
                }

                LevelInfo info = null;

                info = LevelManager.findLevelByNumber(i);

                if(info!=null && info.getIndex()<=LevelManager.getLastUnlockedLevel())
                    firstUnlockedIndex = i;
            }

        screen.update();
        buttons.update();

    }

    /**
     * Names with spaces or non-alphanumerics, empty names and names over 8 characters show an
     * error and restart the timer to ask again; an accepted name is stored before the boards load.
     */
    @Override
    public void onStringEvent(int guiIndex, String result)
    {
        if(overlay.hasPlayerEntry)
        {
            return;
        }

        if(guiIndex == 111 && result!= null)
        {
            if(result.contains(" ") || !isValidName(result) || result.equals(""))
            {
                PlatformService2.showOkDialog("Error","Name cannot contain spaces or special characters");
                dialog.start();
                return;
            }

            if(result.length()>8)
            {
                PlatformService2.showOkDialog("Error","Please enter max 8 characters");
                dialog.start();
                return;
            }

            PlayerProfile.setPlayerName(result);

            fetchOrReset();

            refreshRows();

        }
    }

    /**
     * Stays -1 until updateScreen finds an unlocked visible row; refreshRows only compares all
     * rows after that.
     */
    public int firstUnlockedIndex = -1;
    @Override
    public void onDataEvent(int id, int value, String[] data)
    {

    }
    /**
     * The offset moves the row toward mid-screen, positive when the row lies below the middle.
     * Example: height 1000 and row y 200 give +300. It is clamped like clampScroll and applied
     * once without easing.
     */
    public final void scrollToRow(int index)
    {
        float offset = com.taltavik.gamemanager.GameUtils.absDifference(((RankPanel)rows.get(index)).getY(),GameManager.screenHeight/2f);
        offset *=
                ((RankPanel)rows.get(index)).getY()<GameManager.screenHeight/2f ? +1 : -1;


        if(firstVisibleIndex > -1 && lastVisibleIndex > 0)
        {
            RankPanel first = (RankPanel) rows.get(firstVisibleIndex);
            RankPanel last = (RankPanel) rows.get(lastVisibleIndex);

            if(offset > 0 && first.getY() + offset > getRowStartY())
            {
                offset -= Math.abs(first.getY()+ offset - getRowStartY());
            }
            else if(offset < 0 && last.getY() + last.slotLayout.getHeight()/2f + offset < getMaxScroll())
            {
                offset += Math.abs(last.getY() + last.slotLayout.getHeight()/2f + offset-getMaxScroll());

            }

            for (int j = firstVisibleIndex; j <= lastVisibleIndex; j++) {
                RankPanel e = (RankPanel) rows.get(j);
                e.scroll(offset);
            }
        }

    }

    /**
     * An empty cache or skipFetch starts a network fetch; otherwise the cached postData is parsed
     * again on the main thread, and retryPending marks that reuse.
     */
    public final void fetchOrReset()
    {
        if(scoreBoards.size()==0 || skipFetch)
        {
            scoreBoards.clear();
            startFetch();
        }
        else
        {
            retryPending = true;
            isLoading = false;
            hasError = false;
            populateOnMainThread();
        }
    }

    /**
     * Frees the overlay, atlas, background and skeleton and nulls rows, so nothing that iterates
     * rows may run afterward.
     */
    @Override
    public void onResume()
    {
        if(overlay!=null)
            overlay.dispose();
        if(tabAtlas!=null)
            tabAtlas.dispose();
        tabAtlas =null;
        if(background!=null)
            background.dispose();
        background=null;
        rows.clear();
        rows=null;
        if(screen!=null)
        {
            screen.disposeResources();
            screen = null;
        }

    }

    /**
     * Reuses the UUID saved in preferences, or generates one when none is stored.
     */
    public final void loadUuid()
    {
        //set UUID if not found
        if(PreferencesStore.getString("UUID",null)!=null)
        {
            GameManager.uuid = PreferencesStore.getString("UUID", "");
        }
        else
        {
            GameManager.generateUuid();
        }

    }
    @Override
    public void run()
    {
        postScores();
    }

    /**
     * The thread runs this object's run(), so postScores and its blocking HTTP call stay off the
     * main thread.
     */
    public final void startFetchThread()
    {
        hasError = false;
        retryPending = false;
        isLoading = true;
        new Thread(this).start();
    }
    /**
     * Re-lays the rows at 0.28 of the screen height, 160 apart: with height 1000, row 0 sits at
     * 280 and row 2 at 600. For the loading-mode or selected level, a better stored player score
     * goes into that row and the list scrolls there. After that, the rows shift so the row two
     * above the focus takes row 0's place. Example: selectedLevel 5 gives row 3, so 480 is
     * subtracted from every posY.
     */
    public void refreshRows()
    {
        loadUuid();

        for(int i = 0;i<rows.size();i++)
        {
            RankPanel e = (RankPanel)rows.get(i);
            e.resetScroll();
        }

        rowStartY = GameManager.screenHeight*.28f;

        for(int i = 0; i < LevelManager.levels.size(); i++)
        {
            ((RankPanel)rows.get(i)).posY =
                (rowStartY ) + (i * 160);
        }

        if(LevelLoadingScreen.getLoadingMode()>-1)
        {
            int toSet = LevelLoadingScreen.getLoadingMode();
            int newScore = PlayerProfile.getTopScore(LevelLoadingScreen.getLoadingMode());
            int oldScore = ((RankPanel)(rows.get(LevelLoadingScreen.getLoadingMode()))).leaderScore;
            if(newScore>oldScore )
                ((RankPanel)(rows.get(LevelLoadingScreen.getLoadingMode()))).updatePlayer(PlayerProfile.getPlayerName(), PlayerProfile.getTopScore(LevelLoadingScreen.getLoadingMode()),1);
            scrollToRow(toSet);
        }
        else if(selectedLevel>-1)
        {
            int selected = selectedLevel;
            int newScore = PlayerProfile.getTopScore(selected);
            int oldScore = ((RankPanel)(rows.get(selected))).leaderScore;
            if(newScore>oldScore )
            {
                ((RankPanel) (rows.get(selected))).updatePlayer(PlayerProfile.getPlayerName(), PlayerProfile.getTopScore(selected), 1);
            }

            scrollToRow(selected);
        }
        else if(firstVisibleIndex > -1 && lastVisibleIndex > -1&&firstUnlockedIndex>-1)
        {
            for(int i = 0; i < rows.size(); i++)
            {
                int newScore = PlayerProfile.getTopScore(i);
                int oldScore = ((RankPanel)(rows.get(i))).leaderScore;
                if(newScore>oldScore )
                    ((RankPanel) (rows.get(i))).updateLeader(PlayerProfile.getPlayerName(), PlayerProfile.getTopScore(i),1);
            }
        }

        for (int j = 0; j < rows.size(); j++) {

            ((RankPanel)rows.get(j)).refresh();

        }

        if(selectedLevel>-1)
        {
            int toOffset = (selectedLevel-2)<0?0:(selectedLevel-2);
            float offset = ((RankPanel)rows.get(toOffset)).posY - ((RankPanel)rows.get(0)).posY;
            for(int i = 0; i < rows.size(); i++)
            {
                ((RankPanel)rows.get(i)).posY -= offset;

            }
        }
        else if(LevelLoadingScreen.getLoadingMode()>-1)
        {
            int toOffset = (LevelLoadingScreen.getLoadingMode()-2)<0?0:(LevelLoadingScreen.getLoadingMode()-2);
            float offset = ((RankPanel)rows.get(toOffset)).posY - ((RankPanel)rows.get(0)).posY;
            for(int i = 0; i < rows.size(); i++)
            {
                ((RankPanel)rows.get(i)).posY -= offset;

            }
        }

        DebugManager.logInfo("");

        ready = true;
    }

    /**
     * Callers reach this only with lastVisibleIndex above 0. With indexes under 5 the limit is the
     * bottom edge of the last visible row, otherwise 0.9 of the screen height.
     */
    public final float getMaxScroll()
    {
        if(lastVisibleIndex<5)
            return ((RankPanel)rows.get(lastVisibleIndex)).posY + ((RankPanel)rows.get(lastVisibleIndex)).slotLayout.getHeight()/2f;
        else
            return GameManager.screenHeight*0.9f;
    }

    public final float getRowStartY()
    {
        return rowStartY;
    }

    /* Build the score string
   * @return String containing scores in format levelid|score;
   * */
    public String scoreSummary;
    /**
     * Example: top scores 500, 0, 320 give "1|500;3|320;". Levels without a positive score are
     * skipped, and no scores give an empty string.
     */
    public String buildScoreString()
    {
        int numLevels = LevelManager.levels.size();
        scoreSummary = "";
        for(int i = 0; i < numLevels; i++)
        {
            String levelId;
            int score;

            score = PlayerProfile.getTopScore(i);

            if(score <= 0)
                continue;

            levelId = ((i+1) + "" + "|" + score);
            scoreSummary += levelId + ";";
        }
        return scoreSummary;
    }
    /**
     * On devices the prefix comes from device info and getData is not used; on desktop getData is
     * followed by fixed version, name and device id parameters.
     */
    public final String buildUrl(String getData)
    {

        String url = "";

        if(Gdx.app.getType() != Application.ApplicationType.Desktop)
        {
            url = DeviceUtils.getDeviceInfo();
            url = DeviceUtils.appendDeviceInfo(url);
        }
        else
        {
            url += getData;
            url = url + "&appVersion=" + 150/*Version code*/;
            url = url + "&appName=" + "CookingStarChef";
            url = url + "&deviceUID=" + "desktopID";
        }

        return url;
    }

    /**
     * Runs on the background thread and blocks in httpPost. The body joins the url part, the
     * request counts, the UUID and name, and submitScore only when the player has any score.
     * Parsing of the reply is then scheduled on the main thread.
     */
    public final void postScores()
    {
        String data = "&UUID=" + GameManager.uuid+
                "&fname=" + PlayerProfile.getPlayerName();

        DebugManager.logInfo("postData: "+data);
        String extraInfo =
                "&packageName=com.example.cookingstarchef"+
                        "&responseEntriesCount=3&levelEntriesCount=" + LevelManager.levels.size();

        String scoreReportString;
        String postScores = "";

        scoreReportString = buildScoreString();

        if(!scoreReportString.equals(""))
        {
            postScores = "&submitScore=" + scoreReportString;
        }


        String url = buildUrl(extraInfo);

        // The answer (boards, then the player's ranks) fills the rows on the main thread.
        postData = new PlatformService2().httpPost(scoreServerUrl(), url + extraInfo + data + postScores);
        isLoading = false;
        populateOnMainThread();
    }

    /**
     * The score server: the setting leaderboard.url (system property), by default the stand-in on
     * this machine.
     */
    public static String scoreServerUrl()
    {
        return System.getProperty("leaderboard.url", "https://localhost:8444/Leaderboard/scores.php");
    }
    @Override
    public void onKeyEvent(int keyCode, int event)
    {

    }

}
