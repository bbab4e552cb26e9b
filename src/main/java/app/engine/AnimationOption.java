package app.engine;

/**
 * One button of a platform dialog: its label and what runs when the player picks it.
 */
public class AnimationOption {
    public String name;
    public Runnable onSelect;

    public AnimationOption(String name) {
        this.name = name;
    }

    /** Runs what picking this button does, if anything. */
    public void execute() {
        if (onSelect != null) {
            onSelect.run();
        }
    }
}
