package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The marker shown when a value is very low: an image of the map (GameMap.createDecorationByData).
 */
public class VeryLowPanel extends ImageEntity {

    public VeryLowPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
