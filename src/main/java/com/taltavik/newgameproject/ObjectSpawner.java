/*
 * Map object that periodically picks a random configured object id and works out a spawn position
 * for it. The constructor sets bounds from the map data, reads the spawn attributes, parses the
 * object list and only then starts the timer. Reading the attributes is also what builds the
 * timer, so that order must be kept. Each update ticks the timer, picks an id when it fires and,
 * with a finite count, removes the spawner once the count is used up and no children remain.
 * Switch events turn spawning on or off.
 */
package com.taltavik.newgameproject;

import autocomplete.DebugManager;
import app.camera.CameraController;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class ObjectSpawner extends AnimatedGameObject {
    public Bounds spawnBounds;

    public static EnemyConfig sharedState;
    public int[] objectIds;
    public int spawnInterval = 2;

    public GameEntity spawnedObject; //last spawned object
    public FrameTimer spawnTimer;

    public boolean spawnGlobal; //whether to spawn relative to the camera view
    public boolean spawnSingle; //whether to spawn single object
    public boolean hasCount; //whether the object should spawn until specific count, false value here indicates spawn continously
    public boolean spawnInBounds; //whether to spawn in bounds of the object

    public int spawnWidth;
    public int spawnHeight;

    public int direction;
    public int remainingCount; //no. of objects to spawn , valid only if hasCount=true
    public int totalCount;
    public boolean deallocated = false;
    public boolean isActive = true;


    public ObjectSpawner(MapObjectData mapObjectData) {
        super(345, mapObjectData);
        spawnBounds = new Bounds();
        direction = 1;
        // Runs before readSpawnConfig because spawnWidth and spawnHeight are taken from the left,
        // right, top and bottom set here.
        setBoundsFromSpawnArea(mapObjectData);
        readSpawnConfig(mapObjectData.attributes);
        parseObjectList((String) mapObjectData.attributes.get("objects"));
        spawnTimer.start();
    }

    private void readSpawnConfig(PropertyMap attributes) {
        //Interval between spawning objects
        if (attributes.containsKey("spawnInterval")) spawnInterval = Integer.parseInt((String) attributes.get("spawnInterval"));

        //If true, objects will be spawned relative to the camera view
        if (attributes.containsKey("isGlobal")) spawnGlobal = true;

        //If true, objects will be spawned inside the bounds of this object
        if (attributes.containsKey("spawnInBounds")) spawnInBounds = true;

        //If true, only single objects will be spawned at a time
        if (attributes.containsKey("spawnSingleObject")) spawnSingle = true;

        //The total number of objects you want to spawn, you may want to spawn objects in infinity without specifying objects count
        if (attributes.containsKey("count")) {
            hasCount = true;
            // count is parsed from a string; a non-numeric value throws NumberFormatException out
            // of the constructor.
            totalCount = Integer.parseInt((String) attributes.get("count"));
            this.remainingCount = totalCount;
        }

        // Built here, after spawnInterval is read, so the configured interval is used instead of
        // the default 2.
        spawnTimer = new FrameTimer(spawnInterval);
        spawnWidth = (int) (right - left);
        spawnHeight = (int) (bottom - top);
    }

    public static void _deallocateStatic() {
        if (sharedState != null) sharedState.release();
        sharedState = null;
    }

    public static void _initStatic() {
        sharedState = null;
    }

    public final void setBoundsFromSpawnArea(MapObjectData mapObjectData) {
        if (mapObjectData.scale[0] < 0 || mapObjectData.scale[1] < 0) direction = -1;
        // A negative scale on either axis mirrors the horizontal span, e.g. position.x 100 with
        // bounds -50 and 50 gives left 50, right 150 normally but left 150, right 50 when
        // mirrored.
        if (direction == -1) {
            left = position.x + mapObjectData.bounds[2];
            right = position.x + mapObjectData.bounds[0];
        } else {
            left = position.x + mapObjectData.bounds[0];
            right = position.x + mapObjectData.bounds[2];
        }
        bottom = position.y + mapObjectData.bounds[3];
        top = position.y + mapObjectData.bounds[1];
    }

    public final void parseObjectList(String objects) {
        ObjectArrayList objectValues = new ObjectArrayList();
        String[] objectNames = GameUtils.splitString(objects, ",");

        for (String objectName : objectNames) {
            // Matching is a case-insensitive substring test, and names that match nothing are
            // dropped; an empty result leaves objectIds empty and update never spawns.
            if (objectName.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase()))
                objectValues.add(47);
        }

        objectIds = new int[objectValues.size()];
        for (int i = 0; i < objectValues.size(); i++)
            objectIds[i] = (Integer) objectValues.get(i);
    }

    @Override
    public void updateObjectBounds() {
        try {
            // Integer division halves the size, so a width of 101 spans 50 on each side of
            // position.x.
            left = position.x - spawnWidth / 2;
            right = position.x + spawnWidth / 2;
            top = position.y - spawnHeight / 2;
            bottom = position.y + spawnHeight / 2;
        } catch (Exception e) {
            DebugManager.logInfo("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        saveOldParameters();
        // Runs before the isActive check, so a switched-off spawner is still removed once it has
        // finished.
        removeIfDone();
        if (!isActive) return;
        if (objectIds.length <= 0) return;
        if (spawnTimer.tick(deltaTime)) {
            int index = PlatformService2.randomIntBelow(objectIds.length);
            spawnRandom(index);
        }
        updateChildren();
    }

    public final void removeIfDone() {
        // Only spawners with a count are removed here; continuous spawners never pass this test.
        if (hasCount && this.remainingCount <= 0 && childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    public final void spawnRandom(int index) {
        if (hasCount) {
            // The id is drawn at random from objectIds; once remainingCount reaches 0, further
            // timer ticks do nothing here.
            if (remainingCount > 0) {
                int requiredID = objectIds[PlatformService2.randomIntBelow(objectIds.length)];
                spawnObject(requiredID);
                remainingCount--;
            }
        } else {
            spawnObject(objectIds[PlatformService2.randomIntBelow(objectIds.length)]);
        }
    }

    public final void spawnObject(int requiredObjectID) {
        Vector32 spawnPosition = new Vector32(this.position.x, this.position.y);

        // with spawnSingle only one spawned object may exist at a time
        if (spawnSingle && (spawnedObject != null) && !spawnedObject.shouldRemove()) return;

        if (spawnGlobal) {
            CameraController.copyViewTo(spawnBounds);
            // x is the view's x plus a random multiple of 25, and y is the view's y minus 20.
            spawnPosition.x = spawnBounds.getX() + PlatformService2.randomIntBelow(32) * 25;
            spawnPosition.y = spawnBounds.getY() - 20;
        } else if (spawnInBounds) {
            // These give the width and height of the bounds, e.g.
            // left 100 and right 260 give 160.
            int length = (int) Math.abs(right - left);
            int breadth = (int) Math.abs(bottom - top);
            spawnPosition.x = this.left + PlatformService2.randomIntBelow(length);
            spawnPosition.y = this.top + PlatformService2.randomIntBelow(breadth);
        }
    }

    @Override
    public void animationEvent(int trackId, float processTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    @Override
    public void _deallocateClass() {
        // The flag is true only while this call runs, guarding against re-entry while members are
        // released, and is cleared at the end.
        if (deallocated) {
            return;
        }
        deallocated = true;

        if (spawnTimer != null) spawnTimer.release();
        spawnTimer = null;
        objectIds = null;

        if (spawnedObject != null) spawnedObject._deallocateClass();
        spawnedObject = null;

        if (spawnBounds != null) spawnBounds.release();
        spawnBounds = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {

        // Spawners tied to the camera view pass the visibility test wherever their own bounds are.
        return super.areObjectBoundsInsideRect(rect) || spawnGlobal;
    }


    @Override
    public void onSwitchEvent(Switch_v2 sw_v2, String event, float value) {
        // Any value other than exactly 1 deactivates spawning.
        if (event.equalsIgnoreCase("activate")) isActive = value == 1;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        if (DebugManager.topLevelDebug) {
            drawBounds(polygonSpriteBatch, point);
            // Debug markers drawn relative to point: a 50 by 50 grey square and a 6 by 6 magenta
            // square, both centred on position.
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);
            drawBounds(polygonSpriteBatch, point);
        }
    }

    @Override
    public void reset() {
        // Only the remaining count is restored; flags, timer and last spawned object are left as
        // they are.
        remainingCount = totalCount;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

}
