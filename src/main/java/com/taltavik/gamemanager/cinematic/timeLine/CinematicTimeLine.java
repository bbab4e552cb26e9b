package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

/**
 * One track of a cinematic for one entity (see timeline.TimeLineManager). Tracks that play
 * sounds stop them when the entity leaves the cinematic.
 */
public abstract class CinematicTimeLine {
    public String name;

    public CinematicTimeLine(String name) {
        this.name = name;
    }

    public abstract void stopSounds(GameEntity entity);
}
