package shop;

import buttons.MultiStateButton;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Multi-state map GUI button of subType "purchaseAndUnlock".
 */
public class PurchaseButton extends MultiStateButton {

    public PurchaseButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }
}
