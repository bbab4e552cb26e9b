package com.taltavik.newgameproject;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector32;
import app.collections.PlatformService2;

/**
 * Base class for coin-like objects.
 */
public abstract class AbstractCoin extends AnimatedGameObject {

    /**
     * Hash ID of "coin".
     */
    public static final int coinItemId = PlatformService2.hashString("coin");

    /**
     * Hash ID of "coin".
     */
    public static final int coinPickupId = PlatformService2.hashString("coin");

    /**
     * Both static IDs hash the same string, so coinItemId always equals coinPickupId.
     */
    protected AbstractCoin() {
        super(0);
    }

    public static void updateCoin(Vector32 position) {

    }
}
