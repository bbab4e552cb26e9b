/*
 * Keeps the bones of an owner's skeleton whose names contain "fire", draws one layer above that
 * owner, and copies the owner's position and bounds. When animation track 0 completes it stops its
 * particle emitters; when any other track completes it marks itself for removal. collectFireBones
 * runs before initialize, as the constructor does, and deallocation also deallocates the owner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import app.collections.ObjectArrayList;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class FireBlastEffect extends AnimatedGameObject
{
	public ObjectArrayList particles;
	public boolean disposed = false;
	public GameEntity owner;
	public Array<Bone> fireBones;
	public VFXData fireBlastFX;
	public static int count;
	public boolean emitting;
	public FireBlastEffect(GameEntity owner, Array FireBones)
	{
		super(431);

		this.owner = owner;
		collectFireBones(FireBones);

        initialize();
    }
	public static void _initStatic()
	{
		count = 0;
	}

	 public void stopEmission()
	 {
		 emitting = false;
	        for (int i=0 ; i<fireBones.size ; i++)
	        {

	        	((ParticleFX) particles.get(i)).stopEmission();
	        }

	 }

     /**
      * The name match is case-insensitive on each bone's toString; particles starts empty here,
      * and fireBlastFX is parsed from the fireBlast_human timeline on every call.
      */
     public final void collectFireBones(Array FireBones)
     {
	  	fireBones = new Array<Bone>() ;
	  	particles = new ObjectArrayList() ;
		fireBlastFX = VFXData.parseAdditive("timelineFX/fire/fireBlast_human");

	  	for(int i = 0 ; i< FireBones.size ; i++)
	  	{

	  		String boneName = ((Bone) FireBones.get(i)).toString();
	  		if(boneName.toLowerCase().contains("fire") )
	  		{
	  			fireBones.add((Bone) FireBones.get(i));

	  		}
	  	}
     }


	@Override
	public void _deallocateClass()
	{
		// The disposed flag blocks re-entry while this object and its owner are torn down, and it
		// is reset to false once teardown ends.
		if (disposed)
			return;
		disposed = true;
		fireBones = null;
		if (owner != null)
			owner._deallocateClass();
		owner = null;
		if (particles != null) {
			for (int i = 0; i < particles.size(); i++) {
				if(particles.get(i) != null) {
					((ParticleFX) particles.get(i))._deallocateClass();
				}
			}
			particles.clear() ;
		}
		particles = null;
		super._deallocateClass();
		disposed = false;
	}

	@Override
	public void resetGameObject()
	{
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName ) {

	}

	@Override
	public void animationStateComplete(int index) {
		if(index==0) {
			stopEmission();
		}else{
			setRemove(true);
		}
	}


	public void initialize()
	{
		position.setXYZ(owner.position.x, owner.position.y, owner.position.z);
		// One above the owner's draw order, so the effect is drawn over it.
		drawOrder = owner.drawOrder+1;

		setRemove(false);
		emitting = false;
    }


    @Override
    public void paintDebug(PolygonSpriteBatch g, Vector32 cameraPos) {
    	// Draws each collected fire bone as a black point at its world position.
    	for(int i = 0 ; i < fireBones.size ; i++)
    	{

    		Bone bone = fireBones.get(i);
    		Bitmap.drawPointAtColor(g, bone.getWorldX(), bone.getWorldY(),cameraPos,RgbaColor.black);
    }
    }
	@Override
	public void updateObjectBounds()
	{
		// The bounds mirror the owner's, so the effect occupies the same rectangle as its owner.
		left = owner.left;
		right = owner.right;
		top = owner.top;
		bottom = owner.bottom;

	}

	public static void _deallocateStatic()
	{
	}

	@Override
	public void deallocate() {
		
	}
	@Override
	public void delayedUpdate() {
		
	}

	@Override
	public void paint(PolygonSpriteBatch g, Vector32 cameraPos) {
		
	}

	@Override
	public void update() {		
		
	}
}
