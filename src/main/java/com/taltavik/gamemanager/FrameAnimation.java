/*
 * Time-based frame animation in which each row of cells is one sequence of SpriteFrames, with a
 * matching row of per-frame millisecond durations in frameDurations. setCells or addBitmapFrames
 * append a row, and select picks the current row (rows) and a loop count (currentIndex). refresh,
 * also reached through onEvent and onState, moves to the next column once the wall-clock time
 * since the last step exceeds the frame's duration scaled by the entity's deltaTime. When the loop
 * count reaches zero, the entity receives animationStateComplete with the row number.
 */
package com.taltavik.gamemanager;

import app.collections.SpriteFrame;
import com.taltavik.platform.Bitmap;

public class FrameAnimation extends AnimationController {
    public long lastFrameTime;
    public int[][] frameDurations;
    public boolean disposing7 = false;

    public FrameAnimation(GameEntity entity) {
        this.cells = new SpriteFrame[1][];
        this.frameDurations = new int[1][];
        this.lastFrameTime = System.currentTimeMillis();
        // Starts at -1, which refresh never counts down to 0, so an animation that is never
        // selected is never reported as finished.
        this.currentIndex = -1;
        this.entity = entity;
    }

    @Override
    public void dispose() {
        // Blocks re-entry while super.dispose runs, and the flag is cleared afterwards so a later
        // call disposes again.
        if (disposing7) {
            return;
        }
        disposing7 = true;
        frameDurations = null;
        super.dispose();
        disposing7= false;
    }

    @Override
    public void setCells(SpriteFrame[] cFrames, int duration) {

        // The constructor pre-allocates one empty row slot. Both arrays grow only once the last
        // slot is filled, which keeps them the same length so a row index into cells also indexes
        // frameDurations.
        if (cells[cells.length - 1] != null) {
            cells = GameUtils.growArray2D(cells, 1);
            frameDurations = GameUtils.growIntMatrix(this.frameDurations, 1);
        }

        int currentRowSize = cFrames.length;

        cells[cells.length - 1] = cFrames;

        // Splits the duration evenly with integer division: 1000 ms over 3 frames gives 333 each,
        // and a duration smaller than the frame count gives 0 ms frames. An empty cFrames array
        // leaves an empty duration row and divides nothing.
        int[] dls = new int[currentRowSize];
        for (int i = 0; i < currentRowSize; i++) {
            dls[i] = duration / currentRowSize;
        }

        frameDurations[this.frameDurations.length - 1] = dls;
    }

    @Override
    public void reset() {
        cells = null;
        entity = null;
        frameDurations = null;
    }

    @Override
    public int getRows() {
        return cells[rows][columns].originalHeight;
    }

    @Override
    public int getColumns() {
        return cells[rows][columns].originalWidth;
    }

    @Override
    public void select(int row, boolean force, int loops) {
        //若原动画行等于制定行并且执行前制定了必须执行动画行的操作，则设置新的开始时间帧计数器。
        //若原动画行不等于制定行，则直接设置新的开始时间帧计数器。
        if ((rows == row && force) || rows != row) {
            columns = 0;
            // Number of full passes before completion is reported. A value of 0 makes refresh
            // return at once, and a negative value never reaches 0, so that row repeats with no
            // end.
            currentIndex = loops;
            lastFrameTime = System.currentTimeMillis();
        }
        rows = row;
    }

    @Override
    public void refresh() {
        if (currentIndex == 0) {
            return;
        }
        long t = System.currentTimeMillis();

        // deltaTime works as a speed factor: at 2.0 the threshold halves, so a 100 ms frame
        // advances after 50 ms. With no entity the plain duration is used.
        float fRate = entity != null ? entity.deltaTime : 1.0f;
        int frameDuration = frameDurations[rows][columns];
        // A duration of -1 holds the current frame and stops all further stepping.
        if (frameDuration == -1) {
            return;
        }
        if (t - lastFrameTime > frameDuration * (1 / fRate)) {
            this.columns++;
            lastFrameTime = t;
            // After the last column the row wraps to frame 0 and one pass is counted. The entity
            // is told only on the pass that brings the counter to exactly 0.
            if (columns >= cells[rows].length)
            {
                this.columns = 0;
                currentIndex--;
                if (entity != null && currentIndex == 0) {
                    entity.animationStateComplete(rows);
                }
            }
        }
    }

    @Override
    public void onEvent(int event) {
        refresh();
    }

    @Override
    public void onState(boolean b) {
        refresh();
    }

    /**
     * Same row append and even split as setCells, but the bitmaps are first wrapped by
     * createFrames.
     */
    public void addBitmapFrames(Bitmap[] bitmaps, int duration) {
        if (cells[cells.length - 1] != null) {
            cells = GameUtils.growArray2D(cells, 1);
            frameDurations = GameUtils.growIntMatrix(this.frameDurations, 1);
        }
        cells[cells.length - 1] = createFrames(bitmaps);

        int[] dls = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            dls[i] = duration / bitmaps.length;
        }

        frameDurations[this.frameDurations.length - 1] = dls;
    }

    /**
     * Each frame gets zero offsets, and its original size is the bitmap's own width and height.
     */
    public final SpriteFrame[] createFrames(Bitmap[] bitmaps) {
        SpriteFrame[] arr = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            arr[i] = new SpriteFrame();
            arr[i].image = bitmaps[i];
            arr[i].offsetX = 0;
            arr[i].offsetY = 0;
            arr[i].originalWidth = bitmaps[i].getWidth();
            arr[i].originalHeight = bitmaps[i].getHeight();
        }

        return arr;
    }

    public void setCellBitmap(SpriteFrame[] frames, int duration) {
        setCells(frames, duration);
    }

    public void setFrames(SpriteFrame[] frames, int duration) {
        setCells(frames, duration);
    }

    public void release() {
        dispose();
    }
}
