package com.taltavik.gamemanager;

import app.objects.BaseEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A static light of the map: a polygon entity that cutscenes pause along with the game.
 */
public class PausableEntity extends BaseEntity {

    public PausableEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
