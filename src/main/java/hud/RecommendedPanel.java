package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The marker shown on recommended items: an image of the map (GameMap.createDecorationByData).
 */
public class RecommendedPanel extends ImageEntity {

    public RecommendedPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
