/*
 * Keeps PlayerEntity objects in a list plus a map keyed by controllerIndex, and passes per-frame
 * calls to every entity in list order. add writes to both collections. remove deletes from the
 * list and rebuilds the map from what remains, keeping the two in step. dispose clears and nulls
 * both collections, and after that only getActive checks for the nulled list.
 */
package app.screens;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.economy.PlayerEntity;
import com.taltavik.gamemanager.Vector32;

public class EntityManager {
	public ObjectArrayList objects;
	public PropertyMap objectsById;

	public EntityManager() {
		objects = new ObjectArrayList();
		objectsById = new PropertyMap();
	}

	public void init() {
	}

	public void add(PlayerEntity entity) {
		objects.add(entity);
		objectsById.put(entity.controllerIndex, entity);
	}

	public void dispose() {
		objects.clear();
		objectsById.clear();
		objectsById = null;
		objects = null;
	}

	public ObjectArrayList getObjects() {
		return objects;
	}

	/**
	 * getPosition and getFirst read index 0, so they need at least one entity.
	 */
	public Vector32 getPosition() {
		return ((PlayerEntity) getObjects().get(0)).position;
	}
	public PlayerEntity getFirst(Vector32 defaultPos) {
		return (PlayerEntity) objects.get(0);
	}
	public float getMaxDrawOrder() {
		// Returns -999 for an empty list. Otherwise it returns the largest drawOrder, which is
		// still -999 if no entity is above it.
		float max = -999;
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			PlayerEntity o = (PlayerEntity) iterator.current();
			if(o.drawOrder > max) {
				max = o.drawOrder;
			}
		}
		return max;
	}
	/**
	 * With controller indices [0, 1], the second entity is returned even though it is not first.
	 */
	public PlayerEntity getActive() {
		if(objects == null || objects.size() == 0) {
			return null;
		}
		// prefer the entity with controller index 1, else the first one
		for(int i = 0; i < objects.size(); i++) {
			PlayerEntity entity = (PlayerEntity) objects.get(i);
			if(entity.controllerIndex == 1) {
				return entity;
			}
		}
		return (PlayerEntity) objects.get(0);
	}

	public void preUpdateAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).lockLane();
		}
	}

	public void iterateAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			PlayerEntity entity = (PlayerEntity) iterator.current();
		}
	}

	public void postUpdateAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).onTick();
		}
	}

	public void remove(PlayerEntity entity) {
		objects.removeObject(entity);
		// The map is rebuilt from scratch rather than losing one key, so every remaining entity is
		// mapped again by its controllerIndex.
		objectsById.clear();
		for(int i = 0; i < objects.size(); i++) {
			PlayerEntity o = (PlayerEntity) objects.get(i);
			objectsById.put(o.controllerIndex, o);
		}
	}

	/**
	 * Forwards the flag to each entity's onPauseChanged; setPausedAll below forwards to
	 * onFreezeChanged instead.
	 */
	public void setEnabledAll(boolean bool) {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).onPauseChanged(bool);
		}
	}

	public void setPausedAll(boolean bool) {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).onFreezeChanged(bool);
		}
	}

	/**
	 * Passes the same x and y to every entity's setPosition2.
	 */
	public void setOffsetAll(Vector32 offset) {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).setPosition2(offset.x, offset.y);
		}
	}

	public void refreshAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).resetInput();
		}
	}

	public void animateAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).animation.refresh();
		}
	}

	public void updateChildrenAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).updateChildren();
		}
	}

	public void updateCollisionAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).collision.update();
		}
	}

	public void updateBoundsAll() {
		CursorIterator iterator = getObjects().cursor();
		while (iterator.advance()) {
			((PlayerEntity) iterator.current()).updateObjectBounds();
		}
	}
}
