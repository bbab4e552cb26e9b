package layout;

/**
 * One slot of an ItemLayout row or column: its index, top-left, size and centre, and whether it
 * is taken.
 */
public class LayoutItem {
    public int index;
    public float x, y;
    public float width, height;
    public float centerX, centerY;
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
