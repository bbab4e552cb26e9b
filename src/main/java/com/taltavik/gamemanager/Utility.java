package com.taltavik.gamemanager;

/**
 * GameUtils under the name its callers use.
 */
public abstract class Utility extends GameUtils {

    /**
     * Utility's callers pass the delimiter as plain text (the map's "),(" between vertices, "@",
     * ";"), not as a regular expression like GameUtils.splitString.
     */
    public static String[] splitString(String string, String delim) {
        return splitByDelimiter(string, delim);
    }
}
