/*
 * A map marker that, once every map object exists, gives its position to each named entity listed
 * in its comma-separated belongsTo attribute, then marks itself for removal on its first update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;

public class WaitressTargetLink extends AnimatedGameObject
{
	public boolean disposed;
	
	public WaitressTargetLink(MapObjectData mapInfo)
	{
		super(9911, mapInfo);
		disposed = false;
	}
	
	@Override
	public void _deallocateClass()
	{
		if (disposed)
			return;
		disposed = true;
		super._deallocateClass();
		disposed = false;
	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds rect) { return true; } 

	@Override
	public void updateObjectBounds() {}

	@Override
	public void resetGameObject() {}

	@Override
	public void update() { setRemove(true); }

	@Override
	public void delayedUpdate() {}

	@Override
	public void paint(PolygonSpriteBatch gl, Vector32 cameraPos)
	{
	}

	/**
	 * Debug painting shows only the marker's position.
	 */
	@Override
	public void paintDebug(PolygonSpriteBatch gg, Vector32 cameraPos) { drawPosition(gg, cameraPos); }

	@Override
	public void deallocate()
	{
		
	}

	@Override
    public void onSwitchEvent(Switch_v2 point, String message, float orderId) {}

	@Override
	public void animationEvent(int trackIndex, float type, String eventName){}

	@Override
	public void animationStateComplete(int trackIndex){}

	@Override
	public void onDestroy()
	{
	}
	@Override
	public void onCreatedAllObjects()
	{
		super.onCreatedAllObjects();
		
		// Hand this position to every named entity listed in "belongsTo"
		String belongsTo = (String)entityMapInfo.attributes.get("belongsTo");
		if (belongsTo != null)
		{
			// Names are split on commas without trimming, so "a, b" looks up " b"; names not found
			// in namedEntities are skipped.
			String[] enemyNames = belongsTo.split(",");
			
			for (int i = 0; i < enemyNames.length; i++)
			{
				GameEntity enemy = (GameEntity)GameMap.namedEntities.get(enemyNames[i]);
				if (enemy != null)
					enemy.addWaitressTargetPosition(position);
			}
		}
	}

	@Override
	public boolean shouldUpdateObject(Bounds bounds) { return true; }


}
