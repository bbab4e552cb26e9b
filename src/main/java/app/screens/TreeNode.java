/*
 * A tree node with an integer id and a list of GesturesWindow children, kept in the order they
 * were added.
 */
package app.screens;

import app.collections.ObjectArrayList;

public class TreeNode {

    public ObjectArrayList children;
    public int id;

    public TreeNode(int id) {
        this.id = id;
        this.children = new ObjectArrayList();
    }

    public void addChild(GesturesWindow child) {
        this.children.add(child);
    }
}
