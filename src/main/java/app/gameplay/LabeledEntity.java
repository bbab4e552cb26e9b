package app.gameplay;

import app.objects.TextEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A map entity with a text label entity ("belongsTo" on the label names the owner): the label
 * links itself here when the map has created all objects, and the owner writes its value into it.
 */
public abstract class LabeledEntity extends GameEntity {
    public TextEntity textEntity;

    public LabeledEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    /** The value the label starts with. */
    public abstract String getLabelValue();
}
