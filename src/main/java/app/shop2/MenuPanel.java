/*
 * Builds and renders a grid of menu buttons from the HUD's visible menu entities. layout must run
 * before draw or update, since it loads the shared font and fills itemCache, and release disposes
 * that font and empties the cache. Each MenuItem pairs a bitmap loaded by its entity name with a
 * position. Its label is taken on each draw from the HUD label of the same name.
 */
package app.shop2;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public abstract class MenuPanel {
    public static BitmapFont itemFont;
    public static ObjectArrayList itemCache;

    public static void release() {
        if (itemCache != null) {
            itemCache.clear();
        }
        itemCache = null;
        if (itemFont != null) itemFont.dispose();
        itemFont = null;
    }


    /**
     * Spacing comes from the first item's bitmap size, so each item sits one bitmap width right of
     * the previous one. With startX 0 and width 100, the first three items land at x 0, 100 and
     * 200. Entries that are not visible take no slot.
     */
    public static void layout(float startX, float startY) {
        try {
            // If the font fails to load, the error is only printed and itemFont keeps whatever
            // value it had.
            itemFont = new BitmapFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        itemCache = new ObjectArrayList();
        ObjectArrayList source = Hud.getMenuEntities();
        float x = startX;
        int column = 0;

        for (int i = 0; i < source.size(); i++) {
            EntityData entry = (EntityData) source.get(i);
            if (!entry.isVisible()) continue;

            // only the fourth visible entry starts a second row
            if (column == 3) {
                // The row drops by 1.3 times the first bitmap's height (a height of 80 moves it
                // down 104) and restarts 50 units right of startX. column keeps counting past 3,
                // so every later item stays on this second row.
                startY += ((MenuItem) itemCache.get(0)).bitmap.getHeight() * 1.3F;
                x = 50.0F + startX;
            }

            MenuItem item = new MenuItem(entry.name, x, startY, itemFont);
            itemCache.add(item);
            x += 1.0F * ((MenuItem) itemCache.get(0)).bitmap.getWidth();

            column++;
        }
    }

    public static void draw(PolygonSpriteBatch spriteBatch, Vector32 panOffset) {
        int i;

        // All bitmaps are drawn before any text, so a neighbour's bitmap never covers a label.
        for (i = 0; i < itemCache.size(); i++) {
            MenuItem item = (MenuItem) itemCache.get(i);
            item.drawBitmap(spriteBatch, panOffset);
        }

        for (i = 0; i < itemCache.size(); i++) {
            MenuItem item = (MenuItem) itemCache.get(i);
            item.drawText(spriteBatch, panOffset);
        }

    }

    public static void update() {
        for (int i = 0; i < itemCache.size(); i++) {
            MenuItem item = (MenuItem) itemCache.get(i);
            item.update();
        }

    }

    public static class MenuItem {
        public Bitmap bitmap;
        public String name;
        public Vector32 position;
        public BitmapFont font;

        public MenuItem(String str, float x, float y, BitmapFont bigFont) {
            name = str;
            bitmap = new Bitmap("Images/GUI/Menu/" + str);
            position = new Vector32(x, y);
            font = bigFont;
        }

        public void drawText(PolygonSpriteBatch spriteBatch, Vector32 panOffset) {
            String str = getText() + "";
            // The text is centred horizontally on position.x and placed 1.8 font heights below
            // position.y. Both coordinates are shifted by the pan offset.
            float startX = this.position.x - this.font.getWidth(str) / 2 - panOffset.x;
            float startY = this.position.y + this.font.getHeight() * 1.8F - panOffset.y;
            this.font.drawColored(str, spriteBatch, startX, startY, 255, 255, 255, 255, 1.0F);
        }


        public String getText() {
            // The label is looked up by name on every call, so the drawn text follows the HUD's
            // current value each frame.
            return Hud.findLabel(name).getDisplayText();
        }

        public void drawBitmap(PolygonSpriteBatch spriteBatch, Vector32 panOffset) {
            float startX = this.position.x - panOffset.x;
            float startY = this.position.y - panOffset.y;
            // The bitmap is centred on position with its pivot at its own centre, no rotation and
            // 0.8 scale on both axes.
            Bitmap.drawBitmapRotated(spriteBatch,
                    this.bitmap,
                    startX - (float) (this.bitmap.getWidth() / 2),
                    startY - (float) (this.bitmap.getHeight() / 2),
                    this.bitmap.getWidth() / 2,
                    this.bitmap.getHeight() / 2,
                    0.0F,
                    0.8F,
                    0.8F);
        }

        public void update() {
        }
    }
}
