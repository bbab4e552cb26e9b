package com.taltavik.gamemanager.cinematic.timeLine;

import app.collections.ObjectArrayList;
import app.collections.SoundEffect;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.GameEntity;

/**
 * A cinematic track that plays a sound; looping plays keep their instance ids until stopped.
 */
public class SoundTimeLine extends CinematicTimeLine {
    public SoundEffect sound;
    public boolean looping;
    public final ObjectArrayList<Long> playingIds = new ObjectArrayList<>();

    public SoundTimeLine(String name, SoundEffect sound, boolean looping) {
        super(name);
        this.sound = sound;
        this.looping = looping;
    }

    public void play() {
        playingIds.add(sound.play(looping));
    }

    @Override
    public void stopSounds(GameEntity entity) {
        for (int i = 0; i < playingIds.size(); i++) {
            sound.stop(playingIds.get(i));
        }
        playingIds.clear();
    }

    /** Logs the looping sounds this track still plays for the entity. */
    public void printLoopingSounds(GameEntity entity) {
        if (looping && playingIds.size() > 0) {
            DebugManager.logInfo("Looping sound " + name + " x" + playingIds.size() + " in " + entity);
        }
    }
}
