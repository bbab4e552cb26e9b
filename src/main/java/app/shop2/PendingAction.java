/*
 * Holds one shop action. The constructor sets kind and payload, configure fills label, count,
 * index, slot, listener and amount, and ActionDispatcher reads slot and amount to route it. A
 * static list collects button names with no duplicates.
 */
package app.shop2;

import app.billing.Receipt;
import app.collections.ObjectArrayList;

public class PendingAction {
    public int slot;
    public float amount;
    public Receipt image;
    public int count;
    public ActionListener2 listener;
    public int index;
    public String label;
    public String payload;
    public int kind;
    public boolean done = false;

    public PendingAction(int i) {
        this(i, null);
    }

    public PendingAction(int i, String str) {
        this.kind = i;
        this.payload = str;
    }

    public Receipt getImage() {
        return this.image;
    }

    public void setImage(Receipt image) {
        this.image = image;
    }

    public void configure(String str, int i, int i2, int i3, ActionListener2 actionListener2, float f) {
        this.label = str;
        this.count = i;
        this.index = i2;
        this.slot = i3;
        this.listener = actionListener2;
        this.amount = f;
    }


    /** Names of the map buttons that start shop actions (the shop screen's buy buttons). */
    public static ObjectArrayList actionButtons = new ObjectArrayList();

    /**
     * Adding a name that is already present does nothing, so repeated registration keeps one
     * entry.
     */
    public static void add(String buttonName) {
        if (!actionButtons.contains(buttonName)) {
            actionButtons.add(buttonName);
        }
    }
}

