/*
 * A single centred line of upper-cased text. layout gives it a height of one font line plus
 * spacing, which lets TextGroup stack it. The font and spacing are its own statics, set by
 * setFont, but the draw scale is TextGroup.scale.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;

import java.util.Locale;

public class TextLabel extends MenuElement {

    public String text;
    public boolean disposed3 = false;

    public static BitmapFont font;
    public static int spacing;

    public TextLabel(String text) {
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    public static void load() {
    }

    public static void clearFont() {
        font = null;
        spacing = 0;
    }

    public BitmapFont getFont() {
        return font;
    }

    public static void setFont(BitmapFont layoutFont, int layoutFontSpacing) {
        font = layoutFont;
        spacing = layoutFontSpacing;
    }

    @Override
    public void dispose() {
        // disposed3 is reset after super.dispose, so the guard only stops re-entry during the
        // call.
        if (this.disposed3) {
            return;
        }

        this.disposed3 = true;

        super.dispose();

        this.disposed3 = false;
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        // The width is halved and then scaled. With width 200 and scale 0.5, the text starts 50
        // pixels left of the screen centre.
        int x = (int) (GameManager.screenWidth / 2 - (font.getWidth(text) / 2 * TextGroup.scale));
        this.font.drawColored(text, batch, x, (int) this.getTop(), 255, 255, 255, 255, TextGroup.scale);
    }

    @Override
    public void layout(float startY) {
        this.top = startY;
        // Example: top 300, font height 40 and spacing 10 give bottom 350, where a parent places
        // the next element.
        float height = getFont().getHeight() + spacing;
        this.bottom = this.top + height;
    }

}
