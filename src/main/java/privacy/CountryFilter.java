package privacy;

import com.taltavik.newgameproject.GameSettings;

/**
 * The countries where ads may be personalised, from remote config ("personalizedAdsCountries",
 * comma separated ISO codes). Without the list no country matches, so ads stay non-personalised.
 */
public class CountryFilter {
    public static boolean matches(String countryCode) {
        String list = GameSettings.getRemoteConfigString("personalizedAdsCountries");
        if (list == null || countryCode == null) return false;
        String[] codes = list.split(",");
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].trim().equalsIgnoreCase(countryCode.trim())) return true;
        }
        return false;
    }
}
