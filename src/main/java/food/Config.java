/*
 * Plain holder for a count, level, radius, x and y offsets, speed, tag and animation-name arrays,
 * and a label.
 */
package food;

public class Config {

    public int count;

    public int level;
    public float radius;
    public float offsetX;
    public float offsetY;
    public float speed;
    public String[] extraTags;
    public String[] tags;
    public String[] animNames;
    public String label;
}
