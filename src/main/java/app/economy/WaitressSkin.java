/*
 * Describes selectable waitress skins and keeps the loaded catalog in two static collections:
 * skins, in JSON order, and skinOrder, which maps "min-max" level ranges to arrays of skin ids.
 * loadSkins builds both from the remote "waitressSkins" config, or from the bundled JSON when that
 * is unavailable, constructing one instance per entry. Each instance reads its purchased and
 * subscription flags from PreferencesStore under keys built from its id, and purchase and
 * setUnlockedBySubscription write them back. The static queries scan skins linearly and, apart
 * from getDefaultSkin and clearSubscriptions, treat a null list as empty.
 */
package app.economy;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.ObjectLinkedList;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;

public class WaitressSkin {
    public String id;
    public String displayName;
    public int cost;
    public String folder;
    public boolean purchased;
    public boolean unlockedBySubscription;
    public boolean isDefault;

    public static ObjectArrayList<WaitressSkin> skins;
    public static PropertyMap skinOrder;

    /**
     * The entry's JSON name becomes the id, and displayName, cost and folder must be present, or
     * the chained call on a missing child throws. A skin with id "default" is flagged as default
     * and purchased at construction if needed, so it is owned from then on.
     */
    public WaitressSkin(JsonValue skinJSON) {
        this.id = skinJSON.name;
        this.displayName = skinJSON.get("displayName").asString();
        this.cost = skinJSON.get("cost").asInt();
        this.folder = skinJSON.get("folder").asString();
        this.purchased = Boolean.parseBoolean(PreferencesStore.getString("waitressSkin_" + this.id + "_purchased", "false"));
        this.unlockedBySubscription = Boolean.parseBoolean(PreferencesStore.getString("waitressSkin_" + this.id + "_unlockedBySubscription", "false"));
        if (this.id.equals("default")) {
            this.isDefault = true;
            if (!this.purchased)
                this.purchase();
        }
    }

    /**
     * True when no non-default skin is purchased or unlocked by subscription; also true for a null
     * or empty list.
     */
    public static boolean isDefaultOnly() {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (!s.isDefault && (s.isPurchased() || s.isUnlockedBySubscription()))
                return false;
        }
        return true;
    }



    /**
     * Counts a subscription unlock as owned; a null or empty list yields true.
     */
    public static boolean allSkinsOwned() {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (!s.isPurchased() && !s.isUnlockedBySubscription())
                return false;
        }
        return true;

    }

    public static boolean hasPurchasedSkin() {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (!s.isDefault && s.isPurchased())
                return true;
        }
        return false;

    }

    public static boolean hasSubscriptionSkin() {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (!s.isDefault && s.isUnlockedBySubscription())
                return true;
        }
        return false;

    }

    public boolean isSelected() {
        return PlayerSettings.getPlayerSkin().equals(this.id);
    }

    /**
     * Throws NullPointerException if loadSkins has not run, and returns null when no entry has id
     * "default".
     */
    public static WaitressSkin getDefaultSkin() {
        for (int i = 0; i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (s.isDefault) {
                return s;
            }
        }
        return null;
    }

    /**
     * Matches ids exactly, with case, unlike findById; unknown ids or a null list give folder
     * "P1".
     */
    public static String getFolder(String id) {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (s.id.equals(id)) {
                return s.folder;
            }
        }
        return "P1";
    }

    public static WaitressSkin findById(String id) {
        for (int i = 0; skins != null && i < skins.size(); i++) {
            WaitressSkin s = skins.get(i);
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Keys are parsed as inclusive "min-max" ranges, so "1-10" matches levels 1 through 10, and a
     * key without a dash or with non-numbers throws. With no match, returnAll falls back to the
     * list under the first key of keyArray; otherwise the result is null.
     */
    public static ObjectLinkedList getSkinForLevel(int level, boolean returnAll) {
        if (skinOrder == null)
            return null;

        CursorIterator iter = skinOrder.iterator2();
        while (iter.advance()) {
            String key = (String) iter.current();
            String[] split = key.split("-");
            int min = Integer.parseInt(split[0]);
            int max = Integer.parseInt(split[1]);
            if (level >= min && level <= max) {
                String[] skinList = (String[]) skinOrder.get(key);
                return new ObjectLinkedList(skinList);
            }
        }
        if(returnAll){
            Object[] keys = skinOrder.keyArray();
            String[] skinList = (String[]) skinOrder.get((String) keys[0]);
            return new ObjectLinkedList(skinList);
        }
        return null;
    }

    /**
     * Persists false for every skin, and throws if skins is null.
     */
    public static void clearSubscriptions() {
        for (int i = 0; i < skins.size(); i++) {
            WaitressSkin waitressSkin = skins.get(i);
            waitressSkin.setUnlockedBySubscription(false);

        }

    }


    /**
     * Each call replaces both static collections, discarding any earlier instances.
     */
    public static void loadSkins() {


        skins = new ObjectArrayList<>();
        skinOrder = new PropertyMap();
        String jsonData = null;
        JsonReader jsonReader = new JsonReader();
        JsonValue skinsJSON;
        try {
            jsonData = GameSettings.getRemoteConfigString("waitressSkins");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed fetch or a null or empty remote string falls back to the bundled file. An
        // exception from the remote read is printed and also ends here, with jsonData still null.
        if (GameSettings.remoteConfigFetchFailed || jsonData == null || jsonData.equals(""))
            skinsJSON = jsonReader.parse(BundleManager.getBundleFile("jsonFiles/waitressSkins.json"));
        else
            skinsJSON = jsonReader.parse(jsonData);


        {
            JsonValue skinsArray = skinsJSON.get("waitressSkins");
            for (int i = 0, n = skinsArray.size; i < n; i++) {
                JsonValue skinData = skinsArray.get(i);
                WaitressSkin skin = new WaitressSkin(skinData);
                skins.add(skin);
            }
        }

        {
            JsonValue skinsOrderArr = skinsJSON.get("skinsOrder");
            for (int i = 0; i < skinsOrderArr.size; i++) {
                JsonValue entry = skinsOrderArr.get(i);
                String range = entry.name;
                // This local skins array shadows the static list inside this block.
                String[] skins = entry.asStringArray();
                skinOrder.put(range, skins);
            }
        }

    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public boolean isUnlockedBySubscription() {
        return this.unlockedBySubscription;
    }

    /**
     * Updates memory and storage together, so the constructor sees the same flag on the next load;
     * purchase does the same for the purchased flag.
     */
    public void setUnlockedBySubscription(boolean unlockedBySubscription) {
        this.unlockedBySubscription = unlockedBySubscription;
        PreferencesStore.putString("waitressSkin_" + this.id + "_unlockedBySubscription", unlockedBySubscription + "");
    }

    public void purchase() {
        this.purchased = true;
        PreferencesStore.putString("waitressSkin_" + this.id + "_purchased", "true");
    }
}
