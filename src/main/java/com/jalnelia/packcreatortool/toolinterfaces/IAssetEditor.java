package com.jalnelia.packcreatortool.toolinterfaces;

import org.json.JSONObject;

/**
 * What the pack creator reads from an asset editor: the names of the imported skeleton and of
 * its parent's, and the asset as JSON.
 */
public interface IAssetEditor {
    String[] getAnimationNames();

    String[] getBoneNames();

    String[] getParentBoneNames();

    String[] getSkinNames();

    JSONObject toJson();
}
