package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.camera.CameraController;
import app.camera.CameraNode;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.LevelManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job: a level loads from its map (the objects GameMap and the Cutscene factory build from it). */
class MissionMapTest {

    private ObjectArrayList objects;

    @BeforeEach
    void setUp() {
        HeadlessGame.freshPlayer();
        LevelManager.startLevelById(0);
        String path = LevelManager.getCurrentLevel().getMapPath();
        objects = GameMap.obtain().loadEntityDefinitions(new String[]{path}, new boolean[]{false});
    }

    private PropertyMap named(String name) {
        for (int i = 0; i < objects.size(); i++) {
            PropertyMap o = (PropertyMap) objects.get(i);
            if (name.equals(o.get("name"))) return o;
        }
        return null;
    }

    @Test
    void theCameraNodeIsAPrimeNodeOnceItsZonePlacesIt() {
        CameraController.clearAll();
        PropertyMap node = named("camNode1");
        PropertyMap zone = named("camRect1");
        float[] origin = {0, 0, 0};
        CameraNode camNode = CameraController.addNode(origin, node);
        CameraController.addGroup(origin, zone);
        CameraController.initGroups();

        assertTrue(camNode.validate());
        // the node's scroll rule is the rule read from its attributes
        assertNotNull(camNode.scrollRule);
        assertEquals(1, camNode.scrollRule.lockScrollX);
    }
}
