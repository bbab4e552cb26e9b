package app.selection;

/**
 * Owner of selectable entities (a dialog and its buttons) that hands keyboard focus among them;
 * a selected entity gives the focus back through removeFocus.
 */
public interface EntitySelector {
    void removeFocus();
}
