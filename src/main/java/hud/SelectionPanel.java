package hud;

import app.objects.ImageEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The panel behind the current selection: an image of the map (GameMap.createDecorationByData).
 */
public class SelectionPanel extends ImageEntity {

    public SelectionPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
