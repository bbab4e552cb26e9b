/*
 * Holds one gem pack tier read from a JSON entry: the entry's name carries the purchased range,
 * and its children give the bonus percentage, a minimum count of big-pack purchases and card
 * placement strings. A copy constructor duplicates a tier field by field.
 */
package food;

import app.collections.PropertyMap;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;

public class GemPackData {
    public int minPurchased;
    public int maxPurchased;
    public float extraGemsPercent;
    public int minBigPackPurchases;
    public int index;
    public PropertyMap cardPlacement;
    public String recommendedAnim;

    public GemPackData(JsonValue jsonValue, int index) {
        // A name such as "purchased range 3-5" is stripped to "3-5" and handed to
        // GameUtils.parseIntRange, whose first two elements become min and max.
        int[] ints = GameUtils.parseIntRange(jsonValue.name.replace("purchased range", "").trim());
        this.minPurchased = ints[0];
        this.maxPurchased = ints[1];
        // "15%" is stored as 15.0, the number itself rather than a fraction.
        this.extraGemsPercent = Float.parseFloat(jsonValue.getString("extraGems").replace("%", "").trim());
        this.minBigPackPurchases = jsonValue.get("minPurchasesOfBigPack").asInt();
        this.index = index;
        JsonValue cardPlacement = jsonValue.get("cardPlacement");
        this.cardPlacement = new PropertyMap();

        for(int i = 0; i < cardPlacement.size; ++i) {
            JsonValue placement = cardPlacement.get(i);
            String key = placement.name;
            String val = placement.asString();
            // recommendedAnim is kept out of the map; every other child is stored by name as a
            // string.
            if (key.equals("recommendedAnim")) {
                this.recommendedAnim = val;
            } else {
                this.cardPlacement.put(key, val);
            }
        }

    }

    @Override
    public String toString() {
        // Prints the range back in the form "3-5".
        return "" + this.minPurchased + "-" + this.maxPurchased;
    }

    public GemPackData(GemPackData gemPackData) {
        this.minBigPackPurchases = gemPackData.minBigPackPurchases;
        this.minPurchased = gemPackData.minPurchased;
        this.maxPurchased = gemPackData.maxPurchased;
        this.extraGemsPercent = gemPackData.extraGemsPercent;
        // Builds a new PropertyMap from the source's map instead of sharing the field.
        this.cardPlacement = new PropertyMap(gemPackData.cardPlacement);
        this.recommendedAnim = gemPackData.recommendedAnim;
        this.index = gemPackData.index;
    }
}
