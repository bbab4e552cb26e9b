/*
 * Static in-app purchase helpers built on PurchaseManager and the IapPack tables. purchase() runs
 * a shop PendingAction: it sets purchaseInProgress and returns early on desktop, when the coin
 * pack flag is set, or when there is no network. Otherwise it logs an analytics impression, buys
 * on a new thread and hands the response code to ActionDispatcher. startPurchase() is a simpler
 * path that notifies a MessageListener when a receipt arrives, and processPendingPurchases()
 * consumes receipts that are already owned.
 */
package app.collections;

import app.billing.PurchaseCallbackHandler;
import app.purchase.PurchaseItem;
import purchase.PurchaseManager;
import app.billing.Receipt;
import app.billing.response.PurchaseResponse;
import analytics.Analytics;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.shop2.ActionDispatcher;
import app.shop2.PendingAction;
import app.shop2.PurchaseFlow;
import autocomplete.DebugManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MessageListener;
import com.taltavik.newgameproject.SoundManager;
import food.IapPack;

public abstract class StoreManager {
  public static PropertyMap receiptCache = null;
  public static PropertyMap purchaseCache = null;

  // True while a purchase flow is in progress
  public static boolean purchaseInProgress = false;

  public static void processPendingPurchases() {
    // Asks for purchases of every one-time product id and consumes each receipt found. An
    // exception on one item is printed, so the rest are still processed.
    PurchaseItem[] receipts = PurchaseManager.getPurchases(getProductIds());

    for (int i = 0; i < receipts.length; i++) {
      try {
        PurchaseItem purchase = receipts[i];

        if (purchase != null &&
          purchase.receipt != null) {
          PurchaseManager.consume(purchase.receipt);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public static String[] getProductIds() {
    // Keys must be Strings, or the cast below throws ClassCastException.
    Object[] list = IapPack.packsByIapId.keyArray();
    String arr[] = new String[list.length];

    for (int i = 0; i < list.length; i++) {
      arr[i] = (String) list[i];
    }

    return arr;
  }

  public static String[] getSubscriptionIds() {
    Object[] list = IapPack.subscriptionPacks.keyArray();
    String arr[] = new String[list.length];

    for (int i = 0; i < list.length; i++) {
      arr[i] = (String) list[i];
      DebugManager.logInfo("IAP=> subscriptionPacksGpgsIDTable " + arr[i]);
    }

    return arr;
  }

  public static PurchaseCallbackHandler createPurchaseCallback() {
    final PurchaseCallbackHandler callback = new PurchaseCallbackHandler() {
      @Override
      public void onResult(String message, String id) {
        boolean success = false;
        // Matches the message text case-insensitively. A message containing both words counts as
        // success, and one containing neither plays no sound and stays unsuccessful.
        if (message != null && message.toUpperCase().contains("success".toUpperCase())) {
          SoundManager.setSoundLooping(153, false);
          success = true;
        } else if ((message != null && message.toUpperCase().contains("failed".toUpperCase()))) {
          SoundManager.setSoundLooping(152, false);
        }
        String finalId = id;
        boolean finalSuccess = success;
        // The dialog is shown for every result, with the success flag passed in a one-element
        // array.
        PlatformService2.showOkDialogWithChecks(message, finalId, new boolean[]{finalSuccess});
      }
    };
    return callback;
  }

  public static void sendPurchaseAnalytics(final String id) {
    try {
      ObjectMap params = new ObjectMap();
      String price = "";
      // The price is looked up in the one-time packs first, then in the subscription packs, and
      // stays empty if the id is in neither.
      IapPack itemPack = (IapPack) IapPack.packsByIapId.get(id);
      if (itemPack != null) {
        price = itemPack.getPriceText(id);
      } else {
        itemPack = (IapPack) IapPack.subscriptionPacks.get(id);
        if (itemPack != null) {
          price = itemPack.getPriceText(id);
        }
      }
      params.put("item", id + "");
      params.put("level", LevelInfo.buildLevelId());
      params.put("price", price);
      params.put("currencyPremium", "" + Currency.getBalance(0));
      params.put("currency", "" + Currency.getBalance(1));
      params.put("loseCount", "" + PlayerSettings.getLosses());
      params.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
      Analytics.logEvent("iap_purchase_impression", params, false);
    } catch (Exception e) {
      DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
    }
  }

  /**
   * Replaces both caches with new empty maps, dropping anything stored before.
   */
  public static void init() {
    StoreManager.receiptCache = new PropertyMap();
    StoreManager.purchaseCache = new PropertyMap();
  }

  public static boolean isAdsRemoved() {
    String adRemoved = PreferencesStore.getString("REMOVE_ADS", "false");
    // Boolean.parseBoolean returns true only for "true" in any case, so a missing key or any other
    // text gives false.
    return Boolean.parseBoolean(adRemoved);
  }

  public static void startPurchase(final String id, final MessageListener listener, final boolean consume) {

    // On desktop no store is contacted: the listener gets the id at once, the same call a purchase
    // with a receipt makes.
    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
      if (listener != null) {
        listener.onMessage(id);
      }
      return;
    }

    try {
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            try {

              PurchaseResponse response =
                PurchaseManager.purchase(id, consume, true);

              Receipt receipt = response.receipt;

              DebugManager.logInfo(" IAPResponse = " + response.responseCode);

              // The listener is called only when a receipt comes back; with consume set, the
              // receipt is consumed first.
              if (receipt != null) {
                if (consume) {
                  PurchaseManager.consume(receipt);
                }
                listener.onMessage(id);
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          } catch (Throwable ex) {
            ex.printStackTrace();
          }
        }
      });

      thread.start();
    } catch (Throwable error) {
      error.printStackTrace();
    }
  }

  public static void purchase(final PendingAction action, String purchaseCallback) {
    // Set before any check, so it is already true on the early-return paths. Within this method,
    // only the no-network path, a null response and a failure to start the thread clear it.
    purchaseInProgress = true;
    if (PlatformService2.isDesktop() || GameSettings.coinPackFlag) {
      // Skips the store and dispatches the action with code 101.
      ActionDispatcher.invoke(action, 101);
      return;
    }

    if (!GameSettings.isNetworkAvailable()) {
      DebugManager.logInfo("NO INTERNET SO LISTNER SET TO NULL");
      PlatformService2.showOkDialog("No Internet Connection", "Please Connect to Internet");
      purchaseInProgress = false;
      return;
    }

    final String label = action.label;
    DebugManager.logMessage("IAP request made : " + label, (short) 1);

    sendPurchaseAnalytics(label);

    try {
      final Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          PurchaseResponse iapPurchase;
          // Subscription ids go through purchaseSubscription, and all other ids through a one-time
          // purchase.
          if (IapPack.isSubscriptionPackId(label)) {
            iapPurchase = PurchaseManager.purchaseSubscription(label, true);
          } else {
            iapPurchase = PurchaseManager.purchase(label, true, true);
          }

          // A null response clears the in-progress flag and resets PurchaseFlow. Otherwise the
          // receipt is passed to action.setImage before the response code is dispatched.
          if (iapPurchase == null) {
            DebugManager.logInfo("iapPurchase null ");
            purchaseInProgress = false;
            PurchaseFlow.reset();
          } else {
          	action.setImage(iapPurchase.receipt);
            DebugManager.logInfo(" IAPResponse = " + iapPurchase.responseCode);
            ActionDispatcher.invoke(action, iapPurchase.responseCode);
          }
          PlatformService2.hideSplash();
        }
      });

      // Sent on the calling thread at the screen centre, before the purchase thread starts.
      PlatformService2.sendEvent(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
      thread.start();
    } catch (Exception ex) {
      purchaseInProgress = false;
      PurchaseFlow.reset();
      ex.printStackTrace();
    } catch (Error err) {
      purchaseInProgress = false;
      PurchaseFlow.reset();
      err.printStackTrace();
    } catch (Throwable err) {
      purchaseInProgress = false;
      PurchaseFlow.reset();
      err.printStackTrace();
    }
  }
}
