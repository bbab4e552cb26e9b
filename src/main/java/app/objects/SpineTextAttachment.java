/*
 * Draws one or more text lines at a Spine bone, configured from a JSON attachment definition. The
 * constructor reads the texts, optional layout, scale, tint and flags, and precomputes a vertical
 * offset for each line. draw looks up the font by path on every call, scales by the bone's world
 * scale and draws each line centred at the bone position relative to the given origin.
 */
package app.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;

public class SpineTextAttachment {
    public BitmapFont font;
    public float scale = 1f;
    public float spacing = 50;
    public boolean nonEnglishOnly = false;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public float rotationPivotForFont = 0;
    public float rotationPivotForBitmap = 0f;
    public float bitmapScale = 1f;
    public boolean usesGreenButton;
    public float rotation;
    public boolean useAttachmentPos = false;
    public boolean includeBoneRotation = false;


    public float limitScaleTo = 100000000f; // This is to prevent the text from scaling too much

    public String[] texts;
    /**
     * One entry per text line, produced by GameUtils.centeredOffsets from the line count and
     * spacing; draw multiplies each entry by the drawing scale.
     */
    public final float[] offsets;
    public float offsetX;
    public float offsetY;
    public Color tint;
    public boolean hidden;
    public String bitmapPath;
    public String fontPath;

    public SpineTextAttachment(JsonValue jsonValue) {
        // texts comes from 'string' or 'gap', and 'gap' wins when both are present. With neither,
        // texts stays null and texts.length throws a NullPointerException.
        if (jsonValue.has("string")) {
            texts = jsonValue.get("string").asStringArray();
        }
        if (jsonValue.has("gap")) {
            texts = jsonValue.get("gap").asStringArray();
        }
        // Computed while spacing still holds its default of 50, because spacing is not read from
        // the JSON.
        offsets = GameUtils.centeredOffsets(0, texts.length, spacing);

        if (jsonValue.has("limitScaleTo")) {
            limitScaleTo = jsonValue.getFloat("limitScaleTo");
        }

        if (jsonValue.has("includeBoneRotation")) {
            includeBoneRotation = jsonValue.getBoolean("includeBoneRotation");
        }

        if (jsonValue.has("useAttachmentPos")) {
            useAttachmentPos = jsonValue.getBoolean("useAttachmentPos");
        }

        if (jsonValue.has("gameFontPath")) {
            fontPath = jsonValue.getString("gameFontPath");
        }

        if (jsonValue.has("scale")) {
            scale = Float.parseFloat(jsonValue.getString("scale"));
        }

        // The key's presence alone sets the flag, and its value is not read; hideAttachment works
        // the same way.
        if (jsonValue.has("ConsiderOnlyForNonEnglish")) {
            nonEnglishOnly = true;
        }

        if (jsonValue.has("pivotX")) {
            pivotX = jsonValue.getFloat("pivotX");
        }

        if (jsonValue.has("rotation")) {
            rotation = jsonValue.getFloat("rotation");
        }

        if (jsonValue.has("rotationPivotForFont")) {
            rotationPivotForFont = jsonValue.getFloat("rotationPivotForFont");
        }

        if (jsonValue.has("rotationPivotForBitmap")) {
            rotationPivotForBitmap = jsonValue.getFloat("rotationPivotForBitmap");
        }

        if (jsonValue.has("bitmap")) {
            bitmapPath = jsonValue.getString("bitmap");
            // usesGreenButton is set when the bitmap path contains a specific image path.
            if (bitmapPath.contains("Images/greenBaseButtons.png")) {
                usesGreenButton = true;
            }
        }

        offsetX = jsonValue.has("offsetX") ? jsonValue.getFloat("offsetX") : 0;
        offsetY = jsonValue.has("offsetY") ? jsonValue.getFloat("offsetY") : 0;

        String[] colorCSV = null;
        if (jsonValue.has("tint")) {
            // The tint is written as integer components from 0 to 255 in r,g,b,a order; for
            // example '255,0,0,255' becomes the colour (1, 0, 0, 1).
            colorCSV = jsonValue.getString("tint").split(",");
        }

        if (colorCSV != null) {
            float[] rgba = new float[4];
            for (int i = 0; i < colorCSV.length; i++) {
                rgba[i] = Integer.parseInt(colorCSV[i]);
                tint = new Color(rgba[0] / 255.0f, rgba[1] / 255.0f, rgba[2] / 255.0f, rgba[3] / 255.0f);
            }
        }

        if (jsonValue.has("scaleBitmap")) {
            bitmapScale = jsonValue.getFloat("scaleBitmap");
        }

        if (jsonValue.has("hideAttachment")) {
            hidden = true;
        }
    }

    public void reset() {
    }


    public void draw(PolygonSpriteBatch batch, Skeleton skeleton, Bone bone, Attachment attachment, Vector32 relative, Slot slot) {
        // The colour is the tint when one is set and the slot colour otherwise, and it is passed
        // on as integers from 0 to 255. If no font is registered under fontPath, nothing is drawn.
        Color color = tint;
        if (tint == null) {
            color = slot.getColor();
        }
        font = GameSettings.getFontByName(fontPath);
        if (font == null) {
            return;
        }
        // The bone's world scale adds to the attachment scale as an offset from 1, so a scale of 1
        // with a bone scale of 1.5 gives 1.5.
        float scaleX = scale + (bone.getWorldScaleX() - 1);
        float scaleY = scale + (bone.getWorldScaleY() - 1);
        float limitScaleTo = this.limitScaleTo;
        // If either axis exceeds the limit, scaleX, the single scale used for drawing, is capped at
        // the limit.
        if (scaleX > limitScaleTo || scaleY > limitScaleTo) {
            scaleX = Math.min(scaleX, limitScaleTo);
        }
            // Each line is centred at the bone's world position relative to the given origin, and
            // moved vertically by its offset times scaleX.
            float x = bone.getWorldX() - relative.x;
            float y = bone.getWorldY() - relative.y;
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            float offset = offsets[i];
            font.drawCenteredColored(batch, text, x, y + (offset * scaleX), scaleX, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255));
        }
    }
}
