package com.jalnelia.packcreatortool;

import java.awt.GridLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONObject;

/**
 * The "Expiry Values" tab: one text field per expiry value of the asset (the keys of the JSON it
 * was opened with); toJson gives the edited values back.
 */
public class ExpiryEditor extends JPanel {

    public final Map fields = new LinkedHashMap();

    public ExpiryEditor(JSONObject values) {
        JSONObject source = values == null ? new JSONObject() : values;
        setLayout(new GridLayout(0, 2));
        for (Iterator keys = source.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            JTextField field = new JTextField(source.optString(key, ""));
            fields.put(key, field);
            add(new JLabel(key));
            add(field);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Object key : fields.keySet()) {
            json.put((String) key, ((JTextField) fields.get(key)).getText());
        }
        return json;
    }
}
