/*
 * Tracks timed builds in a static list and mirrors them in the "buildQueue" preference, where each
 * entry is BuildEntry.toString followed by "|". startBuild adds an entry that finishes at now plus
 * the requested duration and appends it to the preference, and loadQueue rebuilds the list from
 * that string. finishCompletedBuilds removes overdue entries from both copies and passes each one
 * to ShopManager.finishBuild.
 */
package app.shop2;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.GameUtils;

public abstract class BuildQueue {
    /**
     * Holds BuildEntry objects; it is null until initQueue or loadQueue assigns it, and every
     * other method reads it.
     */
    public static ObjectArrayList queue;

    public static void initQueue() {
        queue = new ObjectArrayList();
    }

    public static class BuildEntry {

        public String itemName;
        public int slot;
        public int attribute;
        /**
         * Absolute time in milliseconds from PlatformService2.getSystemTimeMillis, not a duration.
         */
        public long finishTime;
        public int state;

        public BuildEntry(String itemName, int slot, int attribute, long finishTime, int buildState) {
            this.itemName = itemName;
            this.slot = slot;
            this.finishTime = finishTime;
            this.attribute = attribute;
            this.state = buildState;
        }

        // Serialized form stored in the "buildQueue" preference
        @Override
        public String toString() {
            return itemName + ":" + slot + ":" + attribute + ":" + finishTime + ":" + state;
        }

        /**
         * Parses the toString form and needs all five colon-separated fields in that order;
         * non-numeric fields throw NumberFormatException.
         */
        public BuildEntry(String raw) {
            String[] tokens = GameUtils.splitString(raw, ":");
            itemName = tokens[0];
            slot = Integer.parseInt(tokens[1]);
            attribute = Integer.parseInt(tokens[2]);
            finishTime = Long.parseLong(tokens[3]);
            state = Integer.parseInt(tokens[4]);
        }
    }

    /**
     * An entry is identified by item name and slot together, so one item can have builds running
     * in several slots.
     */
    public static boolean isQueued(String itemName, int slot) {
        for (int i = 0; i < queue.size(); i++) {
            BuildEntry entry = (BuildEntry) queue.get(i);

            if (entry.itemName.equals(itemName)
                    && entry.slot == slot) {
                return true;
            }
        }
        return false;
    }

    public static void finishCompletedBuilds() {
        for (int i = 0; i < queue.size(); i++) {
            // An entry finishes only once its time is strictly earlier than now, so a zero-length
            // build completes on a later call, not within the same millisecond.
            if (((BuildEntry) queue.get(i)).finishTime < PlatformService2.getSystemTimeMillis()) {
                BuildEntry entry = (BuildEntry) queue.get(i);
                queue.removeAt(i);
                // Steps back after removeAt so the entry that moved into index i is checked too.
                i--;
                removeFromQueue(entry);
                ShopManager.finishBuild(entry.itemName, entry.slot, entry.attribute, entry.state);
            }
        }
    }

    /**
     * Returns the milliseconds left, which turn negative once the finish time has passed, or -1
     * when no entry matches.
     */
    public static long getRemainingTime(String itemName, int slot) {
        for (int i = 0; i < queue.size(); i++) {
            BuildEntry entry = (BuildEntry) queue.get(i);

            if (entry.itemName.equals(itemName)
                    && entry.slot == slot) {
                return entry.finishTime - PlatformService2.getSystemTimeMillis();
            }

        }
        return -1;
    }


    /**
     * Discards the current list, re-creates each stored entry, registers it on its item through
     * ShopManager.addBuildEntry, then completes every entry that is already overdue.
     */
    public static void loadQueue() {
        queue = new ObjectArrayList();
        String data = PreferencesStore.getString("buildQueue", "");

        if (data.length() < 1) {
            return;
        }
        String[] entries = GameUtils.splitString(data, "\\|");
        for (int i = 0; i < entries.length; i++) {
            BuildEntry entry = new BuildEntry(entries[i]);
            queue.add(entry);
            ShopManager.addBuildEntry(entry.itemName, entry.slot);
        }
        finishCompletedBuilds();
    }

    /**
     * Sets state 2 and a finish time of now on every matching entry, so the next
     * finishCompletedBuilds call a millisecond or more later completes it.
     */
    public static void markComplete(String item, int slot) {
        for (int i = 0; i < queue.size(); i++) {
            if (((BuildEntry) queue.get(i)).itemName.equals(item) && ((BuildEntry) queue.get(i)).slot == slot) {
                ((BuildEntry) queue.get(i)).state = 2;
                ((BuildEntry) queue.get(i)).finishTime = PlatformService2.getSystemTimeMillis();
            }
        }
    }

    public static void removeFromQueue(BuildEntry entry) {
        String updatedQueue = "";
        String storedQueue = PreferencesStore.getString("buildQueue", "");
        if (storedQueue.length() < 1) {
            return;
        }
        String[] entries = GameUtils.splitString(storedQueue, "\\|");
        // Stays at this out-of-range index when nothing matches, so the rewrite keeps every entry;
        // with several matches only the last one is dropped.
        int removeIndex = 99999999;
        for (int i = 0; i < entries.length; i++) {
            String[] parts = GameUtils.splitString(entries[i], ":");
            String itemName = parts[0];
            int slot = Integer.parseInt(parts[1]);
            if (itemName.equals(entry.itemName) && slot == entry.slot) {
                removeIndex = i;
            }
        }
        for (int i = 0; i < entries.length; i++) {
            if (i != removeIndex) {
                updatedQueue += entries[i] + "|";
            }
        }
        PreferencesStore.putString("buildQueue", updatedQueue);
    }

    public static void saveEntry(BuildEntry entry) {
        String current = PreferencesStore.getString("buildQueue", "");
        current += entry + "|";
        PreferencesStore.putString("buildQueue", current);
    }

    /**
     * A second request for the same item and slot is ignored while one is queued. Example: a
     * duration of 60000 started at time 1000 gets a finish time of 61000.
     */
    public static void startBuild(String targetItem, int action, int type, long requestedTime, int entryState) {
        long remainingDuration = requestedTime;
        if (isQueued(targetItem, action)) {
            return;
        }

        if (remainingDuration != 0) {
            ShopManager.getLabel(targetItem);
            DebugManager.logInfo("BUILD SCHEDULED:::: " + remainingDuration);
        }

        int attrType = type;
        DebugManager.logInfo("Started Building " + targetItem + " attribute " + attrType + " with build time " + remainingDuration);
        BuildEntry newEntry = new BuildEntry(targetItem, action, type, PlatformService2.getSystemTimeMillis() + remainingDuration, entryState);
        queue.add(newEntry);
        saveEntry(newEntry);

    }

}
