/*
 * A map entity that only carries a Cinematic named after the node, with its target and redirect
 * taken from the "target" and "redirect" attributes. Update, paint and animation callbacks do
 * nothing; resetting the node is the one action, stopping its cinematic.
 */
package cinematic;

import app.collections.PropertyMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A cinematic placed in a map ("cinematicNode"): a map entity holding its Cinematic (target and
 * redirect entities from its attributes). Resetting the node stops the cinematic.
 */
public class CinematicNode extends GameEntity {
    public final Cinematic cinematic;
    public final float[] bounds;
    public final PropertyMap attributes;

    public CinematicNode(String name, float[] position, float[] bounds, PropertyMap attributes, GameMap map, MapObjectData data) {
        super(data);
        this.name = name;
        this.bounds = bounds;
        this.attributes = attributes;
        this.cinematic = new Cinematic(name);
        this.cinematic.targetEntityName = (String) attributes.get("target");
        this.cinematic.redirectEntityName = (String) attributes.get("redirect");
        setPosition(position);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 cameraPos) {
    }

    @Override
    public void resetEntity() {
        // deactivate returns at once when the cinematic is not active, so repeated resets notify
        // the taking-part entities only once per activation.
        cinematic.deactivate();
    }

    @Override
    public void update() {
    }
}
