/*
 * Keeps three reusable slots, each with a position, a FrameTimer and a DEAD, ALIVE or SLEEP state.
 * spawn() either activates one free slot and puts the other live slots to sleep, or resets every
 * slot. updateSlots() must be called regularly: it ticks every timer, frees any slot whose timer
 * reports done, and then wakes the sleeping slots with a shortened timer. Slot ids come from a
 * counter shared by all pools.
 */
package app.collections;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;

/**
 * Small fixed pool of timed particle slots.
 */
public class ParticlePool {
    /**
     * Shared by every Slot of every pool, so ids keep rising: the first pool gets 1, 2 and 3, the
     * next gets 4, 5 and 6.
     */
    static public int idCounter = 0;

    public class Slot {
        /* States */
        static public final int ALIVE = 2;
        static public final int DEAD = 1;
        static public final int SLEEP = 3;

        public float x,y;
        /**
         * Id of this slot
         */
        public int id;
        public FrameTimer timer;
        public int state;

        public Slot() {
            timer = new FrameTimer(1.0f);
            id = ++idCounter;
            state = DEAD;
        }

        /**
         * Only a DEAD slot takes the spawn. time is in milliseconds and becomes seconds for the
         * timer, so 500 gives 0.5.
         */
        public boolean activate(float x, float y, int time) {
            if (state == DEAD) {
                this.x = x;
                this.y = y;
                state = ALIVE;
                timer.restartWithDuration(((float)time) / 1000);
                timer.start();
                return true;
            }

            return false;
        }

        public void reset(){
            state = DEAD;
            x = 0;
            y = 0;
            timer.stopTimer();
        }

        public void sleep() {
            if (state == ALIVE) {
                state = SLEEP;
            }
        }

        /**
         * Each call ticks the timer by 1.0, so calling it advances the slot rather than just
         * reading it.
         */
        public boolean isTimerDone() {
            return timer.tick(1.0f);
        }

        public boolean wake() {
            if (state == SLEEP) {
                // Worked example: total 2.0 and remaining 0.5 give elapsed 1.5, then 1.5 / 60 *
                // 1000 = 25 ms, so the timer restarts at 0.025.
                float elapsed = timer.getTotal() - timer.getRemaining();
                int remainingMillisecond = (int) ((elapsed / 60.0f) * 1000);

                timer.restartWithDuration( ((float)remainingMillisecond) / 1000);
                timer.start();
                state = ALIVE;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            if (state == ALIVE) {
                return "ALIVE: " + timer.getRemaining();
            } else if (state == DEAD) {
                return "DEAD";
            } else if (state == SLEEP) {
                return "SLEEP: " + timer.getRemaining();
            }

            return "" + state;
        }
    }

    public Slot[] slots;

    public ParticlePool() {
        slots = new Slot[3];
        for (int i=0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
    }

    public final void resetAll() {
        for (int i=0; i < slots.length; i++) {
            slots[i].reset();
        }
    }

    public void updateSlots() {
        for (int i=0; i < slots.length; i++) {
            if (slots[i].isTimerDone()) {
                slots[i].reset();
                // All slots are woken each time any timer is done; wake() leaves slots that are
                // not sleeping unchanged.
                for (int j = 0; j < slots.length; j++) {
                    slots[j].wake();
                }
            }
        }
    }

    /**
     * When singleParticle is true, the first free slot is activated and every
     * other slot is put to sleep; otherwise all slots are reset.
     */
    public void spawn(float x, float y, int time, boolean singleParticle) {
        if (singleParticle) {
            // Stays -1 when no slot is DEAD. In that case the loop below sends every ALIVE slot to
            // sleep and no slot takes the spawn.
            int sleepIndex = -1;

            for (int i=0; i < slots.length; i++) {
                if (slots[i].activate(x, y, time)) {
                    sleepIndex = i;
                    break;
                }
            }

            for (int j = 0; j < slots.length; j++) {
                if (j != sleepIndex) {
                    slots[j].sleep();
                }
            }

        } else {
            resetAll();

        }
    }
}
