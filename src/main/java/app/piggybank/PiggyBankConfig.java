package app.piggybank;

/**
 * Limits of the piggy bank tier the player is on, as PiggyBankManager loaded them.
 */
public abstract class PiggyBankConfig {

    /** The most gems the current tier holds. loadConfig must have run. */
    public static int getMaxGems() {
        return PiggyBankManager.getCurrentPiggyBank().maxGems;
    }
}
