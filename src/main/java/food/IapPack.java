/*
 * Loads the in-app purchase pack definitions from remote config JSON, or from a bundled file when
 * that is missing, and turns each entry into an IapPack with display settings, reward rows and
 * prices, plus static lookups and the subscription tier ids. Each pack's own state (window start
 * time, purchased flag, analytics flags) lives in PreferencesStore under keys ending in the pack
 * name. The constructor reads that state back, and the methods write it again whenever it changes.
 * A pack goes from markShown, which opens its timed window, through isShowing and isExpired to
 * expire, which logs one expiry event. A confirmed store purchase enters onPurchaseComplete, which
 * grants the reward strings from collectRewardIds through grantItem and then records the spend in
 * markPurchased.
 */
package food;

import analytics.Analytics;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.collections.PropertyMap;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.economy.PlayerSettings;
import app.economy.WaitressSkin;
import app.levelselect.LevelSelectScreen;
import app.piggybank.PiggyBankManager;
import app.screens.GameplayView;
import app.shop.DynamicPacks;
import app.shop.InsufficientCoinsScreen;
import app.shop.KitchenUpgradeListScreen;
import app.shop.ShopScreen;
import app.shop2.DurationFormat;
import app.shop2.ShopManager;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import game.hud.GameHud;

public class IapPack {

    /**
     * Every pack in config order. findPackById, packsForIds and getMaxAvailablePrice scan this
     * list, so loadAllPacks must fill it before any of them runs.
     */
    public static ObjectArrayList allPacks;
    public static JsonValue packsJson;
    /**
     * packsById is keyed by pack name. packsByIapId is keyed by store product id and holds a pack
     * under both its main id and its remove-ads id. subscriptionPacks is keyed by main store id
     * and holds the packs of the subscriptionPacks and tempNoAdPacks groups.
     */
    public static PropertyMap packsById;
    public static PropertyMap packsByIapId;
    public static PropertyMap subscriptionPacks;
    /**
     * These are pack names, not store ids, set by loadSubscriptionIds from branchingInfo.
     * noAdsPackId stays unset when the config has no noAds entry.
     */
    public static String weeklyPackId;
    public static String monthlyPackId;
    public static String yearlyPackId;
    public static String noAdsPackId;
    /**
     * The smallest gem reward divided by the effective price of a pack flagged checkGemsCost, as
     * computed by updateGemPriceRatio. It is set to 0 when that method gets no pack.
     */
    public static float gemPriceRatio;

    /**
     * Extra gems that collectRewardIds adds as "gems-N" when the value is above 0. Only
     * setBonusGems assigns it.
     */
    public int bonusGems;
    public Price priceInfo;
    public Price removeAdsPriceInfo;
    public String boosterLabel;
    /**
     * Set by parseRemoveAdsFlags. subscriptionPack becomes true when a reward contains
     * temporaryRemoveAdsSub, and tempRemoveAds when a reward contains temporaryRemoveAds. At most
     * one of them becomes true.
     */
    public boolean subscriptionPack;
    public boolean tempRemoveAds;
    public String packName;
    /**
     * Each animation id is PlatformService2.hashString of the configured name. A missing key
     * leaves the id at 0.
     */
    public int enterAnimId;
    public int idleAnimId;
    public int alternateIdleAnimId;
    public int exitAnimId;
    public int clickAnimId;
    public int removeAdsClickAnimId;
    public int closeAnimId;
    public boolean showTempRemoveAdsTime;
    public String animPath;
    public String kitchenUpgradeBone;
    public String subscriptionPackType;
    public float hideOnPurchaseExceeding;
    public int coolDownSessions;
    public boolean consumable;
    public boolean showOnlyAfterSaveMeShown;
    public boolean showOnlyAfterSaveMeShownInSameSession;
    public boolean isRemoveAdsPack;
    public float scale;
    public final float overallScale;
    public boolean oneTimePack;
    public int overlayAlpha;
    public boolean closeShopOnPurchase;
    public float iconOverallScale;
    public final float shopCardOverallScale;
    public final float hidePackIfUserGemsExceed;
    public boolean makePackInvisible;
    public String buttonPath;
    public String[] buttonAnims;
    public String[] attachments;
    public String[] buttonAttachments;
    public String title;
    public String characterPath;
    public String characterAnim;
    /**
     * Both values are in the units of DurationFormat.parseDuration and are compared directly with
     * differences of PlatformService2.getTimeMillis. -1 means the key was absent, which makes the
     * pack untimed or skips the cooldown.
     */
    public long duration;
    public long coolDownTime;
    public String gpIapId;
    public String removeAdsGpIapId;
    public String[] invisibleRewards;
    public String boosterTimeText;
    /**
     * The reward rows parsed from config. Each row's animNames hold the reward strings after gem
     * scaling and resolution. The recurring, subscription-unlock and icon lists use the same row
     * format.
     */
    public Config[] rewardRows;
    public Config[] rewardRowsRecurring;
    public Config[] rewardRowsSubscriptionUnlocks;
    public Config[] iconRewardRows;
    /**
     * Parallel arrays built from textToShow. Index i in each array describes the same label.
     */
    public String[] labelTexts;
    public boolean[] textCrosses;
    public String[] textBones;
    public String[] textFonts;
    public float[] textCrossScales;
    public float[] textYOffsets;
    /**
     * discount holds only the number of the percentage, so "-30%" is stored as 30. getAmount
     * switches to discountedPrice whenever discount is above 0.
     */
    public float discount;
    public float price;
    public float discountedPrice;
    public float removeAdsPrice;
    /**
     * The time the pack was first shown, or -1 when it was never shown or has been reset. It is
     * saved as startTime_ plus the pack name.
     */
    public long startTime;
    /**
     * Saved under purchased_, shownAnalyticSent_ and sentExpiredEvent_ plus the pack name, as
     * strings that Boolean.parseBoolean reads back.
     */
    public boolean purchased;
    public boolean shownAnalyticSent;
    public boolean sentExpiredEvent;
    /**
     * Holds one listener per store product id. setListener fills it, and notifyRemoved and
     * onPurchaseComplete look a listener up by the product id involved.
     */
    public PropertyMap listeners;
    public String shopCardTitle;
    public int shopCardIdleAnimId;
    public int shopCardClickAnimId;
    public String[] shopCardAttachments;
    /**
     * Shop card reward rows, parsed like the pack screen rows but read from shopCardDetails.
     */
    public Config[] shopCardRewardRows;
    public Config[] shopCardRewardRowsRecurring;
    public Config[] shopCardRewardRowsSubscriptionUnlocks;
    /**
     * Lifetime spend strictly above this value removes ads forever. A total of exactly 0.99 does
     * not, and 1.98 does.
     */
    public static float spendThreshold = 0.99f;

    /**
     * Parses one pack entry, with node.name becoming packName and the key, id and packId aliases.
     * Optional keys fall back to defaults: 1.0 for scales, -1 for durations and limits, and empty
     * arrays for attachments and labels. Inside reward rows, yPosPercent, xGapPercent and rewards
     * are read without a default. The saved per-pack state is loaded from preferences near the
     * end.
     */
    public IapPack(JsonValue node) {
        this.packName = node.name;
        this.key = this.packName;
        this.id = this.packName;
        this.packId = this.packName;
        if (node.has("enterAnim")) {
            this.enterAnimId = PlatformService2.hashString(node.getString("enterAnim"));
        }
        if (node.has("idleAnim")) {
            this.idleAnimId = PlatformService2.hashString(node.getString("idleAnim"));
        }
        if (node.has("alternateIdleAnim")) {
            this.alternateIdleAnimId = PlatformService2.hashString(node.getString("alternateIdleAnim"));
        }
        if (node.has("exitAnim")) {
            this.exitAnimId = PlatformService2.hashString(node.getString("exitAnim"));
        }
        if (node.has("clickAnim")) {
            this.clickAnimId = PlatformService2.hashString(node.getString("clickAnim"));
        }
        if (node.has("removeAdsClickAnim")) {
            this.removeAdsClickAnimId = PlatformService2.hashString(node.getString("removeAdsClickAnim"));
        }
        if (node.has("closeAnim")) {
            this.closeAnimId = PlatformService2.hashString(node.getString("closeAnim"));
        }
        if (node.has("showTemporaryRemoveAdsTime")) {
            this.showTempRemoveAdsTime = node.getBoolean("showTemporaryRemoveAdsTime");
        }
        if (node.has("animPath")) {
            this.animPath = node.getString("animPath");
        }
        if (node.has("kitchenUpgradeBone")) {
            this.kitchenUpgradeBone = node.getString("kitchenUpgradeBone");
        }
        this.subscriptionPackType = node.getString("subscriptionPackType", null);
        this.hideOnPurchaseExceeding = node.getFloat("hideOnPurchaseExceeding", -1.0f);
        this.coolDownSessions = node.getInt("coolDownSessions", 0);
        this.consumable = node.getBoolean("isConsumable", true);
        this.showOnlyAfterSaveMeShown = node.getBoolean("showOnlyAfterSaveMeShown", false);
        this.showOnlyAfterSaveMeShownInSameSession = node.getBoolean("showOnlyAfterSaveMeShownInSameSession", false);
        this.isRemoveAdsPack = node.getBoolean("isRemoveAdsPack", false);
        // The pack screen scale comes from packScreenScale. The overall, icon and shop card scales
        // each default to 1.0 when absent.
        this.scale = node.getFloat("packScreenScale", 1.0f);
        this.overallScale = node.getFloat("overallScale", 1.0f);
        this.oneTimePack = node.getBoolean("oneTimePack", false);
        this.overlayAlpha = node.getInt("overlayAlpha", 200);
        this.closeShopOnPurchase = node.getBoolean("closeShopOnPurchase", false);
        this.iconOverallScale = node.getFloat("iconOverallScale", 1.0f);
        this.shopCardOverallScale = node.getFloat("shopCardOverallScale", 1.0f);
        this.hidePackIfUserGemsExceed = node.getFloat("hidePackIfUserGemsExceed", -1.0f);
        this.makePackInvisible = node.getBoolean("makePackInvisible", false);
        // There are four button animation slots: indices 0 and 1 take the idle animation, and 2
        // and 3 take the click animation. Both names are read only when buttonPath is present.
        if (node.has("buttonPath")) {
            this.buttonPath = node.getString("buttonPath");
            String buttonClickAnim = node.getString("buttonClickAnim");
            String buttonIdleAnim = node.getString("buttonIdleAnim");
            buttonAnims = new String[4];
            for (int i = 0, n = buttonAnims.length; i < n; i++) {
                switch (i) {
                    case 0:
                        buttonAnims[i] = buttonIdleAnim;
                        break;
                    case 1:
                        buttonAnims[i] = buttonIdleAnim;
                        break;
                    case 2:
                        buttonAnims[i] = buttonClickAnim;
                        break;
                    case 3:
                        buttonAnims[i] = buttonClickAnim;
                        break;
                }
            }
        }

        JsonValue attachmentsJson = node.get("attachments");
        if (attachmentsJson != null) {
            attachments = new String[attachmentsJson.size];
            for (int i = 0; i < attachments.length; i++) {
                JsonValue attachmentJson = attachmentsJson.get(i);
                attachments[i] = attachmentJson.asString();
            }
        } else {
            attachments = new String[0];
        }

        // attachmentsLength stays 0 when there are no buttonAttachments. It is used again below to
        // size shopCardAttachments when a shop card has no attachments of its own.
        int attachmentsLength = 0;
        JsonValue buttonAttachmentsJson = node.get("buttonAttachments");
        if (buttonAttachmentsJson != null) {
            attachmentsLength = buttonAttachmentsJson.size;
            buttonAttachments = new String[attachmentsLength];
            for (int i = 0; i < buttonAttachments.length; i++) {
                JsonValue buttonAttachmentJson = buttonAttachmentsJson.get(i);
                buttonAttachments[i] = buttonAttachmentJson.asString();
            }
        } else {
            buttonAttachments = new String[0];
        }

        // A title that is "---" after trimming counts as no title and becomes an empty string, the
        // same as a missing title.
        if (node.has("title")) {
            this.title = node.get("title").asString().trim();
            if (this.title.equals("---")) {
                this.title = "";
            }
        } else {
            this.title = "";
        }

        if (node.has("character")) {
            JsonValue character = node.get("character");
            this.characterPath = character.get("path").asString();
            this.characterAnim = character.get("anim").asString();
        }

        // Durations arrive as text for DurationFormat to parse. -1 marks no time limit, which
        // isExpired, markShown and markPurchased test for.
        if (node.has("duration")) {
            this.duration = DurationFormat.parseDuration(node.get("duration").asString());
        } else {
            this.duration = -1;
        }

        if (node.has("coolDownTime")) {
            this.coolDownTime = DurationFormat.parseDuration(node.get("coolDownTime").asString());
        } else {
            this.coolDownTime = -1;
        }

        // productId mirrors gpIapId for the shop cards and stays null without gp_iap_id.
        if (node.has("gp_iap_id")) {
            this.gpIapId = node.get("gp_iap_id").asString();
            this.productId = this.gpIapId;
        }

        // A separate remove-ads store product makes this a remove-ads pack, whatever value
        // isRemoveAdsPack had in the config.
        if (node.has("remove_ads_gp_iap_id")) {
            this.removeAdsGpIapId = node.get("remove_ads_gp_iap_id").asString();
            this.isRemoveAdsPack = true;
        }

        // A comma-separated list of reward strings that are granted but not drawn.
        // collectRewardIds adds them after the visible rows.
        if (node.has("invisibleRewards")) {
            String invisibleRewardsStr = node.get("invisibleRewards").asString();
            this.invisibleRewards = invisibleRewardsStr.split(",");
        }

        if (node.has("showInfiniteBoosterPanel")) {
            this.boosterTimeText = node.get("showInfiniteBoosterPanel").asString();
        }

        // Each row maps config keys onto Config fields: yPosPercent into speed, xGapPercent into
        // offsetY, xCenterShift into radius, scale into offsetX, boneName into tags,
        // hideRewardCount into extraTags, font into label and animVariation into level. Every row
        // list below repeats this mapping.
        if (node.has("rewardRows")) {
            JsonValue rows = node.get("rewardRows");
            this.rewardRows = new Config[rows.size];
            for (int i = 0; i < this.rewardRows.length; i++) {
                JsonValue row = rows.get(i);
                float speed = row.get("yPosPercent").asFloat();
                float y = row.get("xGapPercent").asFloat();
                float x = row.getFloat("xCenterShift", 0f);
                // rewards is a comma-separated list of name-count strings, such as
                // "gems-100,coins-500".
                String animNames[] = row.get("rewards").asString().split(",");
                float customData = 1f;
                if (row.has("scale")) {
                    customData = Float.parseFloat(row.get("scale").asString());
                }
                String[] tags = null;
                if (row.has("boneName")) {
                    tags = row.get("boneName").asString().split(",");
                }
                String[] extraTagsArray = null;
                if (row.has("hideRewardCount")) {
                    extraTagsArray = row.get("hideRewardCount").asString().split(",");
                }
                Config conf = new Config();
                conf.speed = speed;
                conf.offsetY = y;
                conf.radius = x;
                conf.tags = tags;
                conf.animNames = animNames;
                // applyGemMultiplier and resolveRewards both rewrite the array in place and return
                // it, so conf.animNames ends up as the same array holding the final strings. Gems
                // are scaled before resolveRewards sees them.
                animNames = this.applyGemMultiplier(animNames);
                conf.animNames = this.resolveRewards(animNames);
                conf.offsetX = customData;
                conf.count = this.bonusGems;
                conf.extraTags = extraTagsArray;
                conf.label = row.getString("font", "brownFont");
                conf.level = row.getInt("animVariation", -1);
                this.rewardRows[i] = conf;
            }
        }
        if (node.has("rewardRows_recurring")) {
            JsonValue rows = node.get("rewardRows_recurring");
            this.rewardRowsRecurring = new Config[rows.size];
            for (int i = 0; i < this.rewardRowsRecurring.length; i++) {
                JsonValue row = rows.get(i);
                float speed = row.get("yPosPercent").asFloat();
                float y = row.get("xGapPercent").asFloat();
                float x = row.getFloat("xCenterShift", 0f);
                String[] animNames = row.get("rewards").asString().split(",");
                float customData = 1f;
                if (row.has("scale")) {
                    customData = Float.parseFloat(row.get("scale").asString());
                }
                String[] extraTagsArray = null;
                if (row.has("hideRewardCount")) {
                    extraTagsArray = row.get("hideRewardCount").asString().split(",");
                }
                Config conf = new Config();
                conf.speed = speed;
                conf.offsetY = y;
                conf.radius = x;
                conf.animNames = animNames;
                animNames = this.applyGemMultiplier(animNames);
                conf.animNames = this.resolveRewards(animNames);
                conf.offsetX = customData;
                conf.count = this.bonusGems;
                conf.extraTags = extraTagsArray;
                conf.label = row.getString("font", "brownFont");
                conf.level = row.getInt("animVariation", -1);
                conf.tags = null;
                if (row.has("boneName")) {
                    conf.tags = row.get("boneName").asString().split(",");
                }
                this.rewardRowsRecurring[i] = conf;
            }
        }
        if(node.has("rewardRows_subscriptionUnlocks")) {
            JsonValue rows = node.get("rewardRows_subscriptionUnlocks");
            this.rewardRowsSubscriptionUnlocks = new Config[rows.size];
            for (int i = 0; i < this.rewardRowsSubscriptionUnlocks.length; i++) {
                JsonValue row = rows.get(i);
                float speed = row.get("yPosPercent").asFloat();
                float y = row.get("xGapPercent").asFloat();
                float x = row.getFloat("xCenterShift", 0f);
                String animNames[] = row.get("rewards").asString().split(",");
                float customData = 1f;
                if (row.has("scale")) {
                    customData = Float.parseFloat(row.get("scale").asString());
                }
                String[] extraTagsArray = null;
                if (row.has("hideRewardCount")) {
                    extraTagsArray = row.get("hideRewardCount").asString().split(",");
                }
                Config conf = new Config();
                conf.speed = speed;
                conf.offsetY = y;
                conf.radius = x;
                conf.animNames = animNames;
                animNames = this.applyGemMultiplier(animNames);
                conf.animNames = this.resolveRewards(animNames);
                conf.offsetX = customData;
                conf.count = this.bonusGems;
                conf.extraTags = extraTagsArray;
                conf.label = row.getString("font", "brownFont");
                conf.level = row.getInt("animVariation", -1);
                conf.tags = null;
                if (row.has("boneName")) {
                    conf.tags = row.get("boneName").asString().split(",");
                }
                this.rewardRowsSubscriptionUnlocks[i] = conf;
            }
        }
        if (node.has("iconRewardRows")) {
            JsonValue rows = node.get("iconRewardRows");
            this.iconRewardRows = new Config[rows.size];
            for (int i = 0; i < this.iconRewardRows.length; i++) {
                JsonValue row = rows.get(i);
                float speed = row.get("yPosPercent").asFloat();
                float y = row.get("xGapPercent").asFloat();
                float x = row.getFloat("xCenterShift", 0f);
                String animNames[] = row.get("rewards").asString().split(",");
                float customData = 1f;
                if (row.has("scale")) {
                    customData = Float.parseFloat(row.get("scale").asString());
                }
                Config conf = new Config();
                conf.speed = speed;
                conf.offsetY = y;
                conf.radius = x;
                conf.animNames = animNames;
                animNames = this.applyGemMultiplier(animNames);
                conf.animNames = this.resolveRewards(animNames);
                conf.offsetX = customData;
                conf.count = this.bonusGems;
                conf.label = row.getString("font", "brownFont");
                conf.level = row.getInt("animVariation", -1);
                String tags[] = null;
                if (row.has("boneName")) {
                    tags = row.get("boneName").asString().split(",");
                }
                String[] extraTags = null;
                if (row.has("hideRewardCount")) {
                    extraTags = row.get("hideRewardCount").asString().split(",");
                }
                conf.extraTags = extraTags;
                conf.tags = tags;
                this.iconRewardRows[i] = conf;
            }
        }

        // Each textToShow entry must have bone, font and text, while crossScale, yOffset, cross,
        // scale and xOffset have defaults. All eight arrays are sized by the entry count and
        // filled at the same index.
        if (node.has("textToShow")) {
            JsonValue textRows = node.get("textToShow");
            JsonValue.JsonIterator iterator = textRows.iterator();
            this.labelTexts = new String[textRows.size];
            this.textCrosses = new boolean[textRows.size];
            this.textBones = new String[textRows.size];
            this.textFonts = new String[textRows.size];
            this.textCrossScales = new float[textRows.size];
            this.textYOffsets = new float[textRows.size];
            this.labelScales = new float[textRows.size];
            this.labelOffsetsX = new float[textRows.size];
            int i = 0;
            while (iterator.hasNext()) {
                JsonValue textNode = iterator.next();
                String bone = textNode.get("bone").asString();
                String font = textNode.get("font").asString();
                String text = textNode.get("text").asString();
                float crossScale = textNode.getFloat("crossScale", 0f);
                float yOffset = textNode.getFloat("yOffset", 0f);
                boolean cross = textNode.getBoolean("cross", false);
                this.labelTexts[i] = text;
                this.textBones[i] = bone;
                this.textFonts[i] = font;
                this.textCrosses[i] = cross;
                this.textCrossScales[i] = crossScale;
                this.textYOffsets[i] = yOffset;
                this.labelScales[i] = textNode.getFloat("scale", 1f);
                this.labelOffsetsX[i] = textNode.getFloat("xOffset", 0f);
                i++;
            }
        } else {
            this.labelTexts = new String[0];
            this.textBones = new String[0];
            this.textFonts = new String[0];
            this.textCrosses = new boolean[0];
            this.textCrossScales = new float[0];
            this.textYOffsets = new float[0];
            this.labelScales = new float[0];
            this.labelOffsetsX = new float[0];
        }

        // Prices are strings. The discount has "%" and "-" removed before parsing, so "-25%"
        // becomes 25, and absent fields parse as 0.
        if (node.has("price")) {
            JsonValue price = node.get("price");
            this.discount = Float.parseFloat(price.getString("discount", "0").replace("%", "").replace("-", ""));
            this.price = Float.parseFloat(price.getString("originalPrice", "0"));
            this.discountedPrice = Float.parseFloat(price.getString("discountedPrice", "0"));
            this.removeAdsPrice = Float.parseFloat(price.getString("removeADsPrice", "0"));
        }

        // Restores the saved state. startTime is stored as a decimal string, and "-1" means the
        // window has not started.
        this.startTime = Long.parseLong(PreferencesStore.getString("startTime_" + this.packName, "-1"));
        this.purchased = Boolean.parseBoolean(PreferencesStore.getString("purchased_" + this.packName, "false"));
        this.shownAnalyticSent = Boolean.parseBoolean(PreferencesStore.getString("shownAnalyticSent_" + this.packName, "false"));
        this.sentExpiredEvent = Boolean.parseBoolean(PreferencesStore.getString("sentExpiredEvent_" + this.packName, "false"));
        this.listeners = new PropertyMap();

        // The shop card details mirror the pack screen settings. Here a title of "---", or a
        // missing title, becomes null rather than an empty string.
        if(node.has("shopCardDetails")) {
            JsonValue shopCardDetails = node.get("shopCardDetails");
            if(shopCardDetails.has("title")) {
                this.shopCardTitle = shopCardDetails.get("title").asString().trim();
                if (this.shopCardTitle.equals("---")) {
                    this.shopCardTitle = null;
                }
            } else {
                this.shopCardTitle = null;
            }
            if(shopCardDetails.has("idleAnim")) {
                this.shopCardIdleAnimId = PlatformService2.hashString(shopCardDetails.getString("idleAnim"));
            }
            if(shopCardDetails.has("clickAnim")) {
                this.shopCardClickAnimId = PlatformService2.hashString(shopCardDetails.getString("clickAnim"));
            }

            JsonValue attachmentsJson2 = shopCardDetails.get("attachments");
            if(attachmentsJson2 != null) {
                this.shopCardAttachments = new String[attachmentsJson2.size];
                for (int i = 0; i < this.shopCardAttachments.length; i++) {
                    JsonValue attachmentJson = attachmentsJson2.get(i);
                    this.shopCardAttachments[i] = attachmentJson.asString();
                }
            } else {
                this.shopCardAttachments = new String[attachmentsLength];
            }

            if(shopCardDetails.has("rewardRows")) {
                JsonValue rows = shopCardDetails.get("rewardRows");
                this.shopCardRewardRows = new Config[rows.size];
                for (int i = 0; i < this.shopCardRewardRows.length; i++) {
                    JsonValue row = rows.get(i);
                    float speed = row.get("yPosPercent").asFloat();
                    float y = row.get("xGapPercent").asFloat();
                    float x = row.getFloat("xCenterShift", 0f);
                    String animNames[] = row.get("rewards").asString().split(",");
                    float customData = 1f;
                    if(row.has("scale")) {
                        customData = Float.parseFloat(row.get("scale").asString());
                    }
                    String[] extraTagsArray = null;
                    if (row.has("hideRewardCount")) {
                        extraTagsArray = row.get("hideRewardCount").asString().split(",");
                    }

                    Config conf = new Config();
                    conf.speed = speed;
                    conf.offsetY = y;
                    conf.radius = x;
                    conf.animNames = animNames;
                    animNames = this.applyGemMultiplier(animNames);
                    conf.animNames = this.resolveRewards(animNames);
                    conf.offsetX = customData;
                    conf.count = this.bonusGems;
                    conf.extraTags = extraTagsArray;
                    conf.label = row.getString("font", "brownFont");
                    conf.level = row.getInt("animVariation", -1);
                    conf.tags = null;
                    if(row.has("boneName")) {
                        conf.tags = row.get("boneName").asString().split(",");
                    }
                    this.shopCardRewardRows[i] = conf;
                }
            }
            if(shopCardDetails.has("rewardRows_recurring")) {
                JsonValue rows = shopCardDetails.get("rewardRows_recurring");
                this.shopCardRewardRowsRecurring = new Config[rows.size];
                for (int i = 0; i < this.shopCardRewardRowsRecurring.length; i++) {
                    JsonValue row = rows.get(i);
                    float speed = row.get("yPosPercent").asFloat();
                    float y = row.get("xGapPercent").asFloat();
                    float x = row.getFloat("xCenterShift", 0f);
                    String animNames[] = row.get("rewards").asString().split(",");
                    float customData = 1f;
                    if(row.has("scale")) {
                        customData = Float.parseFloat(row.get("scale").asString());
                    }
                    String[] extraTagsArray = null;
                    if (row.has("hideRewardCount")) {
                        extraTagsArray = row.get("hideRewardCount").asString().split(",");
                    }
                    Config conf = new Config();
                    conf.speed = speed;
                    conf.offsetY = y;
                    conf.radius = x;
                    conf.animNames = animNames;
                    animNames = this.applyGemMultiplier(animNames);
                    conf.animNames = this.resolveRewards(animNames);
                    conf.offsetX = customData;
                    conf.count = this.bonusGems;
                    conf.extraTags = extraTagsArray;
                    conf.label = row.getString("font", "brownFont");
                    conf.level = row.getInt("animVariation", -1);
                    conf.tags = null;
                    if(row.has("boneName")) {
                        conf.tags = row.get("boneName").asString().split(",");
                    }
                    this.shopCardRewardRowsRecurring[i] = conf;
                }
            }
            if(shopCardDetails.has("rewardRows_subscriptionUnlocks")) {
                JsonValue rows = shopCardDetails.get("rewardRows_subscriptionUnlocks");
                this.shopCardRewardRowsSubscriptionUnlocks = new Config[rows.size];
                for (int i = 0; i < this.shopCardRewardRowsSubscriptionUnlocks.length; i++) {
                    JsonValue row = rows.get(i);
                    float speed = row.get("yPosPercent").asFloat();
                    float y = row.get("xGapPercent").asFloat();
                    float x = row.getFloat("xCenterShift", 0f);
                    String animNames[] = row.get("rewards").asString().split(",");
                    float customData = 1f;
                    if(row.has("scale")) {
                        customData = Float.parseFloat(row.get("scale").asString());
                    }
                    String[] extraTagsArray = null;
                    if (row.has("hideRewardCount")) {
                        extraTagsArray = row.get("hideRewardCount").asString().split(",");
                    }
                    Config conf = new Config();
                    conf.speed = speed;
                    conf.offsetY = y;
                    conf.radius = x;
                    conf.animNames = animNames;
                    animNames = this.applyGemMultiplier(animNames);
                    conf.animNames = this.resolveRewards(animNames);
                    conf.offsetX = customData;
                    conf.count = this.bonusGems;
                    conf.extraTags = extraTagsArray;
                    conf.label = row.getString("font", "brownFont");
                    conf.level = row.getInt("animVariation", -1);
                    conf.tags = null;
                    if(row.has("boneName")) {
                        conf.tags = row.get("boneName").asString().split(",");
                    }
                    this.shopCardRewardRowsSubscriptionUnlocks[i] = conf;
                }
            }
        }

        // Only packs flagged checkGemsCost feed gemPriceRatio. The ratio is static, so the last
        // flagged pack built wins. The call comes after the row parsing, so it sees the gem
        // amounts after the multiplier.
        if(node.has("checkGemsCost") && node.getBoolean("checkGemsCost")) {
            updateGemPriceRatio(this);
        }
        // This call must stay last. It reads the finished reward rows and invisibleRewards through
        // collectRewardIds. Moved above the row parsing, it would leave both flags false and
        // boosterLabel null.
        this.parseRemoveAdsFlags();
    }

    /**
     * True when productId is the store id of the weekly, monthly, yearly or no-ads pack. Each tier
     * resolves through findPackById, so a tier whose id is unset or unknown yields null and is
     * skipped. Before loadSubscriptionIds has run, all four are skipped and the result is false.
     */
    public static boolean isSubscriptionPackId(String productId) {
        IapPack weeklyPack = findPackById(weeklyPackId);
        IapPack monthlyPack = findPackById(monthlyPackId);
        IapPack yearlyPack = findPackById(yearlyPackId);
        IapPack noAdsPack = findPackById(noAdsPackId);

        if(noAdsPack != null && productId.equals(noAdsPack.gpIapId)) {
            return true;
        }
        if(weeklyPack != null && productId.equals(weeklyPack.gpIapId)) {
            return true;
        }
        if(monthlyPack != null && productId.equals(monthlyPack.gpIapId)) {
            return true;
        }
        if(yearlyPack != null && productId.equals(yearlyPack.gpIapId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds every pack and the lookup maps first, then hands the other config sections to the
     * pack manager, shop screens, dynamic packs and the piggy bank.
     */
    public static void loadAllPacks() {
        // Remote config is used when it was fetched and is non-empty; its root must hold an
        // iap_packs object of categories. The bundled file nests one more iap_packs level, which
        // the get below strips, so both sources end up with the same shape.
        String configIpaPacks;
        try {
            configIpaPacks = GameSettings.getRemoteConfigString("iap_packs");
        } catch (Exception e) {
            e.printStackTrace();
            configIpaPacks = null;
        }
        if (!GameSettings.remoteConfigFetchFailed && configIpaPacks != null && !configIpaPacks.equals(""))
            packsJson = new JsonReader().parse(configIpaPacks);
        else {
            packsJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/cafe/corner/iap_packs.json"));
            packsJson = packsJson.get("iap_packs");
        }
        allPacks = new ObjectArrayList();
        packsById = new PropertyMap();
        packsByIapId = new PropertyMap();
        subscriptionPacks = new PropertyMap();
        // Each category is a named group of packs. The group name decides whether its packs also
        // go into subscriptionPacks.
        JsonValue packCategories = packsJson.get("iap_packs");
        for (int i = 0; i < packCategories.size; i++) {
            JsonValue group = packCategories.get(i);
            String groupName = group.name;
            for (int j = 0; j < group.size; j++) {
                JsonValue packNode = group.get(j);
                IapPack pack = new IapPack(packNode);
                allPacks.add(pack);
                packsById.put(pack.packName, pack);
                packsByIapId.put(pack.gpIapId, pack);
                if (pack.removeAdsGpIapId != null) {
                    packsByIapId.put(pack.removeAdsGpIapId, pack);
                }
                if (groupName.equals("subscriptionPacks") || groupName.equals("tempNoAdPacks")) {
                    subscriptionPacks.put(pack.gpIapId, pack);
                }
            }
        }

        // boosterQuickPacks is one of the iap_packs categories: it is built as packs above and
        // also handed to PackManager here. Of the remaining sections, only
        // dynamicShopCardPlacement is checked for absence, while branchingInfo and its
        // subscriptionPackInfo are read directly.
        PackManager.loadPackConfig(packsJson.get("branchingInfo"));
        PackManager.loadRegisteredPacks(packsJson.get("iap_packs").get("boosterQuickPacks"));
        PlayerSettings.migrateHighestAmount();
        PackManager.expireRegisteredPacks();
        ShopScreen.loadPackConfig(packsJson.get("shopBonePlacement"));
        JsonValue insufficientConfig = packsJson.get("insufficientCoinShopBonePlacement");
        InsufficientCoinsScreen.loadInsufficientData(insufficientConfig);
        KitchenUpgradeListScreen.loadUpgradeConfig(insufficientConfig);
        JsonValue dynamicShopCards = packsJson.get("dynamicShopCardPlacement");
        if(dynamicShopCards != null) {
            DynamicPacks.load(dynamicShopCards);
        }
        loadSubscriptionIds(packsJson.get("branchingInfo").get("subscriptionPackInfo"));
        PiggyBankManager.loadConfig(packsJson);
    }

    /**
     * Finds the smallest gems-N reward across rewardRows and divides it by the pack's effective
     * price. For example, gems-500 and gems-1200 at 4.99 with no discount give 500 / 4.99 ≈ 100.2.
     * With no gem reward the ratio is 0, and with a zero price Java float division gives Infinity
     * or NaN. The pack must have rewardRows.
     */
    public static void updateGemPriceRatio(IapPack pack) {
        if (pack == null) {
            IapPack.gemPriceRatio = 0;
            return;
        }
        float bestPrice = pack.discount > 0f ? pack.discountedPrice : pack.price;
        int minGems = 0;

        for (int i = 0; i < pack.rewardRows.length; i++) {
            Config row = pack.rewardRows[i];
            for (int j = 0; j < row.animNames.length; j++) {
                String reward = row.animNames[j];
                String[] parts = reward.split("-");
                if (parts[0].equals("gems")) {
                    int amount = Integer.parseInt(parts[1]);
                    // minGems of 0 means no gem reward has been found yet, so the first gem amount
                    // is always taken.
                    if (minGems == 0 || amount < minGems) {
                        minGems = amount;
                    }
                }
            }
        }

        IapPack.gemPriceRatio = (float) minGems / bestPrice;
    }

    /**
     * The weekly, monthly and yearly entries must exist. noAds is optional, and when it is absent
     * noAdsPackId keeps its previous value.
     */
    public static void loadSubscriptionIds(JsonValue subscription) {
        weeklyPackId = subscription.get("weekly").asString();
        monthlyPackId = subscription.get("monthly").asString();
        yearlyPackId = subscription.get("yearly").asString();
        if(subscription.has("noAds")) {
            noAdsPackId = subscription.get("noAds").asString();
        }
    }

    /**
     * Returns the highest effective price among purchased packs only, counting discountedPrice
     * when discount is above 0. The result is 0 when no pack has been purchased.
     */
    public static float getMaxAvailablePrice() {
        float maxPrice = 0;
        for (int i = 0; i < allPacks.size(); i++) {
            IapPack pack = (IapPack) allPacks.get(i);
            if (pack.isPurchased()) {
                float price = pack.discount > 0f ? pack.discountedPrice : pack.price;
                if (price > maxPrice) {
                    maxPrice = price;
                }
            }
        }
        return maxPrice;
    }

    /**
     * A linear scan of allPacks by pack name that returns the first match, or null. A null packId
     * matches nothing.
     */
    public static IapPack findPackById(String packId) {
        for (int i = 0; i < allPacks.size(); i++) {
            IapPack pack = (IapPack) allPacks.get(i);
            if (pack.packName.equals(packId)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * The result follows the order of ids. Unknown names are skipped, and a name listed twice adds
     * its pack twice.
     */
    public static Array packsForIds(ObjectArrayList ids) {
        Array bestPacks = new Array();
        for (int i = 0; i < ids.size(); i++) {
            String packName = (String) ids.get(i);
            for (int j = 0; j < allPacks.size(); j++) {
                IapPack pack = (IapPack) allPacks.get(j);
                if (pack.packName.equals(packName)) {
                    bestPacks.add(pack);
                }
            }
        }
        return bestPacks;
    }

    /**
     * Parses a reward string as name-count-extra. Without a dash the whole string is the name and
     * the count is "1", while "coins-500" gives name coins and count 500. A booster with count 999
     * gets a timer id: the third part, or GameSettings.boosterInfiniteTimePack. A
     * temporaryRemoveAds item passes its third part, which findTempRemoveAdsItem reads as a
     * duration. All other items pass an empty string.
     */
    public static void grantItem(String source, String item) {
        String[] parts = item.split("-");
        String name = item;
        String count = "1";
        String extra = null;
        if (parts.length > 1) {
            name = parts[0];
            count = parts[1];
            if (parts.length > 2) {
                extra = parts[2];
            }
        }

        if (name.equals("normeTia")) {
            PlayerSettings.giveReward(name, count, "1", source);
        } else if (PlayerSettings.hasBooster(name)) {
            // For boosters, count must be an integer string.
            if (Integer.parseInt(count) == 999) {
                String timerId = extra == null ? GameSettings.boosterInfiniteTimePack : extra;
                PlayerSettings.giveReward(name, timerId, count, source);
            } else {
                PlayerSettings.giveReward(name, "", count, source);
            }
        } else if (name.contains("temporaryRemoveAds")) {
            PlayerSettings.giveReward(name, extra, count, source);
        } else {
            PlayerSettings.giveReward(name, "", count, source);
        }
    }

    /**
     * Compares against the subscription pack names, not store ids, which is why onPurchaseComplete
     * passes packName. An unset noAdsPackId never matches.
     */
    public boolean matchesSubscriptionId(String productId) {
        if (productId.equals(weeklyPackId) || productId.equals(monthlyPackId) || productId.equals(yearlyPackId) || productId.equals(noAdsPackId)) {
            return true;
        }
        return false;
    }

    /**
     * Gathers every reward string in rows. For each one containing skinSubUnlock, the second dash
     * part is taken as the skin id, so "skinSubUnlock-chef" gives chef. Unknown skins are ignored,
     * and null rows do nothing.
     */
    public void setSkinUnlocks(Config[] rows, boolean isUnlocked) {
        if (rows == null) {
            return;
        }

        ObjectArrayList items = new ObjectArrayList();
        for (int i = 0; i < rows.length; i++) {
            Config row = rows[i];
            for (int j = 0; j < row.animNames.length; j++) {
                items.add(row.animNames[j]);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.get(i);
            if (item.contains("skinSubUnlock")) {
                String[] parts = item.split("-");
                WaitressSkin skin = WaitressSkin.findById(parts[1]);
                if (skin != null) {
                    skin.setUnlockedBySubscription(isUnlocked);
                }
            }
        }
    }

    /**
     * Calls onItemRemoved only on the listener stored under iapId, so a listener is reached only
     * after setListener has registered it for that store id.
     */
    public void notifyRemoved(String iapId) {
        if (this.listeners != null) {
            Listener listener = (Listener) this.listeners.get(iapId);
            if (listener != null) {
                listener.onItemRemoved(this);
            }
        }
    }

    /**
     * Restores prices saved by saveCachedPrices so that price text can show before the store
     * answers. The cached string splits on "@" into title, product id, currency, price text and
     * display price, in that order, and micros are kept under a separate key. A price that is
     * already set is never overwritten, and the remove-ads price loads only when that product
     * exists.
     */
    public void loadCachedPrices() {
        if (this.priceInfo == null) {
            String cachedInfo = PreferencesStore.getString("cachedInfo_" + this.gpIapId, "");
            if (!cachedInfo.equals("")) {
                this.priceInfo = new Price();
                this.priceInfo.raw = cachedInfo;
                this.priceInfo.parts = GameUtils.splitByDelimiter(cachedInfo, "@");
                this.priceInfo.productId = this.priceInfo.parts[1];
                this.priceInfo.title = ShopManager.stripParentheses(this.priceInfo.parts[0]);
                this.priceInfo.currency = this.priceInfo.parts[2];
                this.priceInfo.amount = ShopManager.extractPrice(this.priceInfo.parts[3]);
                this.priceInfo.displayPrice = this.priceInfo.parts[4];
                String cachedPrice = PreferencesStore.getString("cachedInfoPriceInMicro_" + this.gpIapId, "");
                if (!cachedPrice.equals("")) {
                    this.priceInfo.priceMicros = Long.parseLong(cachedPrice);
                }
            }
        }

        if (this.removeAdsPriceInfo == null && this.removeAdsGpIapId != null) {
            String cachedInfo = PreferencesStore.getString("cachedInfo_" + this.removeAdsGpIapId, "");
            if (!cachedInfo.equals("")) {
                this.removeAdsPriceInfo = new Price();
                this.removeAdsPriceInfo.raw = cachedInfo;
                this.removeAdsPriceInfo.parts = GameUtils.splitByDelimiter(cachedInfo, "@");
                this.removeAdsPriceInfo.productId = this.removeAdsPriceInfo.parts[1];
                this.removeAdsPriceInfo.title = ShopManager.stripParentheses(this.removeAdsPriceInfo.parts[0]);
                this.removeAdsPriceInfo.currency = this.removeAdsPriceInfo.parts[2];
                this.removeAdsPriceInfo.amount = ShopManager.extractPrice(this.removeAdsPriceInfo.parts[3]);
                this.removeAdsPriceInfo.displayPrice = this.removeAdsPriceInfo.parts[4];
                String cachedPrice = PreferencesStore.getString("cachedInfoPriceInMicro_" + this.removeAdsGpIapId, "");
                if (!cachedPrice.equals("")) {
                    this.removeAdsPriceInfo.priceMicros = Long.parseLong(cachedPrice);
                }
            }
        }
    }

    public String getPriceText() {
        return getPriceText(this.gpIapId);
    }

    /**
     * Loads cached prices first, then uses the remove-ads price when productId is that store id.
     * The result is the display price, a space and formatPrice's text. It is "BUY" when no price
     * is known.
     */
    public String getPriceText(String productId) {
        this.loadCachedPrices();
        Price inf = this.getPrice();
        if (productId.equals(this.removeAdsGpIapId)) {
            inf = this.getRemoveAdsPriceInfo();
        }
        if (inf != null) {
            String priceInfo = "" + inf.displayPrice;
            if (discount > 0) {
                priceInfo += " " + inf.formatPrice();
            } else {
                priceInfo += " " + inf.formatPrice();
            }
            return priceInfo;
        }
        return "BUY";
    }

    /**
     * Each reward goes through PlayerSettings.resolveCustomerReward, and a null result is replaced
     * with "coins-1000". The array passed in is changed and returned.
     */
    public final String[] resolveRewards(String[] animNames) {
        for (int i = 0; i < animNames.length; i++) {
            String resolved = PlayerSettings.resolveCustomerReward(animNames[i]);
            if (resolved == null) {
                animNames[i] = "coins-1000";
            } else {
                animNames[i] = resolved;
            }
        }
        return animNames;
    }

    /**
     * Multiplies the amount of any reward whose type contains "gems" by
     * GameSettings.globalGemsMultiplier and rebuilds the string as type-amount, dropping any third
     * part. With a multiplier of 2, "gems-150" becomes "gems-300". The *= casts the product back
     * to int. The amount must parse as an integer, and other rewards are left unchanged.
     */
    public final String[] applyGemMultiplier(String[] animNames) {
        for (int i = 0; i < animNames.length; i++) {
            String[] parts = animNames[i].split("-");
            String rewardType = parts[0];
            if (rewardType.contains("gems")) {
                int gems = Integer.parseInt(parts[1]);
                gems *= GameSettings.globalGemsMultiplier;
                animNames[i] = rewardType + "-" + gems;
            }
        }
        return animNames;
    }

    /**
     * Returns the pack to a never-shown, unpurchased state and saves all three values. The next
     * markShown then sends its shown analytics and opens a new window.
     */
    public void resetPurchase() {
        this.purchased = false;
        this.startTime = -1;
        this.shownAnalyticSent = false;
        PreferencesStore.putString("startTime_" + this.packName, "" + this.startTime);
        PreferencesStore.putString("purchased_" + this.packName, "" + this.purchased);
        PreferencesStore.putString("shownAnalyticSent_" + this.packName, "" + this.shownAnalyticSent);
    }

    /**
     * Checks the saved lifetime total against spendThreshold without adding anything to it.
     */
    public void checkSpendThreshold() {
        if (PlayerSettings.getTotalAmountPurchased() > spendThreshold) {
            GameSettings.removeAdsForever();
        }
    }

    public void setBonusGems(int val) {
        this.bonusGems = val;
    }

    /**
     * Stores a fetched store price by matching its product id. The main id fills priceInfo and the
     * remove-ads id fills removeAdsPriceInfo; other ids are ignored.
     */
    public void cachePrice(Price input) {
        if (input.productId.equals(this.gpIapId)) {
            this.priceInfo = input;
        } else if (input.productId.equals(this.removeAdsGpIapId)) {
            this.removeAdsPriceInfo = input;
        }
    }

    /**
     * Saves the purchased flag and informs PackManager. For a timed pack it also clears startTime,
     * so the next markShown opens a fresh window. The spend check adds price to the total read
     * before addTotalAmountPurchased: a saved 0.50 plus 0.99 gives 1.49, which is above 0.99, so
     * ads are removed.
     */
    public void markPurchased(float price) {
        this.purchased = true;
        PreferencesStore.putString("purchased_" + this.packName, "" + this.purchased);
        PackManager.onPackPurchased(this, price);
        if (this.duration != -1) {
            this.startTime = -1;
            PreferencesStore.putString("startTime_" + this.packName, "" + this.startTime);
        }
        PreferencesStore.putString("lastAmountPurchased", "" + price);
        PlayerSettings.setHighestAmtPurchased(price);
        float totalPurchased = PlayerSettings.getTotalAmountPurchased();
        totalPurchased += price;
        PlayerSettings.addTotalAmountPurchased(price);
        if (totalPurchased > spendThreshold) {
            GameSettings.removeAdsForever();
        }
        PlayerSettings.addPurchase(price);
    }

    /**
     * Uses removeAdsPrice for the remove-ads product and the pack's effective price for anything
     * else.
     */
    public void purchaseFor(String productId) {
        float price = this.getAmount();
        if (productId.equals(this.removeAdsGpIapId)) {
            price = this.removeAdsPrice;
        }
        this.markPurchased(price);
    }

    public void triggerComboPackAppear() {
        String key = this.packName + "_ComboPackAppear";
        this.markShown(key);
    }

    /**
     * Sends the shown analytics once, until resetPurchase clears the flag, and clears
     * sentExpiredEvent so that expire can log again. Only timed packs continue past this point.
     * startTime is set on the first show and kept on later ones, so repeated calls do not extend
     * the window. The shared coolDownTargetTime is rewritten on every call as now plus cooldown
     * plus duration, so 1 h plus 2 h gives three hours from now.
     */
    public void markShown(String key) {
        if (!this.shownAnalyticSent) {
            this.shownAnalyticSent = true;
            PreferencesStore.putString("shownAnalyticSent_" + this.packName, "" + this.shownAnalyticSent);
            PackManager.sendLevelClearAnalytics(this, key);
        }
        this.sentExpiredEvent = false;
        PreferencesStore.putString("sentExpiredEvent_" + this.packName, "" + this.sentExpiredEvent);
        if (this.duration == -1) {
            return;
        }
        if (this.startTime == -1) {
            this.startTime = PlatformService2.getTimeMillis();
            PreferencesStore.putString("startTime_" + this.packName, "" + this.startTime);
        }
        if (this.coolDownTime != -1) {
            long cooldownTargetTime = PlatformService2.getTimeMillis() + this.coolDownTime + this.duration;
            PreferencesStore.putString("coolDownTargetTime", "" + cooldownTargetTime);
        }
    }

    /**
     * temporaryRemoveAdsSub is checked before temporaryRemoveAds because the second is a substring
     * of the first. The first matching reward sets one flag and stops the loop. boosterLabel reads
     * every row including the recurring ones, while the flags look only at collectRewardIds.
     */
    public final void parseRemoveAdsFlags() {
        this.boosterLabel = this.getTempRemoveAdsText();
        ObjectArrayList ids = this.collectRewardIds();
        for (int i = 0; i < ids.size(); i++) {
            String id = (String) ids.get(i);
            if (id.contains("temporaryRemoveAdsSub")) {
                this.subscriptionPack = true;
                return;
            } else if (id.contains("temporaryRemoveAds")) {
                this.tempRemoveAds = true;
                return;
            }
        }
    }

    /**
     * Replaces any earlier listener. The same listener is stored under both the main store id and
     * the remove-ads store id.
     */
    public void setListener(Listener listener) {
        this.listeners.clear();
        this.listeners.put(this.gpIapId, listener);
        if (this.removeAdsGpIapId != null) {
            this.listeners.put(this.removeAdsGpIapId, listener);
        }
    }

    /**
     * Writes the keys that loadCachedPrices reads, using each price's own product id. cachePrice
     * only assigns prices whose ids match, so these ids equal gpIapId and removeAdsGpIapId.
     * priceInfo must be set.
     */
    public void saveCachedPrices() {
        PreferencesStore.putString("cachedInfo_" + this.priceInfo.productId, this.priceInfo.raw);
        PreferencesStore.putString("cachedInfoPriceInMicro_" + this.priceInfo.productId, "" + this.priceInfo.priceMicros);
        if (this.removeAdsPriceInfo != null) {
            PreferencesStore.putString("cachedInfo_" + this.removeAdsPriceInfo.productId, this.removeAdsPriceInfo.raw);
            PreferencesStore.putString("cachedInfoPriceInMicro_" + this.removeAdsPriceInfo.productId, "" + this.removeAdsPriceInfo.priceMicros);
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public void resetStartTime() {
        // This backdates the start by the duration plus 100000 ms (100 s). isExpired then
        // turns true and isShowing false at once. The cooldown here counts from now alone,
        // since the window is already over.
        this.startTime = PlatformService2.getTimeMillis() - this.duration - 100000;
        PreferencesStore.putString("startTime_" + this.packName, "" + this.startTime);
        if (this.coolDownTime != -1) {
            long cooldownTargetTime = PlatformService2.getTimeMillis() + this.coolDownTime;
            PreferencesStore.putString("coolDownTargetTime", "" + cooldownTargetTime);
        }
    }

    /**
     * Logs the expiry event once per shown window and returns false when it has already been sent.
     * The flag is saved before the event is built, so a failed analytics call still counts as sent
     * and the method still returns true.
     */
    public boolean expire() {
        if (this.sentExpiredEvent) {
            return false;
        }
        try {
            this.sentExpiredEvent = true;
            PreferencesStore.putString("sentExpiredEvent_" + this.packName, "" + this.sentExpiredEvent);
            ObjectMap map = new ObjectMap();
            map.put("level", "" + LevelInfo.buildLevelId());
            map.put("price", "" + this.getPriceText());
            map.put("winCount", "" + PlayerSettings.getWins());
            map.put("loseCount", "" + PlayerSettings.getLosses());
            map.put("currency", "" + Currency.getBalance(1));
            map.put("currencyPremium", "" + Currency.getBalance(0));
            map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent(this.packName + "_ComboPackExpired", map, false);
            return true;
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics Level clear Event");
        }
        return true;
    }

    /**
     * Handles a confirmed store purchase, with rewards chosen by product. The remove-ads id grants
     * only removeAds, and a pack name containing piggyBank grants piggyBankGems. Otherwise, the
     * main store id grants every string from collectRewardIds, without the recurring rows.
     * Subscription skin unlocks, spend tracking through purchaseFor and the UI refreshes run in
     * every case.
     */
    public void onPurchaseComplete(String productId, boolean returningUser, String source) {
        if(source == null || source.equals("")) {
            source = "IAP";
        }
        this.logPurchaseAnalytics(productId);
        PackManager.trackPackPurchase(this, productId);
        // Subscription packs are matched by pack name against the configured tier ids.
        if (this.matchesSubscriptionId(this.packName)) {
            Subscriptions.subscribe(this.packName, true);
        }

        if (this.removeAdsGpIapId != null && productId.equals(this.removeAdsGpIapId)) {
            PlayerSettings.giveReward("removeAds", "", "1", source);
        } else if (this.packName.contains("piggyBank")) {
            PlayerSettings.giveReward("piggyBankGems", "", "1", source);
        }
        else {
            if (productId.equals(this.gpIapId)) {
                ObjectArrayList itemArray = this.collectRewardIds();
                for (int i = 0; i < itemArray.size(); i++) {
                    String item = (String) itemArray.get(i);
                    grantItem(source, item);
                }
                System.out.println("<<==CC==>>FULFILL");
            }
        }
        if(this.rewardRowsSubscriptionUnlocks != null) {
            this.setSkinUnlocks(this.rewardRowsSubscriptionUnlocks, true);
        }

        this.purchaseFor(productId);
        GameManager.onPurchaseCompleted();
        ShopScreen.resetScreenState();
        Currency.syncDisplays();
        PlayerSettings.incrementPurchases();
        DdaManager.startNoSaveMePeriod(false);
        // A purchase sets the saved expired pack counter back to zero.
        PreferencesStore.putString("expiredPackCount", "0");
        // Only the listener for this exact product id is told, so a remove-ads purchase reaches
        // the one stored under removeAdsGpIapId.
        if (this.listeners != null) {
            Listener listener = (Listener) this.listeners.get(productId);
            if (listener != null) {
                listener.onItemAdded(this);
            }
        }
        if(LevelSelectScreen.getInstance() != null) {
            LevelSelectScreen.getInstance().initIfNeeded();
        }
        // Boosters are refreshed only while a gameplay view exists.
        if(GameplayView.getInstance() != null) {
            GameplayView.getInstance();
            GameHud.refreshBoosters();
        }
    }

    /**
     * Builds a new list on each call: the rewardRows strings in row order, then invisibleRewards,
     * then "gems-N" when bonusGems is above 0. With no rewardRows it returns an empty list, which
     * also leaves out invisible rewards and bonus gems.
     */
    public ObjectArrayList collectRewardIds() {
        ObjectArrayList ids = new ObjectArrayList();
        if (this.rewardRows == null) {
            return ids;
        }
        for (int i = 0; i < this.rewardRows.length; i++) {
            Config row = this.rewardRows[i];
            for (int j = 0; j < row.animNames.length; j++) {
                ids.add(row.animNames[j]);
            }

        }
        for (int j = 0; this.invisibleRewards != null && j < this.invisibleRewards.length; j++) {
            ids.add(this.invisibleRewards[j]);

        }
        if (this.bonusGems > 0) {
            ids.add("gems-" + this.bonusGems);
        }
        return ids;
    }

    /**
     * Appends the recurring rows after the collectRewardIds list. Subscription-unlock rows are not
     * included.
     */
    public ObjectArrayList collectAllRewardIds() {
        ObjectArrayList ids = this.collectRewardIds();
        if (this.rewardRowsRecurring == null) return ids;
        for (int i = 0; i < this.rewardRowsRecurring.length; i++) {
            Config row = this.rewardRowsRecurring[i];
            for (int j = 0; j < row.animNames.length; j++) {
                ids.add(row.animNames[j]);

            }
        }
        return ids;
    }

    /**
     * Returns the amount of the first reward containing "gems-", in row order, or 0 if there is
     * none. rewardRows must be set.
     */
    public float getFirstGemAmount() {
        for (int i = 0; i < rewardRows.length; i++) {
            Config row = rewardRows[i];
            for (int j = 0; j < row.animNames.length; j++) {
                String reward = row.animNames[j];
                if (reward.contains("gems-")) {
                    String[] parts = reward.split("-");
                    return Float.parseFloat(parts[1]);
                }
            }
        }
        return 0;
    }

    public Price getPrice() {
        return this.priceInfo;
    }

    /**
     * With discount 30, price 9.99 and discountedPrice 6.99 this returns 6.99. With discount 0 it
     * returns 9.99.
     */
    public float getAmount() {
        return this.discount > 0f ? this.discountedPrice : this.price;
    }

    public ObjectArrayList collectRecurringRewardIds() {
        ObjectArrayList ids = new ObjectArrayList();
        if (this.rewardRowsRecurring == null) {
            return ids;
        }
        for (int i = 0; i < this.rewardRowsRecurring.length; i++) {
            Config row = this.rewardRowsRecurring[i];
            for (int j = 0; j < row.animNames.length; j++) {
                ids.add(row.animNames[j]);

            }
        }
        return ids;

    }

    public Price getRemoveAdsPriceInfo() {
        return this.removeAdsPriceInfo;
    }

    /**
     * Finds a temporaryRemoveAds reward in any row, including recurring ones, and formats its
     * third part as a long duration in words. Returns null when the pack has no such reward.
     */
    public String getTempRemoveAdsText() {
        String tempRemoveAdsItem = this.findTempRemoveAdsItem();
        if (tempRemoveAdsItem != null) {
            long duration = DurationFormat.parseDuration(tempRemoveAdsItem);
            String timeStr = DurationFormat.formatWordsLong(duration);
            return timeStr;
        }
        return null;
    }

    /**
     * Returns the third dash part of the first reward containing temporaryRemoveAds, which is the
     * duration text in name-count-duration. Such rewards need all three parts.
     */
    public final String findTempRemoveAdsItem() {
        ObjectArrayList ids = this.collectAllRewardIds();
        for (int i = 0; i < ids.size(); i++) {
            String item = (String) ids.get(i);
            if (item.contains("temporaryRemoveAds")) {
                String[] parts = item.split("-");
                return parts[2];
            }
        }
        return null;
    }

    /**
     * The window ends at startTime plus duration. The remaining time is formatted short, and the
     * result is null once the remaining time is no longer positive.
     */
    public String getRemainingTimeText() {
        long endTime = this.startTime + this.duration;
        long remaining = endTime - PlatformService2.getTimeMillis();
        if (remaining > 0) {
            return DurationFormat.formatShort(remaining);
        }
        return null;
    }

    @Override
    public String toString() {
        float price = this.discount > 0f ? this.discountedPrice : this.price;
        return "CafeIAPPack {iapPackName='" + this.packName + "', price='" + price + "'}";
    }

    /**
     * Searches only the collectRewardIds list, so recurring rows are not checked.
     */
    public boolean hasUpgradeAllReward() {
        ObjectArrayList ids = this.collectRewardIds();
        for (int i = 0; i < ids.size(); i++) {
            String id = (String) ids.get(i);
            if (id.contains("upgradeAllKitchenItems")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Logs iapPurchased on every call and firstPurchased only once. The saved flag becomes true
     * only when that event was built without an exception, so a failure is retried on the next
     * purchase.
     */
    public void logPurchaseAnalytics(String productId) {

        try {
            ObjectMap map = new ObjectMap();
            map.put("item", "" + productId);
            map.put("level", "" + LevelInfo.buildLevelId());
            map.put("price", "" + this.getPriceText());
            map.put("loseCount", "" + PlayerSettings.getLosses());
            map.put("currency", "" + Currency.getBalance(1));
            map.put("currencyPremium", "" + Currency.getBalance(0));
            map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
            Analytics.logEvent("iapPurchased", map, false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics Level clear Event");
        }

        boolean firstPurchaseAnalyticSent = Boolean.parseBoolean(PreferencesStore.getString("firstPurchaseAnalyticSent", "false"));
        if (!firstPurchaseAnalyticSent) {
            try {
                ObjectMap map = new ObjectMap();
                map.put("item", "" + productId);
                map.put("level", "" + LevelInfo.buildLevelId());
                map.put("price", "" + this.getPriceText());
                map.put("loseCount", "" + PlayerSettings.getLosses());
                map.put("currency", "" + Currency.getBalance(1));
                map.put("currencyPremium", "" + Currency.getBalance(0));
                map.put("playerInventory", "" + PlayerSettings.getPlayerInventoryString());
                Analytics.logEvent("firstPurchased", map, false);
                firstPurchaseAnalyticSent = true;
            } catch (Exception e) {
                DebugManager.log("Error While Creating Analytics Level clear Event");
            }
            PreferencesStore.putString("firstPurchaseAnalyticSent", "" + firstPurchaseAnalyticSent);
        }
    }
    /**
     * This compares elapsed time with duration (the display window), not with
     * coolDownTime. It is false when the pack was never shown (startTime -1) or has no time limit.
     */
    public boolean isExpired() {
        if (this.startTime == -1) {
            return false;
        }
        if (this.duration == -1) {
            return false;
        }
        long elapsed = PlatformService2.getTimeMillis() - this.startTime;
        return elapsed > this.duration;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public boolean isRemoveAdsPack() {
        return this.isRemoveAdsPack;
    }

    /**
     * True while the time elapsed since startTime is less than duration. False before the first
     * show.
     */
    public boolean isShowing() {
        if (this.startTime == -1) {
            return false;
        }

        long elapsed = PlatformService2.getTimeMillis() - this.startTime;
        return elapsed < this.duration;
    }

    /**
     * The pack name under the names the pack manager, shop screens and panels read it by.
     */
    public String key;
    public String id;
    public String packId;
    /**
     * The store product id (gpIapId) under the name the shop cards and purchase actions read.
     */
    public String productId;
    /**
     * Per-label scale and x offset from textToShow ("scale", "xOffset"), read by the
     * subscription cards in parallel with labelTexts.
     */
    public float[] labelScales;
    public float[] labelOffsetsX;

    /**
     * Both aliases delegate to findPackById.
     */
    public static IapPack fromId(String packId) {
        return findPackById(packId);
    }

    public static IapPack findByKey(String packId) {
        return findPackById(packId);
    }

    /**
     * The store reported this non-consumable as owned: it is kept as purchased without granting
     * its rewards or counting the spend again.
     */
    public void markPending() {
        this.purchased = true;
        PreferencesStore.putString("purchased_" + this.packName, "" + this.purchased);
    }
}
