/*
 * Dispatches a GUI action string to game, shop, social, settings and control-mapping services.
 * Each execute walks one if/else chain in order and runs only the first matching branch, so order
 * decides which handler wins when a string matches several tests. Early branches compare the whole
 * string, later ones use contains, which lets actions carry a pipe-separated argument such as
 * "gameMode|name" or "setSlot|3". Several branches cast the current canvas to AnimationListener
 * and drive it directly, and a few share GUI event numbers with each other.
 */
package app.command;

import app.collections.ObjectLinkedList;
import app.collections.PlatformService2;
import device.DeviceUtils;
import app.economy.PlayerSettings;
import app.entities.GameStateCache;
import app.entities.AnimationListener;
import app.entity.LockableEntity;
import app.gui.UpgradeBar;
import app.objects.BaseEntity;
import app.scene.BaseScene;
import app.screens.PauseScreen;
import app.settings.ControlSettings;
import app.settings.RewardTracker;
import app.shop2.Config;
import app.shop2.PackManager;
import app.shop2.PurchaseFlow;
import app.shop2.ShopManager;
import app.social.SocialLinks;
import app.upgrades.UpgradeProgress;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.shop.CrateShopState;
import firebase.PoolObjectTracker;

public class UiActionCommand extends Command {
    /**
     * Key compared against the branch tests below; argument is read only by the control-mapping
     * branches.
     */
    public String action;
    public String argument;
    public boolean pending = false;

    /**
     * Note the parameter order: the argument comes first, the action second.
     */
    public UiActionCommand(String args, final String action) {
        this.argument = args;
        this.action = action;
    }

    @Override
    public void execute(GameMap parent, LockableEntity entity) {
        if (action.equals("startGame")) {

            LevelManager.launchRewardScreen();
        }
        else if (action.equals("soundOff")) {
            PlayerSettings.setSfxEnabled(false);
        }
        else if (action.equals("hideGUISidePacks")) {
            PackManager.setPacksEnabled(true);
        }
        else if (action.equals("unHideGUISidePacks")) {
            PackManager.setPacksEnabled(false);
        }
        else if (action.equals("soundOn")) {
            PlayerSettings.setSfxEnabled(true);
            GameSettings.showFirstPromoScreen();
        }
        else if (action.equals("openCommonCrate")) {
            CrateShopState.openCommonCrate(false);
        }
        else if (action.equals("openRareCrate")) {
            CrateShopState.openRareCrate(false);
        }
        else if (action.equals("changeToCrateView")) {
            // No selected item means no view change at all.
            String itemId = GameStateCache.getSelectedItemId();
            if (itemId == null) {
                return;
            }
            // Caches are checked in this order, so an item in several caches takes the first
            // match; rank items go to the same view as upgrades, and an item in none leaves the
            // view unchanged.
            if (app.shop2.ShopManager.upgradeCache.contains(itemId)) {
                GameSettings.changeViewInternal(528);
            } else if (app.shop2.ShopManager.consumableCache.contains(itemId)) {
                GameSettings.changeViewInternal(527);
            } else if (app.shop2.ShopManager.unlockCache.contains(itemId)) {
                GameSettings.changeViewInternal(529);
            } else if (app.shop2.ShopManager.rankCache.contains(itemId)) {
                GameSettings.changeViewInternal(528);
            }
        }

        else if (action.equalsIgnoreCase("insufficientCurrency")) {
            // The cost comes back as a double and is truncated for the dialog, so 149.9 is shown
            // as 149.
            double cost = ShopManager.getCost(entity.product, entity.level, entity.currency);
	        PurchaseFlow.showInsufficient(entity.currency, entity.name, (int) cost);
        }
        else if (action.equals("facebook")) {
            SocialLinks.openFacebook();
        }
        else if (action.equals("facebookWithReward")) {
            // The pending reward is recorded before the link opens so it is already set when the
            // player comes back.
            RewardTracker.pendingReward=Config.SocialReward.FACEBOOK;
            SocialLinks.openFacebook();
        }
        else if (action.equals("twitter")) {
            SocialLinks.openTwitter();
        }
        else if (action.equals("twitterWithReward")) {
            RewardTracker.pendingReward=Config.SocialReward.TWITTER;
            SocialLinks.openTwitter();
        }
        else if (action.equals("youtubeWithReward")) {
            RewardTracker.pendingReward=Config.SocialReward.YOUTUBE;
            PlatformService2.openURL("https://www.youtube.com/user/examplestudio");
        }
        else if (action.equals("feedback")) {
            PlatformService2.showFeedbackDialog();
        } else if (action.equals("googleplus")) {

        }
        else if (action.equals("GPGSConnect")) {
            DebugManager.logInfo("Sign In pressed");

        }
        else if (action.equals("GPGSDisconnect")) {

        }
        else if (action.equals("calNextUpdateGuiBar")) {
            // The entity must be an UpgradeBar; its level and the selected item feed the
            // next-upgrade calculation.
            LockableEntity node = (UpgradeBar) entity;
            UpgradeProgress.calculateNextUpdate(GameStateCache.getSelectedItemId(), node.level);
        }
        else if(action.contains("triggerGUIEvent")){
            // Sends the same GUI event number as resetCurrentLevel.
            GameMap.getInstance().notifyGuiEvent(8000);
        }
        else if(action.contains("gameMode")){
            // The pipe is escaped for regex splitting; "gameMode|arena" yields "arena" at index 1,
            // and a string with no pipe has no index 1 and throws.
            String assetEvent[] = GameUtils.splitString(action, "\\|");
            LevelManager.selectMissionByName(assetEvent[1]);
            GameMap.getInstance().notifyGuiEvent(8001);
        }
        else if(action.contains("useEnergyDrink")){
            // At or above the maximum nothing is used; the player only sees a dialog.
            if (PlayerSettings.getStamina() >= PlayerSettings.maxStamina) {
                PlatformService2.showOkDialog("Full Stamina", " You have full stamina.");
            } else{
                // On success it sends the same GUI event as gameMode.
                PlayerSettings.onSettingsChanged(entity);
                GameMap.getInstance().notifyGuiEvent(8001);
            }

        }
        else if (action.contains("getCurrencyConvertor")) {
            ((AnimationListener)GameManager.currentCanvas).openPanel(AnimationListener.CURRENCY_CONVERTER);

        }
        else if (action.contains("setGuiMapScreen")) {
            ((AnimationListener)GameManager.currentCanvas).showMapScreen();
        }
        else if (action.equals("onBackKey")) {
            // Only this branch checks for a null canvas; the other casts assume an AnimationListener is
            // current.
            if (GameManager.currentCanvas != null) {
                ((AnimationListener)GameManager.currentCanvas).onBackKey(entity);
            }
        }
        else if (action.equals("insideUpgradeDiplay")) {
            // Sets a global pause flag on the scene class; nothing in this branch clears it.
            BaseScene.paused = true;
        }
        else if (action.equals("resetLevelSelectNode")) {
            // The node is tracked before reset, using the same canvas reference as the next line.
            PoolObjectTracker.track(((AnimationListener)GameManager.currentCanvas).levelSelectNode);
            ((AnimationListener)GameManager.currentCanvas).levelSelectNode.reset();
        }
        else if (action.equals("setControlSelectScreen")) {
            GameSettings.changeViewInternal(523);
        }
        else if (action.equals("startPrologue")) {
            GameSettings.changeViewInternal(500);
        }
        else if (action.equals("reducedStaminaForLevel")) {
            // Re-enables every clickable; each one must be a LockableEntity or the cast throws.
            ObjectLinkedList entities = GameMap.getInstance().clickables;
            for(int i=0;i<entities.size();i++){
                LockableEntity an = (LockableEntity)entities.get(i);
                an.enabled = true;
            }
            // Both conditions lead to the same call, so the meta restaurant is set for mission
            // 1001 or any boss fight, and only when a current level exists.
            if(LevelManager.currentMission != null && LevelManager.currentMission.id == 1001 && LevelManager.getCurrentLevel() != null)
                PlayerSettings.setCurrentMetaRestaurant(LevelManager.getCurrentLevel().getMetaRestaurant());
            else if(LevelManager.currentMission != null && LevelManager.currentMission.bossFight && LevelManager.getCurrentLevel() != null)
                PlayerSettings.setCurrentMetaRestaurant(LevelManager.getCurrentLevel().getMetaRestaurant());
        } else if (action.equals("resetCurrentLevel")) {
            // Clears the level first, then hides the decoration only if the registry and the
            // entity exist, then notifies only if a map instance exists.
            LevelManager.clearCurrentLevel();
            // The same decoration name is looked up twice, once to test and once to hide.
            if(GameMap.namedEntities!=null && GameMap.namedEntities.get("levelSelectGUI_Deco_Polygon.005")!=null)
                ((BaseEntity)GameMap.namedEntities.get("levelSelectGUI_Deco_Polygon.005")).setVisible(false);

            if (GameMap.getInstance() != null)
                GameMap.getInstance().notifyGuiEvent(8000);
        }
        else if (action.contains("setSlot")) {
            // Converts the 1-based slot to a 0-based id: "setSlot|3" stores 2; a non-numeric part
            // throws NumberFormatException.
            GameStateCache.currentViewId = Integer.parseInt(GameUtils.splitString(action, "\\|")[1]) -1;
        }
        else if (action.contains("leaderboard")) {
        	DebugManager.logInfo("showing all leaderBoards");
        }
        else if (action.contains("achievement")) {
        	DebugManager.logInfo("showing achievements");
        }
        else if (action.contains("showAdStamina")) {
            GameSettings.showRewardedAd(Config.AdReward.STAMINA, "stamina");
        }
        else if (action.contains("showAdGold")) {
            GameSettings.showRewardedAd(Config.AdReward.GOLD, "gold");
        }
        else if (action.contains("leftSwipe")) {
            // Turns a swipe into a synthetic key event on the current canvas; rightSwipe sends the
            // next code up.
            GameManager.currentCanvas.onKeyEvent(118,-999);
        }
        else if (action.contains("rightSwipe")) {
            GameManager.currentCanvas.onKeyEvent(119,-999);
        }
        else if (action.contains("incMusicMultiplier")){
        }
        else if (action.contains("decMusicMultiplier")){
        }
        else if (action.contains("incSoundMultiplier")){
            // Steps by 0.1 per press; any range limit is left to setSfxVolume.
            PlayerSettings.setSfxVolume(PlayerSettings.getSfxVolume()+0.1f);
        }
        else if (action.contains("decSoundMultiplier")){
            PlayerSettings.setSfxVolume(PlayerSettings.getSfxVolume()-0.1f);
        }
        else if (action.contains("windowedModeOff")){
            // The names are inverted on purpose: turning windowed mode off means going fullscreen.
            PlayerSettings.setFullscreen(true);
        }
        else if (action.contains("windowedModeOn")) {
            PlayerSettings.setFullscreen(false);
        }
        else if(action.contains("controlsToDefault")){
            ControlSettings.resetToDefaults();
        }
        else if(action.contains("controlScreenAccept")){
            // Accept saves the mapping before restarting the canvas; cancel below restarts without
            // saving.
            ControlSettings.saveMapping();
            GameManager.currentCanvas.onStart2();
        }
        else if(action.contains("controlScreenCancel")){
            GameManager.currentCanvas.onStart2();
        }
        else if(argument.contains("setCurrentControlMapping") &&action.contains("controller")){
            // Controller is mode 2 and keyboard mode 1; applyMapping runs straight away so the
            // choice takes effect without accept.
            ControlSettings.mappingMode = 2;
            ControlSettings.applyMapping();
        }
        else if(argument.contains("setCurrentControlMapping") &&action.contains("keyboard")){
            ControlSettings.mappingMode = 1;
            ControlSettings.applyMapping();
        }
        else if (action.contains("restore")) {
        }

        else if (action.contains("buyFullGame")) {
            // Shows a Yes/No options dialog tagged with id 501.
            PlatformService2.showOptions(501, "Buy Full Game ", "Please purchase full game to continue playing. Would you like to buy now? ", new String[]{"Yes", "No"});
        }
        else if (action.contains("setGunTryMap")) {
            PauseScreen.openPauseScreen();
        }
        else if (action.contains("showAdGunTry")) {
            GameSettings.showRewardedAd("guntry", "ShowingGunTry");
        }
        else if (action.contains("weaponHelp")) {
            DeviceUtils.showHelp(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        else if (action.contains("moreGames")) {
        }
    }
}
