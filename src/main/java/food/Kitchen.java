package food;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.GameEntity;

/**
 * The level's kitchen items and the items a touch is working on. GameplayView.resetStatics clears
 * them at the start of a level.
 */
public class Kitchen {
    public static GameEntity selectedItem;
    public static GameEntity draggedItem;
    public static GameEntity hoveredItem;
    public static GameEntity targetItem;
    public static GameEntity sourceItem;
    public static GameEntity lastItem;
    public static ObjectArrayList items;
    public static ObjectArrayList plates;
    public static ObjectArrayList ingredients;
    public static ObjectArrayList trays;
    public static ObjectArrayList stations;
    public static int itemCount;
}
