/*
 * Shows a chooser of 200 numbered area buttons, one level button and START and CLEAR text buttons,
 * and remembers the last choice in preferences. Touch-move events pick buttons, and START launches
 * the chosen level. drawFrame then shows Loading for one frame and switches views on the next.
 * clearListeners disposes every button and runs from onResume.
 */
package app.levelselect3;

import app.camera.CameraController;
import app.collections.PreferencesStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;

import app.economy.PlayerSettings;

public class LevelSelectScreen extends BaseGameView {
    /**
     * Area buttons set selectedLevel and level buttons set selectedArea; drawFrame highlights each
     * array using the same pairing.
     */
    public SpriteNode[] areaButtons;
    public SpriteNode clearButton;
    public boolean deallocating;
    public boolean loaded;
    public boolean loading;
    public SpriteNode[] levelButtons;
    public SpriteNode startButton;
    public int topMargin;
    public int rowY;
    /**
     * Both hold 1-based button ids; the 0 set by CLEAR matches no button.
     */
    public int selectedArea;
    public int selectedLevel;

    public LevelSelectScreen()
    {
        deallocating = false;
        // Margins scale with screen height: at 1000 pixels, topMargin is 50 and rowY is 100.
        topMargin = (int) (GameManager.screenHeight * 0.05f);
        rowY = (int) (GameManager.screenHeight * 0.1f);
        GameSettings.useAlternateView = true;
        LevelManager.selectMissionById(1001);
        // The camera of the screen before (a level's) goes, as the level-select map's load does.
        CameraController.dispose();
        GameManager.screenManager.applyZoom(1.0f);
        // Each text button is sized to its label plus 10 pixels of padding and placed at 90
        // percent of screen height.
        startButton = SpriteNode.createText(viewId, "START", GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.9f), Bitmap.bitmapFont.getWidth("START") + 10, Bitmap.bitmapFont.getHeight() + 10);
        clearButton = SpriteNode.createText(viewId, "CLEAR", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.bitmapFont.getWidth("CLEAR") + 10, Bitmap.bitmapFont.getHeight() + 10);
        levelButtons = new SpriteNode[1];
        areaButtons = new SpriteNode[200];


        // Every numbered button gets the width of the text 1111 plus 10 and the font height plus
        // 10.
        float spwanXMarginWorkDone = Bitmap.bitmapFont.getWidth("1111") + 10;
        float spawnYMarginWorkDone = Bitmap.bitmapFont.getHeight() + 10;

        int c = 0;


        for (int j = 0; j < levelButtons.length; j++) {
            // Columns start at a fifth of the screen width and step by the cell width plus 40;
            // past index 8 they restart on a row 50 pixels lower.
            float x = GameManager.screenWidth / 5 + (j * (spwanXMarginWorkDone + 40));
            float y = topMargin;
            if (j > 8) {
                x = GameManager.screenWidth / 5 + ((j - 8) * (spwanXMarginWorkDone + 40));
                y = topMargin + 50;
            }

            levelButtons[j] = SpriteNode.createText(j + 1, (j + 1) + "", (int) (x), (int) (y), (int) (spwanXMarginWorkDone), (int) (spawnYMarginWorkDone));
        }


        // 200 buttons over 10 columns give 20 rows, spaced 50 pixels apart starting at rowY.
        int areasPerlevel = areaButtons.length / 10;

        for (int i = 0; i < areasPerlevel; i++) {
            for (int j = 0; j < 10; j++) {
                // c runs from 0 to 199, so ids and labels run from 1 to 200; c 13 lands in row 1,
                // column 3, as button 14.
                areaButtons[c] = SpriteNode.createText(c + 1, (c + 1) + "", (int) (GameManager.screenWidth * 0.04f + (j * (30 + spwanXMarginWorkDone))), rowY + (i * 50), (int) (spwanXMarginWorkDone), (int) (spawnYMarginWorkDone));
                c++;

            }

        }


        // Restores the last choice; a stored value that is not a decimal integer makes parseInt
        // throw.
        selectedLevel = Integer.parseInt(PreferencesStore.getString("lastLoadedM", "1"));
        selectedArea = Integer.parseInt(PreferencesStore.getString("lastLoadedA", "1"));

        // A failure here is printed and construction carries on.
        try {
            PlayerSettings.logMessage("rankRewardsPending");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {

    }

    @Override
    public void onTouchDragged(int id, int x, int y) {

    }


    @Override
    public void onStringEvent(int type, String text) {

    }

    @Override
    public void onDataEvent(int type, int length, String[] data)
    {

    }

    /**
     * Selection reacts to move events; if buttons overlap, the last match in each loop wins.
     */
    @Override
    public void onTouchMoved(int id, int x, int y) {
        for (int i = 0; i < areaButtons.length; i++) {
            if (areaButtons[i].containsPoint(x, y)) {
                selectedLevel = areaButtons[i].getId();
            }
        }

        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].containsPoint(x, y)) {
                selectedArea = levelButtons[i].getId();
            }
        }

        if (clearButton.containsPoint(x, y)) {
            selectedArea = 0;
            selectedLevel = 0;

        }
        if (startButton.containsPoint(x, y)) {

            // Turns the 1-based id into a 0-based index: area button 14 starts level index 13 with
            // the selected area.
            LevelManager.startLevelWithStars(selectedLevel - 1, selectedArea);
            PreferencesStore.putString("lastLoadedM", "" + selectedLevel);
            PreferencesStore.putString("lastLoadedA", "" + selectedArea);
            MusicManager.releaseCurrent();
            // drawFrame reads this flag on the next frame.
            loading = true;
        }


    }

    // code 118 acts as a press on the start button
    @Override
    public void onKeyReleased(int code, int value)
    {
        if (code == 118)
        {
            // drawFrame's highlight treats getX and getY as the button's center, so this point
            // falls inside that rectangle.
            onTouchMoved(1, (int) startButton.getX() + 1, (int) startButton.getY() + 1);
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Disposes all buttons before releasing shared resources; afterwards the button arrays are
     * null.
     */
    @Override
    public void onResume()
    {
        clearListeners();
        ResourceReleaser.releaseAll();
    }

    @Override
    public void updateScreen()
    {

    }

    @Override
    public void onKeyEvent(int type, int index)
    {

    }

    @Override
    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch, float deltaTime)
    {
        Bitmap.clearDepth();
        // The first frame after START draws Loading and sets loaded; the next frame switches views
        // and stops drawing.
        if (loaded) {
            GameSettings.changeViewInternal(506);
            return;
        }
        if (loading) {
            Bitmap.drawTextRed(polygonSpriteBatch,"Loading",GameManager.screenWidth*0.9f,GameManager.screenHeight*0.5f);
            loaded = true;
            return;
        }

        for (int i = 0; i < levelButtons.length; i++) {
            // The highlight is a green rectangle whose top-left corner is the button center less
            // half its size, drawn before the button so it sits behind it.
            if (i == selectedArea - 1) {
                Bitmap.drawPixel(polygonSpriteBatch,(levelButtons[i].getX() - (levelButtons[i].width / 2)), levelButtons[i].getY() - (levelButtons[i].height / 2), levelButtons[i].width, levelButtons[i].height, 0, 255, 0, 255);
            }
            levelButtons[i].drawWithDebug(polygonSpriteBatch);

        }

        for (int i = 0; i < areaButtons.length; i++) {
            // selectedLevel 14 highlights areaButtons[13].
            if (i == selectedLevel - 1) {
                Bitmap.drawPixel(polygonSpriteBatch,(areaButtons[i].getX() - (areaButtons[i].width / 2)), areaButtons[i].getY() - (areaButtons[i].height / 2), areaButtons[i].width, areaButtons[i].height, 0, 255, 0, 255);
            }
            areaButtons[i].drawWithDebug(polygonSpriteBatch);

        }

        startButton.drawWithDebug(polygonSpriteBatch);
        clearButton.drawWithDebug(polygonSpriteBatch);
    }

    @Override
    public void drawSprites(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void onAdLoaded(String id) {

    }

    @Override
    public void onAdFailed(String id) {

    }


    /**
     * The flag blocks re-entry while disposing; because the arrays and buttons are nulled, a
     * second call does nothing.
     */
    @Override
    public void clearListeners() {
        if (!deallocating) {
            deallocating = true;
            if (levelButtons != null) {
                for (SpriteNode button : levelButtons) {
                    if (button != null) {
                        button.dispose();
                    }
                }
            }
            levelButtons = null;
            if (areaButtons != null) {
                for (SpriteNode button : areaButtons) {
                    if (button != null) {
                        button.dispose();
                    }
                }
            }
            areaButtons = null;
            if (startButton != null) {
                startButton.dispose();
            }
            startButton = null;
            if (clearButton != null) {
                clearButton.dispose();
            }
            clearButton = null;
            deallocating = false;

        }
    }

}
