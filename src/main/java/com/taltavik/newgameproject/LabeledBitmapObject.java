package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import app.collections.Shaders;
import autocomplete.DebugManager;

/**
 * A widget that renders a static bitmap with an optional text label.
 */
public class LabeledBitmapObject extends BoosterWidget {

    /**
     * Base bitmap image to render
     */
    public Bitmap bitmap;

    /**
     * Scale factor applied to bitmap rendering
     */
    public float scale;

    /**
     * Optional second bitmap drawn on top with a shader
     */
    public Bitmap overlayBitmap;

    /**
     * Optional text label to display
     */
    public String text;
    public float textOffsetX;
    public float textOffsetY;

    /**
     * Creates a LabeledBitmapObject.
     */
    public LabeledBitmapObject(String name, Bone anchor, int anchorId, Bitmap bitmap, float scale) {
        super(name, anchor, anchorId);

        this.bitmap = bitmap;
        // The anchor position is always a fresh vector owned by this widget, so drawing and hit
        // testing never read a null position.
        this.anchorPosition = new Vector32();

        // Without a bone the position stays as created until placeAt sets it.
        if (anchorBone != null) {
            // Initialize anchor position from bone
            anchorPosition.setFromBone(anchorBone);
        }

        // Store scale used during rendering
        this.scale = scale;
    }

    /**
     * Frees the bitmap owned by this LabeledBitmapObject.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Only the base bitmap is released here; overlayBitmap is not disposed by this widget.
        bitmap.dispose();
    }

    /**
     * Performs pixel-level hit testing against the bitmap.
     */
    @Override
    public boolean hitTest(float bitmapX, float bitmapY) {
        // Coordinates are truncated to int before the test. The scale matches drawing, e.g. scale
        // 0.5 with baseScale 2 tests at 1.0.
        return GameUtils.isPointInBitmap(
                bitmap,
                anchorPosition,
                (int) bitmapX,
                (int) bitmapY,
                scale * baseScale
        );
    }

    /**
     * Renders the object with optional overlay layer.
     */
    @Override
    public void drawWithOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        // A hidden widget draws nothing, not even the label or the debug name.
        if (hidden) return;

        if (overlayBitmap != null) {
            // Draw both layers with the overlay shader
            polygonSpriteBatch.setShader(Shaders.overlayShader);

            // The base bitmap is drawn first so the overlay lands on top. Both use the same
            // position, scale and rotation.
            Bitmap.drawBitmapCenteredRotated(
                    polygonSpriteBatch,
                    bitmap,
                    anchorPosition.x,
                    anchorPosition.y,
                    baseScale * scale,
                    rotation
            );

            Bitmap.drawBitmapCenteredRotated(
                    polygonSpriteBatch,
                    overlayBitmap,
                    anchorPosition.x,
                    anchorPosition.y,
                    baseScale * scale,
                    rotation
            );

            // Pairs with the W call above, so only the two layers are drawn between them.
            polygonSpriteBatch.setShader(null);
        } else {

            // Normal rendering without shader
            Bitmap.drawBitmapCenteredRotated(
                    polygonSpriteBatch,
                    bitmap,
                    anchorPosition.x,
                    anchorPosition.y,
                    baseScale * scale,
                    rotation
            );
        }

        // Draw optional text label
        if (text != null && !text.equals("")) {
            // The offset is added unscaled, while the text itself follows baseScale * scale. The
            // font comes only from setLabel, since setTextRenderer ignores its argument.
            textRenderer.drawCentered(
                    polygonSpriteBatch,
                    text,
                    anchorPosition.x + textOffsetX,
                    anchorPosition.y + textOffsetY,
                    baseScale * scale
            );
        }

        if (DebugManager.topLevelDebug) {
            Bitmap.drawTextCentered(polygonSpriteBatch, boosterName, anchorPosition.x, anchorPosition.y + 25, Vector32.ZERO);
        }
    }

    /**
     * Renders the object; the given position is not used.
     */
    @Override
    public void drawAt(PolygonSpriteBatch polyBatch, Vector32 pos) {
        // pos is ignored; the widget always draws at its own anchor position.
        drawWithOverlay(polyBatch);
    }

    public final void drawLabel(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        if (hidden) return;
        // drawLabel is empty, so this draws nothing; the bitmap and label are drawn by
        // drawWithOverlay.
        drawLabel(polygonSpriteBatch);
    }

    @Override
    public void drawSkeletonOnly(PolygonSpriteBatch polygonSpriteBatch) {
        drawWithOverlay(polygonSpriteBatch);
    }

    /**
     * Updates anchor position and scale from bone each frame.
     */
    @Override
    public void updateSkeleton() {

        // While hidden, the position and base scale stop following the bone and stay stale until
        // the next visible update.
        if (hidden) return;

        if (anchorBone != null) {
            anchorPosition.x = anchorBone.getWorldX();
            anchorPosition.y = anchorBone.getWorldY();

            setBaseScale(anchorBone.getScaleX());
        }
    }

    /**
     * Places the widget at an explicit world position.
     */
    @Override
    public void placeAt(float x, float y, float scale) {
        // Placement requests made while hidden are dropped, not kept for later.
        if (hidden) return;
        this.anchorPosition.x = x;
        this.anchorPosition.y = y;
        this.setBaseScale(scale);
    }

    @Override
    public void placeWithScale(float x, float y, float uiScale, float shopScale) {
        // shopScale is not used; only uiScale becomes the base scale.
        placeAt(x, y, uiScale);
    }

    /**
     * Sets rotation angle (applied during rendering).
     */
    @Override
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    @Override
    public void setAttachmentText(String slotName, String text) {
    }

    @Override
    public void setBoosterActive(boolean active) {
    }

    @Override
    public void setTextRenderer(BitmapFont textRenderer) {
    }

    @Override
    public void playIdleAnimation() {
    }

    @Override
    public void playClickAnimation() {
    }

    /**
     * Sets label configuration for text overlay.
     */
    public void setLabel(String text, float xOffset, float yOffset, BitmapFont font) {
        this.text = text;
        this.textOffsetX = xOffset;
        this.textOffsetY = yOffset;
        this.textRenderer = font;
    }

    /**
     * Sets second bitmap used for overlay effects.
     */
    public void setOverlayBitmap(Bitmap source) {
        overlayBitmap = source;
    }
}
