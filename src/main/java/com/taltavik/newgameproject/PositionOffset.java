/*
 * Parses a position string of the form x,y or x,y,scale. A coordinate written with +offset is
 * moved inward by GameManager's offset: added in the left or top half, subtracted in the other
 * half. Fewer than two comma parts throw ArrayIndexOutOfBoundsException, and scale defaults to 1.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;

public class PositionOffset {
    public float x;
    public float y;
    public float scale = 1;
    public boolean offsetX = false;
    public boolean offsetY = false;

    public PositionOffset(String input) {
        String[] arrayItem = input.split(",");
        parseX(arrayItem[0]);
        parseY(arrayItem[1]);
        if (arrayItem.length > 2) parseScale(arrayItem[2]);
    }

    public float getScale() {
        return scale;
    }

    public float getX() {
        if (offsetX) {
            // Example: with width 1000 and offsetX 40, x 100 returns 140 and x 900 returns 860;
            // getY does the same with height and offsetY.
            if (x < GameManager.screenWidth / 2.0f) {
                return x + GameManager.offsetX;
            } else {
                return x - GameManager.offsetX;
            }
        }
        return x;
    }

    public float getY() {
        if (offsetY) {
            if (y < GameManager.screenHeight / 2.0f) {
                return y + GameManager.offsetY;
            } else {
                return y - GameManager.offsetY;
            }
        }
        return y;
    }


    public final void parseScale(String string) {
        this.scale = Float.parseFloat(string);
    }

    public final void parseX(String string) {
        // Any text containing offset sets the flag, but only +offset is removed, so a form like
        // -offset leaves text that Float.parseFloat rejects.
        if (string.contains("offset")) {
            offsetX = true;
            string = string.replace("+offset", "");
        }
        x = Float.parseFloat(string);
    }

    public final void parseY(String string) {
        if (string.contains("offset")) {
            this.offsetY = true;
            string = string.replace("+offset", "");
        }

        this.y = Float.parseFloat(string);
    }
}
