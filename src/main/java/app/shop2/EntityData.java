package app.shop2;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A menu entry placed on the map (the map builds it for objects named "GoldRewardsForSurvival"):
 * an image whose name the menu panel lays out and whose text it shows under the icon.
 */
public class EntityData extends ImageEntity {

    public EntityData(MapObjectData data) {
        super(data);
    }

    public boolean isVisible() {
        return !hide;
    }

    /** The "text" attribute of the map object, or its name when it has none. */
    public String getDisplayText() {
        return (String) entityMapInfo.attributes.getOrDefault("text", name);
    }
}
