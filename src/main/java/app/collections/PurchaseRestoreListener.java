/*
 * onPurchasesRestored passes restored purchases to processItem one at a time, once register() has
 * installed the shared instance as the PurchaseManager observer. The details check picks the path:
 * with details the item is settled at once, and without them it needs a matching IapPack.
 * Consuming happens on the calling thread, while granting the reward, finishing the transaction
 * and showing the message are queued to the render thread.
 */
package app.collections;

import app.billing.PendingPurchase;
import purchase.PurchaseManager;
import app.collections2.ObjectMap;
import app.collections2.SimpleObjectMap;
import com.badlogic.gdx.Gdx;
import food.IapPack;

/**
 * Single global receiver of restored purchases reported by the purchase
 * manager. Items with details are consumed or stored as owned in the
 * preferences; others are resolved from the local IapPack table and
 * granted on the render thread.
 */
public class PurchaseRestoreListener implements PurchaseManager.PurchaseObserver {
    public static PurchaseRestoreListener instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static PurchaseRestoreListener getInstance() {
        if (instance == null) {
            instance = new PurchaseRestoreListener();
        }
        return instance;
    }

    public static void register () {
        PurchaseManager.setObserver(getInstance());
    }

    private void processItem(final PendingPurchase rp) {
        ObjectMap validDescriptors = rp.details;
        // Missing or empty details both send the item down the IapPack path below.
        boolean valid = validDescriptors != null && validDescriptors.size() > 0;

        if (valid) {
            if (rp.consumable) {
                PurchaseManager.consume(rp.receipt);
            } else {
                // Stores the product id as a preference key with the string "true".
                PreferencesStore.putString(rp.productId, "true");
            }
            return;
        }

        final String id = rp.productId;
        final IapPack pack = (IapPack) IapPack.packsByIapId.get(id);
        // Product ids with no matching pack are skipped without consuming or finishing the
        // purchase.
        if (pack == null) return;

        if (pack.consumable) {
            PurchaseManager.consume(rp.receipt);
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                pack.onPurchaseComplete(id, true, null);
                PurchaseManager.finishPurchase(rp.receipt.token);
                PlatformService2.showMessageBox(
                        PlatformService2.hashString(rp.receipt.productId),
                        "Success",
                        "Your Purchase of " + rp.receipt.productId + " is Complete" + ", If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying"
                );
            }
        });
    }

    @Override
    public void onPurchasesRestored(final SimpleObjectMap map) {
        // Keys are cast to String and values to PendingPurchase, so the map must hold only those
        // types.
        Object keys[] = map.keys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            PendingPurchase rp = (PendingPurchase) map.get(key);
            processItem(rp);
        }
    }
}
