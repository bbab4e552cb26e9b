package cinematic;

import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.GameEntity;

/**
 * A cinematic that drives entities through their timelines. Entities take part through
 * GameEntity.addCinematicData and hear its start, events and finish. redirectEntityName passes
 * the events on to another entity; targetEntityName names the entity a finish is meant for.
 */
public class Cinematic {
    private static int uidCounter;
    public int UID;
    public String name;
    public String redirectEntityName;
    public String targetEntityName;
    public boolean active;
    public final ObjectArrayList<GameEntity> entities = new ObjectArrayList<>();

    public Cinematic(String name) {
        this.name = name;
        this.UID = uidCounter++;
    }

    public int getUID() {
        return UID;
    }

    public void addEntity(GameEntity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(GameEntity entity) {
        entities.removeObject(entity);
    }

    /** Starts the cinematic on every entity taking part. */
    public void activate() {
        active = true;
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).onCinematicStarted(this);
        }
    }

    /** Stops the cinematic; its entities hear that it finished. */
    public void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        for (int i = entities.size() - 1; i >= 0; i--) {
            entities.get(i).onCinematicFinished(this);
        }
    }

    @Override
    public String toString() {
        return name + "#" + UID;
    }
}
