package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
import app.camera.CameraNode;
import app.camera.CameraState;
import app.collections.PropertyMap;
import app.objects.BaseEntity;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.MapObjectData;
import org.junit.jupiter.api.Test;

/** Job: a level loads from its map (the objects GameMap and the Cutscene factory build from it). */
class MissionMapTest {

    @Test
    void theCameraStartsOnAPrimeNodeOnceItsZonePlacesIt() {
        HeadlessGame.freshPlayer();
        // no camera on, as on a first start (a view that an earlier test tore down leaves it on without a node)
        CameraController.active = false;
        assertTrue(HeadlessGame.playLevel());

        assertTrue(CameraController.active);
        assertTrue(CameraController.currentNode.validate());
    }

    /** A removed object detaches each child that stays (a switch) and marks the others removed. */
    @Test
    void aRemovedObjectDetachesEachSwitchAmongItsChildren() {
        GameEntity layer = loadTheChildrenMap();

        layer.removeChildrenOnSelfRemove();
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("Switch.001")).parent);
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("Switch.002")).parent);
        assertTrue(((GameEntity) GameMap.namedEntities.get("child2")).shouldRemove());
    }

    /** A camera that follows no player (the level select's) reaches the zoom of the node it moves into. */
    @Test
    void theViewReachesTheZoomOfTheNextCameraNode() {
        HeadlessGame.freshPlayer();
        CameraNode current = CameraController.currentNode;
        CameraState rule = CameraController.minimapView;
        Bounds view = CameraController.camRect, saved = CameraController.savedCamRect;
        GameEntity target = CameraController.target;
        CameraNode first = cameraNode("1"), next = cameraNode("2");
        first.camRect.position = new Vector32();
        first.attachTo(null);
        CameraController.currentNode = first;
        CameraController.target = InvalidEntity.getInstance();
        CameraController.savedCamRect = new Bounds(0, 0, 0, 0);
        next.attachTo(first);
        for (int i = 0; i < 100; i++) {
            CameraController.savedCamRect.copyFrom(CameraController.camRect);
            next.update2();
        }
        float width = CameraController.camRect.getWidth();
        // the camera as the other tests left it
        CameraController.currentNode = current;
        CameraController.minimapView = rule;
        CameraController.camRect = view;
        CameraController.savedCamRect = saved;
        CameraController.target = target;
        assertEquals(GameManager.screenWidth / 2f, width, 1f);
    }

    private static CameraNode cameraNode(String zoom) {
        PropertyMap props = new PropertyMap(), all = new PropertyMap();
        props.put("bounds", "0,0,1280,720");
        all.put("zoom", zoom);
        all.put("lerp", "0.5");
        all.put("scrollFunction", "dontScroll");
        return new CameraNode("camNode" + zoom, new Vector32(), props, all);
    }

    /** Deallocating one child of a layer leaves the layer and the other children to the map. */
    @Test
    void aDeallocatedChildLeavesItsParentAndSiblings() {
        GameEntity layer = loadTheChildrenMap();

        ((GameEntity) GameMap.namedEntities.get("child1"))._deallocateClass();
        assertNotNull(layer.childrenList);
        assertNotNull(((GameEntity) GameMap.namedEntities.get("child2")).position);
    }

    /** An object made from map data without a properties map (as the map's draw-order backdrop) resets onto its parent. */
    @Test
    void anObjectWithoutAPropertiesMapResets() {
        GameEntity layer = loadTheChildrenMap();
        MapObjectData data = new MapObjectData();
        data.position = new float[3];
        data.rotation = new float[3];
        data.scale = new float[]{1.0F, 1.0F, 1.0F};
        data.tintColor = new float[]{255.0F, 255.0F, 255.0F, 255.0F};
        data.attributes = new PropertyMap();
        data.attributes.put("parent", "layer");
        BaseEntity entity = new BaseEntity(data);

        entity.resetEntityVariables();
        assertFalse(entity.isGUIEntity);
        assertTrue(layer.childrenList.contains(entity));
    }

    /** Loads the map of a layer with two switches and two other children; returns the layer. */
    private static GameEntity loadTheChildrenMap() {
        HeadlessGame.freshPlayer();
        GameMap map = GameMap.create();
        map.loadMap(100, new String[]{"maps/guiGlobalAction/children.map|GUI"}, null, "", "gameData", new Cutscene());
        map.start();
        return (GameEntity) GameMap.namedEntities.get("layer");
    }
}
