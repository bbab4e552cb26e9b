/*
 * Pairs an attachment name with an integer level, and toString prints both.
 */
package com.taltavik.gamemanager;

public class AttachmentInfo {

    public String attachment;
    public int level;

    @Override
    public String toString() {
        return "{attachment='" + attachment + "', level=" + level + "}";
    }
}
