/*
 * Drives in-game purchases and currency dialogs. startPurchase either opens the gold or cash
 * purchase view for a named map entity or forwards the event to the current canvas. The
 * resolveCount methods pick a final argument and call ShopManager.purchaseItem. confirmPurchase
 * asks the player to confirm a price or, when it cannot be paid, falls to showInsufficient, which
 * shows a shortfall dialog or a plain notice.
 */
package app.shop2;

import app.collections.PlatformService2;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.AnimationListener;
import app.entity.LockableEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import popup.DialogAssets;

public abstract class PurchaseFlow {

    public static String lastProduct;
    public static int lastCount;

    /**
     * strArr[0] names the entity in GameMap.namedEntities, and strArr[1] picks the view: one
     * containing PC opens goldPurchase, any other cashPurchase. The entity is reset before the
     * command runs. On any other canvas, the id and strings go to onDataEvent.
     */
    public static void startPurchase(int i, String[] strArr) {
        BaseGameView currentCanvas = GameManager.currentCanvas;
        if (currentCanvas instanceof AnimationListener) {
            String str = strArr[0];
            LockableEntity entity = (LockableEntity) GameMap.namedEntities.get(str);
            entity.onReset();
            (strArr[1].contains("PC")
                    ? GameUtils.parseAssetReferences("exitCurrentViewAndSetView>goldPurchase", entity)
                    : GameUtils.parseAssetReferences("exitCurrentViewAndSetView>cashPurchase", entity))[0]
                    .execute(GameMap.getInstance(), entity);
            return;
        }
        currentCanvas.onDataEvent(i, 0, strArr);
    }


    /**
     * Test builds force i2 to 1, mode 2 passes 3 as the last argument, and any other mode passes
     * 1. Outside a test build, (str, 5, 2) calls purchaseItem(str, 5, 2, 3).
     */
    public static int resolveCount(String str, int i, int i2) {

        if (GameSettings.isTestBuild) {
            i2 = 1;
        }
        int i3 = 1;
        if (i2 == 2) {
            i3 = 3;
        }
        return ShopManager.purchaseItem(str, i, i2, i3);
    }

    public static void setCount(String str, int i, int i2) {
        ShopManager.queueBuild(str, i, i2, 2);
    }


    public static int resolveCountOrDefault(String str, int i, int i2) {
        // Unless the description is exactly 0 or Instant, mode 2 passes 3 and other modes 0
        // straight away. Those two texts go through resolveCount instead, including its test-build
        // override.
        if (!ShopManager.getDescriptionText(str, i, i2).equals("0") && !ShopManager.getDescriptionText(str, i, i2).equals("Instant")) {
            int i3 = 3;
            if (i2 != 2) {
                i3 = 0;
            }
            return ShopManager.purchaseItem(str, i, i2, i3);
        }

        return resolveCount(str, i, i2);
    }

    public static void reset() {
        lastCount = 0;
        lastProduct = null;
        setListener((PurchaseListener) null);
    }

    public static void setListener(PurchaseListener purchaseListener) {
    }

    public static void confirmPurchase(String product, String buttonValue) {

        // The price is read with arguments 100 and 1 and truncated to int; the same currency 1 is
        // then checked for affordability.
        int gems = (int) ShopManager.getCost(product, 100, 1);
        if (Currency.canAfford(gems, 1)) {
            PlatformService2.showOptionsDialog(2007, "Purchase \"" + ShopManager.getStatus(product) + "\"?",
                    "Do you wish to purchase \"" + ShopManager.getStatus(product) + "\"?\nCost: ~" + gems,
                    new String[]{"Yes", "No"}, new String[]{product, buttonValue});
        } else {
            showInsufficient(1, buttonValue, (int) ShopManager.getCost(product, 100, 1));
        }
    }

    /**
     * The shortfall is the price minus the balance of currency i, so price 50 with balance 20
     * gives 30. Currency 0 is reported as gold and any other as cash. Test builds and players
     * without save data get a plain notice instead.
     */
    public static void showInsufficient(int i, String str, float f) {
        if (!GameSettings.isTestBuild && PlayerSettings.hasSaveData) {
            float amount = f - Currency.getBalance(i);

            if (i == 0) {
                PackItem.findPriceNear(amount, 0);
                PlatformService2.showDialogWithBitmap(2013, "You do not have enough gold", "Insufficient Gold",
                        new String[]{"OK"}, (String[]) null, DialogAssets.secondaryBitmap);
            } else {
                PackItem.findPriceNear(amount, 1);
                PlatformService2.showDialogWithBitmap(2013, "You do not have enough Cash", "Insufficient Cash",
                        new String[]{"OK"}, (String[]) null, DialogAssets.tertiaryBitmap);
            }
        } else {
            SoundManager.setSoundLooping(152, false);
            PlatformService2.showOkDialog("Insufficient Currency", "You don't have sufficient currency to purchase this product");
        }
    }

    public static void showAddCoins(int i, float f) {
        String[] buttonValues = new String[2];
        String[] labels = new String[1];
        // The offered product is the one findPriceNear picks for amount f. Its stat text goes in
        // the prompt, its cost and image name in the single label, and the second button value is
        // the fixed insufficientFruits tag.
        String str = PackItem.findPriceNear(f, i);
        String statText = ShopManager.getStatText(0, str, 0);
        float cost = ShopManager.getCost(str, 100, 2);
        String imageName = ShopManager.getImageName(str);
        int dialogId = GameIds.checksumSeed;
        String str2 = "Add " + statText + " Coins?";
        labels[0] = GameUtils.formatCountTrimmed("" + cost) + " " + imageName;
        buttonValues[0] = str;
        buttonValues[1] = "insufficientFruits";
        PlatformService2.showDialogNow(dialogId, "Insufficient Credits", str2, labels, buttonValues);
    }


}
