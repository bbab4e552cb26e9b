package app.shop2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.shop.CrateShopState;

/**
 * Lets the player pick one of a crate's rewards: the rewards are listed as rows of text in the
 * middle of the screen, and tapping a row selects it and moves the crate shop on to its result
 * view.
 */
public class ItemSelectScreen extends GameScreen {
    public CrateShopState store;
    public String[] items = new String[0];
    public int selectedIndex = -1;

    /** The screen's owner is the crate shop view itself. */
    public ItemSelectScreen(int screenId, CrateShopState store) {
        super(screenId, store);
        this.store = store;
    }

    public void setItems(String[] items, CrateShopState store) {
        this.items = items;
        this.store = store;
        selectedIndex = -1;
    }

    /** The shop's name for the reward, or its id when the shop does not know it. */
    public String getItemText(int index) {
        String id = items[index];
        if (ShopManager.itemMap != null && ShopManager.containsItem(id)) {
            return ShopManager.getItem(id).getDisplayName();
        }
        return id;
    }

    public float getRowHeight() {
        return store.font.lineHeight * 2f;
    }

    public float getTop() {
        return GameManager.screenHeight / 2f - items.length * getRowHeight() / 2f;
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        if (store == null || store.font == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            String text = getItemText(i);
            float x = GameManager.screenWidth / 2f - store.font.getWidth(text) / 2f;
            float y = getTop() + i * getRowHeight();
            int shade = i == selectedIndex ? 160 : 255;
            store.font.drawColored(text, batch, x, y, 255, 255, shade, 255, 1f);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (store == null || store.font == null || items.length == 0) {
            return;
        }
        int row = (int) Math.floor((y - getTop()) / getRowHeight());
        if (row >= 0 && row < items.length) {
            selectedIndex = row;
            store.switchToResultView();
        }
    }
}
