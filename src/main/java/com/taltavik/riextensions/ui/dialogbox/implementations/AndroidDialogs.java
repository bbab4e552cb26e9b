/*
 * Turns the shared dialog and progress objects into platform dialogs, posting each piece of work
 * to the activity's UI thread before it touches views. A button press or a cancel reports back to
 * the box, which clears its shown flag and calls its callback. The progress methods work on the
 * dialog object that showProgress stores in the box.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionsConfig;

/**
 * The phone's side of AndroidDialogbox and ProgressDialogBox: it uses the platform's dialog
 * classes, so it is loaded only where ExtensionsConfig.activity is an Activity.
 */
public abstract class AndroidDialogs {

    public static void showDialog(final AndroidDialogbox box) {
        // The cast assumes an activity is set; AndroidDialogbox.show returns before calling this
        // when it is null.
        final Activity activity = (Activity) ExtensionsConfig.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(box.title);
                builder.setMessage(box.message);
                // While there are buttons the dialog cannot be cancelled, so it only ends through
                // a button press, which reaches onButton.
                builder.setCancelable(false);
                // Buttons map in order to positive, negative and neutral. For example, two buttons
                // give indexes 0 and 1, and a fourth entry gets no button at all.
                if (box.buttons.length > 0) builder.setPositiveButton(box.buttons[0], listener(box, 0));
                if (box.buttons.length > 1) builder.setNegativeButton(box.buttons[1], listener(box, 1));
                if (box.buttons.length > 2) builder.setNeutralButton(box.buttons[2], listener(box, 2));
                // With no buttons the dialog is made cancelable, or it could never close. The
                // cancel reports -1, which clears the shown flag without calling the callback.
                if (box.buttons.length == 0) {
                    builder.setCancelable(true);
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            box.onButton(-1);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    public static DialogInterface.OnClickListener listener(final AndroidDialogbox box, final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, so the dialog is off screen before the box's callback runs.
                dialog.dismiss();
                box.onButton(index);
            }
        };
    }

    /**
     * Builds and shows the progress dialog on the UI thread; box.dialog holds it from then on. A
     * dismiss() that came before the dialog was stored could not reach it, so it is dismissed here.
     */
    public static void showProgress(final ProgressDialogBox box) {
        final Activity activity = (Activity) ExtensionsConfig.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setCancelable(false);
                dialog.setProgress(box.progress);
                dialog.show();
                box.dialog = dialog;
                if (!box.visible) {
                    dialog.dismiss();
                    box.dialog = null;
                }
            }
        });
    }

    /**
     * Takes the dialog as an Object so callers need no platform class, and posts the update to the
     * UI thread.
     */
    public static void setProgress(Object dialog, final int percent) {
        final ProgressDialog progressDialog = (ProgressDialog) dialog;
        ((Activity) ExtensionsConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(percent);
            }
        });
    }

    public static void dismiss(Object dialog) {
        final ProgressDialog progressDialog = (ProgressDialog) dialog;
        ((Activity) ExtensionsConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
}
