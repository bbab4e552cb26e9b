package app.settings;

import app.collections.PreferencesStore;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.platform.inputmapping.InputMapper;

/**
 * Which input the controls screen maps: 1 keyboard, 2 game controller. The choice is kept in the
 * preferences ("controlMapping").
 */
public class ControlSettings {
    public static final int KEYBOARD = 1;
    public static final int CONTROLLER = 2;

    public static int mappingMode = Integer.parseInt(PreferencesStore.getString("controlMapping", "" + KEYBOARD));

    /** Makes the chosen mapping the one in use (input goes to the game again). */
    public static void applyMapping() {
        InputMapper.setEnabled(true);
    }

    public static void saveMapping() {
        PreferencesStore.putString("controlMapping", "" + mappingMode);
    }

    /** A connected controller is the default, the keyboard otherwise. */
    public static void resetToDefaults() {
        mappingMode = Controllers.getControllers().size > 0 ? CONTROLLER : KEYBOARD;
        applyMapping();
    }
}
