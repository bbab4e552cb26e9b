/*
 * Abstract screen base that passes fixed super arguments and holds one static flag.
 */
package app.levelselect;

import com.taltavik.gamemanager.GameScreen;

public abstract class PiggyBankBaseScreen extends GameScreen {

    /**
     * Static, so every subclass and instance reads and writes the same value.
     */
    public static boolean active;

    protected PiggyBankBaseScreen() {
        super(0, null);
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
