package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * A rectangle, y growing downward: its base is (x, y, width, height) with (x, y) the top-left
 * corner, and left/top/right/bottom are its extent after scaling the base about its centre by
 * scaleX/scaleY. Changing the base or the scale updates the extent.
 */
public class Bounds {
    public float left, top, right, bottom;
    public int id;
    private float x, y, width, height;
    private float scaleX = 1f, scaleY = 1f;

    public Bounds() {
    }

    public Bounds(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        update();
    }

    /** Copies the other rectangle, its scale included. */
    public void set(Bounds other) {
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        set(other.x, other.y, other.width, other.height);
    }

    public void copyFrom(Bounds other) {
        set(other);
    }

    /** Recomputes the extent from the base and the scale. */
    public void update() {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        left = centerX - width * scaleX / 2f;
        right = centerX + width * scaleX / 2f;
        top = centerY - height * scaleY / 2f;
        bottom = centerY + height * scaleY / 2f;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
        update();
    }

    public void setY(float y) {
        this.y = y;
        update();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        update();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
        update();
    }

    public void setHeight(float height) {
        this.height = height;
        update();
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getCenterX() {
        return x + width / 2f;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        update();
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        update();
    }

    /** Resizes the base about its centre by the factor. */
    public void scale(float factor) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        width *= factor;
        height *= factor;
        x = centerX - width / 2f;
        y = centerY - height / 2f;
        update();
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Whether the point lies in the extent. */
    public boolean contains(Vector32 point) {
        return point.x >= left && point.x <= right && point.y >= top && point.y <= bottom;
    }

    /** Outlines the extent minus the offset and writes the label at its top-left corner. */
    public void drawDebug(PolygonSpriteBatch batch, String label, Vector32 offset, int r, int g, int b, int a, float thickness) {
        Bitmap.drawRectOutlineFloat(batch, left - offset.x, top - offset.y, right - left, bottom - top, r, g, b, a, Math.max(1, (int) thickness));
        Bitmap.drawText(batch, label, left - offset.x, top - offset.y, r, g, b, a);
    }

    /** Back to an empty rectangle at the origin. */
    public void dispose() {
        scaleX = 1f;
        scaleY = 1f;
        set(0, 0, 0, 0);
    }

    public void deallocate() {
        dispose();
    }

    public float getPosX() {
        return getX();
    }

    public float getPosY() {
        return getY();
    }

    public boolean containsPoint(Vector32 point) {
        return contains(point);
    }

    /** Whether the extents overlap. */
    public boolean intersects(Bounds other) {
        return left <= other.right && right >= other.left && top <= other.bottom && bottom >= other.top;
    }

    public void draw(PolygonSpriteBatch batch, String label, Vector32 offset, int r, int g, int b, int a, int thickness) {
        drawDebug(batch, label, offset, r, g, b, a, thickness);
    }

    public void release() {
        dispose();
    }
}
