package app.shop2;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A shop item that switches a game feature on (such as removing ads); its scale vector ("scale"
 * in ItemInfo, three comma-separated numbers) tunes the feature.
 */
public class ShopFeature extends ShopItem {
    public String featureId;
    public ScaledVector scaleVector;

    public ShopFeature(String id, int type) {
        super(id, type);
    }

    /** Names the feature after the item and starts with a zero scale until the item is loaded. */
    public void setup() {
        featureId = itemId;
        scaleVector = new ScaledVector("0,0,0");
    }

    @Override
    public void load(JsonValue settings, int type, JsonValue info) {
        super.load(settings, type, info);
        if (info != null && info.has("scale")) {
            scaleVector = new ScaledVector(info.getString("scale"));
        }
    }
}
