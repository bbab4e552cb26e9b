package app.entity;

import com.taltavik.newgameproject.MapObjectData;
import app.objects.SkeletonHolder;

/**
 * A button of the controls screen that rebinds its input action (KeyBindCommand starts the
 * capture; EntityGroup releases the buttons of a group). pressed is true between press and release,
 * highlighted while it waits for the new key.
 */
public class KeyBindButton extends ActionButton {
    public boolean pressed;
    public boolean highlighted;

    public KeyBindButton(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
        super(skeletonHolder, mapObjectData, type, id);
    }

    @Override
    public void onPressed(int pId, int x, int y) {
        pressed = true;
        highlighted = true;
        super.onPressed(pId, x, y);
    }

    public void release(int pId, int x, int y) {
        pressed = false;
        onReleased(pId, x, y);
    }
}
