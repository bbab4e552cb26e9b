package app.gui;

import app.entity.ActionButton;
import app.objects.SkeletonHolder;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The upgrade progress bar button of the shop map ("calNextUpdateGuiBar" action): an action button
 * whose level is the selected item's level.
 */
public class UpgradeBar extends ActionButton {
    public UpgradeBar(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
        super(skeletonHolder, mapObjectData, type, id);
    }
}
