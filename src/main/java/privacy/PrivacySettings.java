package privacy;

import app.collections.PlatformService2;
import com.taltavik.newgameproject.GameAssets;

/**
 * Opens the privacy policy page (config string "privacyPolicyLink"); fromMenu tells that the
 * player opened it from the about/credits dialog rather than from a consent prompt.
 */
public class PrivacySettings {
    public static boolean openedFromMenu;

    public static void open(boolean fromMenu) {
        openedFromMenu = fromMenu;
        String url = (String) GameAssets.configStrings.get("privacyPolicyLink");
        if (url != null) PlatformService2.openURL(url);
    }
}
