package app.shop;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.SpriteNode;

/**
 * Keyboard and controller navigation over a screen's buttons: the arrow keys or the stick move
 * the selection through the visible buttons, and getSelectedButton gives the selected button's
 * rectangle so the screen can replay a tap at its centre.
 */
public class ButtonSelector {
    public ObjectArrayList buttons = new ObjectArrayList();
    public int selectedIndex;
    public Bounds selectedBounds = new Bounds();

    public void add(SpriteNode button) {
        buttons.add(button);
    }

    /** Keeps the selection on a visible button when buttons were hidden or removed. */
    public void update() {
        if (buttons.size() == 0) {
            selectedIndex = 0;
            return;
        }
        if (selectedIndex >= buttons.size()) {
            selectedIndex = buttons.size() - 1;
        }
        if (!((SpriteNode) buttons.get(selectedIndex)).visible) {
            move(1);
        }
    }

    public void onKeyPressed(int keyCode) {
        if (keyCode == Input.Keys.DPAD_LEFT || keyCode == Input.Keys.DPAD_UP) {
            move(-1);
        } else if (keyCode == Input.Keys.DPAD_RIGHT || keyCode == Input.Keys.DPAD_DOWN) {
            move(1);
        }
    }

    /** The selection moves on the press only, so a release changes nothing but a later press. */
    public void onKeyReleased(int keyCode) {
        update();
    }

    public void onAxisMoved(int axisX, int axisY) {
        int step = axisX != 0 ? axisX : axisY;
        if (step != 0) {
            move(step > 0 ? 1 : -1);
        }
    }

    /** The next visible button in that direction, wrapping round. */
    public void move(int direction) {
        int count = buttons.size();
        for (int i = 1; i <= count; i++) {
            int index = ((selectedIndex + direction * i) % count + count) % count;
            if (((SpriteNode) buttons.get(index)).visible) {
                selectedIndex = index;
                return;
            }
        }
    }

    /** The selected button's rectangle (buttons are centred on their x and y), or null. */
    public Bounds getSelectedButton() {
        if (buttons.size() == 0 || selectedIndex >= buttons.size()) {
            return null;
        }
        SpriteNode node = (SpriteNode) buttons.get(selectedIndex);
        selectedBounds.set(node.getX() - node.width / 2f, node.getY() - node.height / 2f, node.width, node.height);
        return selectedBounds;
    }
}
