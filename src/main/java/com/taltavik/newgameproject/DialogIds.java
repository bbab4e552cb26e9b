package com.taltavik.newgameproject;

/**
 * Ids of the dialogs whose answer comes back through the view's dialog handler (the handler
 * compares the id it gets with these). They keep clear of the 2006-2014 ids used there and by the map views.
 */
public abstract class DialogIds {
    /** "Quit?" asked after the back key in gameplay; answer 0 (Yes) leaves the level. */
    public static final int QUIT = 2015;
}
