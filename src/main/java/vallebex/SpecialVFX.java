package vallebex;

import app.collections.PlatformService2;

import autocomplete.DebugManager;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.InstancePool;
import com.taltavik.newgameproject.GameSettings;

/**
 * Pooled special effects. The ids are PlatformService2 hashes of effect names.
 */
public abstract class SpecialVFX extends AnimatedGameObject {

    public static InstancePool vfxPool;
    public static final int boardFullId = PlatformService2.hashString("boardFull");
    public static final int coinBurstId = PlatformService2.hashString("coinBurst");
    public static int foodSpawnId = PlatformService2.hashString("foodSpawn");
    public static int matchFoodId = PlatformService2.hashString("matchFood");
    public static int orderTickId = PlatformService2.hashString("orderTick");
    public static final int trail1Id = PlatformService2.hashString("trail1");
    public static final int trail2Id = PlatformService2.hashString("trail2");
    public static final int trail3Id = PlatformService2.hashString("trail3");
    public static final int trail4Id = PlatformService2.hashString("trail4");
    public static final int trail5Id = PlatformService2.hashString("trail5");
    public static final int coinMinusId = PlatformService2.hashString("coinMinus");

	protected SpecialVFX() {
		super(0);
	}

	// Convenience wrapper with default parameters

	public static SpecialVFX spawn(int id, float x, float y, GameEntity target) {
		// Uses defaults of no flip, z-order 1, scale 1, opaque white colour, no bone, and drawn.
		return spawnVFX(id, x, y, false, 1, 0, 1, false, 1, 1, 1, 1, null, target, true, false);
	}

	public static SpecialVFX spawnVFX(int id, float x, float y, boolean flip, int zOrder,
									   float flipOffsetX, float scaleMul, boolean flipNormals,
									   float colorR, float colorG, float colorB, float colorA,
									   Bone attachBone, GameEntity target, boolean shouldDraw, boolean overrideOffset) {
		// initVFXPool must have run first, because deallocateVFXPool leaves vfxPool null.
		SpecialVFX vfx = (SpecialVFX) vfxPool.obtain(SpecialVFX.class);


		// Returns null when the pool has no free instance, so callers must handle null.
		if (vfx == null) {
			DebugManager.logInfo("VFX Pool Empty");
			return null;
		}

		return vfx;
	}

	public static void deallocateVFXPool() {
		vfxPool = null;
	}

	public static void initVFXPool() {
		try {
			vfxPool = new InstancePool();
			// Twenty instances are preallocated. A failure is logged, and the stack trace prints
			// only with forceDebugEnabled.
			vfxPool.preallocate(SpecialVFX.class, 20);
		} catch (Exception e) {
			DebugManager.logInfo("Error creating Specail VFX Pool");
			if (GameSettings.forceDebugEnabled) {
				e.printStackTrace();
			}
		}
	}

}
