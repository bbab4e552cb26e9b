package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The marker shown when a value is low: an image of the map (GameMap.createDecorationByData).
 */
public class LowPanel extends ImageEntity {

    public LowPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
