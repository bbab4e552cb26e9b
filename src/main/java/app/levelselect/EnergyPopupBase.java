/*
 * Abstract GameScreen base that exposes energy-popup animation ids, each hashed from an animation
 * name with PlatformService2.hashString, and a mutable maxEnergy that defaults to 100; the
 * constructor passes id 0 and a null owner to GameScreen.
 */
package app.levelselect;

import com.taltavik.gamemanager.GameScreen;
import app.collections.PlatformService2;

public abstract class EnergyPopupBase extends GameScreen {

    public static final int refillEnergyClickAnim = PlatformService2.hashString("getMoreEnergy_refillEnergyClick");
    public static final int closeClickAnim = PlatformService2.hashString("getMoreEnergy_closeClick");

    public static int maxEnergy = 100;

    public static int enterAnim = PlatformService2.hashString("getMoreEnergy_enter");
    public static int idleAnim = PlatformService2.hashString("getMoreEnergy_idle");
    public static int exitAnim = PlatformService2.hashString("getMoreEnergy_exit");

    protected EnergyPopupBase() {
        super(0, null);
    }
}
