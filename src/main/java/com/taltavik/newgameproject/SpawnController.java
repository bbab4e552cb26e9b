/*
 * Keeps a single DirectionPointer near the camera. Nothing happens while the camera is locked or
 * inactive. While the current camera node locks X scrolling, the pointer is hidden and its timer
 * stopped; otherwise each timer tick places or moves it at the camera centre.
 */
package com.taltavik.newgameproject;

import app.camera.CameraController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameMap;
import app.screens.GameplayView;

public class SpawnController {

    public boolean wasActive = false;
    public float lastSpawnTime;
    public FrameTimer spawnTimer = new FrameTimer(10.0F);
    public DirectionPointer spawnedObject;

    public final void updateActiveState() {
        boolean isActive = CameraController.getCurrentNode().scrollRule.lockScrollX == 1;

        // Acts only on a change of the lock state, not on every frame.
        if (wasActive && !isActive) {
            onDeactivated();
        } else if (!wasActive && isActive) {
            onActivated();
        }

        wasActive = isActive;
    }

    public final void checkSpawn() {
        // Once the camera has moved 1000 or more units from the recorded X, only that reference is
        // reset and the timer is not advanced.
        if (Math.abs(CameraController.getCenterX() - lastSpawnTime) < 1000.0F) {
            if (spawnTimer.update(GameplayView.getTimeScale())) {
                spawn();
                recordSpawnTime();
            }
        } else {
            recordSpawnTime();
        }
    }

    public final void onActivated() {
        spawnTimer.stopTimer();
        if (spawnedObject != null) {
            spawnedObject.deactivate();
        }
    }

    public final void onDeactivated() {
        recordSpawnTime();
        spawnTimer.start();
    }

    public final void recordSpawnTime() {
        lastSpawnTime = CameraController.getCenterX();
    }

    public final void spawn() {
        // Created once and reused. It is moved back to the camera centre only after it leaves the
        // painted area.
        if (spawnedObject == null) {
            spawnedObject = new DirectionPointer(CameraController.getCenterX(), CameraController.getCenterY(), GameplayView.getPlayer().position.z);
            GameMap.getInstance().addEntity(spawnedObject);

        } else if (!spawnedObject.areObjectBoundsInsideRect(GameMap.paintRect)) {
            spawnedObject.position.setXY(CameraController.getCenterX(), CameraController.getCenterY());
        }

        if (!spawnedObject.isActive()) {
            spawnedObject.activate();
        }
    }


    public void update() {
        if (CameraController.isLocked() || !CameraController.isActive())
            return;

        updateActiveState();
        checkSpawn();
    }

}
