/*
 * A fixed grid cell that draws a bitmap centred on its position and can hold one CardSlot. Its
 * bounds come from the bitmap's size around that centre. containsPoint tests those bounds exactly,
 * while containsPointLoose and the debug outline use the same enlarged box.
 */
package vallebex;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

import autocomplete.DebugManager;

public class TargetSlot extends AnimatedGameObject {
    /**
     * The card placed in this cell through setCard; it starts null.
     */
    public CardSlot heldFood;
    /**
     * A random colour per cell, used only for the debug outline.
     */
    public final RgbaColor colour;
    public Bitmap image;
    public int row;
    public int column;

    public TargetSlot(float x2, float y2, Bitmap bitmap) {
        super(-1);
        this.position.setXY(x2, y2);
        this.image = bitmap;
        // Bounds reach half the bitmap's width and height on each side of the centre.
        this.left = x2 - (bitmap.getWidth() / 2);
        this.right = (this.image.getWidth() / 2) + x2;
        this.top = y2 - (this.image.getHeight() / 2);
        this.bottom = (this.image.getHeight() / 2) + y2;
        // Draw order stays at 100 because setDrawOrderAccToBottom is overridden to do nothing.
        setDrawOrder(100);
        this.colour = RgbaColor.randomColor();
    }

    public CardSlot getCard() {
        return this.heldFood;
    }

    public boolean containsPoint(int x2, int y2) {
        // Points on an edge count as inside.
        if (x2 < this.left || x2 > this.right || y2 < this.top || y2 > this.bottom) {
            return false;
        }
        return true;
    }

    public boolean containsPointLoose(int x, int y) {
        float right = this.right;
        float left = this.left;
        // Each side grows by cellBoundsExpandPercent of the cell's size; with left 0, right 100
        // and 10 percent, any x from -10 to 110 passes.
        float expandX = (right - left) * (ValleBexConfig.cellBoundsExpandPercent / 100.0f);
        float bottom = this.bottom;
        float top = this.top;
        float expandY = (bottom - top) * (ValleBexConfig.cellBoundsExpandPercent / 100.0f);
        if (x < left - expandX || x > right + expandX || y < top - expandY || y > bottom + expandY) {
            return false;
        }
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        drawImage(polygonSpriteBatch);
    }

    public final void drawImage(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap bitmap = this.image;
        Vector32 vector32 = this.position;
        Bitmap.drawBitmapCentered(polygonSpriteBatch, bitmap, vector32.x, vector32.y, 1.0f);
    }

    public void setCard(CardSlot foodItem) {
        this.heldFood = foodItem;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        // Outlines the same enlarged area that containsPointLoose accepts.
        if (DebugManager.showCollisionsAndPaths) {
            float expandX = (this.right - this.left) * (ValleBexConfig.cellBoundsExpandPercent / 100.0f);
            float expandY = (this.bottom - this.top) * (ValleBexConfig.cellBoundsExpandPercent / 100.0f);
            float left = this.left;
            // The outline's width and height are the cell's size plus the margin on both sides.
            Bitmap.drawRectOutlineFloat(polygonSpriteBatch, left - expandX, this.top - expandY, (this.right + expandX) - (left - expandX), (this.bottom + expandY) - (this.top - expandY), this.colour.redChannel, this.colour.greenChannel, this.colour.blueChannel, this.colour.alphaChannel, 2);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void setDrawOrderAccToBottom() {
    }

    @Override
    public void resetEntity() {
    }
}
