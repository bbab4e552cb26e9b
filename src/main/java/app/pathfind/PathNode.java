/*
 * Grid cell for PathFinder, with an index, column and row. It is ordered by its boxed priority so
 * the priority queue polls the lowest first. compareTo unboxes priority, so a node with a null
 * priority throws when compared.
 */
package app.pathfind;

public class PathNode implements Comparable {
    public int index;

    public int column;
    public int row;

    //dynamic priority
    public Float priority;

    public float gCost;
    public float extraCost;

    public float hCost;

    public int moveType;

    public static int SAME_COLUMN = 1;
    public static int DIFFERENT_COLUMN = 2;

    /**
     * Coordinates are truncated toward zero, e.g. 2.9 becomes column 2.
     */
    public PathNode(float column, float row, int index) {
        this.index = index;
        this.column = (int) column;
        this.row = (int) row;

        this.gCost = 0;
        this.hCost = 0;
        this.extraCost = 0;
    }

    public int comparePriority(PathNode other) {
        return priority.compareTo(other.priority);

    }

    @Override
    public int compareTo(Object other) {
        return comparePriority((PathNode) other);
    }

    @Override
    public String toString() {
        return "ID: " + index;
    }
}
