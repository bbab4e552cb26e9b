/*
 * Shop item whose reward depends only on its id. Each of three crate ids adds one crate of its
 * tier to PlayerSettings, one id opens the pause screen, and any other id grants nothing.
 */
package app.shop2;

import app.economy.PlayerSettings;
import app.screens.PauseScreen;

public class CrateItem extends ShopItem {
    public CrateItem(String em, int animCount) {
        super(em, animCount);
        onCreate();
    }

    @Override
    public void grantReward () {
        if (itemId.equals("enterGunTryMap")) {
            PauseScreen.openPauseScreen();
        } else if (itemId.equals("rareCrate")) {
            PlayerSettings.addRareCrates(1);
        } else if (itemId.equals("legendaryCrate")) {
            PlayerSettings.addLegendaryCrates(1);
        } else if (itemId.equals("commonCrate")) {
            PlayerSettings.addCommonCrates(1);
        }
    }

    @Override
    public void onPurchaseResult(int reward, String json) {
        super.onPurchaseResult(reward, json);
    }
}
