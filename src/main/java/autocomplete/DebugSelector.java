package autocomplete;

/**
 * Asks whether an object is the one picked in the "Entity Selector" window.
 */
public class DebugSelector {

    public static DebugSelector instance;

    public static DebugSelector getInstance() {
        if (instance == null) {
            instance = new DebugSelector();
        }
        return instance;
    }

    public boolean isSelected(Object object) {
        return object != null && EntitySelector.getInstance().selected == object;
    }
}
