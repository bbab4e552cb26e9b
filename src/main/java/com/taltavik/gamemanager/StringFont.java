package com.taltavik.gamemanager;

/**
 * A piece of text in its own font, for lines mixing fonts (BitmapFont.layoutCentered and
 * drawItems). offsetX/offsetY place the piece's centre relative to the line's anchor; width is
 * the drawn width at the current scale.
 */
public class StringFont {
    public BitmapFont font;
    public String text;
    public float offsetX;
    public float offsetY;
    public float scale = 1f;
    /** Extra scale of this piece relative to the line. */
    public float baseScale = 1f;
    public float width;

    public StringFont(BitmapFont font, String text) {
        this.font = font;
        this.text = text;
        setScale(1f);
    }

    public void setScale(float scale) {
        this.scale = scale;
        this.width = font.getWidth(text) * scale * baseScale;
    }

    public float getBaseScale() {
        return baseScale;
    }
}
