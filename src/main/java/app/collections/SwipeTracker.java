/*
 * Turns sampled pointer positions into swipe events for up to four pointers at once, each held in
 * a slot of parallel arrays chosen by findSlot. addSample appends time-stamped positions. update,
 * called repeatedly, compares the first and latest sample of each slot; when the larger axis
 * difference exceeds swipeThreshold, it sends a direction code through screenManager.onKeyUp and
 * marks the slot as swiping. A swiping slot is freed 500 ms later, and a gesture whose first
 * sample is older than 1000 ms is dropped. reset and clearSwiping release a slot's samples and its
 * swiping flag separately.
 */
package app.collections;

import com.taltavik.platform.GameGDX;

public class SwipeTracker {
    public final int maxPointers = 1000;
    public final int maxSamples = 1100;
    /**
     * Integer division truncates, so a design width of 1000 gives 83 pixels.
     */
    public int swipeThreshold = (GameGDX.instance.getDesignWidth() / 12);
    /**
     * These four entries fix the slot count for every other array; -1 marks a free slot.
     */
    public int[] pointerIds = {-1, -1, -1, -1};
    public int[] sampleIndex;
    /**
     * Holds the index of the latest sample in each slot, or -1 when the slot has none.
     */
    public int[] sampleCounts;
    public int[][][] samplePositions = new int[pointerIds.length][maxSamples][2];
    public long[][] sampleTimes = new long[pointerIds.length][maxSamples];
    public long[] lastSampleTime;
    public boolean[] swiping;
    public long[] swipeStart;
    public boolean active = false;

    public SwipeTracker() {
        sampleIndex = new int[pointerIds.length];
        sampleCounts = new int[pointerIds.length];
        for (int i = 0; i < sampleCounts.length; i++)
            sampleCounts[i] = -1;
        lastSampleTime = new long[pointerIds.length];
        swiping = new boolean[pointerIds.length];
        swipeStart = new long[pointerIds.length];
    }

    public void addSample(int pointerId, int x, int y) {
        int slot = findSlot(pointerId);

        // A sample arriving in the same millisecond as the previous one is dropped.
        if (System.currentTimeMillis() - lastSampleTime[slot] < 1)
            return;
        // The count is incremented before writing, so the first sample of a gesture lands at index
        // 0.
        sampleCounts[slot]++;
        samplePositions[slot][sampleCounts[slot]][0] = x;
        samplePositions[slot][sampleCounts[slot]][1] = y;

        sampleTimes[slot][sampleCounts[slot]] = lastSampleTime[slot] = System.currentTimeMillis();
    }

    // returns the slot tracking the pointer, claiming a free one if needed
    public final int findSlot(int pointerId) {
        int len = pointerIds.length;
        for (int i = 0; i < len; i++) {
            if (pointerId == pointerIds[i]) {
                return i;
            }
        }
        for (int i = 0; i < len; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        // When all four slots are held by other pointers, this pointer shares slot 0 without being
        // recorded.
        return 0;
    }
    public void update() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            // Free slots, and slots with no samples and no pending swipe, are skipped.
            if (pointerIds[i] == -1 || (sampleCounts[i] == -1 && !swiping[i]))
                continue;

            if (swiping[i]) {
                // After a swipe fires, the slot keeps its pointer for 500 ms; then every field is
                // cleared so the pointer can start a new gesture.
                if (now - swipeStart[i] > 500) {
                    sampleIndex[i] = 0;
                    sampleCounts[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swiping[i] = false;
                }
            } else {
                // sampleIndex is only ever set to 0, so this measures the age of the gesture's
                // first sample.
                if (sampleTimes[i][sampleIndex[i]] != 0 && now - sampleTimes[i][sampleIndex[i]] > 1000) {
                    sampleIndex[i] = 0;
                    sampleCounts[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swiping[i] = false;
                    continue;
                }

                // The difference is first minus latest, so a positive deltaX means x decreased
                // during the gesture.
                int deltaX = samplePositions[i][sampleIndex[i]][0] - samplePositions[i][sampleCounts[i]][0];
                int deltaY = samplePositions[i][sampleIndex[i]][1] - samplePositions[i][sampleCounts[i]][1];

                // codes 118-121 report the swipe direction for this pointer
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // Example: with a threshold of 100, a first sample at (500,300) and a latest
                    // at (350,260) give deltaX 150 and deltaY 40. The horizontal branch runs, and
                    // since 150 exceeds 100 and deltaX is positive, code 118 is sent.
                    if (Math.abs(deltaX) > swipeThreshold) {
                        if (deltaX > 0) {
                            GameGDX.instance.screenManager.onKeyUp(118, pointerIds[i]);
                            swiping[i] = true;
                            swipeStart[i] = now;
                            // The samples are cleared but the pointer id stays, so no other
                            // pointer can claim the slot while it is swiping.
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        } else {
                            GameGDX.instance.screenManager.onKeyUp(119, pointerIds[i]);
                            swiping[i] = true;
                            swipeStart[i] = now;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        }
                    }
                } else {
                    // When the two axes have equal magnitudes, the vertical branch is the one that
                    // runs.
                    if (Math.abs(deltaY) > swipeThreshold) {
                        if (deltaY > 0) {
                            GameGDX.instance.screenManager.onKeyUp(120, pointerIds[i]);
                            swiping[i] = true;
                            swipeStart[i] = now;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        } else {
                            GameGDX.instance.screenManager.onKeyUp(121, pointerIds[i]);
                            swiping[i] = true;
                            swipeStart[i] = now;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        }
                    }
                }
            }
        }
    }


    /**
     * update runs first so that a swipe already present in the samples is sent before they are
     * discarded. The swiping flag is left as is; clearSwiping clears it.
     */
    public void reset(int pointerId) {
        update();
        int slot = findSlot(pointerId);
        sampleIndex[slot] = 0;
        sampleCounts[slot] = -1;
        lastSampleTime[slot] = 0;
        pointerIds[slot] = -1;
    }

    /**
     * Ends the swiping state before update's 500 ms release, and the pointer keeps its slot.
     */
    public void clearSwiping(int pointerId) {
        int slot = findSlot(pointerId);
        swiping[slot] = false;
    }
}
