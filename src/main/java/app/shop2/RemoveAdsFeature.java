/*
 * A shop feature whose reset permanently removes ads when its feature id is removeAds. In test
 * builds, after loading, it sets the third scale value to zero.
 */
package app.shop2;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameSettings;

public class RemoveAdsFeature extends ShopFeature {

    public RemoveAdsFeature(String itemName, int category) {
        super(itemName, category);
        setup();
    }

    @Override
    public void reset() {
        super.reset();
        // This is an exact, case-sensitive match, whereas load below ignores case.
        if (featureId.equals("removeAds")) {
            GameSettings.removeAdsForever();
        }
    }

    @Override
    public void load(JsonValue json, int status, JsonValue selector) {
        super.load(json, status, selector);
        if (GameSettings.isTestBuild && featureId.equalsIgnoreCase("removeAds")) {
            scaleVector.values[2] = 0f;
        }
    }
}
