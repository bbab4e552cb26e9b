/*
 * Stores where and how large a live-event widget is drawn. When mirrored is set, getPosition
 * shifts the x coordinate by GameManager.offsetX; the widget reads the position and scale when it
 * is built and when it switches stage.
 */
package app.liveevent;

import com.taltavik.gamemanager.GameManager;

import com.taltavik.gamemanager.Vector32;

public class EventPlacement {
    public float posX = 0, posY = 0, scale = 0;
    public boolean mirrored = false;

    public EventPlacement() {

    }

    public EventPlacement(float posX, float posY, float scale, boolean mirrored) {
        this.posX = posX;
        this.posY = posY;
        this.scale = scale;
        this.mirrored = mirrored;
    }

    public Vector32 getPosition() {
        if (mirrored) {
            float newXPostion;
            // Points left of the screen's middle get offsetX added and the rest get it subtracted,
            // so with width 800 and offsetX 20, x 100 becomes 120 and x 700 becomes 680.
            if (posX < GameManager.screenWidth / 2)
                newXPostion = posX + GameManager.offsetX;
            else newXPostion = posX - GameManager.offsetX;
            return new Vector32(newXPostion, posY);
        }

        return new Vector32(posX, posY);
    }

    public float getScale() {
        return scale;
    }
}
