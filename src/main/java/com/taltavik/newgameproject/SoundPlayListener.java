/*
 * Callback interface that receives a SoundEffect, a long id and an int play-event id.
 */
package com.taltavik.newgameproject;

import app.collections.SoundEffect;

public interface SoundPlayListener {
    void onSoundPlayEvent(SoundEffect soundEffect, long id, int playEventId);
}
