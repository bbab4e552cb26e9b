package com.taltavik.gamemanager;

import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A help text placed in the map: a text entity showing its map text.
 */
public class HelpText extends TextEntity {

    public HelpText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }
}
