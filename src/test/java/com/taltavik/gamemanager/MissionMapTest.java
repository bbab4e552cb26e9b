package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.HeadlessGame;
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
        HeadlessGame.freshPlayer();
        GameMap map = GameMap.create();
        map.loadMap(100, new String[]{"maps/guiGlobalAction/children.map|GUI"}, null, "", "gameData", new Cutscene());
        map.start();
        GameEntity layer = (GameEntity) GameMap.namedEntities.get("layer");

        layer.removeChildrenOnSelfRemove();
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("Switch.001")).parent);
        assertNotSame(layer, ((GameEntity) GameMap.namedEntities.get("Switch.002")).parent);
        assertTrue(((GameEntity) GameMap.namedEntities.get("child2")).shouldRemove());
    }
}
