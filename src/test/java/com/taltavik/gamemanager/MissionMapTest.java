package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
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
}
