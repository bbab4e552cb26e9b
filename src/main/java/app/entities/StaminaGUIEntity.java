/*
 * An image entity with the fixed ID 348 that, in test builds, is hidden with its action removed
 * when it carries the isStaminaRelated attribute or sits under a SurvivalMapEntity. Its two
 * visibility tests both compare its bounds, shifted by the map camera offset, with the screen, and
 * treat a missing offset as visible. Its bounds are rebuilt from position, size and the absolute
 * scale.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import app.objects.ImageEntity;

public class StaminaGUIEntity extends ImageEntity {
	public boolean isDeallocating = false;
	public StaminaGUIEntity(MapObjectData obj) {
		super(obj);
		ID = 348;
	}

	@Override
	public void _deallocateClass() {

		// Blocks a nested call while super._deallocateClass runs; cleared afterwards so a later
		// call works again.
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;
		super._deallocateClass();

		isDeallocating = false;

	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds rect) {
		if (GameMap.cameraOffset != null) {
			// Screen-space overlap test, e.g. left 100 with camera x 50 sits at 50, which is
			// inside any screen wider than 50.
			if (left - GameMap.cameraOffset.x < GameManager.screenWidth && right - GameMap.cameraOffset.x > 0 && top - GameMap.cameraOffset.y < GameManager.screenHeight
					&& bottom - GameMap.cameraOffset.y > 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (GameSettings.isTestBuild) {
			if (entityMapInfo.attributes.containsKey("isStaminaRelated")) {
				action = null;
				hide = true;
			}
			if (parent != null && parent instanceof SurvivalMapEntity) {
				hide = true;
				action = null;
			}
		}
	}

	@Override
	public void paintEntity(PolygonSpriteBatch pbg, Vector32 cam) {
		super.paintEntity(pbg, cam);
	}

	@Override
	public boolean shouldUpdateObject(Bounds rect) {

		if (GameMap.cameraOffset != null) {
			if (left - GameMap.cameraOffset.x < GameManager.screenWidth && right - GameMap.cameraOffset.x > 0 && top - GameMap.cameraOffset.y < GameManager.screenHeight
					&& bottom - GameMap.cameraOffset.y > 0) {
				return true;
			}
			return false;
		}

		return true;

	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void updateObjectBounds() {
		// The absolute scale keeps left below right when a negative scale flips the sprite, e.g. x
		// 100, width 40, scaleX -2 gives left 60 and right 140.
		left = boundLeft = position.x - (width / 2.0f * Math.abs(getScaleX()));
		right = boundRight = position.x + (width / 2.0f * Math.abs(getScaleX()));
		top = boundTop = position.y - (height / 2.0f * Math.abs(getScaleY()));
		bottom = boundBottom = position.y + (height / 2.0f * Math.abs(getScaleY()));
	}
}
