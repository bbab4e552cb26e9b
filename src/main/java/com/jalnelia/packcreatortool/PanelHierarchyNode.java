package com.jalnelia.packcreatortool;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A panel in the pack's panel tree; its name is what the tree shows and what asset ids start
 * with.
 */
public class PanelHierarchyNode extends DefaultMutableTreeNode {
    public PanelHierarchyNode(String name) {
        super(name);
    }
}
