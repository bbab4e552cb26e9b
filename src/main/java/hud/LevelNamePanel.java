package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The panel behind the level name: an image of the map (GameMap.createDecorationByData).
 */
public class LevelNamePanel extends ImageEntity {

    public LevelNamePanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
