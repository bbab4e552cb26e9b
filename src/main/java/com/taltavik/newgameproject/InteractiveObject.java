/*
 * A map object that joins a shared static list on construction so that a world point can be
 * hit-tested against every live instance, and leaves that list during class deallocation. The map
 * data's bounds are wrapped in a bounds collision, which is updated every frame and drawn in both
 * normal and debug painting. Most engine callbacks are empty, and both culling checks return true.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import collision.BoundsCollision;
import app.collections2.ObjectList;

public class InteractiveObject extends AnimatedGameObject {
	
	// Guards against re-entering _deallocateClass during deallocation
	public boolean deallocating = false;
	
	// Every created instance, used for point hit testing
	public static ObjectList instances;
	public static InteractiveObject selected;
	
	public InteractiveObject(MapObjectData obj) {
	
		super(9910, obj);
		
		collision = new BoundsCollision(this, obj.bounds);
		
		// The list is created on the first construction, so hitTestAll before any instance exists
		// finds nothing.
		if(instances == null)
			instances = new ObjectList();
		
		instances.add(this);
	}

	public static boolean hitTestAll(float x, float y)
	{
		// The null check in the loop condition makes an absent list return false, and the loop
		// stops at the first instance containing the point.
		for(int i = 0; instances != null && i < instances.size(); i++)
		{
			if(((InteractiveObject)instances.get(i)).isCollisionWithPoint(x, y))
				return true;
		}
		
		return false;
	}
	
	@Override
	public void animationEvent(int eventId, float time, String data) {
		
	}

	@Override
	public void animationStateComplete(int state) {
		
	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds bounds) {
		return true;
	}

	@Override
	public void deallocate() {
		
	}

	@Override
	public void _deallocateClass()
	{
		if(deallocating)
			return;
		
		// The flag is set before removal and the superclass call, so a nested call back into this
		// method returns at once.
		deallocating = true;
		
		removeInstance(this);
		
		super._deallocateClass();
		
		deallocating = false;
	}
	
	private static void removeInstance(InteractiveObject obj)
	{
		if(instances == null)
			return;
		
		// The list is rebuilt instead of edited in place, so every entry identical to obj is
		// dropped, duplicates included, and the static reference then points to the new list.
		ObjectList remaining = new ObjectList();
		
		for(int i = 0; i < instances.size(); i++)
		{
			InteractiveObject item = (InteractiveObject)instances.get(i);
			
			if(item != obj)
				remaining.add(item);
		}
		
		instances = remaining;
	}
	
	@Override
	public void delayedUpdate() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onSwitchEvent(Switch_v2 switcher, String type, float value) {
		
	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch, Vector32 channelOffset) {
		
		collision.paint(polyBatch, channelOffset);
	}

	@Override
	public void paintDebug(PolygonSpriteBatch polyBatch, Vector32 channelOffset) {
		
		// Debug painting adds the position marker on top of the same collision drawing used by
		// normal paint.
		drawPosition(polyBatch, channelOffset);
		collision.paint(polyBatch, channelOffset);
	}

	@Override
	public void resetGameObject() {
		
	}

	@Override
	public boolean shouldUpdateObject(Bounds cameraWorldBound) {
		return true;
	}

	@Override
	public void update() {
		
		collision.update();
	}

	@Override
	public void updateObjectBounds() {
		
	}

}
