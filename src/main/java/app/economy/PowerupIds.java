/*
 * Holds two ids hashed once at class load from fixed strings by PlatformService2.hashString, plus
 * a static PropertyMap left null until assigned.
 */
package app.economy;

import app.collections.PlatformService2;
import app.collections.PropertyMap;
import com.taltavik.gamemanager.GameEntity;

public abstract class PowerupIds  extends GameEntity {
    public static final int powerupEnterId = PlatformService2.hashString("powerup_enter");
    public static final int powerupExitId = PlatformService2.hashString("powerup_exit");
    public static PropertyMap powerupData ;
}
