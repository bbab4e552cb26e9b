/*
 * Holds one static SharedAsset. releaseSharedAsset deallocates it before dropping the reference,
 * while clearSharedAsset only drops it.
 */
package app.shop;

import assets.SharedAsset;
import com.taltavik.gamemanager.GameScreen;

public abstract class SharedAssetScreen extends GameScreen {
	public static SharedAsset sharedAsset;

	protected SharedAssetScreen() {
		super(0, null);
	}

	public static void releaseSharedAsset() {
		if (sharedAsset != null) {
			sharedAsset._deallocateClass();
		}
		sharedAsset = null;
	}

	public static void clearSharedAsset() {
		sharedAsset = null;
	}
}
