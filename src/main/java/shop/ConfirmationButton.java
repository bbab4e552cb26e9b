package shop;

import buttons.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Multi-state map GUI button of subType "confirmationButton".
 */
public class ConfirmationButton extends MultiStateButton {

    public ConfirmationButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }
}
