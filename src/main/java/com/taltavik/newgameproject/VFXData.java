/*
 * Describes one visual effect as a spine, additive spine, particle, sprite or trail effect, and
 * creates the matching entity. parse turns a prefixed name into a kind, checking that particle
 * effects can load and loading sprite frames. fromString and fromInt then set the single field for
 * that kind. createVFXWithTrail checks the fields in a fixed order and calls the factory of the
 * first one that is set. The other create methods only forward positions or the default trail
 * argument.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import autocomplete.DebugManager;
import effects.EffectLoader;
import app.collections.PlatformService2;
import app.collections.SpriteFrame;

import java.io.IOException;

// Unified fx data structure

// Use fromInt / fromString to create instances
public class VFXData {
	/**
	 * Zero means unset for the spine ids, -999 means unset for trailId, and null means unset for
	 * the names.
	 */
	public int vfxId = 0;
	public int additiveId = 0;
    /**
     * Only the spine kind checks this flag; when it is set, creation falls through and returns
     * null.
     */
    public boolean disableVfx;
    public String particleName = null, spriteName = null;
	public int trailId = -999;
	// Factory Methods

    public static GameEntity createVFX(VFXData fx, float x, float y, boolean animate, int attachmentID, float scaleX, float scaleY, boolean flipX, GameEntity attach, boolean removeOnStateComplete, Bone bone) {
       return createVFXWithTrail(fx, x,y,animate,attachmentID, scaleX, scaleY, flipX, attach, removeOnStateComplete, bone, -1);
    }
    public static GameEntity createVFXWithTrail(VFXData fx, float x, float y, boolean animate, int attachmentID, float scaleX, float scaleY, boolean flipX, GameEntity attach, boolean removeOnStateComplete, Bone bone, int trailData) {
        AnimatedGameObject e = null;
        // Checking order is additive, spine, sprite, particle, then trail. An object with both an
        // additiveId and a spriteName produces only the additive effect.
        if (fx.additiveId != 0) {
            e = AdditiveVFX.createAdditiveVFX(fx.additiveId, x, y, animate, attachmentID, scaleX, scaleY, flipX, 1, 1, 1, 1, 1, attach, removeOnStateComplete, bone);
        } else if (fx.vfxId != 0) {
            if (!fx.disableVfx)
                return VFX.createVFX(fx.vfxId, x, y, removeOnStateComplete, attachmentID, scaleX, scaleY, flipX, 1, 1, 1, 1, bone, attach, true, false);

        } else if (fx.spriteName != null) {
            return SpriteVFX.createVFX(PlatformService2.hashString(fx.spriteName), x, y, removeOnStateComplete, attachmentID, scaleX, scaleY, flipX, 1, 1, 1, 1, bone, attach, -1);
        } else if (fx.particleName != null && GameSettings.particlesEnabled) {
            e = ParticleFX.createVFX(fx.particleName, x, y, removeOnStateComplete, 1, scaleX, scaleY, false, 255, 255, 255, 255, bone, attach, false, false, true);
            // Removal is switched to emission-complete only when the factory returned an entity.
            if (e != null) {
                ((ParticleFX) e).setRemoveOnEmissionComplete();
            }
            return e;
        } else if (fx.trailId != -999) {
            TrailData td = null;
            // A trailData of -1, which createVFX passes, or a missing table leaves td null, so the
            // default createTrail with 40 is used.
            if (trailData != -1 && Trail.trailJsonDataTable != null)
                td = (TrailData) Trail.trailJsonDataTable.get(trailData);
            if (td == null)
                return Trail.createTrail(fx.trailId, 40, x, y, removeOnStateComplete, scaleY, bone, attach);
            else {
                return Trail.createSingleTrail((TrailData) Trail.trailJsonDataTable.get(trailData), x, y, removeOnStateComplete, bone, attach);
            }
        }
        return e;
    }

    public static GameEntity createVFXAt(VFXData fx, Vector32 pos, boolean animate, int attachmentID, float scaleX, float scaleY, boolean flipX, GameEntity attach, boolean removeOnStateComplete, Bone bone) {
        return createVFX(fx, pos.x, pos.y, animate,attachmentID, scaleX, scaleY, flipX, attach, removeOnStateComplete, bone);
    }
    public static GameEntity createVFXAtWithTrail(VFXData fx, Vector32 pos, boolean animate, int attachmentID, float scaleX, float scaleY, boolean flipX, GameEntity attach, boolean removeOnStateComplete, Bone bone, int trailData) {
        return createVFXWithTrail(fx, pos.x, pos.y, animate, attachmentID, scaleX, scaleY, flipX, attach, removeOnStateComplete, bone, trailData);
    }
    public static VFXData parseAdditive(String vfxName) {
        return parse(vfxName, 2);
    }

    // Create a VFXData instance from int values
    public static VFXData fromInt(int value, int type) {
        VFXData fx = new VFXData();
        // Type codes 1 to 5 each set one field. Any other code returns an object with every field
        // unset, which creates nothing.
        if (type == 1) {
            fx.vfxId = value;
        } else if(type == 2){
            fx.additiveId = value;
        } else if (type == 3) {
            // For the name kinds, value is used as a key into the cached string table.
            fx.particleName = PlatformService2.getCachedString(value);
        }else if (type == 4) {
            fx.spriteName = PlatformService2.getCachedString(value);
        } else if (type == 5)
            fx.trailId = value;

        return fx;
    }

    public static VFXData fromString(String vfxName, int type) {
        VFXData fx = new VFXData();
        if (type == 1) { // spine VFX
            fx.vfxId = PlatformService2.hashString(vfxName);
        } else if(type == 2){ // additive spine VFX
            fx.additiveId = PlatformService2.hashString(vfxName);
        } else if(type == 3){ // particle effect
            fx.particleName = vfxName;
        }else if(type == 4){ // sprite
            fx.spriteName = vfxName;
        } else if (type == 5) {  // trail
            // The trail id comes from Trail.getState for the name.
            fx.trailId = Trail.getState(vfxName);
        }

        return fx;
    }
    public static boolean particleEffectExists(String name){

        // Loading the effect is the existence test. A RuntimeException is logged and gives false;
        // other exception types propagate.
        try {
            EffectLoader.getInstance().loadEffect("Images/GameObjects/particleEffects/" + name);
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                DebugManager.logMessage("VFXData Effect Missing: " + name, (short) 2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return false;
        }
        return true;
    }
    /**
     * The result is always true: an IOException is printed and swallowed, and nothing loads when
     * the cache map is null.
     */
    public static boolean loadSpriteFrames(String spriteName){
        int spriteId = PlatformService2.hashString(spriteName);
        if(SpriteVFX.spriteFramesLoaded!=null){
            // Frames are loaded once per hashed name, and each newly loaded sprite gets an
            // animTime of 1000.
            if(SpriteVFX.spriteFramesLoaded.get(spriteId) == null) {
                try {
                    SpriteVFX.spriteFramesLoaded.put(spriteId, SpriteFrame.loadSprites("Images/Sprites/" + spriteName));
                    SpriteVFX.animTime.put(PlatformService2.hashString(spriteName),1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    public static VFXData parse(String fxName, int defaultType) {
        // A null name or "---" means no effect.
        if (fxName == null || fxName.equals("---"))
            return null;
        // For example, "spine/Explosion" strips the prefix and stores the hash of "Explosion" as
        // vfxId.
        if (fxName.startsWith("spine/"))
            return fromString(fxName.substring("spine/".length()), 1);
        else if (fxName.startsWith("additiveSpine/"))
            return fromString(fxName.substring("additiveSpine/".length()), 2);
        else if (fxName.startsWith("timelineFX/")) {
            String parsedEffect = fxName.substring("timelineFX/".length());
            if(particleEffectExists(parsedEffect))
                return fromString(parsedEffect, 3);
            else
                return null;
        } else if (fxName.startsWith("trailSprite/"))
            return fromString(fxName.substring("trailSprite/".length()), 5);
        else if(fxName.startsWith("sprite/")){
            String parsedEffect = fxName.substring("sprite/".length());
            if(loadSpriteFrames(parsedEffect))
                return fromString(parsedEffect, 4);
            else
                return null;
        } else{
            // Unprefixed names use defaultType, and parseAdditive passes 2. When the default is
            // the particle kind, the effect must also load.
            if(defaultType == 3){
                if(!particleEffectExists(fxName))
                    return null;
            }
            return fromString(fxName, defaultType);
        }

    }
}
