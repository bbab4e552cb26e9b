package com.jalnelia.packcreatortool.treeeditor;

import com.jalnelia.packcreatortool.AssetEditor;

/**
 * Hears what an AssetEditor imports: a finished import, and the skeleton preview switch.
 */
public interface ImportListener {
    void onSkeletonPreviewToggled(AssetEditor editor, String assetId, String assetType, String assetPath, boolean selected);

    void onAssetImported();
}
