/*
 * A static first-in, first-out queue of upgrade notices. showUpgradeMessage shows one message box
 * for the head entry and removes it, so each call shows at most one notice. clearQueue empties the
 * queue.
 */
package app.entities;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.shop2.ShopManager;
import com.taltavik.gamemanager.GameUtils;

public abstract class UpgradeNotifier {
    public static boolean pending;
    public static ObjectArrayList queue = new ObjectArrayList();

    public static void clearQueue() {
        if (queue != null) {
            queue.clear();
        }
        // After this the queue is a new empty list, so showUpgradeMessage finds nothing to show.
        queue = new ObjectArrayList();

    }

    public static void onUpgrade(String upgradedTile, int position) {
    }

    public static void showUpgradeMessage() {
        if (queue.size() <= 0) {
            return;
        }
        // queued entries have the form "<id>><level>"
        String id = GameUtils.splitString((String) queue.get(0), ">")[0];
        int levelIndex = Integer.parseInt(GameUtils.splitString((String) queue.get(0), ">")[1]);

        // A level of 100 means the build is complete. Any other level is looked up through
        // ShopManager and lowercased, so "<id>>3" reports that entry's level-3 label as upgraded.
        if (levelIndex == 100) {
            PlatformService2.showMessageBox(3, "Congratulations!", ShopManager.getLabel(id) + " build completed.");

        } else {

            PlatformService2.showMessageBox(3, "Congratulations!", ShopManager.getLabel(id) + "'s " + ShopManager.getStringAt(levelIndex, id).toLowerCase() + " is Upgraded.");
        }

        // The entry is removed only after its message is shown. If parsing throws, the entry stays
        // at the head.
        queue.removeAt(0);
    }
}
