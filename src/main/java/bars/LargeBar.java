package bars;

import com.taltavik.newgameproject.MapObjectData;

/**
 * Map GUI bar with four or more textures: drawn like SmallBar, the textures after the frame
 * (icons, labels) on top.
 */
public class LargeBar extends SmallBar {

    public LargeBar(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
