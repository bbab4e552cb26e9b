package app.levelselect2;

/**
 * Callbacks from a booster button.
 */
public interface BoosterListener {

    /**
     * Fired after a booster has been bought with currency.
     */
    void onBoosterUsed(String boosterId);

    /**
     * Fired when a booster's ad flow has finished and the booster was granted.
     */
    void onBoosterAdClosed(String boosterId);
}
