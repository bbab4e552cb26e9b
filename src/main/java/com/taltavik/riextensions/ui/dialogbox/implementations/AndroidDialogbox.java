package com.taltavik.riextensions.ui.dialogbox.implementations;

import app.utils.Logger;

import com.taltavik.riextensions.ExtensionsConfig;

import dialog.DialogCallback;

/**
 * A dialog of the phone (title, message, up to three buttons) for server messages and promo pages.
 * isDialogueBoxShown is true while one is on screen; the game holds its updates meanwhile. The
 * phone's dialog classes are used only through AndroidDialogs, and only where there is an
 * activity; elsewhere the dialog is logged and not shown.
 */
public class AndroidDialogbox {

    public static volatile boolean isDialogueBoxShown;

    public final int iconId;
    public final String message;
    public final String title;
    public final String[] buttons;
    public final DialogCallback callback;

    public AndroidDialogbox(int iconId, String message, String title, String[] buttons, DialogCallback callback) {
        this.iconId = iconId;
        this.message = message;
        this.title = title;
        this.buttons = buttons == null ? new String[0] : buttons;
        this.callback = callback;
    }

    public void show() {
        if (ExtensionsConfig.activity == null) {
            Logger.log("Dialog not shown (no activity): " + title + " - " + message);
            return;
        }
        isDialogueBoxShown = true;
        AndroidDialogs.showDialog(this);
    }

    /** A button was pressed (index into buttons) or the dialog was cancelled (-1). */
    public void onButton(int index) {
        isDialogueBoxShown = false;
        if (callback != null && index >= 0) {
            callback.onButtonClicked(iconId, index, null);
        }
    }
}
