/*
 * Abstract GameScreen built with super(0, null) that holds five static flags shared by all users
 * of the class.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameScreen;

public abstract class SharedFlags extends GameScreen {
    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;
    public static boolean flagFour;
    public static boolean flagFive;

    protected SharedFlags() {
        super(0, null);
    }

}
