package app.camera;

import app.collections.PropertyMap;
import com.taltavik.gamemanager.Vector32;

/**
 * Exit node of a teleport node: a camera node that also names, through its "belongsTo"
 * attribute, the teleport node whose zone it closes. CameraController.addExitNode registers it
 * as that node's exit node.
 */
public class GesturesWindow extends CameraNode {
    public String belongsTo;

    public GesturesWindow(String name, Vector32 offset, PropertyMap props, PropertyMap all) {
        super(name, offset, props, all);
        belongsTo = (String) all.getOrDefault("belongsTo", null);
    }
}
