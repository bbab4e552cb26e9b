package com.taltavik.newgameproject;

/**
 * Simple data holder for a checkpoint trigger:
 * the switches it activates and its position.
 */
public class CheckpointData {

    /**
     * Optional display label (never set here).
     */
    public String label;

    /**
     * Array of switch IDs to activate for this checkpoint.
     */
    public String[] switchIds;

    /**
     * World position of the checkpoint.
     */
    public float x, y;

    /**
     * Creates checkpoint metadata.
     */
    public CheckpointData(String[] strings, float pos_x, float pos_y) {
        // The array is stored by reference, and getSwitchIds returns that same array, so a change
        // made through either is seen by both.
        this.switchIds = strings;
        this.x = pos_x;
        this.y = pos_y;
    }

    /**
     * Returns optional label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the IDs of switches linked to this checkpoint.
     */
    public String[] getSwitchIds() {
        return switchIds;
    }

    /**
     * Checkpoint position (X).
     */
    public float getX() {
        return x;
    }

    /**
     * Checkpoint position (Y).
     */
    public float getY() {
        return y;
    }

    /**
     * Name of the MusicTrigger entity to activate at this checkpoint, or null for none.
     */
    public String musicTrigger;

    public String getMusicTrigger() {
        return musicTrigger;
    }
}
