package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A text box: the text wrapped at boxWidth into TextLines, aligned by alignX (0 right, 1 centre,
 * 2 left) and alignY (3 top, 4 centre, 5 bottom) about the point it is drawn at. Keywords are
 * drawn in their colours. boxHeight is the height of the wrapped lines.
 */
public class TextBlock {
    public BitmapFont font;
    public int boxWidth;
    public float boxHeight;
    public String text;
    public int alignX, alignY;
    public float textScale;
    public int lineSpacing;
    public String[] keywords;
    public Color[] keywordColors;
    public TextLine[] lines;

    public TextBlock(BitmapFont font, int boxWidth, String text, int alignX, int alignY, float textScale, int lineSpacing, String[] keywords, Color[] keywordColors) {
        this.font = font;
        this.boxWidth = boxWidth;
        this.alignX = alignX;
        this.alignY = alignY;
        this.textScale = textScale;
        this.lineSpacing = lineSpacing;
        this.keywords = keywords;
        this.keywordColors = keywordColors;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        int lineCount = BitmapFont.wrapText(text, boxWidth, font, ' ', textScale).length;
        this.boxHeight = lineCount * ((int) (font.getHeight() * textScale) + lineSpacing);
        this.lines = TextLine.layoutLines(text, font, boxWidth, (int) boxHeight, alignX, alignY, lineSpacing, textScale, keywords, keywordColors);
    }

    /** Draws the box about (x, y), scaled, tinted with r, g, b, a (keywords keep their colours). */
    public void draw(PolygonSpriteBatch batch, float x, float y, float scale, int r, int g, int b, int a) {
        if (lines == null) {
            return;
        }
        for (TextLine line : lines) {
            float lineX = x + line.offsetX * scale;
            float lineY = y + line.offsetY * scale;
            if (line.colorRanges != null) {
                font.drawWithColorRanges(batch, line.text, lineX, lineY, line.colorRanges, textScale * scale, textScale * scale);
            } else {
                font.drawColored(line.text, batch, lineX, lineY, r, g, b, a, textScale * scale);
            }
        }
    }

    public void dispose() {
        lines = null;
        text = null;
        font = null;
    }
}
