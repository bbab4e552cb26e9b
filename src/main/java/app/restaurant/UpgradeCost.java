/*
 * Parses an upgrade price text such as "50c-3g" or "2h" into regular, premium and hammer amounts,
 * with -1 marking an absent part. Each amount is scaled by one slot of a three-entry factor array,
 * index 0 for regular, 1 for premium and 2 for hammer, and rounded up, so 10 at factor 1.25
 * becomes 13. The same scaled amounts feed the display strings, payCost and checkAffordability, so
 * all three agree.
 */
package app.restaurant;

import app.economy.Currency;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.LevelInfo;

public class UpgradeCost {
    public int premiumCost = -1;
    public int regularCost = -1;
    public int hammerCost = -1;
    /**
     * When true, getHammerAmount ignores the factor and uses 1.
     */
    public boolean fixedCost;

    public UpgradeCost(String costText) {
        String[] tokens = costText.split("-");
        String regularCostStr = null;
        String hammerCostStr = null;
        String premiumCostStr = null;
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].contains("g")) {
                premiumCostStr = tokens[i].replace("g", "");
            } else if (tokens[i].contains("c")) {
                regularCostStr = tokens[i].replace("c", "");
            } else if (tokens[i].contains("h")) {
                hammerCostStr = tokens[i].replace("h", "");
            } else {
                // A token with no marker letter makes the whole text the regular cost, so a bare
                // "150" gives regularCost 150.
                regularCostStr = costText;
            }
        }

        if (regularCostStr != null) {
            regularCost = Integer.parseInt(regularCostStr);
        }

        if (premiumCostStr != null) {
            premiumCost = Integer.parseInt(premiumCostStr);
        }

        if (hammerCostStr != null) {
            hammerCost = Integer.parseInt(hammerCostStr);
        }
    }

    /**
     * Drops the regular and premium parts and leaves a hammer cost of 1 that factors no longer
     * scale.
     */
    public void reset() {
        premiumCost = -1;
        regularCost = -1;
        hammerCost = 1;
        fixedCost = true;
    }

    public int regularAmount(float factor) {
        return (int) Math.ceil(regularCost * factor);
    }

    public String toLocalizedString(float[] costFactors) {
        String regularSuffix = "";
        if (hammerCost > -1) {
            // Hammer comes first: alone it reads "^ 3", and ahead of other parts "^3 " so that "^3
            // ~50" follows.
            if (regularCost <= -1 && premiumCost <= -1) {
                regularSuffix = "^ " + GameUtils.formatCount(getHammerAmount(costFactors[2]));
            } else {
                regularSuffix = "^" + GameUtils.formatCount(getHammerAmount(costFactors[2])) + " ";
            }
        }
        if (regularCost > -1) {
            regularSuffix = regularSuffix + "~" + GameUtils.formatCount(regularAmount(costFactors[0]));
        }

        if (premiumCost > -1) {
            regularSuffix = regularSuffix + "|" + GameUtils.formatCount(premiumAmount(costFactors[1]));
        }

        return regularSuffix;
    }

    public String toRawString(float[] costFactors) {
        String regularSuffix = "";
        if (hammerCost > -1) {
            if (regularCost <= -1 && premiumCost <= -1) {
                regularSuffix = "^ " + getHammerAmount(costFactors[2]);
            } else {
                regularSuffix = "^" + getHammerAmount(costFactors[2]) + " ";
            }
        }
        if (regularCost > -1) {
            // Only the regular amount is trimmed here; hammer and premium amounts are written as
            // plain integers.
            regularSuffix = regularSuffix + "~" + GameUtils.formatCountTrimmed("" + regularAmount(costFactors[0]));
        }
        if (premiumCost > -1) {
            regularSuffix = regularSuffix + "|" + premiumAmount(costFactors[1]);
        }
        return regularSuffix;
    }

    public int premiumAmount(float factor) {
        return (int) Math.ceil(premiumCost * factor);
    }

    public int getHammerAmount(float factor) {
        // Hammer cost 4 at factor 1.5 gives 6, or 4 when fixedCost is set.
        float appliedFactor = fixedCost ? 1.0f : factor;
        return (int) Math.ceil(hammerCost * appliedFactor);
    }

    public void payCost(float[] costFactors, String label) {
        if (premiumCost > -1) {
            int premiumAmount = premiumAmount(costFactors[1]);
            // Currency indices 0, 1 and 4 go with the premium, regular and hammer sink labels, the
            // same indices checkAffordability reads balances from.
            Currency.spend(premiumAmount, 0);
            Currency.reportCurrencySink("currencyPremium", premiumAmount, label, LevelInfo.buildLevelId());
        }
        if (regularCost > -1) {
            int regularAmount = regularAmount(costFactors[0]);
            Currency.spend(regularAmount, 1);
            Currency.reportCurrencySink("currencyRegular", regularAmount, label, LevelInfo.buildLevelId());
        }
        if (hammerCost > -1) {
            int hammerAmount = getHammerAmount(costFactors[2]);
            Currency.spend(hammerAmount, 4);
            Currency.reportCurrencySink("currencyHammer", hammerAmount, label, LevelInfo.buildLevelId());
        }
    }

    /**
     * Status codes: 4 when hammers are short, checked first; 1 when premium is short; 2 when
     * regular is short, which with both prices set also needs premium able to cover the gap; 3
     * when everything is affordable, including when neither regular nor premium is priced.
     */
    public int checkAffordability(float[] costFactors) {
        int result;
        int regularAmount = regularAmount(costFactors[0]);
        int premiumAmount = premiumAmount(costFactors[1]);
        if (hammerCost > -1 && Currency.getBalance(4) < getHammerAmount(costFactors[2])) {
            return 4;
        }
        int regular = regularCost;
        if (regular <= -1 || premiumCost <= -1) {
            if (regular > -1) {
                return Currency.getBalance(1) >= regularAmount ? 3 : 2;
            }
            if (premiumCost > -1) {
                return Currency.getBalance(0) >= premiumAmount ? 3 : 1;
            }
            return 3;
        }
        // Both priced: needing 100 regular with 60 held and 5 premium gives 2 only if the premium
        // balance covers 5 plus unitsNeeded(40), else 1.
        boolean hasRegular = Currency.getBalance(1) >= ((float) regularAmount);
        if (Currency.getBalance(0) < ((float) premiumAmount)) {
            return 1;
        }
        if (hasRegular) {
            result = 3;
        } else if (Currency.getBalance(0) >= premiumAmount + Currency.unitsNeeded(regularAmount - ((int) Currency.getBalance(1)))) {
            // the missing regular currency can be covered with premium currency
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }
}
