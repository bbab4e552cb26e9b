package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameUtils;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import autocomplete.DebugManager;

/**
 * Represents a single "Save Me" offer configuration for a level range,
 * objective type, and failure reason.
 *
 * Each offer maps:
 *   - level range
 *   - objective (or any)
 *   - failure reason (or any)
 *
 */
public class SaveMeOffer {

    /** Minimum level this offer applies to */
    public int minRange;

    /** Maximum level this offer applies to */
    public int maxRange;

    /** Objective type */
    public String objective;

    /** Failure/reason identifier */
    public String failedReason;

    /** Offer ids keyed by tier */
    public PropertyMap offers;

    /** Watch-ad offer ids keyed by tier */
    public PropertyMap watchAdOffers;

    /** Whether ladder incremental offer logic is enabled */
    public static boolean useLadder = false;

    /** Highest tier with an offer */
    public int maxOffer;

    /** Highest tier with a watch-ad offer */
    public int maxWatchAdOffer;

    /** All loaded save-me offer configurations */
    public static ObjectArrayList offerList;

    // =========================================================================
    //  PARSING
    // =========================================================================

    /**
     * Builds an offer from JSON node and level range / info string.
     */
    public SaveMeOffer(JsonValue node, String levels, String objective, String failReason) {

        // Parse level range
        levels = levels.replace("restaurant", "").trim();
        // Only the word "restaurant" and outer spaces are removed before range parsing, e.g.
        // "restaurant 5-9" becomes "5-9". Both bounds are inclusive in matching.
        int[] levelsRange = GameUtils.parseIntRange(levels);
        minRange = levelsRange[0];
        maxRange = levelsRange[1];

        // Parse objective
        this.objective = objective.replace("objective", "")
                                  .replace("=", "")
                                  .trim();

        // Parse fail reason
        this.failedReason = failReason.replace("failedReason", "")
                                      .replace("=", "")
                                      .trim();

        // The strips above remove every "objective", "failedReason" and "=", not just a prefix,
        // e.g. "objective = serve" becomes "serve".
        watchAdOffers = new PropertyMap();
        offers = new PropertyMap();

        // Parse reward tiers
        JsonValue.JsonIterator iter = node.iterator();
        maxOffer = 0;

        while (iter.hasNext()) {

            JsonValue offerNode = iter.next();

            // The tier key must parse as an int; a non-numeric key throws NumberFormatException
            // and aborts loading.
            int rewardCount = Integer.parseInt(offerNode.name);

            String offerId = offerNode.get("offer").asString();

            String watchAdOfferId = null;
            if (offerNode.has("watchAdOffer"))
                watchAdOfferId = offerNode.get("watchAdOffer").asString();

            // A repeated tier overwrites the earlier offer id.
            offers.put(rewardCount, offerId);

            if (watchAdOfferId != null) {
                watchAdOffers.put(rewardCount, watchAdOfferId);
                // maxWatchAdOffer is not reset here and starts at 0, so it stays 0 when no tier
                // has a watch-ad offer.
                if (rewardCount > maxWatchAdOffer)
                    maxWatchAdOffer = rewardCount;
            }

            // maxOffer stays 0 when the node has no tiers.
            if (rewardCount > maxOffer)
                maxOffer = rewardCount;
        }
    }

    // =========================================================================
    //  LOOKUP
    // =========================================================================

    /**
     * Finds best matching offer:
     * 1. Exact match first
     * 2. Wildcard fallback (any)
     */
    public static SaveMeOffer findOffer(int level, String objective, String failReason) {

        // The exact pass covers the whole list before any wildcard is tried, so an exact entry
        // wins even if a wildcard entry comes earlier. Within a pass, the first match in list
        // order wins.
        for (int i = 0; offerList != null && i < offerList.size(); i++) {
            SaveMeOffer offer = (SaveMeOffer) offerList.get(i);
            if (offer.matchesExact(level, objective, failReason))
                return offer;
        }

        for (int i = 0; offerList != null && i < offerList.size(); i++) {
            SaveMeOffer offer = (SaveMeOffer) offerList.get(i);
            if (offer.matchesWildcard(level, objective, failReason))
                return offer;
        }

        // Also returned when the offers have not been loaded yet.
        return null;
    }

    /**
     * Loads offers from remote config or fallback JSON.
     */
    public static void loadOffers()  {

        JsonReader jsonReader = new JsonReader();
        String json = null;

        // A failed read is only logged; json stays null and the bundled file is used instead.
        try {
            json = GameSettings.getRemoteConfigString("saveMeOffers");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonValue root;

        if (GameSettings.remoteConfigFetchFailed || json == null || json.equals("")) {
            root = jsonReader.parse(BundleManager.getBundleFile("jsonFiles/cafe/corner/saveMeOffers.json")).get("saveMeOffers");
        } else {
            root = jsonReader.parse(json);
        }

        // Each load replaces the whole list rather than adding to it.
        offerList = new ObjectArrayList();

        JsonValue.JsonIterator iter = root.iterator();

        while (iter.hasNext()) {

            JsonValue node = iter.next();
            String line = node.name;

            // Matched by substring, so any top-level key containing this text is read as the
            // ladder flag. If the key is absent, useLadder keeps its previous value.
            if (line.contains("useSaveMeOffersLadder")) {
                useLadder = root.getBoolean("useSaveMeOffersLadder");
            } else {

                JsonValue.JsonIterator iter1 = node.iterator();

                while (iter1.hasNext()) {

                    JsonValue node1 = iter1.next();
                    String objective = node1.name;

                    JsonValue.JsonIterator iter2 = node1.iterator();

                    while (iter2.hasNext()) {

                        JsonValue node2 = iter2.next();
                        String failReason = node2.name;

                        // Nesting runs level range, then objective, then fail reason, then reward
                        // tiers; each fail-reason node becomes one offer.
                        SaveMeOffer offer = new SaveMeOffer(node2, line, objective, failReason);
                        offerList.add(offer);
                    }
                }
            }
        }

        DebugManager.logInfo("save me loaded");
    }

    // =========================================================================
    //  MATCHING
    // =========================================================================

    /**
     * Level in range and exact objective and fail reason.
     */
    public boolean matchesExact(int level, String objective, String failReason) {
        // A null objective or failReason argument throws NullPointerException. "any" acts as a
        // wildcard only on the offer side.
        return level >= minRange &&
                level <= maxRange &&
                objective.equals(this.objective) &&
                failReason.equals(this.failedReason);
    }

    /**
     * Level in range; objective and fail reason may be "any".
     */
    public boolean matchesWildcard(int level, String objective, String failReason) {
        return level >= minRange &&
                level <= maxRange &&
                (objective.equals(this.objective) || this.objective.equals("any")) &&
                (failReason.equals(this.failedReason) || this.failedReason.equals("any"));
    }
}
