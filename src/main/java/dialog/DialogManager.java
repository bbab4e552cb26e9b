package dialog;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import app.push.PushNotificationManager;

import device.DeviceUtils;
import app.utils.Logger;
import util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 *  This class is responsible for:
 *  1) receiving dialogs as JSON
 *  2) checking if a dialog should still be shown (not expired, launch limit not reached)
 *  3) keeping sticky dialogs stored until a dialog with a new signature arrives
 *  4) showing the dialog on a separate thread after its delay
 */
public abstract class DialogManager {
    public static Thread dialogThread;
    public static void log(String line) {
        Logger.log("DialogBoxManager >>> "+line);
    }

    public static void processDialog2(JSONObject dialog)
    {
        log("processDialog("+dialog+")");
        if (dialog == null)
        {
            return;
        }
        try
        {
            // first check we should display it
            boolean expired = PushNotificationManager.isExpired(dialog,"dialog",true);
            boolean launchCountExceeded = PushNotificationManager.isLaunchLimitReached(dialog,"dialog",true);
            // check if this dialog is valid (not expired etc) if not return
            if (expired || launchCountExceeded)
                    {
                        return;
                    }
            try
            {
                if (dialogThread != null && dialogThread.isAlive())
                    dialogThread.interrupt();
            }
            catch (Exception e1) {e1.printStackTrace();}
            dialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait for the dialog's delay
                    try
                    {
                        int delay = Integer.parseInt (dialog.getString("delay"));
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException e)
                    {
                        // a newer dialog replaced this one
                        return;
                    }
                    catch (Exception e){}
                    // now display
                    try
                    {
                        showDialogFromJson(dialog);
                    }
                    catch (Exception e){e.printStackTrace();}
                }
            });
            // start thread
            dialogThread.start();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    public static void onNewDialog(JSONObject dialog)
    {
        log("receivedNewDialog("+dialog+")");
        try
        {
            // get the notification type of the received dialog
            String notificationType = dialog.getString("notification_type");
            // the stored dialog to show instead of the received one (can be null)
            JSONObject oldDialog = null;
            // check if the received message is a sticky dialog
            if (notificationType.equals("STICKY"))
            {
                JSONObject storedDialog = null;
                try
                {
                    // pull an existing stored dialog if any
                    if (Prefs.getString("dialog",null) != null)
                    {
                        storedDialog = new JSONObject(Prefs.getString("dialog",null));
                        // check signatures: the same signature keeps the old dialog, a new one clears it
                        if (storedDialog.getString("signature").equals(dialog.getString("signature")))
                        {
                            // we keep the old
                            oldDialog = storedDialog;
                        } else {
                            // we clear the old dialog
                            PushNotificationManager.clearStoredNotification("dialog");
                        }
                    }
                    // now if we don't have a dialog we store this one and set it for execution
                    if (oldDialog == null)
                    {
                        try
                        {
                            Prefs.putString("dialog",dialog.toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    // keep the stored dialog if it was read before the failure
                    oldDialog = storedDialog;
                    e.printStackTrace();
                }
            }
            else if (notificationType.equals("NON-STICKY"))
            {
                // nothing special here just continue
            }
            // now process the dialog
            try
            {
                JSONObject dialog2process = oldDialog;
                if (dialog2process == null) dialog2process = dialog;
                processDialog2(dialog2process);
            }
            catch (Exception e) {e.printStackTrace();}
        }
        catch (Exception e) {e.printStackTrace();}
    }

    public static void showDialog (final int iconId, final String message, final String title, final String[] buttons, final DialogCallback dialogCallback)
     {
         DeviceUtils.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 new AndroidDialogbox(iconId,message,title,buttons,dialogCallback).show();
             }
         });
    }

    public static void showDialogFromJson(JSONObject dialog)
    {
        log("startURLOnUIThread("+dialog+")");
        String title = "Example Games";
        String body;
        try
        {
            title = dialog.getString("title");
            body = dialog.getString("body");
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            body = "";
        }
        // grab the dialog buttons if any
        DialogButton[] buttons = null;
        try
        {
            JSONArray buttonsJSONArray = dialog.getJSONArray("buttons");
            buttons = new DialogButton[buttonsJSONArray.length()];
            int count = 0;
            for (int i = 0; i < buttonsJSONArray.length(); i++)
            {
                try
                {
                    JSONObject buttonJSON = buttonsJSONArray.getJSONObject(i);
                    DialogButton button = new DialogButton(buttonJSON);
                    buttons[count++] = button;
                }
                catch (JSONException e) {e.printStackTrace();}
            }
            buttons = Arrays.copyOf(buttons, count);
        }
        catch (JSONException e2)
        {
            e2.printStackTrace();
            try
            {
                buttons = new DialogButton[]{new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))};
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        final String[] btns = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++)
        {
            btns[i] = buttons[i].text;
        }
        final DialogButton[] finalButtons = buttons;
        showDialog(-1,body,title,btns, new DialogCallback() {
            @Override
            public void onButtonClicked(int dialogReason, int buttonIndex, Runnable[] actions)
            {
                // get the index of the button tapped and execute its own action
                finalButtons[buttonIndex].performAction();
            }
        });
    }
}
