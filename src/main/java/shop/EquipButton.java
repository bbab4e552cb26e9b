package shop;

import buttons.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Multi-state map GUI button of subType "equip".
 */
public class EquipButton extends MultiStateButton {

    public EquipButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }
}
