package com.taltavik.riextensions.ui.dialogbox.implementations;

import app.utils.Logger;

import com.taltavik.riextensions.ExtensionsConfig;

/**
 * The download progress dialog (0 to 100 %). On the phone it is the platform's progress dialog
 * (through AndroidDialogs); without an activity the progress is only kept and logged.
 */
public class ProgressDialogBox {

    public static ProgressDialogBox instance;

    public volatile boolean visible;
    public int progress;
    /** The phone's dialog while shown. */
    public volatile Object dialog;

    public static synchronized ProgressDialogBox getInstance() {
        if (instance == null) {
            instance = new ProgressDialogBox();
        }
        return instance;
    }

    public static void show() {
        ProgressDialogBox box = getInstance();
        box.visible = true;
        box.progress = 0;
        if (ExtensionsConfig.activity != null) {
            AndroidDialogs.showProgress(box);
        }
    }

    public static void dismiss() {
        ProgressDialogBox box = getInstance();
        box.visible = false;
        if (box.dialog != null) {
            AndroidDialogs.dismiss(box.dialog);
            box.dialog = null;
        }
    }

    public void setProgress(int percent) {
        progress = percent;
        if (dialog != null) {
            AndroidDialogs.setProgress(dialog, percent);
        } else if (visible) {
            Logger.log("Download progress " + percent + " %");
        }
    }
}
