package app.levelselect;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.StringFont;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;

/**
 * A row of attempt icons. Filled icons show remaining attempts, empty icons show
 * how many have been used up. While attempts remain a text label is drawn as well.
 */
public class AttemptsIndicator {
    public Bone anchorBone;        // Skeleton bone where icons are anchored
    public int maxAttempts;
    public int usedAttempts;
    public final Bitmap usedBitmap;       // Empty attempt icon
    public final Bitmap remainingBitmap;  // Filled attempt icon
    public final ObjectArrayList label;
    public boolean hidden;         // the indicator is skipped when this is true

    /**
     * The label is built once from the attempts left at construction, so later changes to
     * usedAttempts do not change its text.
     */
    public AttemptsIndicator(Bone anchor, int used, int maxAttempts) {
        anchorBone = anchor;
        this.maxAttempts = maxAttempts;
        usedAttempts = used;
        // Clamped so a used count above the maximum gives zero attempts left, not a negative
        // count.
        if (usedAttempts > maxAttempts) {
            usedAttempts = maxAttempts;
        }
        usedBitmap = GameAssets.attemptUsedBitmap;
        remainingBitmap = GameAssets.attemptBitmap;

        label = new ObjectArrayList();
        int remaining = getRemainingAttempts();
        // Exactly one attempt gets the singular wording. Zero falls to the plural branch, but draw
        // never shows the label then.
        if (remaining == 1) {
            label.add(new StringFont(GameSettings.brownFont2, "You have"));
            label.add(new StringFont(GameSettings.redFont2, " 1 Attempt "));
            label.add(new StringFont(GameSettings.brownFont2, "to beat this level and win extra Rewards!"));
        } else {
            label.add(new StringFont(GameSettings.brownFont2, "You have"));
            label.add(new StringFont(GameSettings.redFont2, " " + remaining + " Attempts "));
            label.add(new StringFont(GameSettings.brownFont2, "to beat this level and win extra Rewards!"));
        }
    }

    public boolean isExhausted() {
        // Uses >= rather than == so the check still holds if the public field is later set past
        // the maximum.
        return usedAttempts >= maxAttempts;
    }

    public int getRemainingAttempts() {
        return maxAttempts - usedAttempts;
    }

    /**
     * Renders the attempt icons in a row at the anchor bone and, if attempts remain,
     * also draws the label at the given bone.
     */
    public void draw(PolygonSpriteBatch batch, Bone tutorialBone) {
        if (hidden) {
            return;
        }
        float centerX = anchorBone.getWorldX();
        float centerY = anchorBone.getWorldY();
        float iconWidth = 100.0f;
        // One x position per attempt slot, with 100 as the spacing, so the row width grows with
        // maxAttempts.
        float[] xPositions = GameUtils.centeredOffsets(centerX, maxAttempts, iconWidth);

        for (int i = 0; i < xPositions.length; i++) {
            int remaining = maxAttempts - usedAttempts;
            int j = 0;
            // Fill from the left
            while (j < remaining) {
                Bitmap.drawBitmapCentered(batch, remainingBitmap, xPositions[j], centerY, anchorBone.getScaleX());
                j++;
            }
            // Empty icons for the rest
            for (int k = remaining; k < xPositions.length; k++) {
                Bitmap.drawBitmapCentered(batch, usedBitmap, xPositions[k], centerY, anchorBone.getScaleX());
            }
        }

        // The label is drawn only while at least one attempt remains.
        if (getRemainingAttempts() >= 1) {
            BitmapFont.drawItems(batch, BitmapFont.layoutCentered(label, 0.3f), tutorialBone.getWorldX(), tutorialBone.getWorldY());
        }
    }
}
