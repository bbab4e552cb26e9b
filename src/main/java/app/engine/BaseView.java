package app.engine;

import app.collections2.ObjectMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen view that App shows: it lays itself out, draws, takes touches and keys, and
 * releases what it holds in dispose. params are what it was opened with.
 */
public abstract class BaseView {

    public final String name;
    public final int id;
    public final ObjectMap params;

    public BaseView(String name, int id, ObjectMap params) {
        this.name = name;
        this.id = id;
        this.params = params;
    }

    public abstract void layout();

    public abstract void draw(PolygonSpriteBatch batch);

    public abstract boolean touchDown(int pointer, float screenX, float screenY);

    public abstract boolean touchUp(int pointer, float screenX, float screenY);

    public abstract boolean keyDown(int keycode);

    public abstract boolean keyUp(int keycode);

    public abstract void dispose();
}
