package app.entity;

import com.taltavik.newgameproject.MapObjectData;
import app.objects.SkeletonHolder;

/**
 * An action button that stays on or off; each release flips it.
 */
public class ToggleButton extends ActionButton {
    public boolean toggled;

    public ToggleButton(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
        super(skeletonHolder, mapObjectData, type, id);
    }

    @Override
    public void onReleased(int pId, int x, int y) {
        toggled = !toggled;
        super.onReleased(pId, x, y);
    }
}
