package shop;

import buttons.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Multi-state map GUI button of subType "upgrades".
 */
public class UpgradeButton extends MultiStateButton {

    public UpgradeButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }
}
