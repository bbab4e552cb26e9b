package hud;

import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The text showing how many crates there are: a text of the map (GameMap.createTextInfo) showing its map text.
 */
public class CrateNumberText extends TextEntity {

    public CrateNumberText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
