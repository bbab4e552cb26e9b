/*
 * Listener for a shop screen that keeps one static pool of pooled entities shared by all
 * instances. createViews deallocates the old pool, makes a new one, builds the GUI panel and
 * queues both buy buttons through PendingAction. Events on screen 515 refresh each pooled entity,
 * and exit clears the selected item id in GameStateCache.
 */
package app.shop2;

import com.taltavik.newgameproject.GameIds.CinematicNodes;
import app.collections.ObjectArrayList;
import app.entities.AnimationListener;
import app.entities.GameStateCache;
import app.entity.LockableEntity;
import app.entity.PooledEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.SpriteNode;
import app.gui.GuiPanel;

public class ShopScreen extends AnimationListener {
    /**
     * Null until initPool or createViews runs, and null again after disposePool; onEvents on
     * screen 515 needs it set.
     */
    public static ObjectArrayList itemPool;
    public boolean disposed = false;

    public SpriteNode primaryButton;
    public SpriteNode secondaryButton;

    public ShopScreen(int n) {
        super(n);
    }

    public static void initPool () {
        itemPool = new ObjectArrayList();
    }

    /**
     * Deallocates every non-null entry before clearing, and skips the work when the pool is null.
     */
    public static void disposePool () {
        if (itemPool != null) {
            for (int i = 0; i < itemPool.size(); i++) {
                if (itemPool.get(i) != null) ((PooledEntity)itemPool.get(i))._deallocateClass();
            }
            itemPool.clear();
        }

        itemPool = null;
    }

    /**
     * A missing button name makes the field access throw. The exception is printed, and when the
     * first button is missing the second is never reached.
     */
    public static void showBuyButtons () {
        try {
            ((GameEntity) GameMap.namedEntities.get("GUI_Button.001")).hide = false;
            ((GameEntity) GameMap.namedEntities.get("GUI_Button.002")).hide = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void drawSprites(PolygonSpriteBatch polygonSpriteBatch) {
        super.drawSprites(polygonSpriteBatch);
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        super.onTouchDragged(x, y, pointer);
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        super.onTouchDown(x, y, pointer);
    }

    @Override
    public void onTouchMoved(int x, int y, int pointer) {
        super.onTouchMoved(x, y, pointer);
    }

    @Override
    public void clearListeners() {
        // This guard stops a second call while super.clearListeners is still running from
        // disposing the buttons twice.
        if (disposed) return;

        disposed = true;

        if (primaryButton != null) primaryButton.dispose();
        // The fields are nulled so a later call does not dispose the same sprites again.
        primaryButton = null;

        if (secondaryButton != null) secondaryButton.dispose();
        secondaryButton = null;

        super.clearListeners();

        // Clearing the flag lets a later clear run in full.
        disposed = false;
    }

    @Override
    public void createViews() {
        // Each load deallocates the previous pool and starts a new one.
        disposePool();
        itemPool = new ObjectArrayList();

        panel = new GuiPanel(2008, ((CinematicNodes) null).getScreenMapFiles(screenId), this);
        scrollButtonName = "scrollingButton__0";

        PendingAction.add("GUI_Button.002");
        PendingAction.add("GUI_Button.001");

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onEvents(LockableEntity node) {
        // Only screen 515 refreshes the pooled entities; other ids ignore events.
        if (screenId == 515) {
            for (int i = 0; i < itemPool.size(); i++) {
                ((PooledEntity) itemPool.get(i)).refresh();
            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        GameStateCache.setSelectedItemId(null);
    }}
