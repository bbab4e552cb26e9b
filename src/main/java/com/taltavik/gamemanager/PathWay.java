/*
 * Models a movement path: vertices with one speed per edge, parsed from map properties into
 * prototypes that are then copied onto entities. Attaching a copy runs init, which picks the start
 * vertex, resolves direction and sets the entity's velocity toward the next vertex. Each frame
 * computeStep either snaps the velocity to the new edge when a vertex is reached or eases
 * currentSpeed toward targetSpeed. advanceIndex moves currentIndex and nextIndex by wrapping,
 * bouncing or stopping, and entities hear of progress through onEdgeComplete and onPathEndReached.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import autocomplete.DebugManager;

public class PathWay {
    public float boundsLeft;
    public float boundsRight;
    public float boundsBottom;
    public float boundsTop;
    public PropertyMap attributes;
    public float[][] vertices;
    public float[] speeds;
    public int currentIndex;
    public int nextIndex;
    public int savedIndex;
    public int savedNextIndex;
    public int direction = 1;
    public boolean looped;
    public boolean reserved;
    public Vector32 savedVelocity;
    public Vector32 previousVelocity;
    public GameEntity entity;
    public float currentSpeed;
    public float reservedSpeed;
    public float unusedSpeed;
    public boolean useLerp;
    public float lerpStep;
    public float targetSpeed;
    public String name;
    public boolean disposing = false;
    public boolean atEnd;
    public Vector32 pathVelocity;
    public int startIndex;

    /**
     * Vertices come from convexHullWithIndices, not the raw list, and are shifted in place by
     * position, so position and each hull vertex need three values. Bounds are offsets in the
     * order left, top, right, bottom: position (10, 20, 0) with bounds (-5, -5, 5, 5) gives left
     * 5, top 15, right 15, bottom 25.
     */
    public PathWay(PropertyMap map) {
        float[] position = GameUtils.parseFloatList((String)map.get("position"));
        float[][] vertexList = GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter((String)map.get("vertices"), "),("));
        float[][] linesArr = GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter((String)map.get("edges"), "),("));
        PropertyMap attrMap = GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String)map.get("attributes"), ";"), "=");
        PropertyMap hullInfo = GameUtils.convexHullWithIndices(vertexList, linesArr);
        float[][] hullVert = (float[][])hullInfo.get("verts");
        int[] hullIndices = (int[])hullInfo.get("indices");
        float[] bounds = GameUtils.parseFloatList((String)map.get("bounds"));
        boundsLeft = position[0] + bounds[0];
        boundsTop = position[1] + bounds[1];
        boundsRight = position[0] + bounds[2];
        boundsBottom = position[1] + bounds[3];
        attributes = attrMap;
        speeds = parseSpeeds(map, hullIndices);
        name = (String)map.get("name");
        // The key's presence alone turns lerp mode on; its value is ignored, and lerpStep defaults
        // to 0.05.
        if (attrMap.containsKey("isLerp")) {
            useLerp = true;
        }
        lerpStep = Float.parseFloat((String)attrMap.getOrDefault("lerpStep", "0.05"));
        for (int i = 0; i < hullVert.length; i++) {
            float[] v = hullVert[i];
            v[0] += position[0];
            v[1] += position[1];
            v[2] += position[2];
        }
        vertices = hullVert;
    }
    /**
     * Each entity gets its own copy, so index and speed changes stay out of the prototype; -1
     * makes init start at the vertex nearest the entity, and onPathCreate runs after velocity is
     * set.
     */
    public static void attach(PathWay proto, GameEntity ge) {
        PathWay pw = new PathWay(proto);
        ge.pathWay = pw;
        pw.init(ge, -1);
        ge.pathWay.entity = ge;
        ge.onPathCreate(pw);
    }
    /**
     * Returns null when the attributes have no speed key; otherwise the comma-separated values in
     * the order of the saved edges.
     */
    public static float[] parseSpeeds(PropertyMap map) {
        PropertyMap attrs = GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String)map.get("attributes"), ";"), "=");
        String speedStr = (String)attrs.get("speed");
        return (speedStr == null)? null : GameUtils.parseFloatArray(GameUtils.splitByDelimiter(speedStr, ","));
    }
    /**
     * Gives one speed per slot of mapEdgeIndices, taken from the saved edge joining hull vertices
     * i and i+1, or 1 everywhere when no speed is given. Example: hull indices [0,1,2], edges
     * [(1,2),(0,1)] and speed 3,5 map to [1,0] and yield [5,3].
     */
    public static float[] parseSpeeds(PropertyMap map, int[] indices) {
        int[] lineIndices = mapEdgeIndices(indices, GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter((String)map.get("edges"), "),(")));
        float[] speeds = parseSpeeds(map);
        float[] eSpeeds = new float[lineIndices.length];
        if (speeds == null) {
            for (int i = 0; i < eSpeeds.length; i++) eSpeeds[i] = 1;
        } else {
            for (int i = 0; i < eSpeeds.length; i++) eSpeeds[i] = speeds[lineIndices[i]];
        }
        return eSpeeds;
    }
    // For each consecutive pair of hull indices, finds the saved edge that joins them (in either direction)
    public static int[] mapEdgeIndices(int[] hullIndices, float[][] savedEdges) {
        int[] mapped = new int[savedEdges.length];
        for (int i = 0; i < hullIndices.length; i++) {
            for (int j = 0; j < savedEdges.length; j++) {
                float[] e = savedEdges[j];
                if ((e[0] == hullIndices[i] && e[1] == hullIndices[(i + 1) % hullIndices.length]) || (e[1] == hullIndices[i] && e[0] == hullIndices[(i + 1) % hullIndices.length])) {
                    // There is one slot per saved edge, so with more hull indices than edges a
                    // later pair wraps onto an earlier slot; unmatched slots keep 0, and when
                    // several edges match, the last one wins.
                    mapped[i % mapped.length] = j;
                }
            }
        }
        return mapped;
    }
    /**
     * Names in belongsTo are comma-separated; names missing from namedEntities and entities that
     * already have a parentWave are skipped.
     */
    public static void attachAll(PropertyMap proto) {
        CursorIterator it = proto.iterator2();
        while (it.advance()) {
            PathWay pw = (PathWay)proto.get((String)it.current());
            String[] names = GameUtils.splitString((String)pw.attributes.get("belongsTo"), ",");
            for (int i = 0; i < names.length; i++) {
                GameEntity belongsTo = (GameEntity)GameMap.namedEntities.get(names[i]);
                if (belongsTo == null || belongsTo.parentWave != null) continue;
                attach(pw, belongsTo);
            }
        }
    }
    /**
     * Same matching as attachAll, but only entities whose ID equals that of an entry in waves get
     * a path, once per matching entry.
     */
    public static void attachToWaves(PropertyMap proto, ObjectArrayList waves) {
        CursorIterator it = proto.iterator2();
        while (it.advance()) {
            PathWay pw = (PathWay)proto.get((String)it.current());
            String[] names = GameUtils.splitString((String)pw.attributes.get("belongsTo"), ",");
            for (int i = 0; i < names.length; i++) {
                GameEntity belongsTo = (GameEntity)GameMap.namedEntities.get(names[i]);
                if (belongsTo == null || belongsTo.parentWave != null) continue;
                CursorIterator it2 = waves.cursor();
                while (it2.advance()) {
                    GameEntity wave = (GameEntity)it2.current();
                    if (belongsTo.ID == wave.ID) {
                        attach(pw, belongsTo);
                    }
                }
            }
        }
    }
    /**
     * Unlike attach, the entity is set before init and onPathCreate is not called.
     */
    public static void assignPath(GameEntity ge, PathWay old, PathWay neu, int startIndex) {
        PathWay pw = new PathWay(neu);
        ge.pathWay = pw;
        pw.entity = ge;
        pw.init(ge, startIndex);
    }
    /**
     * Does nothing when no GameMap instance exists; the name is looked up in that map's paths.
     */
    public static void attachNamed(GameEntity ge, String name, int startIndex) {
        if (GameMap.getInstance() != null) {
            assignPath(ge, ge.pathWay, (PathWay)GameMap.getInstance().paths.get(name), startIndex);
        }
    }
    /**
     * The disposing flag makes a reentrant call return at once; the owning entity is deallocated
     * along with the vectors.
     */
    public void dispose() {
        if (disposing) return;
        disposing = true;
        attributes = null;
        if (savedVelocity != null) {
            savedVelocity.dispose();
        }
        savedVelocity = null;
        if (previousVelocity != null) {
            previousVelocity.dispose();
        }
        previousVelocity = null;
        if (entity != null) {
            entity._deallocateClass();
        }
        entity = null;
        if (pathVelocity != null) {
            pathVelocity.dispose();
        }
        pathVelocity = null;
        disposing = false;
    }
    /**
     * Flips direction and swaps the current and next vertex; when both are equal, as after stop
     * mode parks at an end, current jumps to the last vertex instead. The result runs from the
     * current vertex to the next, not from the entity, scaled by that edge's speed, and is only
     * returned. Example: current 2, next 3 becomes current 3, next 2 with speeds[2].
     */
    public Vector32 reverseVelocity() {
        int tmp = nextIndex;
        direction = -direction;
        if (tmp == currentIndex) {
            currentIndex = vertices.length - 1;
        } else {
            nextIndex = currentIndex;
            currentIndex = tmp;
        }
        Vector32 dir = GameUtils.unitDirection(new Vector32(vertices[currentIndex][0], vertices[currentIndex][1]), new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        dir.x = speeds[Math.min(currentIndex, nextIndex)] * dir.x;
        dir.y = speeds[Math.min(currentIndex, nextIndex)] * dir.y;
        return dir;
    }
    /**
     * Sets direction to the given value rather than negating it, yet always performs the swap,
     * then recomputes velocity from the entity position.
     */
    public void setDirection(int dir) {
        int tmp = nextIndex;
        direction = dir;
        if (tmp == currentIndex) {
            currentIndex = vertices.length - 1;
        } else {
            nextIndex = currentIndex;
            currentIndex = tmp;
        }
        updateVelocity();
    }
    /**
     * Reverses only when the next vertex lies on the opposite side; up counts a smaller y as
     * upward. Sides compare without case, and unknown strings change nothing.
     */
    public void turnTowards(String side) {
        if (side.equalsIgnoreCase("left")) {
            if (vertices[nextIndex][0] > vertices[currentIndex][0]) {
                entity.velocity = reverseVelocity();
            }
        } else if (side.equalsIgnoreCase("right")) {
            if (vertices[nextIndex][0] < vertices[currentIndex][0]) {
                entity.velocity = reverseVelocity();
            }
        } else if (side.equalsIgnoreCase("up")) {
            if (vertices[nextIndex][1] > vertices[currentIndex][1]) {
                entity.velocity = reverseVelocity();
            }
        } else if (side.equalsIgnoreCase("down")) {
            if (vertices[nextIndex][1] < vertices[currentIndex][1]) {
                entity.velocity = reverseVelocity();
            }
        }
    }
    /**
     * Red and green are 100 plus ten times the edge speed, so speed 2 draws (120, 120, 0); hs is
     * subtracted from every point, and a looped path also draws the closing segment.
     */
    public void draw(PolygonSpriteBatch g, Vector32 hs) {
        if (!DebugManager.showCollisionsAndPaths) return;
        if (looped) {
            for (int i = 0; i < vertices.length; i++) {
                Bitmap.drawLine(g, vertices[i][0] - hs.x, vertices[i][1] - hs.y, vertices[(i + 1) % vertices.length][0] - hs.x, vertices[(i + 1) % vertices.length][1] - hs.y, 3, (int)(100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10), (int)(100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10), 0, 255);
            }
        } else {
            for (int i = 0; i < vertices.length - 1; i++) {
                Bitmap.drawLine(g, vertices[i][0] - hs.x, vertices[i][1] - hs.y, vertices[(i + 1) % vertices.length][0] - hs.x, vertices[(i + 1) % vertices.length][1] - hs.y, 3, (int)(100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10), (int)(100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10), 0, 255);
            }
        }
    }
    public void reattach(GameEntity ge, int startIndex) {
        init(ge, startIndex);
    }
    /**
     * Restores the vertex and next index recorded by init and puts the entity on that vertex.
     */
    public void snapToCurrent() {
        entity.position.x = vertices[savedIndex][0];
        entity.position.y = vertices[savedIndex][1];
        currentIndex = savedIndex;
        nextIndex = savedNextIndex;
        updateVelocity();
    }
    /**
     * Direction takes the sign of the direction property, with 0 counting as forward, and isLooped
     * is set by presence; neither is reset when absent, so prototype values remain. A negative
     * startIndex picks the nearest vertex.
     */
    public void init(GameEntity ge, int startIndex) {
        PropertyMap p = ge.entityMapInfo.properties;
        if (p != null) {
            if (p.containsKey("direction")) {
                direction = (Float.parseFloat((String)ge.entityMapInfo.properties.get("direction")) >= 0)? 1 : -1;
            }
            if (ge.entityMapInfo.properties.containsKey("isLooped")) {
                looped = true;
            }
        }
        if (startIndex < 0) {
            currentIndex = GameUtils.closestPointIndex(vertices, ge.position);
        } else {
            currentIndex = startIndex;
        }
        nextIndex = currentIndex + direction;
        // An out-of-range next index wraps on a looped path and otherwise bounces. With four
        // vertices: looped, start 0, direction -1 gives next 3; not looped, start 3, direction 1
        // flips direction and gives next 2.
        if (nextIndex < 0) {
            if (looped) {
                nextIndex = vertices.length - 1;
            } else {
                direction = -direction;
                nextIndex = currentIndex + direction;
            }
        }
        if (nextIndex >= vertices.length) {
            if (looped) {
                nextIndex = (currentIndex + direction) % vertices.length;
            } else {
                direction = -direction;
                nextIndex = currentIndex + direction;
            }
        }
        savedIndex = currentIndex;
        savedNextIndex = nextIndex;
        // Heads from the entity's actual position to the next vertex, so an entity off the path
        // goes straight to that vertex.
        Vector32 dir = GameUtils.unitDirection(ge.position, new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        ge.velocity = dir;
        // Lerp mode keeps a unit velocity and stores the edge speed as targetSpeed; currentSpeed
        // keeps its copied value and eases toward it.
        if (useLerp && speeds.length >= 2) {
            targetSpeed = speeds[Math.min(currentIndex, nextIndex)];
        } else {
            // Both branches use the speed of edge min(current, next), since that minimum is 0
            // whenever either index is 0.
            if (currentIndex > 0 && nextIndex > 0) {
                dir.x = speeds[Math.min(currentIndex, nextIndex)] * ge.velocity.x;
                ge.velocity.y = speeds[Math.min(currentIndex, nextIndex)] * ge.velocity.y;
            } else {
                dir.x *= speeds[0];
                dir.y = speeds[0] * dir.y;
            }
        }
        // Three separate copies of the starting velocity; pathVelocity is the direction that lerp
        // mode scales each frame.
        pathVelocity = new Vector32();
        pathVelocity.y = ge.velocity.y;
        pathVelocity.x = ge.velocity.x;
        savedVelocity = new Vector32();
        savedVelocity.x = ge.velocity.x;
        savedVelocity.y = ge.velocity.y;
        previousVelocity = new Vector32();
        previousVelocity.x = savedVelocity.x;
        previousVelocity.y = savedVelocity.y;
    }
    public void updateVelocity() {
        entity.velocity = GameUtils.unitDirection(entity.position, new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        if (currentIndex > 0 && nextIndex > 0) {
            entity.velocity.x = speeds[Math.min(currentIndex, nextIndex)] * entity.velocity.x;
            entity.velocity.y = speeds[Math.min(currentIndex, nextIndex)] * entity.velocity.y;
        } else {
            entity.velocity.x *= speeds[0];
            entity.velocity.y = speeds[0] * entity.velocity.y;
        }
    }
    /**
     * Eases currentSpeed toward targetSpeed by lerpStep on each call and writes pathVelocity times
     * that speed into posRes.
     */
    public final void updateLerp(Vector32 posRes, int moved) {
        currentSpeed = GameUtils.lerp(currentSpeed, targetSpeed, lerpStep);
        Vector32 dir = pathVelocity;
        posRes.x = dir.x * currentSpeed;
        posRes.y = dir.y * currentSpeed;
    }
    public Vector32 computeStep(Vector32 pos, Vector32 res, float dt, int moved) {
        if (!useLerp) {
            return computeStepSnap(pos, res, dt, moved);
        }
        return computeLerpStep(pos, res, dt, moved);
    }
    /**
     * A vertex counts as reached when it lies within one step, dt times currentSpeed, compared
     * squared: dt 1 and speed 2 accept distance 1.5, since 2.25 <= 4. At a path end advanceIndex
     * has already set targetSpeed, so only atEnd is cleared; when stop mode halts, pathVelocity is
     * zeroed and the result is zero while speed keeps easing.
     */
    public Vector32 computeLerpStep(Vector32 pos, Vector32 res, float dt, int moved) {
        float nx = vertices[nextIndex][0];
        float ny = vertices[nextIndex][1];
        float ox = pos.x;
        float oy = pos.y;
        boolean passed = (ox - nx) * (ox - nx) + (oy - ny) * (oy - ny) <= dt * dt * currentSpeed * currentSpeed;
        if (passed) {
            entity.onEdgeComplete(nx, ny);
            boolean inc = advanceIndex(moved);
            if (inc) {
                if (!atEnd) {
                    targetSpeed = speeds[Math.min(currentIndex, nextIndex)];
                } else {
                    atEnd = false;
                }
                pathVelocity = GameUtils.unitVector(pos.x, pos.y, vertices[nextIndex][0], vertices[nextIndex][1]);
            } else {
                pathVelocity.x = 0;
                pathVelocity.y = 0;
            }
        }
        updateLerp(res, startIndex);
        return res;
    }
    @Override
    public String toString() {
        return name + " belonging to " + entity;
    }
    // Movement type 0 wraps around, 1 reverses at the ends, 2 stops at the ends
    public final boolean advanceIndex(int movementType) {
        switch (movementType) {
            // Java's % keeps the sign, so going below 0 is caught explicitly. With four vertices
            // and direction -1, next 0 becomes 3 and current (3+1)%4 = 0; with direction 1, next 3
            // becomes 0 and current -1 becomes 3, so each wrap reports the end.
            case 0: {
                nextIndex = (nextIndex + direction) % vertices.length;
                if (nextIndex < 0) {
                    nextIndex = vertices.length - 1;
                    entity.onPathEndReached();
                    atEnd = true;
                    targetSpeed = speeds[vertices.length - 2];
                }
                currentIndex = (nextIndex - direction) % vertices.length;
                if (currentIndex < 0) {
                    currentIndex = vertices.length - 1;
                    entity.onPathEndReached();
                    atEnd = true;
                    targetSpeed = speeds[vertices.length - 2];
                }
            }
            break;
            // At an end the direction flips and current is recomputed: four vertices, direction 1,
            // current 2, next 3 give next 2 and current (2+1)%4 = 3, heading back.
            case 1: {
                nextIndex += direction;
                if (nextIndex >= vertices.length || nextIndex < 0) {
                    int tmp = nextIndex;
                    direction = -direction;
                    nextIndex = currentIndex;
                    currentIndex = tmp;
                    entity.onPathEndReached();
                    targetSpeed = speeds[vertices.length - 2];
                    atEnd = true;
                }
                currentIndex = (nextIndex - direction) % vertices.length;
            }
            break;
            // Returns false at either end, parking both indices at 0 or at length minus 2 (2 for
            // four vertices); unknown movement types change nothing and return true.
            case 2: {
                nextIndex += direction;
                currentIndex = nextIndex - direction;
                if (nextIndex < 0) {
                    currentIndex = 0;
                    nextIndex = 0;
                    entity.onPathEndReached();
                    targetSpeed = speeds[vertices.length - 2];
                    atEnd = true;
                    return false;
                } else if (nextIndex >= vertices.length) {
                    currentIndex = nextIndex = vertices.length - 2;
                    entity.onPathEndReached();
                    targetSpeed = speeds[vertices.length - 2];
                    atEnd = true;
                    return false;
                }
            }
            break;
        }
        return true;
    }
    /**
     * currentSpeed is refreshed from the current edge on each call. Until the vertex is reached
     * res comes back untouched; on reaching it a new vector replaces res, so callers must use the
     * return value, and with shouldSnapOnEdgeVertex the entity steps back along it by
     * movementSpeed. When stop mode halts, res is zeroed in place.
     */
    public Vector32 computeStepSnap(Vector32 pos, Vector32 res, float dt, int moved) {
        float nx = vertices[nextIndex][0];
        float ny = vertices[nextIndex][1];
        float ox = pos.x;
        float oy = pos.y;
        currentSpeed = speeds[Math.min(currentIndex, nextIndex)];
        boolean passed = (ox - nx) * (ox - nx) + (oy - ny) * (oy - ny) <= dt * dt * currentSpeed * currentSpeed;
        if (passed) {
            entity.onEdgeComplete(vertices[nextIndex][0], vertices[nextIndex][1]);
            boolean hasNext = advanceIndex(moved);
            if (hasNext) {
                currentSpeed = speeds[Math.min(currentIndex, nextIndex)];
                res = GameUtils.unitVector(pos.x, pos.y, vertices[nextIndex][0], vertices[nextIndex][1]);
                res.x *= currentSpeed;
                res.y *= currentSpeed;
                if (entity.shouldSnapOnEdgeVertex) {
                    entity.position.x -= res.x * entity.movementSpeed;
                    entity.position.y -= res.y * entity.movementSpeed;
                }
            } else {
                res.x = 0;
                res.y = 0;
            }
        }
        return res;
    }
    /**
     * The vertex array is shared with the prototype while speeds is copied; velocity vectors and
     * entity stay shared references until init or the caller replaces them. Attributes,
     * pathVelocity, targetSpeed and atEnd are not copied, so attributes is null on copies.
     */
    public PathWay(PathWay proto) {
        boundsLeft = proto.boundsLeft;
        boundsRight = proto.boundsRight;
        boundsBottom = proto.boundsBottom;
        boundsTop = proto.boundsTop;
        vertices = proto.vertices;
        speeds = new float[proto.speeds.length];
        System.arraycopy(proto.speeds, 0, speeds, 0, speeds.length);
        currentIndex = proto.currentIndex;
        nextIndex = proto.nextIndex;
        savedIndex = proto.savedIndex;
        savedNextIndex = proto.savedNextIndex;
        direction = proto.direction;
        looped = proto.looped;
        reserved = proto.reserved;
        savedVelocity = proto.savedVelocity;
        previousVelocity = proto.previousVelocity;
        entity = proto.entity;
        currentSpeed = proto.currentSpeed;
        reservedSpeed = proto.reservedSpeed;
        unusedSpeed = proto.unusedSpeed;
        useLerp = proto.useLerp;
        lerpStep = proto.lerpStep;
        name = proto.name;
    }

    public static void changePath(GameEntity ge, String name, int startIndex) {
        attachNamed(ge, name, startIndex);
    }

    public void changeDirection(String side) {
        turnTowards(side);
    }

    /**
     * This and the overload below both delegate to computeStep, passing speed as its dt step
     * factor.
     */
    public Vector32 nextVelocity(Vector32 pos, Vector32 velocity, float speed, int movementType) {
        return computeStep(pos, velocity, speed, movementType);
    }

    public Vector32 updateVelocity(Vector32 pos, Vector32 velocity, float speed, int movementType) {
        return computeStep(pos, velocity, speed, movementType);
    }

    public Vector32 reverseDirection() {
        return reverseVelocity();
    }

    public void changePosition() {
        snapToCurrent();
    }

    /**
     * Re-runs init, so a negative startIndex again picks the nearest vertex.
     */
    public void resetPosition(GameEntity ge, int startIndex) {
        reattach(ge, startIndex);
    }

    public void paint(PolygonSpriteBatch g, Vector32 offset) {
        draw(g, offset);
    }

    public void deallocate() {
        dispose();
    }
}
