/*
 * Builds a row or a column of LayoutItems starting at an origin. All state is static (count,
 * direction, origin, item size and the last array), so each createItems call overwrites the
 * previous layout. computeSize either uses the given space as the item size or splits the screen
 * evenly along the layout axis. Items start inactive, and firstInactive returns the first free
 * one.
 */
package layout;

import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;

public abstract class ItemLayout {

    public static int count;
    public static Vector32 origin;
    public static float itemWidth;
    public static float itemHeight;
    public static LayoutItem[] items;
    public static boolean vertical;

    public static LayoutItem[] createItems(int count, boolean vertical, int x, int y, float spaceX, float spaceY, boolean matchParent) {

        ItemLayout.count = count;
        ItemLayout.vertical = vertical;
        origin = new Vector32(x, y);

        // computeSize reads the static vertical and count fields, so they must be set before this
        // call.
        computeSize(matchParent, spaceX, spaceY);

        float adaptiveSpacingX = 0;

        // Columns are pushed by offsetX: inward when the origin is in the left half, the other way
        // when it is in the right half. Rows get no horizontal shift.
        if (vertical) {
            if (origin.x < GameManager.screenWidth / 2) {
                adaptiveSpacingX = GameManager.offsetX;
            } else {
                adaptiveSpacingX = -GameManager.offsetX;
            }
        }

        items = new LayoutItem[ItemLayout.count];

        // Example: a horizontal row, count 4, screen width 1280 and no matchParent give itemWidth
        // 320. Item 2 then has x = origin.x + 640 and centerX = x + 160.
        for (int a = 0; a < items.length; a++) {
            LayoutItem toggle = new LayoutItem();

            toggle.index = (a);

            toggle.width = (itemWidth);
            toggle.height = (itemHeight);

            if (vertical) {
                toggle.x = (origin.x + adaptiveSpacingX);
                toggle.y = (origin.y + a * itemHeight + GameManager.offsetY);
            } else {
                toggle.x = (origin.x + adaptiveSpacingX + a * itemWidth);
                toggle.y = (origin.y + GameManager.offsetY);
            }


            toggle.centerX = (toggle.x + itemWidth / 2);
            toggle.centerY = (toggle.y + itemHeight / 2);

            toggle.setActive(false);
            items[a] = toggle;
        }

        return items;
    }

    /**
     * Returns null when every item is active.
     */
    public static LayoutItem firstInactive(LayoutItem[] array) {
        for (int a = 0; a < array.length; a++) {
            LayoutItem item = array[a];
            if (!item.active) {
                return item;
            }
        }
        return null;
    }

    public static void computeSize(boolean matchParent, float spaceX, float spaceY) {
        if (matchParent) {
            itemWidth = spaceX;
            itemHeight = spaceY;
        } else {
            // Without matchParent, only the axis the items run along is divided by count. The
            // other side takes the given space.
            if (vertical) {
                itemWidth = spaceX;
                itemHeight = GameManager.screenHeight / count;
            } else {
                itemWidth = GameManager.screenWidth / count;
                itemHeight = spaceY;
            }
        }
    }

}
