/*
 * Builds a suggestion popup for a text field: the constructor copies the suggestion list, attaches
 * a document listener to the field, creates a translucent JWindow owned by the given window and a
 * single-column list panel, then binds the Down key. Releasing Down while focus is in the list
 * panel writes a counter cycling 0 to 3 into the field. The document listener and the field's own
 * Down action do nothing when they fire.
 */
package autocomplete;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AutocompletePopup {
    public final Window owner;
    public final JTextField textField;
    public final Color selectedColor, normalColor;
    /**
     * The popup's own copy of the suggestions; setSuggestions refills it in place, so this final
     * reference never changes.
     */
    public final ArrayList suggestions = new ArrayList();
    public JWindow popupWindow;
    public JPanel listPanel;
    public String filterText;
    public int selectedIndex, maxVisible, hoverIndex;


    /**
     * Registered on the field's document in the constructor; all three callbacks ignore the edit
     * they receive.
     */
    public DocumentListener documentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent documentEvent) {
        }

        public void removeUpdate(DocumentEvent documentEvent) {
        }

        public void changedUpdate(DocumentEvent documentEvent) {
        }
    };

    /**
     * hoverColor is stored as selectedColor and listColor only colors the list panel; opacity goes
     * to Window.setOpacity, which rejects values outside 0 to 1.
     */
    public AutocompletePopup(JTextField textField, Window owner, ArrayList suggestions, Color listColor, Color hoverColor, Color normalColor, float opacity) {
        this.textField = textField;
        this.selectedColor = hoverColor;

        this.owner = owner;
        this.normalColor = normalColor;

        textField.getDocument().addDocumentListener(documentListener);
        setSuggestions(suggestions);

        filterText = "";
        selectedIndex = 0;
        maxVisible = 0;
        hoverIndex = 0;

        popupWindow = new JWindow(owner);
        popupWindow.requestFocus();
        popupWindow.setName("Find");
        popupWindow.setOpacity(opacity);

        listPanel = new JPanel();
        listPanel.setLayout(new GridLayout(0, 1));
        listPanel.setBackground(listColor);

        // Must come after listPanel is created, because bindKeys registers an action on it.
        bindKeys();
    }


    public final void bindKeys() {
        // The final true makes the binding fire on key release, not on press.
        KeyStroke downKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
        Object downActionId = "Down released";
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(downKeyStroke, downActionId);
        textField.getActionMap().put(downActionId, new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        });

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires when the panel or any child holds focus; this
        // map is separate from the text field's map above.
        listPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(downKeyStroke, downActionId);
        listPanel.getActionMap().put(downActionId, new AbstractAction() {
            // Counter owned by this action instance and kept across presses.
            public int index = 0;

            public void actionPerformed(ActionEvent actionEvent) {
                // Cycles 0, 1, 2, 3: after writing 3 the counter is 4, so the next release resets
                // it and writes 0 again.
                if (index > 3) index = 0;
                textField.setText("" + index++);
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Clears first, so null leaves the list empty. Elements are copied, so later changes to the
     * caller's list don't reach the popup; a non-String element throws ClassCastException inside
     * the loop.
     */
    public void setSuggestions(ArrayList suggestions) {
        this.suggestions.clear();
        if (suggestions == null)
            return;
        for (String val : (ArrayList<String>) suggestions)
            this.suggestions.add(val);
    }
}
