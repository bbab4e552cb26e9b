/*
 * Lazily created singleton entity through which level switches reconfigure the camera at runtime.
 * Numeric switch events set its draw order or change offsets, lerp and maximum zoom on the current
 * camera node. Text switch events change the node, the follow target, trap and lock flags, the
 * scroll mode, shakes and enemy respawning. Node settings are written to both scrollRule and
 * camRect so the two stay equal. Painting is handed to EffectLoader, and deallocation clears the
 * singleton so the next getInstance builds a fresh one.
 */
package com.taltavik.gamemanager;

import autocomplete.DebugManager;
import app.camera.CameraController;
import app.camera.CameraNode;
import app.collections.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Cutscene;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import effects.EffectLoader;
import enemies.EnemyBase;
import app.screens.GameplayView;

public class CameraController2 extends GameEntity {

    public static CameraController2 instance;


    public static CameraController2 getInstance(MapObjectData mapObjectData) {
        // Once an instance exists, the map data argument is ignored. With null data a default
        // named after the class is built and registered with Cutscene; instances built from
        // supplied data are not registered here.
        if (instance == null) {
            if (mapObjectData == null) {
                mapObjectData = new MapObjectData();
                mapObjectData.reset();
                mapObjectData.name = CameraController2.class.getSimpleName();
                instance = new CameraController2(mapObjectData);
                Cutscene.registerEntity(GameMap.getInstance(), instance, instance.name, mapObjectData.properties);
            } else {
                instance = new CameraController2(mapObjectData);
            }

        }
        return instance;
    }

    public CameraController2(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    public final void applySpineShake(String data, CameraNode camNode) {
        // Data has the form name*loops, e.g. "quake*3" hashes "quake" and plays 3 loops; without
        // "*" one loop is used, and a non-numeric loop count makes parseInt throw.
        String[] dat = data.split("\\*");

        int value = PlatformService2.hashString(dat[0]);

        int loops = 1;

        if (dat.length != 1) {
            loops = Integer.parseInt(dat[1]);
        }
        // The node name and raw data go along as a label only when top-level debugging is on.
        CameraController.showText(value, loops, DebugManager.topLevelDebug ? camNode.name + " " + data : null);

    }

    @Override
    public void _deallocateClass() {
        instance = null;
        super._deallocateClass();
    }


    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch ge, Vector32 camOff) {
        EffectLoader.paint(ge, camOff);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void update() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 levelSwitch, String type, float info) {
        switch (type) {
            // Matched case-sensitively, unlike the node settings below, and sets both the z
            // position and drawOrder; the node checks that follow still run.
            case "drawOrder": {
                this.position.z = this.drawOrder = info;

            }
        }
        CameraNode currentCameraNode = CameraController.getCurrentNode();
        // Without a current camera node, every node setting is skipped.
        if (currentCameraNode != null) {
            if (type.equalsIgnoreCase("offsetX")) {
                currentCameraNode.scrollRule.offsetX = currentCameraNode.camRect.offsetX = info;
            } else if (type.equalsIgnoreCase("offsetY")) {
                currentCameraNode.scrollRule.offsetY = currentCameraNode.camRect.offsetY = info;
            } else if (type.equalsIgnoreCase("lerp")) {
                currentCameraNode.scrollRule.lerp = currentCameraNode.camRect.lerp = info;
            } else if (type.equalsIgnoreCase("scaleMax")) {
                currentCameraNode.scrollRule.maxZoom = currentCameraNode.camRect.maxZoom = info;
            }
        }

        if (type.contains("showWarning")) {

        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 string, String type, String data) {
        CameraNode currentCameraNode = CameraController.getCurrentNode();
        // Every camera command in this block needs a current node, including switching to a named
        // node.
        if (currentCameraNode != null) {
            if (type.equalsIgnoreCase("setCamNode") || type.equalsIgnoreCase("set")) {
                CameraNode camNode = CameraController.findNode(data);
                if (camNode != null) {
                    camNode.onTouchEnter(CameraController.getCurrentNode());
                }
            } else if (type.equalsIgnoreCase("setTargetObject")) {
                GameEntity gameObject= (GameEntity) GameMap.namedEntities.get(data);
                // The name "Player" resolves to the gameplay player rather than the map lookup;
                // other names use the named entity, which may be null.
                CameraController.setTarget(data.equals("Player") ?GameplayView.getPlayer() : gameObject);

            } else if (type.equalsIgnoreCase("isTrapPlayerX")) {
                currentCameraNode.scrollRule.trapPlayerX = currentCameraNode.camRect.trapPlayerX = data.equalsIgnoreCase("true");
            } else if (type.equalsIgnoreCase("isTrapPlayerY")) {
                currentCameraNode.scrollRule.trapPlayerY = currentCameraNode.camRect.trapPlayerY = data.equalsIgnoreCase("true");
            } else if (type.equalsIgnoreCase("lockScrollX")) {
                // Locks are stored as 1 for "true" and -1 for anything else.
                currentCameraNode.scrollRule.lockScrollX = currentCameraNode.camRect.lockScrollX = (byte) (data.equalsIgnoreCase("true") ? 1 : -1);
            } else if (type.equalsIgnoreCase("lockScrollY")) {
                currentCameraNode.scrollRule.lockScrollY = currentCameraNode.camRect.lockScrollY = (byte) (data.equalsIgnoreCase("true") ? 1 : -1);
            } else if (type.equalsIgnoreCase("scrollFunction")) {
                // The mode is the index of the first case-insensitive name match in scrollModes;
                // an unknown name leaves the mode unchanged.
                for (int i = 0; i < CameraNode.scrollModes.length; i++) {
                    if (data.equalsIgnoreCase(CameraNode.scrollModes[i])) {
                        currentCameraNode.scrollRule.scrollFunction = currentCameraNode.camRect.scrollFunction = i;
                        break;
                    }
                }
            } else if (type.equalsIgnoreCase("spineShake")) {
                applySpineShake(data, currentCameraNode);
            } else if (type.equalsIgnoreCase("shake")) {
                String[] parts = GameUtils.splitString(data, "-");

                // Data is three numbers joined by "-"; the first and third are scaled by 1000 and
                // truncated, so "0.5-2-1.25" passes 500, 2.0 and 1250.
                CameraController.setScale((int)( 1000 * Float.parseFloat(parts[0])), Float.parseFloat(parts[1]), (int)( 1000 * Float.parseFloat(parts[2])));
            }else if (type.equalsIgnoreCase("vibrate")) {
                String[] data2 = GameUtils.splitString(data, "-");
                GameSettings.parseAndShowFloatingText(data2);
            }

        }

        // This check runs even without a current camera node.
        if (type.contains("showWarning")) {


        } else if (type.contains("enemyBlink")) {
            // parseBoolean yields true only for "true" in any case; anything else, including
            // "yes", yields false.
            EnemyBase.setAllowRespawn(Boolean.parseBoolean(data));
        }

    }


}
