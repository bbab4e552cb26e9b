/*
 * Lays out text into positioned lines. The text is wrapped to the box width at spaces. Each line
 * then gets x and y offsets around the box centre from the alignment codes, plus one coloured
 * range if it contains a keyword. The result is plain data for a later draw pass.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine {
    public String text;
    public int offsetX, offsetY;
    public int[] colorRanges;


    public static TextLine[] layoutLines(String text, BitmapFont font, int boxWidth, int boxHeight, int alignX, int alignY, int lineSpacing, float textScale, String[] keywords, Color[] keywordColors) {
        String[] strLines;

        strLines = BitmapFont.wrapText(text, boxWidth, font, ' ', textScale);


        TextLine[] lines = new TextLine[strLines.length];
        for (int i = 0; i < strLines.length; i++) {
            lines[i] = new TextLine();
            lines[i].text = strLines[i];
            // Each match overwrites colorRanges, so only the last matching keyword in array order
            // is coloured, and only its first occurrence in the line. keywordColors must be at
            // least as long as keywords.
            if (keywords != null) {
                for (int j = 0; j < keywords.length; j++) {
                    if (lines[i].text.contains(keywords[j])) {

                        // start index, end index, then the keyword colour as RGBA bytes
                        lines[i].colorRanges = new int[6];
                        lines[i].colorRanges[0] = lines[i].text.indexOf(keywords[j]);
                        lines[i].colorRanges[1] = lines[i].colorRanges[0] + keywords[j].length();
                        // Colour floats from 0 to 1 become 0 to 255 by truncation: 0.5 gives 127.
                        lines[i].colorRanges[2] = (int) (255 * keywordColors[j].r);
                        lines[i].colorRanges[3] = (int) (255 * keywordColors[j].g);
                        lines[i].colorRanges[4] = (int) (255 * keywordColors[j].b);
                        lines[i].colorRanges[5] = (int) (255 * keywordColors[j].a);


                    }
                }
            }

            switch (alignX) {
                case 0:
                    lines[i].offsetX = boxWidth / 2 - ((int) (font.getWidth(strLines[i]) * textScale));
                    break;
                case 1:
                    lines[i].offsetX = -((int) (font.getWidth(strLines[i]) / 2 * textScale));
                    break;
                case 2:
                    lines[i].offsetX = -boxWidth / 2;
                    break;
            }

            switch (alignY) {
                case 3:
                    // Each line steps down by the scaled font height, truncated, plus lineSpacing.
                    // Case 3 starts at the box top. Case 4 centres the block on the origin: 3
                    // lines with step 20 give -30, -10 and 10. Case 5 aligns to the bottom, so the
                    // last line starts one step above the box bottom. Other codes leave offsetY at
                    // 0.
                    lines[i].offsetY = -boxHeight / 2 + ((int) (font.getHeight() * textScale) + lineSpacing) * i;
                    break;
                case 4:
                    lines[i].offsetY = -strLines.length * ((int) (font.getHeight() * textScale) + lineSpacing) / 2 + ((int) (font.getHeight() * textScale) + lineSpacing) * i;
                    break;

                case 5:
                    lines[i].offsetY = (boxHeight / 2 - ((strLines.length - i) * ((int) (font.getHeight() * textScale) + lineSpacing)));
                default:
                    break;
            }

        }
        return lines;
    }
}
