/*
 * Holds one InstancePool for shared use. Releasing disposes it when it is set and then clears the
 * field.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.InstancePool;

public abstract class SharedResourceHolder {
    public static InstancePool sharedResource;

    public static void releaseSharedResource() {
        if (sharedResource != null) sharedResource.dispose();
        sharedResource = null;
    }
}
