/*
 * Each manager adds itself to a static list when built and leaves it on deallocate, so clear can
 * reach every live manager at teardown. update does nothing until setEntity has given it an
 * entity. start rewinds to zero and plays forward, and reverse flips the direction without
 * stopping play.
 */
package timeline;

import app.collections.ObjectArrayList;
import cinematic.Cinematic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

/**
 * The timelines one entity plays in one cinematic. While playing, each update moves currentTime
 * one frame (1/60 s) on, or back while reversed, and applies every timeline to the entity.
 */
public class TimeLineManager {
    private static final ObjectArrayList<TimeLineManager> all = new ObjectArrayList<>();
    public Cinematic cinematic;
    public GameEntity entity;
    public ObjectArrayList<CinematicTimeLine> timeLines = new ObjectArrayList<>();
    public boolean isPlaying;
    public boolean reversed;
    public float currentTime;

    public TimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
        all.add(this);
    }

    /** Forgets every manager (teardown). */
    public static void clear() {
        for (int i = 0; i < all.size(); i++) {
            // Entities are dropped before the list empties, so a manager still held elsewhere
            // stops updating, because update returns while entity is null.
            all.get(i).entity = null;
        }
        all.clear();
    }

    public void setEntity(GameEntity entity) {
        this.entity = entity;
        if (cinematic != null) {
            cinematic.addEntity(entity);
        }
    }

    public void start() {
        currentTime = 0;
        reversed = false;
        isPlaying = true;
    }

    public void reverse() {
        reversed = !reversed;
    }

    public void update() {
        if (!isPlaying || entity == null) {
            return;
        }
        float dt = 1 / 60f;
        currentTime += reversed ? -dt : dt;
        // Backward play stops at zero. For example, reversed at 0.01 s, 0.01 - 0.0167 is negative,
        // so time clamps to 0 and isPlaying turns false, but this frame still applies the
        // timelines.
        if (currentTime < 0) {
            currentTime = 0;
            isPlaying = false;
        }
        for (int i = 0; i < timeLines.size(); i++) {
            // dt stays positive even while reversed; only currentTime runs backwards.
            entity.onCinematicTimeLineApplied(timeLines.get(i), dt, cinematic);
        }
    }

    public void deallocate() {
        isPlaying = false;
        timeLines.clear();
        entity = null;
        all.removeObject(this);
    }
}
