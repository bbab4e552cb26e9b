/*
 * Base for menu entries that are stacked vertically. layout(startY) sets top and bottom, a parent
 * reads bottom to place the next element, and draw renders at top.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class MenuElement {

    public boolean disposed = false;
    public float top, bottom;

    public abstract void draw(PolygonSpriteBatch batch);

    public abstract void layout(float startY);

    public float getTop() {
        return this.top;
    }

    public float getBottom() {
        return this.bottom;
    }

    /**
     * Leaf elements have no children; TextGroup overrides this to store them.
     */
    public void addChild(MenuElement child) {}

    public void dispose() {
        if (this.disposed) {
            return;
        }

        this.disposed = false;
    }
}
