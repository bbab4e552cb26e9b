/*
 * Holds one decoration layout parsed from a JSON description and turns terrain colliders into
 * candidate anchor points for it. The constructor runs a fixed series of parse steps that fill
 * numeric ranges, random picks, the tint, the ignore list and the boss flags. ignoredColliders
 * must be set before either point generator runs, since both loop over it. generateColliderPoints
 * samples points along polygon edges that are flat enough, while generateVerticalPoints steps
 * along the left and right sides of each collider's bounds. Each call replaces colliderPoints,
 * which callers then read.
 */
package app.decor;

import collision.ColliderObject;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.GameEntity;

public class DecorationLayout {
    public float amount;
    public float drawOrderMax;
    public float drawOrderMin;
    public float drawOrder;
    public float scaleMin;
    public float scaleMax;
    public float attachGroupMin;
    public float attachGroupMax;
    public float halfDistance;
    public float distance;
    public float offsetX;
    public float offsetY;
    /**
     * Stays 1.0 when parseScale fails, for example when the scale key is missing.
     */
    public float scale = 1.0f;
    public float rotationMin;
    public float rotationMax;
    /**
     * Stays 0 when parseRotation fails.
     */
    public float rotation = 0.0f;

    /**
     * Substrings matched against collider names; any collider whose name contains one of them is
     * skipped by both point generators. Defaults to an empty array when the key is absent.
     */
    public String[] ignoredColliders;
    public boolean encapsulate;
    public boolean bossLevel;
    public boolean topRight;
    public boolean topLeft;
    /**
     * Output of the most recent generate call, in screen coordinates; each call allocates a fresh
     * list rather than clearing the old one.
     */
    public ObjectArrayList colliderPoints;
    public Vector32 tempPoint;
    public Color tintColor;
    public boolean aboveTerrain;
    public boolean attachFromBottom;
    public boolean ignoreTerrainRotation;
    
    public DecorationLayout(String str, JsonValue jsonValue) {
        // Each parse helper catches its own exceptions, so one bad field leaves that field at its
        // default and the others still load.
        try {
            parseRotation(jsonValue);
            parseTintColor(jsonValue);
            parseIgnoredColliders(jsonValue);
            parsePositionOffset(jsonValue);
            parseScale(jsonValue);
            parseAmount(jsonValue);
            parseDistance(jsonValue);
            parseAttachInGroups(jsonValue);
            parseDrawOrder(jsonValue);
            // These lines sit directly in the outer try: a missing aboveTerrain or
            // attachFromBottom key makes get return null, and the resulting exception skips every
            // later step, including parseBossLevel.
            aboveTerrain = Boolean.parseBoolean(jsonValue.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(jsonValue.get("attachFromBottom").asString());
            if (jsonValue.get("ignoreTerrainRotation") != null) {
                ignoreTerrainRotation = Boolean.parseBoolean(jsonValue.get("ignoreTerrainRotation").asString());
            }
            parseBossLevel(jsonValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void generateColliderPoints(ObjectArrayList objectArrayList) {
        colliderPoints = new ObjectArrayList();
        for (int i = 0; i < objectArrayList.size(); i++) {
            ColliderObject colliderObject = (ColliderObject) objectArrayList.get(i);
            boolean shouldIgnoreCollider = false;
            // The loop keeps scanning after a match; all that matters is whether any substring
            // matched.
            for (String ignoredName : ignoredColliders) {
                if (colliderObject.name.contains(ignoredName)) {
                    shouldIgnoreCollider = true;
                }
            }

            if (!shouldIgnoreCollider) {
                // Looked up once per collider and stored as the z of every point it yields.
                float anchorHeight = getAnchorHeight(colliderObject);
                for (int i2 = 0; i2 < colliderObject.vertices.length; i2++) {
                    Vector32 colliderStartPoint = new Vector32(GameUtils.toScreenX((colliderObject.position[0] + colliderObject.vertices[i2].x)), GameUtils.toScreenY((colliderObject.position[1] + colliderObject.vertices[i2].y)), colliderObject.position[2]);
                    // The last vertex pairs with vertex 0, so the polygon is treated as closed.
                    Vector32 colliderEndPoint = i2 == (colliderObject.vertices.length - 1) ?
                            new Vector32(GameUtils.toScreenX((colliderObject.position[0] + colliderObject.vertices[0].x)), GameUtils.toScreenY((colliderObject.position[1] + colliderObject.vertices[0].y)), colliderObject.position[2])
                            :
                            new Vector32(GameUtils.toScreenX((colliderObject.position[0] + colliderObject.vertices[i2 + 1].x)), GameUtils.toScreenY((colliderObject.position[1] + colliderObject.vertices[i2 + 1].y)), colliderObject.position[2]);

                    // atan2 gives -180 to 180 degrees; an edge from (0,0) to (10,10) gives slope
                    // 45 and angle -45, which is kept because the exclusion bands are open at 45.
                    float slope = (float) (Math.atan2(colliderEndPoint.y - colliderStartPoint.y, colliderEndPoint.x - colliderStartPoint.x) * 180.0 / Math.PI);
                    float angle = -slope;
                    // steep edges get no decorations
                    if (!((angle > 45.0f && angle < 135.0f) || (angle > 225.0f && angle < 315.0f) || (angle < -45.0f && angle > -135.0f) || (angle > -225.0f && angle < -315.0f))) {
                        float distance = (float) Math.sqrt(Math.pow(colliderEndPoint.x - colliderStartPoint.x, 2.0) + Math.pow(colliderEndPoint.y - colliderStartPoint.y, 2.0));
                        float x2 = colliderEndPoint.x - colliderStartPoint.x;
                        float y2 = colliderEndPoint.y - colliderStartPoint.y;
                        // Edges shorter than 40 units give zero tiles and no points, so the
                        // divisions below never run with a zero count. A 100-unit edge gives 2
                        // tiles at 50 and 100 percent of its length; the start vertex is never
                        // sampled because i3 starts at 1.
                        int tileCount = (int) (distance / 40.0f);
                        for (int i3 = 1; i3 <= tileCount; i3++) {
                            float tileX = (x2 / tileCount) * i3;
                            float tileY = (y2 / tileCount) * i3;
                            float xWorld = GameUtils.toWorldX(colliderStartPoint.x + tileX);
                            // The 15-unit shift is applied in screen space before converting back
                            // to world coordinates for the polygon test.
                            float yWorld = GameUtils.toWorldY(colliderStartPoint.y + tileY - 15f);
                            // only keep points whose probe just above the edge lies outside the collider
                            boolean isPointInsideCollider = GameUtils.isPointInPolygon(xWorld, yWorld, colliderObject.vertices, colliderObject.position[0], colliderObject.position[1]);
                            if (!isPointInsideCollider) {
                                // The stored point is the unshifted sample in screen coordinates,
                                // not the shifted probe.
                                colliderPoints.add(new Vector32(colliderStartPoint.x + tileX, colliderStartPoint.y + tileY, anchorHeight));
                            }
                        }
                    }
                }
            }
        }
    }

    public void generateVerticalPoints(ObjectArrayList objectArrayList) {
        colliderPoints = new ObjectArrayList();
        for (int i = 0; i < objectArrayList.size(); i++) {
            ColliderObject colliderObject = (ColliderObject) objectArrayList.get(i);
            boolean ignoreCollider = false;
            for (String ignoredName : ignoredColliders) {
                if (colliderObject.name.contains(ignoredName)) {
                    ignoreCollider = true;
                }
            }
            if (!ignoreCollider) {
                // Lowers y by 500 from bottom while it still exceeds top, converting each stop to
                // screen space. The point is added after the step, so bottom itself is never
                // included and the last point can pass top: bottom 1200 and top 0 yield 700, 200
                // and -300.
                Vector32 leftPoint = new Vector32(colliderObject.left, colliderObject.bottom);
                while (leftPoint.y > colliderObject.top) {
                    leftPoint.y -= 500.0f;
                    colliderPoints.add(new Vector32(GameUtils.toScreenX(leftPoint.x), GameUtils.toScreenY(leftPoint.y)));
                }
                // The same walk repeats on the right side, so each collider contributes two
                // equal-length columns.
                Vector32 rightPoint = new Vector32(colliderObject.right, colliderObject.bottom);
                while (rightPoint.y > colliderObject.top) {
                    rightPoint.y -= 500.0f;
                    colliderPoints.add(new Vector32(GameUtils.toScreenX(rightPoint.x), GameUtils.toScreenY(rightPoint.y)));
                }
            }
        }
    }

    /**
     * The collider name must contain "_collider"; otherwise indexOf returns -1 and substring
     * throws. The prefix before it is matched by containment against map entity names, and the
     * first match's z is returned, so "rock_collider" also matches an entity named "bigrock".
     * Returns 0 when nothing matches.
     */
    public final float getAnchorHeight(ColliderObject colliderObject) {
        ObjectArrayList gameentityObjectArrayList = GameMap.getInstance().entityList;
        String colliderName = colliderObject.name;
        String colliderAnchorName = colliderName.substring(0, colliderName.indexOf("_collider"));
        for (int i = 0; i < gameentityObjectArrayList.size(); i++) {
            if (((GameEntity) gameentityObjectArrayList.get(i)).name.contains(colliderAnchorName)) {
                return ((GameEntity) gameentityObjectArrayList.get(i)).position.z;
            }
        }
        return 0.0f;
    }

    public final void parseAmount(JsonValue jsonValue) {

        try {
            // Expects "min_max"; amount is one random pick in that range made at load time, so
            // "2_5" gives a value between 2 and 5. A missing key or a single value leaves amount
            // at 0.
            String amountText = jsonValue.get("amount").asString();


            String[] amountValues = amountText.split("_");

            this.amount = PlatformService2.randomFloatRange(Float.parseFloat(amountValues[0]), Float.parseFloat(amountValues[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseAttachInGroups(JsonValue jsonValue) {
        try {
            if (jsonValue.get("attachInGroups") != null) {
                // Uses a dash separator, unlike the underscore ranges elsewhere; without the key
                // both bounds default to 1.
                String[] groups = jsonValue.get("attachInGroups").asString().split("-");
                this.attachGroupMin = Float.parseFloat(groups[0]);
                this.attachGroupMax = Float.parseFloat(groups[1]);
            } else {
                this.attachGroupMin = 1.0f;
                this.attachGroupMax = 1.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseBossLevel(JsonValue jsonValue) {
        try {
            // The presence of the BossLevel object alone turns bossLevel on; each of its flags is
            // read only if present and otherwise stays false.
            JsonValue bossLevel = jsonValue.get("BossLevel");
            if (bossLevel != null) {
                this.bossLevel = true;
                if (bossLevel.get("encapsulate") != null) {
                    encapsulate = Boolean.parseBoolean(bossLevel.get("encapsulate").asString());
                }
                if (bossLevel.get("topLeft") != null) {
                    topLeft = Boolean.parseBoolean(bossLevel.get("topLeft").asString());
                }
                if (bossLevel.get("topRight") != null) {
                    topRight = Boolean.parseBoolean(bossLevel.get("topRight").asString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDistance(JsonValue jsonValue) {
        try {
            // Only the second value of the pair is used: "10_80" gives distance 80 and
            // halfDistance 40.
            String[] groups = jsonValue.get("Distance").asString().split("_");
            this.halfDistance = Float.parseFloat(groups[1]) / 2.0f;
            this.distance = Float.parseFloat(groups[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue jsonValue) {
        try {
            if (jsonValue.get("drawOrder") != null) {
                // One random drawOrder is chosen inside the "min_max" range; an absent key sets
                // all three fields to 0.
                String[] orders = jsonValue.get("drawOrder").asString().split("_");
                this.drawOrderMin = Float.parseFloat(orders[0]);
                this.drawOrderMax = Float.parseFloat(orders[1]);
                this.drawOrder = PlatformService2.randomFloatRange(this.drawOrderMin, this.drawOrderMax);
            } else {
                this.drawOrderMin = 0.0f;
                this.drawOrderMax = 0.0f;
                this.drawOrder = 0.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseIgnoredColliders(JsonValue jsonValue) {
        try {
            if (jsonValue.get("ignoredCollider") != null) {
                // Splits on commas with no trimming, so a space after a comma becomes part of the
                // match string.
                this.ignoredColliders = jsonValue.get("ignoredCollider").asString().split(",");
            } else {
                this.ignoredColliders = new String[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parsePositionOffset(JsonValue jsonValue) {
        try {
            String[] offsets = jsonValue.get("positionOffset").asString().split(",");
            // Values are divided by 100: "50,-20" gives offsets 0.5 and -0.2.
            this.offsetX = Float.parseFloat(offsets[0]) / 100.0f;
            this.offsetY = Float.parseFloat(offsets[1]) / 100.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseRotation(JsonValue jsonValue) {
        try {
            // One rotation is drawn from the range at load, so each instance keeps a fixed
            // rotation.
            String[] rotation = jsonValue.get("rotation").asString().split("_");
            this.rotationMin = Float.parseFloat(rotation[0]);
            this.rotationMax = Float.parseFloat(rotation[1]);
            this.rotation = PlatformService2.randomFloatRange(this.rotationMin, this.rotationMax);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseScale(JsonValue jsonValue) {
        try {
            String[] amounts = jsonValue.get("scale").asString().split("_");
            this.scaleMin = Float.parseFloat(amounts[0]);
            this.scaleMax = Float.parseFloat(amounts[1]);
            // The pick is divided by 100, so "80_120" yields a scale between 0.8 and 1.2.
            float randomAmount = PlatformService2.randomFloatRange(this.scaleMin, this.scaleMax);
            this.scale = randomAmount / 100.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseTintColor(JsonValue jsonValue) {
        try {
            if (jsonValue.get("tintColor") != null) {
                // Expects four comma-separated components in red, green, blue, alpha order, passed
                // straight to the Color constructor.
                String[] colorValues = jsonValue.get("tintColor").asString().split(",");
                this.tintColor = new Color(Float.parseFloat(colorValues[0]), Float.parseFloat(colorValues[1]), Float.parseFloat(colorValues[2]), Float.parseFloat(colorValues[3]));
            } else {
                this.tintColor = new Color(255.0f, 255.0f, 255.0f, 255.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
