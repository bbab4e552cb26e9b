package app.social;

import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import com.taltavik.newgameproject.GameAssets;

/**
 * Opens the game's social pages. The page addresses come from the config strings
 * ("facebookLink", "twitterLink"); a visited page is remembered in the preferences under its id,
 * which GameStateCache reads for the "already visited" conditions.
 */
public class SocialLinks {
    /** Preference keys of the visited pages. */
    public static class Ids {
        public static final String YOUTUBE = "socialVisited_youtube";
        public static final String FACEBOOK = "socialVisited_facebook";
        public static final String TWITTER = "socialVisited_twitter";
    }

    public static void openFacebook() {
        open(Ids.FACEBOOK, "facebookLink");
    }

    public static void openTwitter() {
        open(Ids.TWITTER, "twitterLink");
    }

    public static void open(String visitedKey, String linkKey) {
        String url = (String) GameAssets.configStrings.get(linkKey);
        if (url == null) return;
        PreferencesStore.putString(visitedKey, "true");
        PlatformService2.openURL(url);
    }
}
