package com.taltavik.gamemanager;

import app.collections.SpriteFrame;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * The animation of a GameEntity (GameEntity.animation). rows is the current animation (a row of
 * frames, or a skeleton animation id), columns the current frame and currentIndex the loops still
 * to play. Frame animations keep their frames in cells; skeleton animations play through
 * skeletonBridge; particle effects through input.
 */
public abstract class AnimationController {
    public GameEntity entity;
    public SpineAnimationPlayer skeletonBridge;
    public ParticleEffectObject input;
    public SpriteFrame[][] cells;
    public int rows;
    public int columns;
    public int currentIndex;

    /** Plays animation row; the same row restarts only with force. loops -1 plays forever. */
    public abstract void select(int row, boolean force, int loops);

    /** Advances the animation by one frame. */
    public abstract void refresh();

    /** Width of the current frame. */
    public abstract int getColumns();

    /** Height of the current frame. */
    public abstract int getRows();

    /** Adds a row of frames; frame animations also share duration (ms) between them. */
    public void setCells(SpriteFrame[] frames, int duration) {
        cells = cells == null ? new SpriteFrame[1][] : java.util.Arrays.copyOf(cells, cells.length + 1);
        cells[cells.length - 1] = frames;
    }

    /** Back to the first animation. */
    public void reset() {
        rows = 0;
        columns = 0;
    }

    public void dispose() {
        if (skeletonBridge != null) {
            skeletonBridge.stopAllSounds();
        }
        skeletonBridge = null;
        input = null;
        cells = null;
        entity = null;
    }

    public void onEvent(int event) {
        refresh();
    }

    public void onState(boolean state) {
        refresh();
    }

    public void update() {
        refresh();
    }

    public void setAnimation(int row, boolean force, int loops) {
        select(row, force, loops);
    }

    public void playAnimation(int row, boolean force, int loops) {
        select(row, force, loops);
    }

    /** Moves a skeleton animation along with its entity. */
    public void onMove(float x, float y) {
        if (skeletonBridge != null) {
            skeletonBridge.skeleton.setPosition(x, y);
        }
    }

    public int getWidth() {
        return getColumns();
    }

    public int getHeight() {
        return getRows();
    }
}
