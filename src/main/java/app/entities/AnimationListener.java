package app.entities;

import app.collections.ObjectArrayList;
import app.command.Command;
import app.entity.LockableEntity;
import app.gui.GuiPanel;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameSettings;

/**
 * A view built from a screen map (the GUI maps of GameIds.CinematicNodes.getScreenMapFiles): the
 * constructor takes the view id (screenId, also viewId), runs initResources, createViews,
 * where the subclass builds its main `panel` (a GuiPanel over the map files), and onStart2
 * (the view is built; by default the focus gets its buttons). The view passes
 * input to its popups (the view stack), then to a panel shown over it (showOverlay), then to the
 * main panel; `cardSlot` keeps the keyboard/controller focus over the map buttons named in
 * buttons, multiStateButtons and toggleButtons. Leaving the view (onResume, called on the view
 * being replaced) runs onHide, onExit and clearListeners.
 */
public class AnimationListener extends BaseGameView {
    /** The pack overlay of the shop packs (PackManager shows it over the current view). */
    public static OverlayScreen activeOverlay;
    /** The map node of the currency converter panel (openPanel). */
    public static final String CURRENCY_CONVERTER = "currencyConvertor";
    /** The view a back press or a finished controls screen returns to: the level select. */
    public static final int HOME_VIEW = 505;

    public int screenId;
    public GuiPanel panel;
    /** A panel shown over the view (showOverlay), or null. */
    public GuiPanel currentOverlay;
    public ScreenOverlay cardSlot;
    public TutorialFinger tutorialFinger;
    /** Actions run once, on the first frame after the view is built (e.g. its cinematics). */
    public Command[] assetReferences;
    public boolean referencesRun;
    public ObjectArrayList buttons;
    public ObjectArrayList toggleButtons;
    public ObjectArrayList multiStateButtons;
    /** The button the focus goes to when the focused one is gone. */
    public String defaultButtonName;
    /** The map button that scrolls the view's list. */
    public String scrollButtonName;
    /** The action a button's cinematic ends with (ChangeViewCommand sets it as priority end). */
    public String cinematicCallback;
    /** The level select node of the map, reset by the "resetLevelSelectNode" action. */
    public GameEntity levelSelectNode;
    public ScreenRect screenBounds = new ScreenRect();
    /** An action a subclass queued for its next frame (the subclass clears it when it runs). */
    public Object pendingAction;
    public boolean clearing;

    /** The visible screen, to test whether an element is on it. */
    public static class ScreenRect {
        public boolean contains(Selectable element) {
            return element != null && element.getScreenX() >= 0 && element.getScreenX() <= GameManager.screenWidth
                    && element.getScreenY() >= 0 && element.getScreenY() <= GameManager.screenHeight;
        }
    }

    public AnimationListener(int screenId) {
        super();
        this.screenId = screenId;
        viewId = screenId;
        viewStack = new ObjectArrayList();
        initResources();
        createViews();
        onStart2();
    }

    /** Fresh focus layer and button name lists (subclasses load their own assets after super). */
    public void initResources() {
        cardSlot = new ScreenOverlay();
        buttons = new ObjectArrayList();
        toggleButtons = new ObjectArrayList();
        multiStateButtons = new ObjectArrayList();
    }

    /** Builds the view's panel; a view without one draws only its popups and overlay. */
    public void createViews() {
        String[] files = com.taltavik.newgameproject.GameIds.CinematicNodes.getScreenMapFiles(screenId);
        if (files != null) panel = new GuiPanel(screenId, files, this);
    }

    /** The focus layer gets the named map buttons again, with the buttons' conditions refreshed. */
    public void refreshSafe() {
        GameMap map = GameMap.getInstance();
        if (map != null && map.clickables != null) {
            for (int i = 0; i < map.clickables.size(); i++) {
                ((LockableEntity) map.clickables.get(i)).refreshConditions();
            }
        }
        if (cardSlot == null) return;
        Selectable focus = cardSlot.getTouchTarget();
        cardSlot.items.clear();
        addNamedButtons(buttons);
        addNamedButtons(multiStateButtons);
        addNamedButtons(toggleButtons);
        if (focus != null && cardSlot.items.contains(focus)) cardSlot.setFocus(focus);
        else if (defaultButtonName != null) cardSlot.select(defaultButtonName);
    }

    public void addNamedButtons(ObjectArrayList names) {
        if (names == null || GameMap.namedEntities == null) return;
        for (int i = 0; i < names.size(); i++) {
            Object entity = GameMap.namedEntities.get((String) names.get(i));
            if (entity instanceof Selectable) cardSlot.items.add((Selectable) entity);
        }
    }

    /** A focus that is hidden or off screen goes back to the default button. */
    public void checkToggleButton() {
        Selectable focus = cardSlot.getTouchTarget();
        if (focus != null && (focus.isHidden() || !screenBounds.contains(focus)) && defaultButtonName != null) {
            cardSlot.select(defaultButtonName);
        }
    }

    /** Select with no focused element clicks the first visible, on-screen toggle button. */
    public void handleToggleClick() {
        for (int i = 0; i < toggleButtons.size(); i++) {
            Object entity = GameMap.namedEntities == null ? null : GameMap.namedEntities.get((String) toggleButtons.get(i));
            if (entity instanceof Selectable && !((Selectable) entity).isHidden() && screenBounds.contains((Selectable) entity)) {
                ((Selectable) entity).reset2();
                ((Selectable) entity).release();
                return;
            }
        }
    }

    /** A touch moves the focus to what was touched. */
    public void onTouch(int x, int y) {
        cardSlot.onMouseMoved(x, y);
    }

    /** A map button ran its actions. */
    public void onEvents(LockableEntity entity) {
        refreshSafe();
    }

    /** Per-frame hook of the subclasses, after the panels updated. */
    public void onUpdate() {
        checkToggleButton();
    }

    public void onShow() {
        cardSlot.resume();
    }

    public void onHide() {
        cardSlot.pause();
    }

    /** The view is being left: a panel still shown over it is closed. */
    public void onExit() {
        if (currentOverlay != null) closeScreen();
    }

    public void showOverlay(GuiPanel screen) {
        if (screen == null) return;
        if (currentOverlay != null) closeScreen();
        currentOverlay = screen;
        screen.owner = this;
        screen.onShow();
    }

    public void closeScreen() {
        GuiPanel screen = currentOverlay;
        if (screen == null) return;
        currentOverlay = null;
        screen.onHide();
        screen.onClose(true);
        onPopupClosed();
    }

    /** Forgets the shown panel without closing it (the panel is being freed by its own owner). */
    public void detach() {
        currentOverlay = null;
    }

    /** Shows the map node of the panel and puts the focus on it. */
    public void openPanel(String name) {
        Object node = GameMap.namedEntities == null ? null : GameMap.namedEntities.get(name);
        if (node instanceof GameEntity) {
            ((GameEntity) node).hide = false;
            if (node instanceof Selectable) cardSlot.setFocus((Selectable) node);
        }
    }

    /** Back to the view's own map: popups and the shown panel close. */
    public void showMapScreen() {
        while (viewStack.size() > 0) popView();
        closeScreen();
        refreshSafe();
    }

    /** The map's back button: closes what is shown over the view, else returns home. */
    public void onBackKey(LockableEntity entity) {
        if (viewStack.size() > 0) {
            popView();
        } else if (currentOverlay != null) {
            closeScreen();
        } else if (screenId != HOME_VIEW) {
            GameSettings.changeViewInternal(HOME_VIEW);
        }
    }

    /** The controls popup finished: it closes, and an otherwise empty view returns home. */
    public void closeControlsScreen() {
        popView();
        if (viewStack.size() == 0 && panel == null) GameSettings.changeViewInternal(HOME_VIEW);
    }

    @Override
    public void onDataEvent(int id, int value, String[] args) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onCommand(id, value, args);
    }

    @Override
    public void onStringEvent(int id, String value) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyEvent(id, value);
    }

    @Override
    public void drawFrame(PolygonSpriteBatch batch, float delta) {
        if (panel != null) panel.paint(batch);
    }

    @Override
    public void drawSprites(PolygonSpriteBatch batch) {
        if (currentOverlay != null) currentOverlay.paint(batch);
        cardSlot.draw(batch);
        if (tutorialFinger != null) tutorialFinger.paintOnGUI(batch);
        for (int i = 0; i < viewStack.size(); i++) ((GameScreen) viewStack.get(i)).drawScreen(batch);
        for (int i = 0; i < viewStack.size(); i++) ((GameScreen) viewStack.get(i)).drawOverlay(batch);
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {
    }

    /** Key down. */
    @Override
    public void onKeyPressed(int keyCode, int type) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onKeyDown(keyCode);
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.keyPressed(keyCode);
            return;
        }
        cardSlot.keyDown(keyCode);
        if (keyCode == 118) {
            if (cardSlot.getTouchTarget() != null) cardSlot.getTouchTarget().reset2();
            else handleToggleClick();
        }
    }

    /** Key up. */
    @Override
    public void onKeyReleased(int keyCode, int type) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onKeyUp(keyCode);
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.keyReleased(keyCode);
            return;
        }
        cardSlot.keyUp(keyCode);
        if (keyCode == 118 && cardSlot.getTouchTarget() != null) cardSlot.getTouchTarget().release();
    }

    @Override
    public void onStart2() {
        refreshSafe();
    }

    @Override
    public void updateScreen() {
        if (!referencesRun) {
            referencesRun = true;
            if (assetReferences != null) {
                for (int i = 0; i < assetReferences.length; i++) assetReferences[i].execute(GameMap.getInstance(), null);
            }
        }
        for (int i = 0; i < viewStack.size(); i++) ((GameScreen) viewStack.get(i)).updateScreen();
        if (panel != null) panel.update();
        if (panel != null && panel.map != null && !panel.disposed && !panel.paused) panel.map.updateFrame();
        if (currentOverlay != null) currentOverlay.update();
        cardSlot.update();
        if (tutorialFinger != null) tutorialFinger.update();
        onUpdate();
    }

    /** Press. */
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerDrag(pointer, x, y);
            return;
        }
        onTouch(x, y);
        if (currentOverlay != null) {
            currentOverlay.pointerPressed(pointer, x, y);
        } else if (tutorialFinger != null) {
            tutorialFinger.handlePressed(pointer, x, y);
        } else if (panel != null) {
            panel.pointerPressed(pointer, x, y);
        }
    }

    /** Drag. */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerDown(pointer, x, y);
            return;
        }
        if (currentOverlay != null) currentOverlay.pointerDragged(pointer, x, y);
        else if (panel != null && tutorialFinger == null) panel.pointerDragged(pointer, x, y);
    }

    /** Release. */
    @Override
    public void onTouchMoved(int pointer, int x, int y) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onPointerUp(pointer, x, y);
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.pointerReleased(pointer, x, y);
        } else if (tutorialFinger != null) {
            tutorialFinger.handleReleased(pointer, x, y);
        } else if (panel != null) {
            panel.pointerReleased(pointer, x, y);
        }
    }

    @Override
    public void onKeyEvent(int keyCode, int event) {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) top.onKeyDown(keyCode);
    }

    @Override
    public void onMouseMoved(int x, int y) {
        if (viewStack.size() == 0 && currentOverlay == null) cardSlot.onMouseMoved(x, y);
    }

    /** Called on the view being replaced: it is taken down and its resources freed. */
    @Override
    public void onResume() {
        onHide();
        onExit();
        clearListeners();
        ResourceReleaser.releaseAll();
    }

    @Override
    public void onPause() {
        if (panel != null) panel.pause();
        if (currentOverlay != null) currentOverlay.pause();
    }

    @Override
    public void onEnter() {
        if (panel != null) panel.resume();
        if (currentOverlay != null) currentOverlay.resume();
        refreshSafe();
        onShow();
    }

    /** A popup's back goes to it; otherwise the map's back button decides. */
    @Override
    public void onBackPressed() {
        GameScreen top = (GameScreen) viewStack.peek();
        if (top != null) {
            top.onBack();
            return;
        }
        onBackKey(null);
    }

    @Override
    public void clearListeners() {
        if (clearing) return;
        clearing = true;
        if (currentOverlay != null) currentOverlay.dispose();
        currentOverlay = null;
        if (tutorialFinger != null) tutorialFinger.deallocate();
        tutorialFinger = null;
        if (panel != null) panel.dispose();
        panel = null;
        // The camera leaves with its map: the next view's map starts its own.
        app.camera.CameraController.dispose();
        if (cardSlot != null) cardSlot.dispose();
        super.clearListeners();
        clearing = false;
    }
}
