/*
 * Grid path search in the A* style over nodes laid out row by row, with `columns` cells per row.
 * findPath expands the up to four orthogonal neighbours of each node. It drops tiles flagged in
 * terrain.tileOccupied, except the goal, and orders the open set by PathNode.priority, which is
 * cost plus heuristic plus a turn penalty. openSet, costs, parents and path are instance fields
 * reset at each call, and node priority and moveType are mutated. One finder should therefore run
 * one search at a time.
 */
package app.pathfind;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.objects.RotatingPlatform;

import com.taltavik.gamemanager.Vector32;

import java.util.PriorityQueue;

public class PathFinder {
    public int rows;
    public int columns;
    public PathNode[] nodes;
    public PriorityQueue openSet = new PriorityQueue();
    public ObjectArrayList path = new ObjectArrayList();
    public PropertyMap costs = new PropertyMap();
    public PropertyMap parents = new PropertyMap();
    public RotatingPlatform terrain;

    /**
     * A node's index is its position in mapNodes, with x used as the column and y as the row.
     */
    public PathFinder(Vector32[] mapNodes, int columns, int rows, RotatingPlatform terrain) {
        nodes = new PathNode[mapNodes.length];
        for (int i = 0; i < mapNodes.length; i++) {
            nodes[i] = new PathNode(mapNodes[i].x, mapNodes[i].y, i);
        }
        this.columns = columns;
        this.rows = rows;
        this.terrain = terrain;
    }

    /**
     * Returns 0.5 for the first step out of start, 0 when the child keeps the same move type as
     * current, and 2 when switching. For example a sideways move followed by a vertical one goes
     * from DIFFERENT_COLUMN to SAME_COLUMN and costs 2.
     */
    public final float turnPenalty(PathNode start, PathNode current, PathNode child) {
        int currentType = child.moveType;
        int lastType = current.moveType;

        if (current == start)
            return 0.5f;
        else if (currentType == lastType) {
            return 0.0f;
        } else {
            return 2.0f;
        }
    }

    /**
     * Only the four unit steps return a node; any other dx/dy gives null. dy=1 maps to index minus
     * columns. Horizontal steps also require a matching row so they do not wrap to the next row,
     * while vertical steps check only the array bounds.
     */
    public PathNode neighborAt(PathNode parent, int dx, int dy) {
        int Right = parent.index + 1;
        int Up = parent.index - columns;
        int Left = parent.index - 1;
        int Down = parent.index + columns;

        if (dx == 1 && (dy == 0)) {
            // to right
            if (Right < nodes.length && nodes[Right].row == nodes[parent.index].row)
                return nodes[Right];

        } else if (dx == -1 && (dy == 0)) {
            // to left
            if (Left >= 0 && nodes[Left].row == nodes[parent.index].row)
                return nodes[Left];

        } else if (dx == 0 && (dy == 1)) {
            // to top
            if (Up >= 0) {

                return nodes[Up];
            }
        } else if (dx == 0 && (dy == -1)) {
            // to bottom
            if (Down < nodes.length)
                return nodes[Down];
        }
        return null;
    }

    /**
     * Yields right, up, left, down in that order, keeping each one that is in range. With
     * columns=4 and index 5 that is 6, 1, 4, 9. Row checks stop left and right moves from wrapping
     * across rows.
     */
    public ObjectArrayList collectNeighbors(PathNode parent) {
        ObjectArrayList neighbors = new ObjectArrayList();

        int Right = parent.index + 1;
        int Left = parent.index - 1;
        int Up = parent.index - columns;
        int Down = parent.index + columns;

        int UpRight = Up + 1;
        int DownRight = Down + 1;
        int UpLeft = Up - 1;
        int DownLeft = Down - 1;

        // diagonal neighbours are checked but never added

        // to right
        if (Right < nodes.length && nodes[Right].row == nodes[parent.index].row)
            neighbors.add(nodes[Right]);
        // top right
        if (UpRight > 0 && UpRight < nodes.length && (Up >= 0) && (nodes[UpRight].row == nodes[Up].row))
            ;

        // to top

        if (Up >= 0)
            neighbors.add(nodes[Up]);
        // top left
        if (UpLeft >= 0 && UpLeft < nodes.length && (nodes[UpLeft].row == nodes[Up].row))
            ;
        // to left
        if (Left >= 0 && nodes[Left].row == nodes[parent.index].row)
            neighbors.add(nodes[Left]);
        // bottom left
        if (DownLeft >= 0 && DownLeft < nodes.length && Down < nodes.length
                && nodes[DownLeft].row == nodes[Down].row)
            ;
        // to bottom
        if (Down < nodes.length)
            neighbors.add(nodes[Down]);
        // bottom right
        if (DownRight >= 0 && DownRight < nodes.length && Down < nodes.length
                && nodes[Down].row == nodes[DownRight].row)
            ;

        return neighbors;
    }

    /**
     * An orthogonal move costs 1. A move that changes both row and column costs sqrt(2) ≈ 1.414,
     * or 5 when a tile next to it in the checked directions is occupied and is not the goal.
     */
    public final float movementCost(PathNode current, PathNode neighbour, PathNode goal) {

        if (neighbour.column != current.column)
            if (neighbour.row != current.row) {
                if (neighbour.row > current.row) {
                    // upmove diagonal
                    PathNode prevNeighbour = neighborAt(neighbour, 0, 1);

                    // check blockage above
                    if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal) {
                        return 5f;
                    }
                    if (neighbour.column < current.column) {
                        // left
                        prevNeighbour = neighborAt(neighbour, 1, 0);
                        if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal)
                            return 5f;
                    }
                    if (neighbour.column > current.column) {
                        prevNeighbour = neighborAt(neighbour, -1, 0);
                        if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal)
                            return 5f;
                    }
                }
                if (neighbour.row < current.row) {
                    // down diagonal
                    PathNode prevNeighbour = neighborAt(neighbour, 0, -1);

                    // check blockage below
                    if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal) {
                        return 5f;
                    }
                    if (neighbour.column < current.column) {
                        // left
                        prevNeighbour = neighborAt(neighbour, 1, 0);
                        if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal)
                            return 5f;
                    }
                    if (neighbour.column > current.column) {
                        prevNeighbour = neighborAt(neighbour, -1, 0);
                        if (prevNeighbour != null && terrain.tileOccupied[prevNeighbour.index] && prevNeighbour != goal)
                            return 5f;
                    }
                }

                return (float) (1 * Math.sqrt(2));
            }

        return 1f;

    }

    public final int moveType(PathNode current, PathNode neighbour) {
        if (neighbour.column > current.column || neighbour.column < current.column)
            return PathNode.DIFFERENT_COLUMN;
        else
            return PathNode.SAME_COLUMN;
    }

    /**
     * Each axis gap is divided by 200 with integer division before summing. For example a column
     * gap of 450 and a row gap of 199 give 2 + 0 = 2.
     */
    public final int heuristic(PathNode a, PathNode b) {
        return Math.abs(a.column - b.column)
                / 200
                + Math.abs(a.row - b.row)
                / 200;
    }

    /**
     * Priorities and move types are reset to 0 so values from an earlier search cannot affect
     * queue order or turn penalties.
     */
    public ObjectArrayList findPath(ObjectArrayList finalPath, PathNode start, PathNode goal) {

        // Reset Values
        for (PathNode node : nodes) {
            node.priority = 0f;
            node.moveType = 0;
        }
        openSet.clear();

        // add start to open set
        openSet.add(start);

        parents.clear();
        costs.clear();

        parents.put(start, null);
        costs.put(start, 0f);

        // check we still have nodes to process
        while (!openSet.isEmpty()) {

            // the open set is ordered by priority
            PathNode current = (PathNode) openSet.poll();

            // Stops as soon as the goal is popped. If the goal is unreachable, the loop runs until
            // the open set is empty.
            if (current == goal)
                break;

            // remove blocked cells from neighbours
            ObjectArrayList neighbors = collectNeighbors(current);
            // Occupied tiles are dropped, but the goal is kept even when occupied.
            neighbors = removeBlocked(neighbors, terrain, goal);

            for (int i = 0; i < neighbors.count(); i++) {
                PathNode child = (PathNode) neighbors.get(i);
                float moveCost = movementCost(current, child, goal);
                float newCost = (Float) costs.get(current) + moveCost;

                // A missing cost means the node has not been seen yet. The node is removed and
                // re-added because PriorityQueue does not reorder an element whose priority
                // changes in place.
                if (costs.get(child) == null || newCost < (Float) costs.get(child)) {
                    openSet.remove(child);
                    costs.put(child, newCost);
                    int heuristic = heuristic(goal, child);
                    child.moveType = moveType(current, child);
                    // For example newCost 2, heuristic 0 and a turn penalty of 2 give priority 4.
                    child.priority = (newCost + heuristic) + turnPenalty(start, current, child);

                    openSet.add(child);
                    parents.put(child, current);
                }

            }

        }

        path.clear();

        finalPath.clear();

        // Walks parent links back from the goal. If the goal was never reached it has no parent,
        // so the result is just start followed by goal.
        while (goal != start && goal != null) {
            path.add(goal);

            goal = (PathNode) parents.get(goal);
        }

        path.add(start);

        // path is collected goal-first; copying it backwards gives finalPath in start-to-goal
        // order. finalPath is cleared first and returned.
        for (int i = path.size() - 1; i >= 0; i--) {
            finalPath.add((PathNode) path.get(i));
        }

        return finalPath;
    }

    /**
     * The parameter nodes hides the field of the same name. endNode passes even when its tile is
     * occupied.
     */
    public ObjectArrayList removeBlocked(ObjectArrayList nodes, RotatingPlatform tileGrid, PathNode endNode) {
        ObjectArrayList newList = new ObjectArrayList();

        for (int i = 0; i < nodes.size(); i++) {
            PathNode tile = (PathNode) nodes.get(i);
            if (!tileGrid.tileOccupied[tile.index] || tile == endNode) {
                newList.add((PathNode) nodes.get(i));
            }
        }

        return newList;
    }

}
