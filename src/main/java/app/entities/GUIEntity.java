/*
 * Base for GUI entities whose subclasses supply the painting, updating and visibility test. paint
 * skips paintContent while hide is set, update skips updateContent while hideUpdateAndPaint is
 * set, and areObjectBoundsInsideRect defers to shouldUpdateObject. In test builds, entities
 * carrying an isStaminaRelated attribute are hidden once all map objects exist.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import autocomplete.DebugManager;

public abstract class GUIEntity extends GameEntity {
	public boolean isDeallocating = false;
	public String text = "";

	public GUIEntity(MapObjectData obj) {
		super(obj);
		DebugManager.logInfo("1 GUIEntity: " + this.name);
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	@Override
	public void _deallocateClass() {
		// The flag stops a nested call from re-entering while super._deallocateClass runs, and is
		// cleared afterwards so a later call works again.
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;
		super._deallocateClass();

		isDeallocating = false;

	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds rect) {
		return shouldUpdateObject(rect);
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (GameSettings.isTestBuild) {
			if (entityMapInfo.attributes.containsKey("isStaminaRelated")) {
				hide = true;
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch pbg, Vector32 cam) {
		if (hide)
			return;
		paintContent(pbg, cam);
	}

	@Override
	public void paintOnGUI(PolygonSpriteBatch pbg) {
		super.paintOnGUI(pbg);
	}

	@Override
	public void resetEntity() {
	}

	@Override
	public void update() {
		if (hideUpdateAndPaint)
			return;
		updateContent();
	}

	@Override
	public abstract boolean shouldUpdateObject(Bounds rect);

	public abstract void paintContent(PolygonSpriteBatch pbg, Vector32 cam);

	public abstract void updateContent();
}
