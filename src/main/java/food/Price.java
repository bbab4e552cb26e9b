package food;

import java.util.Locale;

/**
 * A store price for one product, as the store reports it or as IapPack caches it. raw is the
 * '@'-separated store text (title, product id, currency, amount, display symbol) and parts its
 * pieces.
 */
public class Price {

    public String raw;
    public String[] parts;
    public String productId;
    public String title;
    public String currency;
    public String amount;
    public String displayPrice;
    public String priceText;
    public long priceMicros;

    /**
     * The amount text as a number; a decimal comma counts as a point.
     */
    public float getAmount() {
        return Float.parseFloat(this.amount.replace(",", "."));
    }

    /**
     * The amount with two decimals, e.g. 4.99.
     */
    public String formatPrice() {
        return String.format(Locale.US, "%.2f", getAmount());
    }
}
