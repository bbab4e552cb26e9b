package buttons;

import app.entity.ActionButton;
import app.objects.SkeletonHolder;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Animated map GUI button of a shop category ("GUI_Button_Animated" objects with a "shopCategory"
 * attribute).
 */
public class ShopCategoryButton extends ActionButton {

    public ShopCategoryButton(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
        super(skeletonHolder, mapObjectData, type, id);
    }
}
