package com.jalnelia.packcreatortool;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONObject;

/**
 * The "Spots" tab: where the asset sits on its parent, as a parent bone ("bone") and an offset
 * ("x", "y"). The bone list comes from the parent asset and is read again by refresh.
 */
public class PositionEditor extends JPanel {

    public final AssetEditor editor;
    public final JComboBox boneBox = new JComboBox();
    public final JTextField xField;
    public final JTextField yField;
    public String bone;

    public PositionEditor(AssetEditor editor, JSONObject position) {
        this.editor = editor;
        JSONObject source = position == null ? new JSONObject() : position;
        bone = source.optString("bone", null);
        xField = new JTextField(source.optString("x", "0"), 5);
        yField = new JTextField(source.optString("y", "0"), 5);
        add(new JLabel("Bone:"));
        add(boneBox);
        add(new JLabel("X:"));
        add(xField);
        add(new JLabel("Y:"));
        add(yField);
        refresh();
    }

    /** Reloads the parent's bones, keeping the chosen one when it is still there. */
    public void refresh() {
        if (boneBox.getSelectedItem() != null) bone = (String) boneBox.getSelectedItem();
        boneBox.removeAllItems();
        String[] bones = editor.getParentBoneNames();
        for (int i = 0; i < bones.length; i++) {
            boneBox.addItem(bones[i]);
        }
        if (bone != null) boneBox.setSelectedItem(bone);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        Object selected = boneBox.getSelectedItem();
        if (selected != null) json.put("bone", selected);
        json.put("x", xField.getText());
        json.put("y", yField.getText());
        return json;
    }
}
