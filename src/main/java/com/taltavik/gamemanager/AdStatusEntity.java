/*
 * Shows or hides an image entity from map data each frame, based on whether a video ad is ready.
 * The map object's "data" property decides which way the test runs. In test builds, or while ad
 * requests are blocked, the entity is always hidden.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import app.objects.ImageEntity;

public class AdStatusEntity extends ImageEntity {

    /**
     * Re-entry guard: a nested _deallocateClass call during the parent's teardown returns at once.
     * The flag is cleared again afterwards.
     */
    public boolean deallocating = false;
    public String adState;

    public AdStatusEntity(MapObjectData mapObjectInfo) {
        super(mapObjectInfo);
        adState = (String) mapObjectInfo.properties.get("data");
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void update() {
        super.update();
        if (!GameSettings.isTestBuild && !GameSettings.adRequestBlocked){

            // adState must be non-null here, so the map object needs a "data" property.
            // "adDownloaded" shows the entity only while an ad is ready, and "adDownloading" is
            // the inverse. Any other value leaves hide unchanged.
            if (adState.contains("adDownloaded")) {
                hide = GameSettings.hasVideoAdReady() ? false : true;
                setAdVisible(!hide);

            } else if (adState.contains("adDownloading")) {
                hide = (!GameSettings.hasVideoAdReady()) ? false : true;
                setAdVisible(!hide);

            }
        }else {
            hide = true;
            setAdVisible(false);
        }
    }

}
