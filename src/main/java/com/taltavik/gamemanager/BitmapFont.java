/*
 * Loads a bitmap font from a ".sprites" text description and a matching ".png" atlas, cutting each
 * described sprite into its own glyph bitmap keyed by its character as a one-character string.
 * Measuring (getWidth, getHeight) and drawing read the same glyph map, spaceWidth, spacing and
 * scale, so the sizes used for centring follow the same per-glyph advances that drawing uses. Most
 * draw variants end in drawStretched, and one each in drawRotated or drawWithColorRanges; centred,
 * right-aligned and bone-based variants first shift the position by the measured width and height.
 * Static helpers wrap text at a separator character and lay out StringFont lists side by side.
 * dispose releases the glyph bitmaps and atlas and sets the map to null.
 */
package com.taltavik.gamemanager;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.collections.TextFileLoader;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class BitmapFont {
    public static String SEPARATOR = "|";
    /**
     * Tab stops are absolute: the nth tab in a string sets the pen to n * 50 from the start x,
     * whatever text came before and whatever the scale.
     */
    public final int tabWidth = 50;
    /**
     * Extra gap added after each drawn glyph's advance. The draw methods add it without scaling;
     * getWidth multiplies it by scale along with the advance.
     */
    public float spacing;
    /**
     * Font-wide multiplier applied on top of the per-call scale in getWidth, getHeight,
     * drawStretched and drawWithColorRanges; drawRotated uses the caller's scales as given.
     */
    public float scale = 1f;
    public PropertyMap glyphs = new PropertyMap();
    public Bitmap texture;
    /**
     * Advance used for any character that has no glyph, including whitespace-only names, which the
     * constructor skips.
     */
    public int spaceWidth;
    public int lineHeight;
    /**
     * The yOffset of the "B" glyph; draw methods subtract it so a glyph with the same yOffset as
     * "B" sits exactly on the given y.
     */
    public float baseOffset;

    /**
     * Throws NullPointerException if the sprite file has no usable "B" entry, since lineHeight and
     * baseOffset are read from it without a check.
     */
    public BitmapFont(String name) throws IOException {
        String text = TextFileLoader.readText(name + ".sprites");
        int from = 0;
        int count = 0;
        // Count the sprite entries.
        while (true) {
            // Stepping one past the previous match before searching again stops the same "<spr"
            // from being counted twice.
            from++;
            from = text.indexOf("<spr", from);
            if (from == -1) {
                break;
            }
            count++;
        }
        this.texture = new Bitmap(name + ".png");
        int to = 0;
        for (int i = 0; i < count; i++) {
            // Adding 11 skips the text `<spr name="`; the search starts at `to`, the end of the
            // previous entry's fy value, so each pass reads the next entry.
            from = text.indexOf("<spr name=\"", to) + 11;
            to = text.indexOf("x=", from);
            // The name ends at the last quote before "x=", so an empty name yields an empty key,
            // which is stored as the double-quote character.
            to = text.lastIndexOf('\"', to);
            String key = text.substring(from, to);
            if (key.equals("")) {
                key = "\"";
            } else if (key.trim().equals("")) {
                continue;
            }
            // Each attribute is searched for after the one before it, so within an entry they must
            // appear in the order x, y, w, h, fx, fy.
            from = text.indexOf("x=\"", from) + 3;
            to = text.indexOf("\"", from);
            int x = Integer.parseInt(text.substring(from, to));
            from = text.indexOf("y=\"", from) + 3;
            to = text.indexOf("\"", from);
            int y = Integer.parseInt(text.substring(from, to));
            from = text.indexOf("w=\"", from) + 3;
            to = text.indexOf("\"", from);
            int w = Integer.parseInt(text.substring(from, to));
            from = text.indexOf("h=\"", from) + 3;
            to = text.indexOf("\"", from);
            int h = Integer.parseInt(text.substring(from, to));
            from = text.indexOf("fx=\"", from) + 4;
            to = text.indexOf("\"", from);
            int fx = Integer.parseInt(text.substring(from, to));
            from = text.indexOf("fy=\"", from) + 4;
            to = text.indexOf("\"", from);
            int fy = Integer.parseInt(text.substring(from, to));
            // Zero-width or zero-height sprites make no glyph, so that character is measured and
            // drawn as a spaceWidth gap.
            if (w != 0 && h != 0) {
                Glyph g = new Glyph();
                g.bitmap = Bitmap.cloneRegion(texture, x, y, w, h);
                GameEntity.downScaleTexture(g.bitmap);
                g.bitmap.path += " > " + key;
                // When pendingFlag is set on the bitmap after downScaleTexture, fx and fy are
                // scaled by two thirds, for example fx 30 gives an advance of 20.0; otherwise they
                // are stored unchanged.
                if (g.bitmap.pendingFlag) {
                    g.xAdvance = fx * 2 / 3f;
                    g.yOffset = fy * 2 / 3f;
                } else {
                    g.xAdvance = (float) fx;
                    g.yOffset = (float) fy;
                }
                this.glyphs.put(key, g);
            }
        }
        try {
            // If the font has no "1" glyph the lookup returns null, the dereference throws, and
            // the width of "B" is used instead.
            this.spaceWidth = ((Glyph) this.glyphs.get("1")).bitmap.getWidth();
        } catch (Exception e) {
            this.spaceWidth = ((Glyph) this.glyphs.get("B")).bitmap.getWidth();
        }
        this.lineHeight = ((Glyph) this.glyphs.get("B")).bitmap.getHeight();
        this.baseOffset = ((Glyph) this.glyphs.get("B")).yOffset;
    }

    /**
     * Sets each StringFont's offsetX to its centre relative to the centre of the whole row. Widths
     * 40 and 60 first give offsets 20 and 70 with total 100; subtracting 50 leaves -30 and 20.
     * Each width is read after setScale is applied, and the same list is returned, changed in
     * place.
     */
    public static ObjectArrayList layoutCentered(ObjectArrayList stringFonts, float scale) {
        float tw = 0;
        for (int j = 0; j < stringFonts.size(); j++) {
            StringFont sf = ((StringFont) stringFonts.get(j));
            sf.setScale(scale);
            float w = sf.width;
            sf.offsetX = (w / 2) + tw;
            tw += w;
        }
        for (int j = 0; j < stringFonts.size(); j++) {
            ((StringFont) stringFonts.get(j)).offsetX -= tw / 2;
        }
        return stringFonts;
    }

    /**
     * Splits the text on "\n", then breaks each line after a separator character so that each
     * piece fits width once scaled. A single piece wider than width is still emitted whole. An
     * empty input line yields an empty string, so blank lines are kept.
     */
    public static String[] wrapText(String text, int width, BitmapFont font, char separator, float scale) {
        if (text == null) {
            return null;
        }

        ObjectArrayList strings = new ObjectArrayList();
        for (String str : GameUtils.splitString(text, "\n")) {
            int begin = 0; // New line.
            // begin is where the current output line starts; last is the end index of the last
            // piece accepted onto it, or -1 before any piece.
            int last = -1;
            boolean foundBreak = true;
            while (foundBreak) {
                int next;
                // Extend the line up to the last separator that still fits the width.
                for (; ; ) {
                    if (last == str.length() - 1) {
                        foundBreak = false;
                        next = last;
                        break;
                    }
                    next = str.indexOf(separator, last + 1);
                    int end = next;
                    if (next == -1) {
                        next = str.length() - 1;
                        end = str.length();
                    }
                    // A piece is rejected only if one is already accepted (last >= begin). For "ab
                    // cd", with separator ' ' and a width that fits "ab " but not "ab cd", the
                    // first piece is accepted at index 2, the second piece fails, and the line "ab
                    // " is emitted.
                    if (last >= begin && (int) (font.getWidth(str.substring(begin, end)) * scale) > width) {
                        break;
                    }
                    last = next;
                }
                // Cutting at last + 1 keeps the separator at the end of the emitted line.
                last++;
                strings.add(str.substring(begin, last));
                begin = last;
                // The rejected piece's end becomes last, so that piece starts the next line as
                // already accepted without being measured again; in the "ab cd" example the next
                // pass reaches the end at once and emits "cd".
                last = next;
            }
        }
        return (String[]) strings.toObjectArray();
    }

    /**
     * Draws each StringFont centred at (x + offsetX, y + offsetY), so offsets set by
     * layoutCentered place a row centred on x; the draw scale is the item's scale times its
     * getBaseScale().
     */
    public static void drawItems(PolygonSpriteBatch spriteBatch, ObjectArrayList items, float x, float y) {
        for (int i = 0; i < items.size(); i++) {
            StringFont item = (StringFont) items.get(i);
            float xx = x + item.offsetX;
            float yy = y + item.offsetY;
            item.font.drawCentered(spriteBatch, item.text, xx, yy, item.scale * item.getBaseScale());
        }
    }

    public int getHeight() {
        return (int) (this.lineHeight * this.scale);
    }

    /**
     * Tab characters are looked up like any other here, not turned into tab stops, so without a
     * tab glyph a tab counts as spaceWidth.
     */
    public int getWidth(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            Glyph g = ((Glyph) this.glyphs.get(text.charAt(i) + ""));
            if (g == null) {
                width += this.spaceWidth;
            } else {
                // Width is kept fractional and truncated to int only at the end, so each glyph
                // adds its advance and spacing as the draw methods do.
                width = width + g.xAdvance + this.spacing;
            }
        }
        // For "AB" with advances 10 and 12, spacing 1 and scale 2, the result is (11 + 13) * 2 =
        // 48.
        return (int) (width * this.scale);
    }

    public void dispose() {
        // The null check makes a second call do nothing. After the first call glyphs is null, so
        // methods that read it will throw.
        if (this.glyphs != null) {
            CursorIterator eIterator = this.glyphs.iterator2();
            while (eIterator.advance()) {
                ((Glyph) this.glyphs.get((String) eIterator.current())).bitmap.dispose();
                ((Glyph) this.glyphs.get((String) eIterator.current())).bitmap = null;
            }
            this.texture.dispose();
            this.glyphs.clear();
            this.glyphs = null;
        }
    }

    /**
     * Draws white and fully opaque with equal x and y scale; x and y are the top-left, not the
     * centre.
     */
    public void drawScaled(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        drawColored(text, spriteBatch, x, y, 255, 255, 255, 255, scale);
    }

    /**
     * Coordinates are truncated to int, and unit scale is used apart from the font-wide scale.
     */
    public void drawAt(String text, PolygonSpriteBatch spriteBatch, float x, float y) {
        drawColoredAt(text, spriteBatch, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawColored(String text, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scale) {
        drawStretched(text, spriteBatch, x, y, r, g, b, a, scale, scale);
    }

    /**
     * Draws from left to right with a pen offset xX starting at x. Each glyph is placed at y +
     * (yOffset - baseOffset) * scaleY, and the pen then moves by its scaled advance plus the
     * unscaled spacing. Characters with no glyph move the pen by spaceWidth * scaleX.
     */
    public void drawStretched(String text, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        Glyph[] glyphs = toGlyphs(text);
        scaleY *= this.scale;
        scaleX *= this.scale;
        float xX = 0;
        int tabs = 0;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) {
                xX += this.spaceWidth * scaleX;
            } else if (glyphs[i] == Glyph.TAB) {
                tabs++;
                xX = tabs * tabWidth;
            } else {
                Bitmap.drawBitmapFull(spriteBatch, glyphs[i].bitmap, x + xX, y + glyphs[i].yOffset * scaleY - this.baseOffset * scaleY, -1, -1, -1, -1, r, g, b, a, 0f, 0f, 0.0f, scaleX, scaleY);
                xX = xX + glyphs[i].xAdvance * scaleX + this.spacing;
            }
        }
    }

    public void drawRotated(String text, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float originX, float originY, float angle) {
        // The angle is negated for the position maths and negated again when passed to
        // drawBitmapFull, so each glyph bitmap turns by the caller's angle.
        angle = -angle;
        // originX and originY are given relative to (x, y) and become absolute here.
        originX = originX + x;
        originY = originY + y;
        Glyph[] glyphs = toGlyphs(text);
        float xX = 0;
        int tabs = 0;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) {
                xX += this.spaceWidth * scaleX;
            } else if (glyphs[i] == Glyph.TAB) {
                tabs++;
                xX = tabs * tabWidth;
            } else {
                float rotatedX;
                float rotatedY;
                // Position of the glyph relative to the rotation origin.
                float fx = (x + xX) - originX;
                float fy = y + glyphs[i].yOffset * scaleY - this.baseOffset * scaleY - originY;
                // Standard 2D rotation of the glyph's offset from the origin. With a caller angle
                // of 90 the negated angle gives cos 0 and sin -1, so an offset of (10, 0) becomes
                // (0, -10) before the origin is added back.
                rotatedX = (GameUtils.cosDegrees(angle) * fx) - (GameUtils.sinDegrees(angle) * fy);
                rotatedY = (fx * GameUtils.sinDegrees(angle)) + (GameUtils.cosDegrees(angle) * fy);
                Bitmap.drawBitmapFull(spriteBatch, glyphs[i].bitmap, rotatedX + originX, rotatedY + originY, -1, -1, -1, -1, r, g, b, a, 0f, 0f, -angle, scaleX, scaleY);
                xX = xX + glyphs[i].xAdvance * scaleX + this.spacing;
            }
        }
    }

    /**
     * colorRanges holds groups of six ints: first and last character index (inclusive), then r, g,
     * b, a. Groups must be in ascending order and there must be at least one, since it is read for
     * every character that is not a missing glyph. With {0,2,255,0,0,255, 5,7,0,255,0,255},
     * characters 0 to 2 are red, 3 and 4 white, 5 to 7 green, and later ones white.
     */
    public void drawWithColorRanges(PolygonSpriteBatch spriteBatch, String text, float x, float y, int[] colorRanges, float xScale, float yScale) {
        Glyph[] g = toGlyphs(text);
        yScale *= this.scale;
        xScale *= this.scale;
        int index = 0;
        float xX = 0;
        int ar, ag, ab, aa;
        int tabs = 0;
        for (int i = 0; i < g.length; i++) {
            if (g[i] == null) {
                xX += this.spaceWidth * xScale;
            } else {

                {
                    // Moves past groups that end before i but never past the last group, so index
                    // + 5 stays in bounds.
                    while (i > colorRanges[index + 1] && colorRanges.length > index + 6) {
                        index += 6;
                    }
                    if (i >= colorRanges[index] && i <= colorRanges[index + 1]) {
                        ar = colorRanges[index + 2];
                        ag = colorRanges[index + 3];
                        ab = colorRanges[index + 4];
                        aa = colorRanges[index + 5];
                        // The index moves to the next group only when a drawn glyph sits on the
                        // range's last index. A range ending on a character with no glyph is
                        // passed over by the loop above.
                        if (i == colorRanges[index + 1] && colorRanges.length > index + 6) {
                            index += 6;            // Compute the next range if this is the end of the current one.
                        }
                    } else {    // Not in the range.
                        ar = 255;
                        ag = 255;
                        ab = 255;
                        aa = 255;
                    }
                }
                // A tab still moves through the range lookup above, but it only changes the pen
                // position and draws nothing.
                if (g[i] == Glyph.TAB) {
                    tabs++;
                    xX = tabs * tabWidth;
                } else {
                    Bitmap.drawBitmapFull(spriteBatch, g[i].bitmap, x + xX, y + g[i].yOffset * yScale - this.baseOffset * yScale, -1, -1, -1, -1, ar, ag, ab, aa, 0f, 0f, 0.0f, xScale, yScale);
                    xX = xX + g[i].xAdvance * xScale + this.spacing;
                }
            }
        }
    }

    public void drawColoredAt(String text, PolygonSpriteBatch spriteBatch, int x, int y, int r, int g, int b, int a) {
        drawStretched(text, spriteBatch, x, y, r, g, b, a, 1.0f, 1.0f);
    }

    /**
     * Moves the start left by half the measured width and down by half the line height, with
     * xScale used for both axes; measured width 100, height 20 and xScale 2 draw from (x - 100, y
     * - 20).
     */
    public void drawCentered(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale) {
        drawScaled(spriteBatch, text, x - ((((float) getWidth(text)) * xScale) / 2.0f), y - ((((float) getHeight()) * xScale) / 2.0f), xScale);
    }

    /**
     * The rotation origin is the middle of the text box, so the text spins about (x, y).
     */
    public void drawCenteredRotated(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale, float angle) {
        float width = ((float) getWidth(text)) * xScale;
        float height = ((float) getHeight()) * xScale;
        drawRotated(text, spriteBatch, x - (width / 2.0f), y - (height / 2.0f), 255, 255, 255, 255, xScale, xScale, width / 2.0f, height / 2.0f, angle);
    }

    public void drawCenteredColored(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale, int r, int g, int b, int a) {
        drawColored(text, spriteBatch, x - ((((float) getWidth(text)) * xScale) / 2.0f), y - ((((float) getHeight()) * xScale) / 2.0f), r, g, b, a, xScale);
    }

    public void drawOnBone(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        // The bone's world position is the centre, and its x scale is used for both axes.
        drawCentered(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
    }

    public void drawOnBoneScaled(PolygonSpriteBatch spriteBatch, String text, Bone bone, float scale) {
        drawCentered(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * scale);
    }

    public void drawOnBoneColored(PolygonSpriteBatch spriteBatch, String text, Bone bone, int r, int g, int b, int a) {
        drawCenteredColored(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), r, g, b, a);
    }

    public void drawOnBoneColoredScaled(PolygonSpriteBatch spriteBatch, String text, Bone bone, int r, int g, int b, int a, float scaleFactor) {
        drawCenteredColored(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * scaleFactor, r, g, b, a);
    }

    public void drawOnSkeletonBone(PolygonSpriteBatch spriteBatch, String text, Bone bone, Skeleton skeleton) {
        // Multiplies the bone's x scale by the root bone's x scale.
        drawCentered(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * skeleton.getRootBone().getScaleX());
    }

    public void drawOnBoneWithOffset(PolygonSpriteBatch spriteBatch, String text, Bone bone, Vector32 offset) {
        // The offset is subtracted from the bone's world position before centring.
        drawCentered(spriteBatch, text, bone.getWorldX() - offset.x, bone.getWorldY() - offset.y, bone.getScaleX());
    }

    public void drawOnBoneWithOffsetScaled(PolygonSpriteBatch spriteBatch, String text, Bone bone, Vector32 offset, float scaleFactor) {
        // Only scaleFactor is used; bone.getScaleX() is not applied, unlike drawOnBoneScaled.
        drawCentered(spriteBatch, text, bone.getWorldX() - offset.x, bone.getWorldY() - offset.y, scaleFactor);
    }

    public void drawVerticallyCentered(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale) {
        drawVerticallyCenteredColored(spriteBatch, text, x, y, xScale, 255, 255, 255, 255);
    }

    /**
     * Only y is centred; x stays the left edge.
     */
    public void drawVerticallyCenteredColored(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale, int r, int g, int b, int a) {
        drawColored(text, spriteBatch, x, y - ((((float) getHeight()) * xScale) / 2.0f), r, g, b, a, xScale);
    }

    public void drawVerticallyCenteredOnBone(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawVerticallyCenteredColored(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 255, 255, 255);
    }

    public void drawVerticallyCenteredOnBoneColored(PolygonSpriteBatch spriteBatch, String text, Bone bone, int r, int g, int b, int a) {
        drawVerticallyCenteredColored(spriteBatch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), r, g, b, a);
    }

    public void drawRightAligned(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale) {
        drawRightAlignedColored(spriteBatch, text, x, y, xScale, 255, 255, 255, 255);
    }

    public void drawRightAlignedColored(PolygonSpriteBatch spriteBatch, String text, float x, float y, float xScale, int r, int g, int b, int a) {
        // The measured width is subtracted so the text ends at x; y is centred as in drawCentered.
        drawColored(text, spriteBatch, x - (((float) getWidth(text)) * xScale), y - ((((float) getHeight()) * xScale) / 2.0f), r, g, b, a, xScale);
    }

    /**
     * Null text gives an empty array. Characters with no glyph give null entries, which the draw
     * methods treat as a space. A tab always becomes the Glyph.TAB marker, even if the font has a
     * tab glyph.
     */
    public Glyph[] toGlyphs(String text) {
        if (text == null) {
            text = "";
        }
        Glyph[] g = new Glyph[text.length()];
        for (int i = 0; i < text.length(); i++) {
            g[i] = ((Glyph) this.glyphs.get(text.charAt(i) + ""));
            if (text.charAt(i) == '\t') {
                g[i] = Glyph.TAB;
            }
        }
        return g;
    }

    public int getLineHeight() {
        return getHeight();
    }

    public int getStringWidth(String text) {
        return getWidth(text);
    }

    public int getTextWidth(String text) {
        return getWidth(text);
    }

    /**
     * Overload that forwards to drawOnBoneScaled; the short methods from here on only pass their
     * arguments to the named drawing methods above.
     */
    public void drawOnBone(PolygonSpriteBatch spriteBatch, String text, Bone bone, float scale) {
        drawOnBoneScaled(spriteBatch, text, bone, scale);
    }

    /**
     * Unlike drawOnBone, this keeps the bone's x as the left edge and centres only vertically.
     */
    public void drawOnBoneAligned(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawVerticallyCenteredOnBone(spriteBatch, text, bone);
    }

    public void drawAtBone(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawOnBone(spriteBatch, text, bone);
    }

    public void drawAtBoneScaled(PolygonSpriteBatch spriteBatch, String text, Bone bone, float scale) {
        drawOnBoneScaled(spriteBatch, text, bone, scale);
    }

    /**
     * Takes a Skeleton in place of a scale, so the root bone's x scale is applied as well.
     */
    public void drawAtBoneScaled(PolygonSpriteBatch spriteBatch, String text, Bone bone, Skeleton skeleton) {
        drawOnSkeletonBone(spriteBatch, text, bone, skeleton);
    }

    public void drawText(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawOnBone(spriteBatch, text, bone);
    }

    public void drawTextAtBone(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawOnBone(spriteBatch, text, bone);
    }

    public void drawString(PolygonSpriteBatch spriteBatch, String text, Bone bone) {
        drawOnBone(spriteBatch, text, bone);
    }

    public void drawText(PolygonSpriteBatch spriteBatch, String text, Bone bone, Vector32 offset) {
        drawOnBoneWithOffset(spriteBatch, text, bone, offset);
    }

    public void drawTextOnBone(PolygonSpriteBatch spriteBatch, String text, Bone bone, Vector32 offset) {
        drawOnBoneWithOffset(spriteBatch, text, bone, offset);
    }

    /** Text centred on (x, y), scaled. */
    public void drawString(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        drawCentered(spriteBatch, text, x, y, scale);
    }

    public void drawText(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        drawCentered(spriteBatch, text, x, y, scale);
    }

    public void drawTextAt(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        drawCentered(spriteBatch, text, x, y, scale);
    }

    /**
     * Centres the text on (x, y), unlike drawAt(String, PolygonSpriteBatch, float, float), which
     * draws from the top-left.
     */
    public void drawAt(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        drawCentered(spriteBatch, text, x, y, scale);
    }

    /**
     * Unlike the other drawString overloads, this draws from (x, y) as the top-left without
     * centring.
     */
    public void drawString(String text, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scale) {
        drawColored(text, spriteBatch, x, y, r, g, b, a, scale);
    }
}
