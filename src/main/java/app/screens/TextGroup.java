/*
 * A centred heading with child MenuElements stacked below it. layout puts the heading at y, starts
 * the first child one font height plus spacing below, starts each later child at the previous
 * child's bottom, and adds spacing after the last child. The font and spacing are static and
 * shared by every group, so setFont must be called before layout or draw. The text is upper-cased
 * with the English locale so the result does not depend on the device locale.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import app.collections.ObjectArrayList;

import java.util.Locale;

public class TextGroup extends MenuElement {

    public ObjectArrayList children;
    public String text;
    public boolean disposed2 = false;

    public static BitmapFont font;
    public static int spacing;
    /**
     * This scale is also used by TextLabel, so changing it resizes both kinds of text.
     */
    public static float scale = 0.5f;

    public TextGroup(String text) {
        this.children = new ObjectArrayList();
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    public static void load() {
    }

    public static void clearFont() {
        font = null;
        spacing = 0;
    }

    public static void setFont(BitmapFont layoutFont, int layoutFontSpacing) {
        font = layoutFont;
        spacing = layoutFontSpacing;
    }

    @Override
    public void dispose() {
        // disposed2 is reset to false at the end of dispose. It therefore only blocks re-entry
        // while a dispose is running.
        if (this.disposed2) {
            return;
        }

        this.disposed2 = true;

        // Children are disposed first, then the list is cleared and set to null. addChild, layout
        // and draw must not be called on a disposed group.
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                if (this.children.get(i) != null) {
                    ((MenuElement)this.children.get(i)).dispose();
                }
            }
            this.children.clear();
        }
        this.children = null;

        super.dispose();

        this.disposed2 = false;
    }

    @Override
    public void addChild(MenuElement child) {
         this.children.add(child);
    }

    @Override
    public void layout(float y) {
        this.top = y;

        // Example: y 100, font height 40 and spacing 10 put the first child at 150. If that child
        // is the last and ends at 200, bottom becomes 210. With no children, bottom is 150.
        float currentY = y + getFont().getHeight() + spacing;

        for (int i = 0; i < this.children.size(); i++) {
            MenuElement c = getChild(i);
            c.layout(currentY);
            currentY = c.getBottom();

            if (i == this.children.size() - 1) {
                currentY = currentY + spacing;
            }
        }

        this.bottom = currentY;
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        // Centres the scaled text. With width 400 and scale 0.5, x is half the screen width minus
        // 100.
        int x = (int) (GameManager.screenWidth / 2 - (font.getWidth(text) * scale/ 2));
        this.font.drawColored(text, batch, x, (int) this.getTop(), 255, 255, 255, 255, scale);

        for (int i = 0; i < this.children.size(); i++) {
            getChild(i).draw(batch);
        }
    }

    public MenuElement getChild(int index) {
        return (MenuElement)this.children.get(index);
    }

    public BitmapFont getFont() {
        return font;
    }
}
