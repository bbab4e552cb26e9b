/*
 * Tracks the player's subscriptions. The ids are stored as one comma-separated preference under
 * "activeSubs" and mirrored in memory as gift-state objects in subs. Cancelled ones move to
 * pending. load must run before the methods that use subs or pending without a null check
 * (getActiveFor, isActiveFor, subscribe, moveToPending, hasPending, clearPending); a second call
 * to load does nothing. subscribe, saveWithout and unsubscribe keep the stored string and the
 * in-memory list in step.
 */
package food;

import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import app.collections.ObjectArrayList;
import app.collections.PreferencesStore;

public abstract class Subscriptions {

    public static ObjectArrayList subs, pending;

    /**
     * load existing
     */
    public static void load() {
        if (subs != null) return;
        subs = new ObjectArrayList();
        pending = new ObjectArrayList();
        String subsString = PreferencesStore.getString("activeSubs", "");
        // Empty pieces, such as the one a trailing comma produces, are skipped.
        if (!subsString.equals("")) {
            String[] split = subsString.split(",");
            for (int i = 0; i < split.length; i++) {
                String encodedSubName = split[i];
                if (!encodedSubName.equals("")) {
                    SubscriptionGiftState sgs = new SubscriptionGiftState(encodedSubName);
                    subs.add(sgs);
                }
            }
        }
    }

    /**
     * Matches storage keys. Returns false for a null id or before load.
     */
    public static boolean isSubscribed(String itemId) {
        if (itemId == null) return false;
        for (int i = 0; subs != null && i < subs.size(); i++) {
            if (((SubscriptionGiftState) subs.get(i)).storageKey.equals(itemId)) return true;
        }
        return false;
    }

    /**
     * Appends the id to the stored string without checking for duplicates; subscribeIfNew adds
     * that check. The current level is passed to activate, or 0 if reading it throws
     * NumberFormatException. Finally, every pending entry with the same id is dropped, so
     * resubscribing clears a cancelled entry.
     */
    public static void subscribe(String encodedOriginalId, boolean restore) {
        String currentSubs = PreferencesStore.getString("activeSubs", "");
        String saveString = currentSubs.equals("") ? (encodedOriginalId) : (currentSubs + "," + (encodedOriginalId));
        PreferencesStore.putString("activeSubs", saveString);
        int appVersion = 0;
        try {
            appVersion = GameSettings.getCurrentLevel();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        SubscriptionGiftState sgs = new SubscriptionGiftState(encodedOriginalId);
        sgs.activate(appVersion, restore);
        subs.add(sgs);

        removeSub(encodedOriginalId);
    }

    public static ObjectArrayList getPending() {
        return pending;
    }


    public static boolean hasPending() {
        return pending.size() > 0;
    }

    public static void subscribeIfNew(String oId) {
        if (!isSubscribed(oId)) subscribe(oId, false);
    }

    /**
     * Collects the gifts owed on the given day: those with a pending daily gift or a due renewal
     * gift. The no-ads pack is skipped.
     */
    public static ObjectArrayList getActiveFor(int day) {
        ObjectArrayList outgoing = new ObjectArrayList();
        for (int i = 0; i < subs.size(); i++) {
            SubscriptionGiftState gift = (SubscriptionGiftState) subs.get(i);
            if (gift == null || gift.productId.equals(IapPack.noAdsPackId)) continue;
            if (gift.isDailyGiftPending(day) || gift.isRenewGiftDue(day)) outgoing.add(gift);
        }
        return outgoing;
    }

    public static boolean isActiveFor(int day) {
        for (int i = 0; i < subs.size(); i++) {
            SubscriptionGiftState gift = (SubscriptionGiftState) subs.get(i);
            if (gift == null || gift.productId.equals(IapPack.noAdsPackId)) continue;
            if (gift.isDailyGiftPending(day) || gift.isRenewGiftDue(day)) return true;
        }
        return false;
    }

    public static void clearPending() {
        pending.clear();
    }

    /**
     * Rewrites the stored string without the first occurrence of id. For example, "a,b,c" without
     * b becomes "a,c".
     */
    public static void saveWithout(String id) {
        String[] split = PreferencesStore.getString("activeSubs", "").split(",");
        ObjectArrayList allSubs = GameUtils.toStringList(split);
        for (int i = 0; i < allSubs.size(); i++) {
            String s = (String) allSubs.get(i);
            if ((id).equals(s)) {
                allSubs.removeAt(i);
                break;
            }
        }
        String saveString = "";
        for (int i = 0; i < allSubs.size(); i++) {
            saveString += (String) allSubs.get(i);
            if (i < allSubs.size() - 1) saveString += ",";
        }
        PreferencesStore.putString("activeSubs", saveString);
    }

    /**
     * Removes every pending entry with this id. i steps back after each removal so the next
     * element is not skipped.
     */
    public static void removeSub(String itemId) {
        for (int i = 0; pending != null && i < pending.size(); i++) {
            SubscriptionGiftState sub = (SubscriptionGiftState) pending.get(i);
            if (sub.getId().equals(itemId)) {
                pending.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Moves the entry from subs to pending in memory, then removes it from storage. An id that is
     * not subscribed changes nothing.
     */
    public static void unsubscribe(String id) {
        if (isSubscribed(id)) {
            moveToPending(id);
            saveWithout(id);
        }
    }

    public static void moveToPending(String id) {
        for (int i = 0; i < subs.size(); i++) {
            SubscriptionGiftState sub = (SubscriptionGiftState) subs.get(i);
            if (sub.storageKey.equals(id)) {
                subs.removeAt(i);
                pending.add(sub);
                break;
            }
        }
    }

    public static void refreshStates() {
        for (int i = 0; subs != null && i < subs.size(); i++) {
            SubscriptionGiftState sub = (SubscriptionGiftState) subs.get(i);
            IapPack pack = IapPack.findPackById(sub.getId());
            if (pack != null) {
                // Applies the skin unlocks of every stored subscription pack again.
                pack.setSkinUnlocks(pack.rewardRowsSubscriptionUnlocks, true);
            }
        }
    }

    /**
     * Compares the pack's product id with each stored key; a null pack, or a call before load,
     * gives false.
     */
    public static boolean hasSubscription(IapPack pack) {
        if (pack == null) return false;
        String productId = pack.productId;
        for (int i = 0; subs != null && i < subs.size(); i++) {
            SubscriptionGiftState sub = (SubscriptionGiftState) subs.get(i);
            if (sub.storageKey.equals(productId)) return true;
        }
        return false;
    }

}
