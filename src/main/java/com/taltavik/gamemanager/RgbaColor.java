/*
 * Mutable RGBA colour with each channel held as a short, plus shared constants for common colours.
 * The no-argument constructor gives all four channels 255, and randomColor draws every channel,
 * alpha included, at random.
 */
package com.taltavik.gamemanager;

import app.collections.PlatformService2;

public class RgbaColor {

    /**
     * Shared instances with public mutable channels: changing a field on one changes it for every
     * user.
     */
    public static final RgbaColor white = new RgbaColor(255, 255, 255, 255);
    public static final RgbaColor red = new RgbaColor(255, 0, 0, 255);
    public static final RgbaColor blue = new RgbaColor(0, 0, 255, 255);
    public static final RgbaColor yellow = new RgbaColor(255, 255, 0, 255);
    public static final RgbaColor lightGray = new RgbaColor(211, 211, 211, 255);
    public static final RgbaColor darkRed = new RgbaColor(128, 0, 0, 255);
    public static final RgbaColor green = new RgbaColor(0, 255, 0, 255);
    public static final RgbaColor black = new RgbaColor(0, 0, 0, 255);
    public static final RgbaColor clear = new RgbaColor(0, 0, 0, 0);
    public boolean dirty = false;
    public short redChannel;
    public short greenChannel;
    public short blueChannel;
    public short alphaChannel;

    public static RgbaColor randomColor() {
        // Each channel comes from PlatformService2.randomIntBelow(255); alpha is random too, so
        // the result may be partly transparent.
        RgbaColor Color = new RgbaColor(PlatformService2.randomIntBelow(255), PlatformService2.randomIntBelow(255), PlatformService2.randomIntBelow(255), PlatformService2.randomIntBelow(255));
        return Color;
    }

    @Override
    public String toString() {
        return "Color (" + redChannel + "," + greenChannel + "," + blueChannel + "," + alphaChannel + ")";
    }

    public RgbaColor(int red, int green, int blue, int alpha) {
        // The narrowing cast keeps the low 16 bits without clamping, so 300 is stored as 300 and
        // 70000 as 4464.
        redChannel = (short) red;
        greenChannel = (short) green;
        blueChannel = (short) blue;
        alphaChannel = (short) alpha;

    }

    public RgbaColor() {
        redChannel = blueChannel = greenChannel = alphaChannel = 255;

    }
}
