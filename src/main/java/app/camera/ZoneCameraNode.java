/*
 * A camera node made by addTeleportNode, carrying an integer area. Each easeToTarget call blends
 * cameraView from targetView toward a rect built from the scroll rule's position and scale. The
 * blend factor grows by 0.02 per call, and setPending resets it to 0 so the blend starts again.
 */
package app.camera;

import app.collections.PropertyMap;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;

public class ZoneCameraNode extends CameraNode {
	public int area;
	public boolean disposing = false;

	public ZoneCameraNode(String name, Vector32 pos, PropertyMap properties, PropertyMap attributes) {
		super(name, pos, properties, attributes);
		// A missing or non-numeric "area" makes parseInt throw NumberFormatException.
		area = Integer.parseInt((String) attributes.get("area"));
	}

	@Override
	public void dispose() {
		// Guards against re-entry while the superclass disposes.
		if (disposing) return;
		disposing = true;
		super.dispose();
		disposing = false;
	}




	@Override
	public void setPending(Bounds parent) {
		super.setPending(parent);
		scaleFactor = 0;
	}

	@Override
	public void easeToTarget() {
		// Screen width over scale: 800 / 2 gives a 400-wide target, with height from the screen
		// ratio.
		float width = GameManager.screenWidth / scrollRule.scale;
		float height =  width / screenRatio;
		Bounds targetPosition = new Bounds(scrollRule.position.x, scrollRule.position.y, width, height);
		
		if (CameraController.snapMode) {
			position.x = targetPosition.getPosX();
			position.y = targetPosition.getPosY();
		}
		// Starting from 0, about fifty calls bring the factor to within 0.02 of 1, which ends
		// scrolling.
		if (Math.abs(scaleFactor - 1) < 0.02f) scrolling = false;

		cameraView.setX(GameUtils.lerp(targetView.getX(), targetPosition.getX(), scaleFactor));
		cameraView.setY(GameUtils.lerp(targetView.getY(), targetPosition.getY(), scaleFactor));
		cameraView.setWidth(GameUtils.lerp(targetView.width(), targetPosition.width(), scaleFactor));
		cameraView.setHeight(GameUtils.lerp(targetView.height(), targetPosition.height(), scaleFactor));
		scaleFactor += 0.02f;
		lastView.copyFrom(cameraView);
		targetZoom = scrollRule.scale;
	}

}
