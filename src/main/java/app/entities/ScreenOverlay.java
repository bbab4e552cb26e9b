package app.entities;

import app.collections.ObjectArrayList;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.platform.Bitmap;

/**
 * Keyboard and controller focus over the elements of a screen: the direction keys (114 down,
 * 115 up, 116 left, 117 right) move the focus to the nearest element that way, and the screen
 * replays a tap at the focused element's position on key 118. The focused element pulses
 * (setScale2); a skeleton hit box, which draws nothing by itself, gets a frame drawn around it.
 * pushState/popState save and restore the elements and focus while an overlay borrows the layer.
 */
public class ScreenOverlay {
    public ObjectArrayList<Selectable> items = new ObjectArrayList<Selectable>();
    public Selectable focus;
    public SpriteNode closeButton;
    public boolean paused;
    /** The pulse phase of the focused element, advanced by update. */
    public float pulse;
    public ObjectArrayList<Object[]> savedStates = new ObjectArrayList<Object[]>();

    /** A bounding box of a GUI skeleton as a focus target; its name is the box's name. */
    public static class HitBox implements Selectable {
        public CollisionShape shape;
        public boolean pressed;

        public HitBox(CollisionShape shape) {
            this.shape = shape;
        }

        public float getX() {
            return (shape.getMinX() + shape.getMaxX()) / 2f;
        }

        public float getY() {
            return (shape.getMinY() + shape.getMaxY()) / 2f;
        }

        public float getScreenX() {
            return getX();
        }

        public float getScreenY() {
            return getY();
        }

        public float getHeight() {
            return shape.getMaxY() - shape.getMinY();
        }

        public void reset2() {
            pressed = true;
        }

        public void release() {
            pressed = false;
        }

        public void setScale2(float scale) {
        }

        public void setScaleStored(boolean z) {
            pressed = false;
        }

        public boolean isDisabled() {
            return false;
        }

        public boolean isFocused() {
            return true;
        }

        public boolean isHidden() {
            return false;
        }

        public String toString() {
            return shape.name;
        }
    }

    /** A sprite button (a dialog's close button) as a focus target. */
    public static class SpriteTarget implements Selectable {
        public SpriteNode node;

        public SpriteTarget(SpriteNode node) {
            this.node = node;
        }

        public float getScreenX() {
            return node.getX();
        }

        public float getScreenY() {
            return node.getY();
        }

        public float getHeight() {
            return node.height;
        }

        public void reset2() {
        }

        public void release() {
        }

        public void setScale2(float scale) {
        }

        public void setScaleStored(boolean z) {
        }

        public boolean isDisabled() {
            return false;
        }

        public boolean isFocused() {
            return true;
        }

        public boolean isHidden() {
            return !node.visible;
        }
    }

    /** Every bounding box of the skeleton becomes a target; focusFirst focuses the first one. */
    public void setup(AnimatorImpl hitBoxes, boolean focusFirst) {
        if (hitBoxes == null || hitBoxes.children == null) return;
        for (int i = 0; i < hitBoxes.children.size(); i++) {
            items.add(new HitBox(hitBoxes.children.get(i)));
        }
        if (focusFirst && focus == null) focusFirstVisible();
    }

    public void setButtons(Selectable[] buttons) {
        if (buttons == null) return;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) items.add(buttons[i]);
        }
        if (focus == null) focusFirstVisible();
    }

    public void setCloseButton(SpriteNode button) {
        closeButton = button;
        if (button != null) items.add(new SpriteTarget(button));
    }

    public ObjectArrayList<Selectable> getButtons() {
        return items;
    }

    public Selectable getTouchTarget() {
        return focus;
    }

    /** True when the focus is on this element (a target given to setCloseButton counts as its sprite). */
    public boolean isFocused(Object element) {
        if (focus == null || element == null) return false;
        if (focus == element) return true;
        return focus instanceof SpriteTarget && ((SpriteTarget) focus).node == element;
    }

    public void setFocus(Selectable element) {
        if (focus == element) return;
        if (focus != null) focus.setScaleStored(false);
        focus = element;
        pulse = 0f;
        if (focus != null) focus.setScaleStored(true);
    }

    /** Focuses the element whose name (toString) is the given one; unknown names change nothing. */
    public void select(String name) {
        for (int i = 0; i < items.size(); i++) {
            Selectable item = items.get(i);
            if (String.valueOf(item).equalsIgnoreCase(name)) {
                setFocus(item);
                return;
            }
        }
    }

    public void focusFirstVisible() {
        for (int i = 0; i < items.size(); i++) {
            Selectable item = items.get(i);
            if (!item.isHidden() && !item.isDisabled() && item.isFocused()) {
                setFocus(item);
                return;
            }
        }
        setFocus(null);
    }

    public void keyDown(int keyCode) {
        if (paused) return;
        if (keyCode == 114) navigate(0, 1);
        else if (keyCode == 115) navigate(0, -1);
        else if (keyCode == 116) navigate(-1, 0);
        else if (keyCode == 117) navigate(1, 0);
    }

    /** Focus moves on the press only; a release just makes sure the focus is still usable. */
    public void keyUp(int keyCode) {
        if (paused) return;
        if (focus == null || focus.isHidden()) focusFirstVisible();
    }

    /**
     * Moves the focus to the nearest visible element in the direction (dx, dy): distance along
     * the direction plus twice the sideways offset, so elements in line win.
     */
    public void navigate(int dx, int dy) {
        if (paused) return;
        if (focus == null) {
            focusFirstVisible();
            return;
        }
        float fx = focus.getScreenX();
        float fy = focus.getScreenY();
        Selectable best = null;
        float bestScore = Float.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            Selectable item = items.get(i);
            if (item == focus || item.isHidden() || item.isDisabled() || !item.isFocused()) continue;
            float ox = item.getScreenX() - fx;
            float oy = item.getScreenY() - fy;
            float along = ox * dx + oy * dy;
            if (along <= 0) continue;
            float side = Math.abs(ox * dy) + Math.abs(oy * dx);
            float score = along + side * 2f;
            if (score < bestScore) {
                bestScore = score;
                best = item;
            }
        }
        if (best != null) setFocus(best);
    }

    /** A pointer over an element takes the focus to it. */
    public void onMouseMoved(int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            Selectable item = items.get(i);
            if (item.isHidden() || !item.isFocused()) continue;
            if (item instanceof HitBox) {
                if (((HitBox) item).shape.containsPoint(x, y)) setFocus(item);
            } else if (item instanceof SpriteTarget) {
                if (((SpriteTarget) item).node.containsPoint(x, y)) setFocus(item);
            }
        }
    }

    public void update() {
        if (paused) return;
        if (focus != null && (focus.isHidden() || focus.isDisabled())) focusFirstVisible();
        if (focus != null) {
            pulse += 0.1f;
            focus.setScale2(1f + 0.05f * (float) Math.sin(pulse));
        }
    }

    public void draw(PolygonSpriteBatch batch) {
        if (paused || !(focus instanceof HitBox)) return;
        CollisionShape shape = ((HitBox) focus).shape;
        Bitmap.drawRectOutlineFloat(batch, shape.getMinX(), shape.getMinY(), shape.getMaxX() - shape.getMinX(), shape.getMaxY() - shape.getMinY(), 255, 255, 255, 200, 3);
    }

    /** The elements keep their own positions; only a focus that left the screen is moved. */
    public void viewportChanged(int width, int height) {
        if (focus != null && (focus.getScreenX() < 0 || focus.getScreenX() > width || focus.getScreenY() < 0 || focus.getScreenY() > height)) {
            focusFirstVisible();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Saves the elements and focus and starts an empty layer (for an overlay). */
    public void pushState() {
        savedStates.add(new Object[]{items, focus});
        if (focus != null) focus.setScaleStored(false);
        items = new ObjectArrayList<Selectable>();
        focus = null;
    }

    public void popState() {
        if (savedStates.size() == 0) return;
        Object[] state = savedStates.peek();
        savedStates.removeLast();
        if (focus != null) focus.setScaleStored(false);
        items = (ObjectArrayList<Selectable>) state[0];
        focus = null;
        setFocus((Selectable) state[1]);
    }

    public void dispose() {
        if (focus != null) focus.setScaleStored(false);
        focus = null;
        items.clear();
        savedStates.clear();
        closeButton = null;
    }
}
