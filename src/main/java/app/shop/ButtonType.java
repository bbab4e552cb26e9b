package app.shop;

/**
 * Which button of a popup was pressed. The gameplay view receives it with popup and level-fail
 * events; no caller names a button yet.
 */
public enum ButtonType {
}
