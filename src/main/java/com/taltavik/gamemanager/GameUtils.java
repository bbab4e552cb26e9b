/*
 * Static helpers shared by the game code: 2D geometry in degrees (distances, angles, rotations,
 * segment and polygon tests, an edge-chain walk), easing and clamping, parsing of delimited
 * strings into arrays, maps and ranges, count and date formatting, and conversions between screen
 * and world coordinates. The methods keep no state of their own. The screen and world conversions
 * read the screen size and scale from GameManager, the camera from CameraController and the map's
 * camera offset from GameMap at the moment of each call. Many helpers build on one another:
 * sinDegrees, cosDegrees and atan2Degrees feed the angle and rotation methods, splitByDelimiter
 * feeds the list parsers, and the short methods near the end forward to earlier ones under other
 * names.
 */
package com.taltavik.gamemanager;

import app.camera.CameraController;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.collections.SpriteFrame;
import app.command.Command;
import app.entity.LockableEntity;
import collision.ColliderObject;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract and made only of static methods, so callers use it through the class name and
 * no instance state exists.
 */
public abstract class GameUtils {

    /**
     * Straight-line distance; squaredDistance skips the square root and orders results the same
     * way, so it is enough when only comparing.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float a = x1 - x2;
        float b = y1 - y2;
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * Negated angle in degrees, from -180 to 180, of the vector from (x1, y1) to (x2, y2);
     * atan2Degrees takes x before y, so the arguments are dx then dy. Example: (0,0) to (0,1)
     * gives atan2(1, 0) = 90, which is returned as -90.
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return -atan2Degrees(x2 - x1, y2 - y1);
    }

    /**
     * Same result as angleBetween, taken from the points' coordinates.
     */
    public static double angleBetweenPoints(Vector32 p1, Vector32 p2) {
        return -atan2Degrees(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Maps any finite angle into [0, 360). Example: 725 gives count 2 and returns 5; -30 gives
     * count 1 and returns 330.
     */
    public static float normalizeDegrees(float angle) {
        if (angle >= 360f) {
            int count = (int) (angle / 360f);
            angle -= (360 * count);
        }
        if (angle < 0f) {
            int count = (int) ((-angle / 360f) +1);
            angle += (360 * count);
            // A negative exact multiple of 360 gets one turn too many: -360 gives count 2, and
            // -360 + 720 = 360, which is folded back to 0 to keep the upper bound open.
            if (angle == 360f) {
                angle = 0f;
            }
        }
        return angle;
    }

    /**
     * Rotates (x, y) about (cx, cy) by angle degrees, with +sin in x and -sin in y, so with y
     * pointing up the turn is clockwise. Example: (1, 0) about the origin by 90 gives about (0,
     * -1). rotatedOffsetY must get the same arguments for the two results to form one point.
     */
    public static float rotatedOffsetX(float cx, float cy, float x, float y, float angle) {
        return cx + (x - cx) * cosDegrees(angle) + (y - cy) * sinDegrees(angle);
    }

    public static float rotatedOffsetY(float cx, float cy, float x, float y, float angle) {
        return cy - ( x - cx) * sinDegrees(angle) + (y - cy) * cosDegrees(angle);
    }

    /**
     * ratio and angle are used directly as weights on the offsets, with no trigonometry, so they
     * act as precomputed sine and cosine factors.
     */
    public static float scaledBlendXAlt(float x1, float y1, float x2, float y2, float ratio, float angle, float scaleX, float scaleY) {
        return x1 + (x2 - x1) * scaleX * angle + (y2 - y1) * scaleY * ratio;
    }

    /**
     * Unscaled form: with angle = cos θ and ratio = sin θ, this equals rotatedOffsetX about (x1,
     * y1).
     */
    public static float blendX(float x1, float y1, float x2, float y2, float ratio, float angle) {
        return x1 + (x2 - x1) * angle + (y2 - y1) * ratio;
    }

    public static float offsetXBlend(float x1, float y1, float x2, float y2, float ratio, float angle, float scaleX, float scaleY) {
        return y1 - (x2 - x1) * scaleX * ratio + (y2 - y1) * scaleY * angle;
    }

    /**
     * Equals rotatedOffsetX about (x1, y1), except that each offset is first multiplied by its
     * axis scale; toWorldX calls it with angle 0, so only the scaling remains.
     */
    public static float scaledBlendX(float x1, float y1, float x2, float y2, float angle, float scaleX, float scaleY) {
        return x1 + (x2 - x1) * scaleX * cosDegrees(angle) + (y2 - y1) * scaleY * sinDegrees(angle);
    }

    public static float scaledBlendYAlt(float x1, float y1, float x2, float y2, float ratio, float angle, float scaleX, float scaleY) {
        return x1 + (x2 - x1) * scaleX * angle + (y2 - y1) * scaleY * ratio;
    }

    public static float offsetYBlend(float x1, float y1, float x2, float y2, float ratio, float angle, float scaleX, float scaleY) {
        return y1 - (x2 - x1) * scaleX * ratio + (y2 - y1) * scaleY * angle;
    }

    /**
     * With angle = cos θ and ratio = sin θ, this equals rotatedOffsetY about (x1, y1), the
     * counterpart of blendX.
     */
    public static float blendY(float x1, float y1, float x2, float y2, float ratio, float angle) {
        return y1 - (x2 - x1) * ratio + (y2 - y1) * angle;
    }

    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float a = x1 - x2;
        float b = y1 - y2;
        return a * a + b * b;
    }

    public static float pointDistance(Vector32 p1, Vector32 p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float pointSquaredDistance(Vector32 p, Vector32 from) {
        return squaredDistance(p.x, p.y, from.x, from.y);
    }

    /**
     * Each row is read as x at [0] and y at [1]. The comparison is strict, so ties keep the
     * earlier row, and an empty array returns 0.
     */
    public static int closestPointIndex(float[][] points, Vector32 target) {
        int closest = 0;
        for (int i = 0; i < points.length; i++) {
            if (pointSquaredDistance(target, new Vector32(points[i][0], points[i][1]))
                    < pointSquaredDistance(target, new Vector32(points[closest][0], points[closest][1]))) {
                closest = i;
            }
        }
        return closest;
    }

    /**
     * a of 0 gives min and 1 gives max; values outside 0..1 extrapolate.
     */
    public static float lerp(float min, float max, float a) {
        return min + a * (max - min);
    }

    /**
     * Interpolates along the shorter arc for angles in [0, 360). Example: a0 350, a 10, t 0.5: (10
     * - 350 + 540) % 360 = 200, minus 180 is 20, half of that is 10, and (350 + 10 + 360) % 360 =
     * 0. The added 540 and 360 keep the left side of Java's % non-negative for such inputs,
     * because % keeps the sign of a negative left side.
     */
    public static float lerpAngle(float a0, float a, float t) {
        return (a0 + ((a - a0 + 360f + 180f) % 360f - 180f) * t + 360f) % 360f;
    }

    /**
     * The bounds come first and the value last.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Applies the quintic 6t^5 - 15t^4 + 10t^3 to t clamped to 0..1, so slope and curvature are
     * both zero at the edges. Example: a value halfway between the edges gives t 0.5, and 0.125 *
     * (0.5 * (3 - 15) + 10) = 0.5.
     */
    public static float smoothstep(float edge0, float edge1, float value) {
        value = clamp(0f, 1f, (value - edge0) / (edge1 - edge0));
        return value * value * value * (value * (value * 6 - 15) + 10);
    }

    /**
     * Direction of length 1 from the first point to the second. The points must differ: a zero
     * length divides 0 by 0, and both components become NaN.
     */
    public static Vector32 unitVector(float x1, float y1, float x2, float y2) {
        Vector32 v = new Vector32();
        v.x = x2 - x1;
        v.y = y2 - y1;
        float d = (float) Math.sqrt(v.x*v.x + v.y*v.y);
        v.x /= d;
        v.y /= d;
        return v;
    }

    /**
     * Vector32 form of unitVector, with the same zero-length rule.
     */
    public static Vector32 unitDirection(Vector32 from, Vector32 to) {
        Vector32 v = new Vector32();
        v.x = to.x - from.x;
        v.y = to.y - from.y;
        float d = (float) Math.sqrt(v.x*v.x + v.y*v.y);
        v.x /= d;
        v.y /= d;
        return v;
    }

    /**
     * Steps x toward target and never overshoots. Example: x 0, target 5, speed 2 gives 2; from 4,
     * the step reaches 6, which is clamped to 5. The direction comes only from the comparison, so
     * speed is expected to be positive.
     */
    public static float moveToward(float x, float target, float speed) {
        if( x == target ) return x;
        int sign = x < target ? 1: -1;
        x += speed*sign;
        if( sign == 1 && x >= target ) return target;
        if( sign == -1 && x <= target ) return target;
        return x;
    }

    /**
     * lerp toward 0 scales x by (1 - p), and any result smaller than 0.3 in size snaps to 0, so
     * repeated calls end at exactly 0. Example: x 1 with p 0.5 gives 0.5, then 0.25, which snaps
     * to 0.
     */
    public static float dampenSmall(float x, float p) {
        float y = lerp(x, 0f, p);
        if( Math.abs(y) < 0.3f ) return 0f;
        return y;
    }

    public static float average(float a, float b) {
        return (a + b) / 2f;
    }

    /**
     * Uses a fixed, exclusive tolerance of 0.1, whatever the size of the values.
     */
    public static boolean approximatelyEqual(float a, float b) {
        return Math.abs(a - b) < 0.1f;
    }

    /**
     * Returns count positions, spacing apart, centred on start. Odd count 3, start 10, spacing 2:
     * start moves back 2 to 8, giving 8, 10, 12. Even count 4: start moves back 4 to 6, then
     * forward half a spacing to 7, giving 7, 9, 11, 13, whose mean is 10. A count of 0 gives an
     * empty array.
     */
    public static float[] centeredOffsets(float start, int count, float spacing) {
        float[] offsets = new float[count];
        start -= (count/2)*spacing;
        if( count%2 == 0 ) start += spacing*0.5f;
        for( int i = 0; i < count; i++ ) {
            offsets[i] = start + spacing*i;
        }
        return offsets;
    }

    /**
     * Each entry must split into exactly two parts, so entries with no delimiter, or with more
     * than one such as a=b=c, are skipped; keys and values are trimmed.
     */
    public static PropertyMap parseKeyValues(String[] text, String delimiter) {
        PropertyMap data = new PropertyMap();
        for( int i = 0; i < text.length; i++ ) {
            String[] pair = splitByDelimiter(text[i], delimiter);
            if( pair.length != 2 ) continue;
            data.put(pair[0].trim(), pair[1].trim());
        }
        return data;
    }

    // largest of the first 'max' parsed values
    public static float maxParsedValue(String[] values, float max) {
        float m = 0f;
        for( int i = 0; i < values.length; i++ ) {
            float x = Float.parseFloat(values[i]);
            if( x > m ) m = x;
            if( i == max - 1f ) break;
        }
        return m;
    }

    /**
     * Returns a copy longer by size; old elements keep their positions and the new slots are null.
     * The typed variants below do the same.
     */
    public static Object[] growObjectArray(Object array[], int size) {
        Object list[] = new Object[array.length + size];
        System.arraycopy(array, 0, list, 0, array.length);
        return list;
    }

    public static GameEntity[] growRectArray(GameEntity array[], int size) {
        GameEntity list[] = new GameEntity[array.length + size];
        System.arraycopy(array, 0, list, 0, array.length);
        return list;
    }

    /**
     * For 2D arrays only row references are copied, so the new array shares its rows with the old
     * one, and the added rows are null; growArray2D works the same way.
     */
    public static int[][] growIntMatrix(int array[][], int size) {
        int list[][] = new int[array.length + size][];
        System.arraycopy(array, 0, list, 0, array.length);
        return list;
    }

    public static String[] growStringArray(String array[], int size) {
        String list[] = new String[array.length + size];
        System.arraycopy(array, 0, list, 0, array.length);
        return list;
    }

    public static SpriteFrame[][] growArray2D(SpriteFrame array[][], int size) {
        SpriteFrame list[][] = new SpriteFrame[array.length + size][];
        System.arraycopy(array, 0, list, 0, array.length);
        return list;
    }
    public static float atanDegrees(float x) {
        return (float) Math.toDegrees(Math.atan(x));
    }

    /**
     * Takes x first and y second, the reverse of Math.atan2, and returns degrees from -180 to 180.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * The trig wrappers take degrees and cast the double result to float.
     */
    public static float sinDegrees(float x) {
        return (float) Math.sin(Math.toRadians(x));
    }

    public static float cosDegrees(float x) {
        return (float) Math.cos(Math.toRadians(x));
    }

    /**
     * Removes the first regex match; a null regex returns the string unchanged.
     */
    public static String removeFirstMatch(String string, String regex) {
        if (regex == null) return string;
        return string.replaceFirst(regex, "");
    }

    // collects the names of this value and its ancestors
    public static String jsonValuesToString(JsonValue value) {
        Array array = new Array<>();
        array.add(value.name);
        for (; value.parent() != null; value = value.parent()) {
            if (value.parent().name != null) {
                array.add(value.parent().name);
            }
        }
        array.reverse();
        return array.toString();
    }

    /**
     * Pieces are appended to the caller's list, and the returned array holds every element of that
     * list, so any entries it already held come first. The split is literal, not regex, and keeps
     * empty pieces: a,,b gives a, an empty string and b. delim must be non-empty for the loop to
     * end.
     */
    public static String[] splitIntoList(String string, String delim, ObjectArrayList list) {
        while (true) {
            int s = string.indexOf(delim);
            if (s == -1) break;
            String x = string.substring(0, s);
            string = string.substring(s + delim.length());
            list.add(x);
        }
        list.add(string);
        String values[] = new String[list.size()];
        for (int i = 0; i < values.length; i++) values[i] = (String) list.get(i);
        return values;
    }

    /**
     * Reverses joinWithMarker. xox has no regex metacharacters, so String.split matches it
     * literally and drops trailing empty pieces.
     */
    public static String[] splitByMarker(String string) {
        return string.split("xox");
    }

    /**
     * Trims each value and joins the values with xox; a value that itself contains xox comes back
     * as several pieces when split.
     */
    public static String joinWithMarker(String values[]) {
        StringBuffer string = new StringBuffer();

        for (int i = 0; i < values.length; i++) {
            string.append(values[i].trim());
            if (i < values.length - 1) string.append("xox");
        }
        return string.toString();
    }

    /**
     * Literal split that keeps empty pieces, unlike String.split, which drops trailing ones:
     * "a,b," gives a, b and an empty string. A null string is treated as empty and yields one
     * empty piece. delim must be non-empty, as in splitIntoList.
     */
    public static String[] splitByDelimiter(String string, String delim) {
        ObjectArrayList list = new ObjectArrayList();
        if (string == null) string = "";

        while (true) {
            int s = string.indexOf(delim);
            if (s == -1) break;

            String x = string.substring(0, s);
            string = string.substring(s + delim.length());
            list.add(x);
        }
        list.add(string);
        String values[] = new String[list.size()];
        for (int i = 0; i < values.length; i++) values[i] = (String) list.get(i);
        return values;
    }

    /**
     * Each piece becomes a key with the value 1, so duplicates collapse into one key; delim is a
     * regex.
     */
    public static PropertyMap splitToMap(String string, String delim) {
        String values[] = string.split(delim);
        PropertyMap map = new PropertyMap();
        for (int i = 0; i < values.length; i++) map.put(values[i], 1);
        return map;
    }

    public static ObjectArrayList toStringList(String[] array) {
        ObjectArrayList list = new ObjectArrayList();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Uses String.split on commas, so pieces are not trimmed and trailing empty pieces are
     * dropped.
     */
    public static ObjectArrayList splitToList(String string) {
        return toStringList(string.split(","));
    }

    /**
     * matching starts at the key count and drops once for each key found in the list, so the
     * result is true only when every key appears. An empty map gives true. A map with more keys
     * than the list has elements is rejected at once, because its distinct keys cannot all be
     * found.
     */
    public static boolean keysMatch(PropertyMap map, ObjectArrayList list) {
        if (map.size() > list.size()) return false;
        int matching = map.size();
        CursorIterator keys = map.keyIterator();
        while (keys.hasNext()) if (list.contains((String) keys.next())) --matching;
        if (matching != 0) return false;
        return true;
    }

    /**
     * Order-sensitive comparison that casts every element to String.
     */
    public static boolean listsEqual(ObjectArrayList l1, ObjectArrayList l2) {
        if (l1.size() != l2.size()) return false;
        for (int i = 0; i < l1.size(); i++) {
            if (!((String) l1.get(i)).equals((String) l2.get(i))) return false;
        }
        return true;
    }

    /**
     * Pairs keys[i] with values[i], so both arrays must be in the same order; every value must be
     * a String, or the cast throws ClassCastException.
     */
    public static void copyMap(PropertyMap src, PropertyMap dest) {
        Object keys[] = src.keyArray();
        Object values[] = src.valueArray();
        for (int i = 0, n = keys.length; i < n; i++) dest.put((String) keys[i], (String) values[i]);
    }

    /**
     * First sums the lengths to size the result, then copies each array at a running offset,
     * keeping argument order; no arguments give an empty array.
     */
    public static String[] concatArrays(String[] ... args) {
        int count = 0;
        for (int i = 0; i < args.length; i++) count += args[i].length;

        String array[] = new String[count];
        int offset = 0;
        for (int i = 0; i < args.length; i++) {
            System.arraycopy(args[i], 0, array, offset, args[i].length);
            offset += args[i].length;
        }
        return array;
    }

    public static float[] parseFloatArray(String[] text) {
        float values[] = new float[text.length];
        for (int i = 0; i < values.length; i++) values[i] = Float.parseFloat(text[i]);
        return values;
    }

    /**
     * Removes round and square brackets, then splits literally on commas; blank pieces stay 0
     * instead of throwing. Example: "(1, 2,)" becomes "1, 2," and then [1, 2, 0], since the
     * trailing blank still takes a slot.
     */
    public static float[] parseFloatList(String string) {
        string = string.replace("(", "");
        string = string.replace(")", "");
        string = string.replace("[", "");
        string = string.replace("]", "");
        String values[] = splitByDelimiter(string, ",");
        float output[] = new float[values.length];
        for (int i = 0; i < output.length; i++) if (!values[i].trim().equalsIgnoreCase("")) output[i] = Float.parseFloat(values[i].trim());
        return output;

    }

    public static int[] parseIntArray(String[] text) {
        int values[] = new int[text.length];
        for (int i = 0; i < values.length; i++) values[i] = Integer.parseInt(text[i]);
        return values;
    }

    /**
     * Pieces are not trimmed, and Integer.parseInt rejects spaces, so "1, 2" throws
     * NumberFormatException; the input must be written "1,2".
     */
    public static int[] parseIntList(String string) {
        String values[] = string.split(",");
        int output[] = new int[values.length];
        for (int i = 0; i < output.length; i++) output[i] = Integer.parseInt(values[i]);
        return output;
    }

    /**
     * Returns {low, high}. "max" stands for Integer.MAX_VALUE, so "3-max" gives {3, 2147483647},
     * and a single number such as "5" gives {5, 5}. The minus sign is the separator, so negative
     * bounds are not supported: "-3" splits into an empty first piece that fails to parse.
     */
    public static int[] parseIntRange(String r) {
        int output[] = new int[2];
        r = r.replace("max", "2147483647");
        if (r.contains("-")) {
            String values[] = r.split("-");
            output[0] = Integer.parseInt(values[0]);
            output[1] = Integer.parseInt(values[1]);
        } else {
            output[0] = output[1] = Integer.parseInt(r);
        }
        return output;
    }

    /**
     * Counts below 10000 print as plain digits; larger ones are divided and rounded to one
     * decimal. Example: 12345 becomes 12.345, rounds to 12.3 and prints "12.3K"; 2500000 prints
     * "2.5M". Negative counts stay plain.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        } else if (count < 1000000) {
            return roundToDecimals(count / 1000f, 1) + "K";
        } else if (count < 1000000000) {
            return roundToDecimals(count / 1000000f, 1) + "M";
        } else {
            return roundToDecimals(count / 1000000000f, 1) + "B";
        }
    }

    /**
     * Unlike formatCount, the threshold is 1000, and small values print as floats, so "5" gives
     * "5.0" and "2500" gives "2.5K". String.format uses the default locale, which may print a
     * comma as the decimal mark.
     */
    public static String formatAbbreviated(String s) {
        float count = Float.parseFloat(s);
        if (count < 1000) {
            return "" + count;
        } else if (count < 1000000) {
            return String.format("%.1f", count / 1000f) + "K";
        } else if (count < 1000000000) {
            return String.format("%.1f", count / 1000000f) + "M";
        } else {
            return String.format("%.1f", count / 1000000000f) + "B";
        }
    }

    /**
     * Formats day first, in the JVM's default time zone.
     */
    public static String formatDateTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String s = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime());
        return s;
    }

    /**
     * Removes the ".0" that formatAbbreviated leaves: "5" gives "5", and "2000" gives "2K".
     */
    public static String formatCountTrimmed(String s) {
        s = formatAbbreviated(s);
        if (s.contains(".0")) s = s.replace(".0", "");
        return s;
    }

    /**
     * r is 10 to the power dp when dp is 1 or more; a dp below 1 leaves r at 10, the same as dp 1.
     * Positives round half up: 12.36 with dp 1 gives 123.6, the fraction 0.6 raises it to 124.6,
     * truncation gives 124, and the result is 12.4. For negatives the fraction is never 0.5 or
     * more, so they are truncated toward zero.
     */
    public static float roundToDecimals(float x, int dp) {
        int r = 10;
        for (int i = 1; i < dp; i++) r *= 10;
        x *= r;
        if (x - (int) x >= 0.5f) ++x;
        return (int) x / (float) r;
    }

    /**
     * Each string becomes one row through parseFloatList, so rows may differ in length.
     */
    public static float[][] parseFloatMatrix(String[] values) {
        float output[][] = new float[values.length][];
        for (int i = 0; i < output.length; i++) {
            output[i] = parseFloatList(values[i]);
        }
        return output;
    }

    /**
     * Empty input returns -Float.MAX_VALUE, and NaN entries never pass the comparison.
     */
    public static float maxOf(float... array) {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            if (array[i] >= max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Empty input returns Float.MAX_VALUE.
     */
    public static float minOf(float... array) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            if (array[i] <= min) {
                min = array[i];
            }
        }
        return min;
    }

    /**
     * array must hold at least one element; ties keep the earlier index.
     */
    public static int closestIndex(float[] array, float item) {
        float minDiff = Math.abs(item - array[0]);
        int index = 0;
        for (int i = 1; i < array.length; i++) {
            float diff = Math.abs(item - (array[i]));
            if (diff < minDiff) {
                minDiff = diff;
                index = i;
            }
        }
        return index;
    }

    public static float nearestValue(float[] values, float item) {
        return values[closestIndex(values, item)];
    }

    /**
     * Walks a chain of edges rather than building a hull. v1 holds vertex positions, and each row
     * of v2 is an edge given as two vertex indices stored as floats. The walk starts at whichever
     * chain end has the smaller x, follows the edges, and marks each used edge by setting its
     * first entry to -99 so that findRowContaining skips it. arraycopy copies row references, so
     * the marks land in the caller's v2. Rows of the result beyond the walk stay {0, 0}.
     */
    public static float[][] convexHull(float[][] v1, float[][] v2) {
        float points[][] = new float[v1.length][2];
        float newPoints[][] = new float[v2.length ][2];
        System.arraycopy(v2, 0, newPoints, 0, v2.length);
        int[] f = findEndpoints(newPoints);
        int start = f[1];
        if (v1[f[0]][0] < v1[f[1]][0]) start = f[0];
        // Example: edges {0,1} and {1,2}, with x values 5, 3 and 1, give ends 0 and 2. Vertex 2
        // has the smaller x, so the walk yields vertices 2, 1 and 0, then stops when no unmarked
        // edge touches 0.
        for (int i = 0; i < v1.length; i++) {
            points[i] = v1[start];
            float row[] = findRowContaining(newPoints, start);
            if (row == null) break;
            if (row[0] == start) {
                start = (int) row[1];
            } else {
                start = (int) row[0];
            }
            row[0] = -99f;
        }
        return points;
    }

    /**
     * Performs the same walk as convexHull and also records the vertex index visited at each step;
     * positions go under "verts" and indices under "indices", and indices beyond the walk stay 0.
     */
    public static PropertyMap convexHullWithIndices(float[][] v1, float[][] v2) {
        int[] indices = new int[v1.length];
        float points[][] = new float[v1.length][2];
        float newPoints[][] = new float[v2.length][2];
        System.arraycopy(v2, 0, newPoints, 0, v2.length);
        int[] f = findEndpoints(newPoints);
        int start = f[1];
        if (v1[f[0]][0] < v1[f[1]][0]) start = f[0];
        for (int i = 0; i < v1.length; i++) {
            points[i] = v1[start];
            float row[] = findRowContaining(newPoints, start);
            indices[i] = start;
            if (row == null) break;
            if (row[0] == start) {
                start = (int) row[1];
            } else {
                start = (int) row[0];
            }
            row[0] = -99f;
        }
        PropertyMap map = new PropertyMap();
        map.put("verts", points);
        map.put("indices", indices);
        return map;
    }

    /**
     * Tries vertex indices 0 to edges.length, since an open chain of n edges has n + 1 vertices; a
     * vertex touched by exactly one edge is an end. Example: edges {0,1} and {1,2} give counts 1,
     * 2 and 1, so the ends are {0, 2}. The inner loop stops once a count passes 1. A closed loop
     * has no ends and leaves {0, 0}.
     */
    public static int[] findEndpoints(float[][] edges) {
        int[] endpoints = new int[2];
        int index = 0;
        for (int i = 0; i <= edges.length; i++) {
            int count = 0;
            for (int j = 0; j < edges.length; j++) {
                if (edges[j][0] == i || edges[j][1] == i) {
                    if (++count > 1) break;
                }
            }
            if (count == 1) {
                endpoints[index++] = i;
                if (index == 2) break;
            }
        }
        return endpoints;
    }

    /**
     * Returns the row itself, so callers can mark it; rows already marked -99 are skipped.
     */
    public static float[] findRowContaining(float[][] array, int index) {
        for (int i = 0; i < array.length; i++) {
            if ((array[i][0] == index || array[i][1] == index) && array[i][0] != -99f) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Accepts an optional leading minus, then digits, then an optional fraction with at least one
     * digit: "-1.5" passes, while "1.", ".5" and "+1" do not.
     */
    public static boolean isNumeric(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    // returns  1 if p1p2p3 is clockwise
    // 			0 if p1p2p3 are colinear
    // 		    2 if p1p2p3 is anticlockwise
    public static int orientation(Vector32 p1, Vector32 p2, Vector32 p3) {
        // Sign of the cross product of p1->p2 and p2->p3. The comparison with 0 is exact, so
        // nearly colinear points count as turning.
        float o = ((p2.y - p1.y)*(p3.x - p2.x) - (p2.x - p1.x)*(p3.y - p2.y));
        if( o == 0f ) return 0;
        return o > 0? 1: 2;
    }

    /**
     * The segments cross when each one's endpoints lie on different sides of the other. The four
     * later checks handle colinear cases, where an endpoint lying on the other segment still
     * counts. Example: (0,0)-(2,2) and (0,2)-(2,0) give o1 2 and o2 1, and o3 1 and o4 2, so the
     * result is true.
     */
    public static boolean segmentsIntersect(Vector32 p1, Vector32 q1, Vector32 p2, Vector32 q2) {
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);
        if (o1 != o2 && o3 != o4) return true;
        if (o1 == 0 && isOnSegment(p1, q1, p2)) {
            return true;
        }
        if (o2 == 0 && isOnSegment(p1, q1, q2)) {
            return true;
        }
        if (o3 == 0 && isOnSegment(p2, q2, p1)) {
            return true;
        }
        if (o4 == 0 && isOnSegment(p2, q2, q1)) {
            return true;
        }
        return false;
    }

    // always returns 0
    public static float meshArea(float[] vertices, int vertexCount, short[] indices, int indexCount) {
        return 0f;
    }

    /**
     * Only checks that r lies inside the bounding box of p and q, edges included; that means r is
     * on the segment only when the three points are colinear, which is the only case where
     * segmentsIntersect calls it.
     */
    public static boolean isOnSegment(Vector32 p, Vector32 q, Vector32 r) {
        if (r.x <= (Math.max(p.x, q.x)) && r.x >= (Math.min(p.x, q.x)) && r.y <= (Math.max(p.y, q.y)) && r.y >= (Math.min(p.y, q.y))) {
            return true;
        }
        return false;
    }

    /**
     * -0f and 0 give 0, and so does NaN, because neither comparison holds.
     */
    public static int signWithZero(float v1) {
        if (v1 < 0) {
            return -1;
        } else if (v1 > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Zero, -0f and NaN all give 1.
     */
    public static int signNonZero(float v1) {
        if (v1 < 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Measures x from the camera's horizontal centre (its left plus half its width), multiplies by
     * the screen manager's scale, and adds half the screen width.
     */
    public static float toScreenX(float x) {
        return x = (GameManager.screenWidth / 2) + ((x - (CameraController.getLeft() + CameraController.getWidth() / 2f)) * GameManager.screenManager.getScale());
    }

    /**
     * Same mapping for y, taking the camera centre as getMaxY plus half its height.
     */
    public static float toScreenY(float y) {
        return y = (GameManager.screenHeight / 2) + ((y - (CameraController.getMaxY() + CameraController.getHeight() / 2f)) * GameManager.screenManager.getScale());
    }

    /**
     * With angle 0, sin is 0 and cos is 1, so scaledBlendX reduces to half the screen width plus
     * (x minus half the width) divided by the scale, and the y argument drops out. The map's
     * camera offset is then added, or 0 when there is no map. Example: width 800, scale 2 and x
     * 600 give 400 + 100 = 500 before the offset.
     */
    public static float toWorldX(float x) {
        float cx = GameMap.getInstance() != null ? GameMap.getInstance().cameraOffset.x : 0f;
        return cx + scaledBlendX(GameManager.screenWidth/2, GameManager.screenHeight/2, x, 0f,0f,
                1f/GameManager.screenManager.getScale(),
                1f/GameManager.screenManager.getScale());
    }

    /**
     * The y counterpart, through scaledRotatedOffsetY: half the screen height plus (y minus half
     * the height) divided by the scale, plus the map's camera offset y, or 0.
     */
    public static float toWorldY(float y) {
        float cy = GameMap.getInstance() != null ? GameMap.getInstance().cameraOffset.y : 0f;
        return cy + scaledRotatedOffsetY(GameManager.screenWidth/2, GameManager.screenHeight/2, 0f, y,0f,
                1f/GameManager.screenManager.getScale(),
                1f/GameManager.screenManager.getScale());
    }


    /**
     * rotatedOffsetY with each offset first multiplied by its axis scale.
     */
    public static float scaledRotatedOffsetY(float cx, float cy, float x, float y, float angle,
                                      float scaleX, float scaleY) {
        return cy - ( x - cx) * scaleX * sinDegrees(angle) + (y - cy) * scaleY * cosDegrees(angle);
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not intersect; top is
     * treated as the smaller y.
     */
    public static boolean rectIntersectsRect(GameEntity o1, Bounds o2) {
        return o1.left < o2.right && o1.right > o2.left && o1.top < o2.bottom && o1.bottom > o2.top;
    }

    /**
     * A point exactly on an edge counts as outside.
     */
    public static boolean rectContainsPoint(GameEntity rect, float x, float y) {
        return rect.left < x && rect.right > x && rect.top < y && rect.bottom > y;
    }

    /**
     * Upper-cases both strings in the default locale before comparing.
     */
    public static boolean equalsIgnoreCaseText(String s1, String s2) {
        return s1.toUpperCase().equals(s2.toUpperCase());
    }

    /**
     * Counts the edges, including the closing edge from the last vertex to the first, that
     * strictly straddle the vertical line x = cx once shifted by offset[0]; an edge with an end
     * exactly on the line is not counted.
     */
    public static int countEdgeCrossingsX(ColliderObject object, float cx) {
        int crossings = 0;
        for (int i = 0; i < object.vertices.length; i++) {
            Vector32 p1 = object.vertices[i];
            Vector32 p2 = object.vertices[(i + 1) % object.vertices.length];
            if ((p1.x + object.offset[0]) < cx && (p2.x + object.offset[0]) > cx || (p1.x + object.offset[0]) > cx && (p2.x + object.offset[0]) < cx) {
                ++crossings;
            }
        }
        return crossings;
    }

    /**
     * Horizontal counterpart, using y and offset[1].
     */
    public static int countEdgeCrossingsY(ColliderObject object, float cy) {
        int crossings = 0;
        for (int i = 0; i < object.vertices.length; i++) {
            Vector32 p1 = object.vertices[i];
            Vector32 p2 = object.vertices[(i + 1) % object.vertices.length];
            if ((p1.y + object.offset[1]) < cy && (p2.y + object.offset[1]) > cy || (p1.y + object.offset[1]) > cy && (p2.y + object.offset[1]) < cy) {
                ++crossings;
            }
        }
        return crossings;
    }

    // false if any sampled line crosses more than 4 edges
    public static boolean isSimplePolygon(ColliderObject object, int tileWidth) {
        float dx = (object.right - object.left)/tileWidth;
        float dy = (object.bottom - object.top)/tileWidth;
        for (int i = 0; i <= tileWidth; i++) {
            float cx = object.left + dx*i;
            float cy = object.top + dy*i;
            if (countEdgeCrossingsX(object, cx) > 4) return false;
            if (countEdgeCrossingsY(object, cy) > 4) return false;
        }
        return true;
    }

    /**
     * Even-odd ray test with every vertex shifted by (dx, dy); j trails i, so each edge from
     * vertex j to vertex i is visited once, the closing edge included.
     */
    public static boolean isPointInPolygon(float x, float y, Vector32[] vertices, float dx, float dy) {
        int count = vertices.length;
        boolean c = false;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            // The half-open test iy <= y < jy counts a vertex shared by two edges only once and
            // never admits a horizontal edge, so the division by jy - iy never sees zero.
            float iy = vertices[i].y+ dy;
            float jy = vertices[j].y + dy;
            float ix = vertices[i].x + dx;
            float jx = vertices[j].x + dx;

            // if horizontal ray cuts an edge AND point falls on left side of edge
            if (((iy <= y && y < jy) || (jy <= y && y < iy)) && (x < ((jx - ix) * (y - iy)) / (jy - iy) + ix)) {
                // cutting an edge so toggle off or on
                c = !c;
            }
        }
        return c;
    }

    /**
     * Decides by voting on turn direction at each triple of consecutive vertices, not by signed
     * area: each turn adds or subtracts one. A positive total gives -1, a negative total gives 1,
     * and a tie or fewer than three points give 0.
     */
    public static int polygonWinding(float[][] vertices) {
        float sum = 0f;
        int n = vertices.length;
        if (n < 3) return 0;
        for (int i = 0; i < n; i++) {
            float[] previous = vertices[(i + 1) % n];
            float[] current = vertices[i];
            float[] next = vertices[(i + 2) % n];

            double cross = (double) ((previous[0] - current[0]) * (next[1]- previous[1])) -
                    ((previous[1] - current[1]) * (next[0] - previous[0]));
            if (cross < 0.0) {
                sum -= 1;
            } else if (cross > 0.0) {
                sum += 1;
            }

        }
        if (sum > 0) return -1;
        else if (sum < 0) return 1;
        else return 0;
    }

    /**
     * Case-insensitive substring test that upper-cases both strings in the default locale.
     */
    public static boolean containsIgnoreCase(String s, String arg) {
        String u = s.toUpperCase();
        String arg_u = arg.toUpperCase();
        return u.contains(arg_u);
    }

    public static boolean containsDigit(String s) {
        Pattern p = Pattern.compile(".*\\d.*");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Turns backslashes into slashes and ensures one leading and one trailing slash: "a\b" becomes
     * "/a/b/", and an empty string becomes "/".
     */
    public static String normalizePath(String path) {
        path = path.replace("\\", "/");
        if( !path.endsWith("/") ) path = path + "/";
        if( !path.startsWith("/") ) path = "/" + path;
        return path;
    }

    /**
     * Walks back past trailing digits, so "frame12" gives "frame". The string must be non-empty
     * and must have a non-digit before its trailing digits; otherwise charAt is called with -1 and
     * throws StringIndexOutOfBoundsException.
     */
    public static String stripTrailingDigits(String string) {
        int i = string.length() - 1;
        char c = string.charAt(i);
        while (c >= '0' && c <= '9') {
            c = string.charAt(--i);
        }
        return string.substring(0, i + 1);
    }

    // cuts the string at its first digit, 0 to 9
    public static String stripFromFirstDigit(String string) {
        // A string with no digit is returned whole.
        int end = string.length();
        for( int i = 0; i < string.length(); i ++ ) {
            char c = string.charAt(i);
            if( c >= '0' && c <= '9' ) {
                end = i;
                break;
            }
        }
        return string.substring(0, end);
    }

    // call with a range separated by a '-' to expand
    public static String[] expandRange(String string) {
        // "tile3-tile6" takes the prefix tile from the first token, reads 3 and 6 after that
        // prefix, and yields tile3, tile4, tile5 and tile6. The end token must have a prefix of
        // the same length, and a start above the end yields nothing. Without a dash, the input is
        // split on commas without trimming.
        int start, end;
        ObjectArrayList list = new ObjectArrayList();
        if( string.contains("-") ) {
            String tokens[] = string.split("-");
            String startToken = tokens[0];
            String endToken = tokens[1];
            String base = stripTrailingDigits(startToken);
            start = Integer.parseInt(startToken.substring(base.length()));
            end = Integer.parseInt(endToken.substring(base.length()));
            int i = start;
            while(i <= end) {
                list.add(base + i);
                ++i;
            }
        } else {
            String values[] = string.split(",");
            for( int i = 0; i < values.length; i++ ) {
                list.add(values[i]);
            }
        }
        String values[] = new String[list.size()];
        for( int i = 0; i < values.length; i++ ) values[i] = (String) list.get(i);
        return values;
    }

    public static boolean intArrayContains(int[] values, int x) {
        for( int i = 0; i < values.length; i++ ) if( values[i] == x ) return true;
        return false;
    }

    public static boolean arrayContains(String[] values, String s) {
        for( int i = 0; i < values.length; i++ ) if( values[i].equals(s) ) return true;
        return false;
    }

    /**
     * Matches when any element contains s as a substring, ignoring case; equality is not required.
     */
    public static boolean arrayContainsIgnoreCase(String[] values, String s) {
        for( int i = 0; i < values.length; i++ ) if( values[i].toLowerCase().contains(s.toLowerCase()) ) return true;
        return false;
    }

    /**
     * Joins every digit in the string into one number: "lv12b3" gives 123. A string with no
     * digits, or with more digits than an int can hold, throws NumberFormatException.
     */
    public static Integer parseDigits(String values) {
        StringBuffer extractedDigits = new StringBuffer();
        for( int i = 0; i < values.length(); i++ ) {
            char c = values.charAt(i);
            if( Character.isDigit(c) ) extractedDigits.append(c);
        }
        return Integer.parseInt(extractedDigits.toString());
    }

    /**
     * Equals the size of v1 - v2: same signs subtract the magnitudes, while opposite signs or a
     * zero add them. Example: 3 and -2 give 5; -7 and -4 give 3.
     */
    public static float absDifference(float v1, float v2) {
        if( (v1 > 0 && v2 >0) || (v1 < 0 && v2 < 0) ){
            if( Math.abs(v1) > Math.abs(v2) ) return Math.abs(v1) - Math.abs(v2);
            else return Math.abs(v2) - Math.abs(v1);
        }
        return Math.abs(v1) + Math.abs(v2);
    }

    /**
     * "2-5" passes 2 and 6 to PlatformService2.randomIntRange, with the upper bound raised by one;
     * any other string is parsed whole. As in parseIntRange, a minus sign always means a range.
     */
    public static int parseIntValue(String s) {
        if( s.contains("-") ) {
            String values[] = s.split("-");
            int v1 = Integer.parseInt(values[0]);
            int v2 = Integer.parseInt(values[1]) + 1;
            return PlatformService2.randomIntRange(v1,v2);
        }
        return Integer.parseInt(s);
    }

    /**
     * Smallest angle between two headings, from 0 to 180. Example: 350 and 10 differ by 340, which
     * folds to 20.
     */
    public static float angleDifference(float v, float v1) {
        float difference = Math.abs(v1 - v) % 360;
        if (difference > 180) {
            difference = 360 - difference;
        }
        return difference;
    }

    /**
     * Rotates the unit axes once to get the turned basis, then applies it to every point, so
     * trigonometry runs once per call rather than once per point, and the results match
     * rotatedOffsetX and rotatedOffsetY. dest must already hold at least polygon.length Vector32
     * objects. dest may be polygon itself, since each point's offsets are read into locals before
     * that point is written. Example: 90 degrees sends (1, 0) to about (0, -1).
     */
    public static void rotatePoints(Vector32 center, Vector32[] polygon, float degrees, Vector32[] dest) {
        float xx = rotatedOffsetX(0, 0, 1, 0, degrees);
        float xy = rotatedOffsetY(0, 0, 1, 0, degrees);
        float yx = rotatedOffsetX(0, 0, 0, 1, degrees);
        float yy = rotatedOffsetY(0, 0, 0, 1, degrees);
        for (int i = 0; i < polygon.length; i++) {
            float dx = polygon[i].x - center.x;
            float dy = polygon[i].y - center.y;
            dest[i].x = dx * xx + dy * yx + center.x;
            dest[i].y = dx * xy + dy * yy + center.y;
        }
    }

    public static void rotatePointsAroundOrigin(Vector32[] polygon, float degrees, Vector32[] dest) {
        rotatePoints(Vector32.ZERO, polygon, degrees, dest);
    }

    /**
     * Each comma-separated entry must have the form a>b, and the two parts go to Command.create
     * with the entity; an entry without > throws ArrayIndexOutOfBoundsException. Null or empty
     * input gives an empty array, and both splits use regex through splitString.
     */
    public static Command[] parseAssetReferences(String references, LockableEntity e) {
        if (references == null || references.equals("")) return new Command[0];
        String values[] = splitString(references, ",");
        Command[] commands = new Command[values.length];
        for (int i = 0; i < values.length; i++) {
            String tokens[] = splitString(values[i], ">");
            String v1 = tokens[0];
            String v2 = tokens[1];
            commands[i] = Command.create(v1, v2, e);
        }
        return commands;
    }

    /**
     * Treats the bitmap as centred on position, with its size multiplied by scale; points on the
     * edges count as inside. Example: a 64 by 32 bitmap at (100, 100) with scale 2 spans x 36 to
     * 164 and y 68 to 132.
     */
    public static boolean isPointInBitmap(Bitmap bitmap, Vector32 position, int x, int y, float scale) {
        float top = position.y - (bitmap.getHeight() * scale) / 2, left = position.x - (bitmap.getWidth() * scale) / 2;
        float bottom = position.y + (bitmap.getHeight() * scale) / 2, right = position.x + (bitmap.getWidth() * scale) / 2;
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * delim is a regular expression, and trailing empty pieces are dropped.
     */
    public static String[] splitString(String string, String delim) {
        return string.split(delim);
    }

    public static float normalizeAngle(float angle) {
        return normalizeDegrees(angle);
    }

    public static float rotateX(float cx, float cy, float x, float y, float angle) {
        return rotatedOffsetX(cx, cy, x, y, angle);
    }

    public static float rotateY(float cx, float cy, float x, float y, float angle) {
        return rotatedOffsetY(cx, cy, x, y, angle);
    }

    /** x of (x, y) turned about (cx, cy) by the angle given as its cosine and sine. */
    public static float rotatePointX(float cx, float cy, float x, float y, float cos, float sin) {
        return cx + (x - cx) * cos - (y - cy) * sin;
    }

    /**
     * Counterpart of rotatePointX. Given the cosine and sine of θ, this pair turns the opposite
     * way from rotateX and rotateY with the same θ, and matches them only at -θ.
     */
    public static float rotatePointY(float cx, float cy, float x, float y, float cos, float sin) {
        return cy + (x - cx) * sin + (y - cy) * cos;
    }

    public static String[] split(String string, String delim) {
        return splitString(string, delim);
    }

    public static String formatShort(int count) {
        return formatCount(count);
    }

    /**
     * Alias of toWorldX; the next three methods likewise forward unchanged.
     */
    public static float screenToWorldX(float x) {
        return toWorldX(x);
    }

    public static float screenToWorldY(float y) {
        return toWorldY(y);
    }

    public static float worldToScreenX(float x) {
        return toScreenX(x);
    }

    public static float worldToScreenY(float y) {
        return toScreenY(y);
    }

    /**
     * Same result as centeredOffsets; distribute is another alias.
     */
    public static float[] spreadPositions(float center, int count, float spacing) {
        return centeredOffsets(center, count, spacing);
    }

    public static float[] distribute(float center, int count, float spacing) {
        return centeredOffsets(center, count, spacing);
    }

    public static float[] toFloatArray(String string) {
        return parseFloatList(string);
    }

    /** The value to snap to: the target surface itself. */
    public static float snapToward(float target, float current) {
        // current is not read.
        return target;
    }

    /** The mean of the first count values (or of all of them when there are fewer). */
    public static float average(String[] values, float count) {
        // Example: {"2", "4", "9"} with count 2 averages the first two values to 3. A fractional
        // count is truncated, and a count of 0 or less gives 0.
        int n = Math.min(values.length, (int) count);
        if (n <= 0) {
            return 0f;
        }
        float sum = 0f;
        for (int i = 0; i < n; i++) {
            sum += Float.parseFloat(values[i]);
        }
        return sum / n;
    }
}
