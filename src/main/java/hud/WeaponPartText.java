package hud;

import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The text showing the part count of the selected item: a text of the map (GameMap.createTextInfo) showing its map text.
 */
public class WeaponPartText extends TextEntity {

    public WeaponPartText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
