package entities;

import app.entities.AnimationListener;

/**
 * A canvas built from a screen map (= app.entities.AnimationListener): the view id names the map,
 * and createViews (run by the constructor) builds the main panel from it.
 */
public abstract class Screen extends AnimationListener {

    public Screen(int screenMapId) {
        super(screenMapId);
    }
}
