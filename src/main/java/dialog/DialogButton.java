package dialog;

import app.push.PushNotificationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One button of a server-sent dialog, read from JSON such as
 * {"text": "OK", "actions": [{"type": "dismiss", "thread": "ui"}]}: its label and the actions
 * it runs when tapped. The dialog closes on any button, so "dismiss" needs no action of its own.
 */
public class DialogButton {
    public String text;
    public JSONArray actions;

    public DialogButton(JSONObject json) throws JSONException {
        text = json.getString("text");
        actions = json.has("actions") ? json.getJSONArray("actions") : new JSONArray();
    }

    public void performAction() {
        PushNotificationManager.doActions(actions, false);
    }
}
