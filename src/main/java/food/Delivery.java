/*
 * Holds one timed delivery and converts it to and from an underscore-separated record. When
 * parsing, the first three fields are required, while item data and slot are read only when
 * present.
 */
package food;

import app.restaurant.UpgradeItemInfo;

public class Delivery
{

    public String buildingName;
    public int upgradeLevel;
    public long endTime;

    /**
     * Either TYPE_META or TYPE_KITCHEN, set by parseItemData; 0 until then.
     */
    public int type;
    public static int TYPE_META=1;
    public static int TYPE_KITCHEN=2;
    public int restLevel;
    public int slot;

    public String itemData;
    public Delivery()
    {

    }

    // Stored as name_level_endTime_itemData_slot
    public String serialize()
    {
        return buildingName + "_" + upgradeLevel + "_" + endTime+ "_" + itemData+ "_"+slot;
    }

    public boolean isKitchen()
    {
        return type == TYPE_KITCHEN;
    }
    public boolean isMeta()
    {
        return type == TYPE_META;
    }

    public boolean matches(UpgradeItemInfo item)
    {
        return isMeta() && restLevel == item.restaurantId && item.name.equals(buildingName);
    }

    public void parseItemData(String data)
    {
        this.itemData = data;
        // Meta items take their restaurant number from the text after the first dash with Rest
        // removed, so MetaItem-Rest3 gives 3; without a dash the restaurant is 1. Any other item
        // data makes a kitchen delivery.
        if (data.contains("MetaItem"))
        {
            if (data.contains("-"))
            {
                String[] splitTypes = data.split("-");
                String name = splitTypes[1];
                name = name.replace("Rest", "");
                restLevel = Integer.parseInt(name);
            }
            else
            {
                restLevel = 1;
            }
            type = Delivery.TYPE_META;

        }
        else
        {
            type = Delivery.TYPE_KITCHEN;
        }
    }

    public Delivery(String data)
    {
        String[] items = data.split("_");
        buildingName = items[0];
        upgradeLevel = Integer.parseInt(items[1]);
        endTime = Long.parseLong(items[2]);
        if (items.length > 3) {
            parseItemData(items[3]);
        }
        if (items.length > 4) {
            slot = Integer.parseInt(items[4]);
        }
    }
}
