/*
 * Holds the loaded fields of one special customer, plus static tuning values; toString gives id,
 * name, purchase flag and cost for logging.
 */
package app.normetia;

public class NormeTia {

    public static float shakeAmount = 10.0f;

    public static float animSpeed = 5.0f;

    public static float fadeTime = 60.f;

    public static float hoverOffset = 10;

    public int cost;
    public String id;
    public String displayName;
    public String folderName;
    /**
     * A boxed Boolean that is unboxed in conditions elsewhere, so it must be set before use; load
     * always sets it.
     */
    public Boolean purchased;
    public boolean showInShop;

    @Override
    public String toString() {
        return "NormeTia{" +
                "id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isPurchased=" + purchased +
                ", cost=" + cost +
                '}';
    }
}
