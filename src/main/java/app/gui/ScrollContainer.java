package app.gui;

import app.entities.GUIEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A map GUI node whose content entity scrolls inside it; resetting the content (ResetNodeCommand)
 * puts it back at its start.
 */
public abstract class ScrollContainer extends GUIEntity {
    public GameEntity content;

    public ScrollContainer(MapObjectData data) {
        super(data);
    }
}
