package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The panel behind the player or item information texts: an image of the map (GameMap.createDecorationByData).
 */
public class InfoPanel extends ImageEntity {

    public InfoPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
