/*
 * Pause view: openPauseScreen remembers the current view and selected item before switching to it,
 * and onResume restores that item. Input goes to the base class first and then to TutorialOverlay.
 * Lifting a pointer on the pause button, pressing back, or starting the screen opens a pause
 * dialog, whose button 1 switches back to the remembered view. The pause button is a static node
 * built in initResources and freed by releaseStatics.
 */
package app.screens;

import app.collections.PlatformService2;
import app.entities.AnimationListener;
import app.entities.GameStateCache;
import app.tutorial.TutorialOverlay;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.gui.GuiPanel;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.LevelManager;

public class PauseScreen extends AnimationListener {
    public static SpriteNode pauseButton;
    public static int previousScreen;
    public static String savedGameState;
    public boolean disposing = false;

    public PauseScreen() {
        super(524);
        TutorialOverlay.load(GameplayView.getLevel(), LevelManager.getCurrentLevel().getIndex());
    }

    public static void openPauseScreen() {
        previousScreen = GameManager.currentCanvas.id;
        // Both values must be saved before the view change, since previousScreen feeds
        // returnToPrevious and savedGameState is restored in onResume.
        savedGameState = GameStateCache.getSelectedItemId();
        GameSettings.changeViewInternal(524);
    }

    public static void releaseStatics() {
        if (pauseButton != null) pauseButton.dispose();
        pauseButton = null;
    }

    public final void showPauseMenu() {
        // Does nothing while any dialog is open, so repeated triggers do not stack pause dialogs;
        // otherwise music is paused and all sounds stopped before dialog 2022 appears.
        if(DialogTracker.getOpenCount() > 0 ) {
            return;
        }
        MusicManager.pauseMusic();
        SoundManager.stopAllSounds();
        String[] attrNames = {};
        PlatformService2.showOptionsDialog(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume", " Exit"}, attrNames);
    }

    @Override
    public void onKeyPressed(int keyEvent, int detail) {
        super.onKeyPressed(keyEvent, detail);
        TutorialOverlay.onKeyPressed(keyEvent, detail);
    }

    @Override
    public void onKeyReleased(int keyEvent, int detail) {
        super.onKeyReleased(keyEvent, detail);
        TutorialOverlay.onKeyReleased(keyEvent, detail);
    }

    @Override
    public void onStart2() {
        showPauseMenu();
    }

    @Override
    public void drawSprites(PolygonSpriteBatch ex) {
        super.drawSprites(ex);
        TutorialOverlay.draw(ex);
        pauseButton.drawWithDebug(ex);
    }

    @Override
    public void onBackPressed() {
        showPauseMenu();
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        super.onTouchDown(pointerId, x, y);
        // Mapping to the overlay: onTouchDown feeds pointer drags, onTouchDragged feeds presses,
        // and onTouchMoved feeds releases.
        TutorialOverlay.onPointerDragged(pointerId, x, y);
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {
        super.onTouchDragged(pointerId, x, y);
        TutorialOverlay.onPointerPressed(pointerId, x, y);
    }

    @Override
    public void onTouchMoved(int pointerId, int x, int y) {
        super.onTouchMoved(pointerId, x, y);
        TutorialOverlay.onPointerReleased(pointerId, x, y);
        // The pause button is tested on release, after the overlay has seen the event.
        if (pauseButton.containsPoint(x,y)) {
            showPauseMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicManager.requestPause();
        SoundManager.pauseAllSounds();
    }

    @Override
    public void onDataEvent(int popupTag, int buttonId, String[] buttonText) {
        if(popupTag == 2022) {
            // Only button 1 of dialog 2022 acts here; other buttons and tags are ignored.
            if (buttonId == 1) {
                returnToPrevious();
            }
        }
    }

    public void returnToPrevious() {
        GameSettings.changeViewInternal(previousScreen);
    }

    @Override
    public void clearListeners() {
        // disposing blocks re-entry while the base class releases, and it is cleared afterwards so
        // a later call runs again.
        if (this.disposing)
            return;

        this.disposing = true;
        super.clearListeners();
        this.disposing = false;
    }

    @Override
    public void createViews() {
        panel = new GuiPanel(2012, ((GameIds.CinematicNodes) null).getScreenMapFiles(screenId), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GameStateCache.setSelectedItemId(savedGameState);
    }

    @Override
    public void initResources() {
        super.initResources();
        // The overlay is hidden and reloaded for the current level each time resources are set up.
        TutorialOverlay.setVisible(false);
        TutorialOverlay.load(GameplayView.getLevel(), LevelManager.getCurrentLevel().getIndex());
        Bitmap bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // pauseButton is static and must be built here before drawSprites or onTouchMoved use it;
        // it is centred horizontally at a y of half the bitmap height, for example 32 for a
        // 64-pixel image.
        pauseButton = SpriteNode.createFromBitmap(111, GameManager.screenWidth/2, bitmap.getHeight()/2, bitmap);
    }

    @Override
    public void onUpdate() {
        TutorialOverlay.update();
    }
}
