package dialog;

/**
 * Answer of a native dialog: why it closed, the index of the tapped button and the actions
 * registered for the buttons.
 */
public interface DialogCallback {
    void onButtonClicked(int dialogReason, int buttonIndex, Runnable[] actions);
}
