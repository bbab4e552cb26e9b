package hud;

import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The text showing a crate's cost: a text of the map (GameMap.createTextInfo) showing its map text.
 */
public class CrateCostText extends TextEntity {

    public CrateCostText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
