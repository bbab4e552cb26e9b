/*
 * A lazily created singleton that draws a static list of Logo objects in insertion order. Every
 * entry must be a Logo, or draw throws ClassCastException. The constructor replaces the static
 * list each time it runs.
 */
package firebase;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class DrawQueue {
    public static DrawQueue instance;
    public static ArrayList items;

    public DrawQueue() {
        this.items = new ArrayList();
    }

    public static DrawQueue getInstance() {
        if (instance == null) {
            instance = new DrawQueue();
        }
        return instance;
    }

    public void draw(PolygonSpriteBatch ps) {
        for (int i = 0; i < items.size(); i++) {
            ((Logo) items.get(i)).draw(ps);
        }
    }
}
