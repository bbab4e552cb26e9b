/*
 * Starts a Robolectric phone, captures standard output while the extensions initialise, then sends
 * two promo events through PromoAdBridge and checks the lines both analytics SDKs print. JSON
 * parameters must show up as a Firebase Bundle and an AppsFlyer map. A non-JSON string must still
 * reach AppsFlyer, with an empty map.
 */
package analytics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.newgameproject.WindowGame;
import com.taltavik.platform.DesktopPlatform;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.PhoneEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import promo.PromoAdBridge;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void onThePhoneTheGamesEventsReachFirebaseAndAppsFlyer() throws Exception {
        Activity activity = PhoneEnvironment.start();
        PrintStream out = System.out;
        ByteArrayOutputStream sdks = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sdks, true));
        try {
            // readyForAds is reset first, so the wait below passes only after this initialisation
            // sets it again.
            ExtensionsConfig.readyForAds = false;
            ExtensionsConfig.initialize(activity, new DesktopPlatform());
            WindowGame.waitFor(() -> ExtensionsConfig.readyForAds);
            // as a promo page calls the game; the second page's parameters are not JSON, so its event goes without them
            new PromoAdBridge().logAnalyticsEvent("promo_clicked", "{\"offer\":\"summer\"}");
            new PromoAdBridge().logAnalyticsEvent("promo_closed", "offer=summer");
        } finally {
            // Output is restored and the phone stopped even when the wait or a call throws, so
            // later tests print normally.
            System.setOut(out);
            PhoneEnvironment.stop();
        }
        String seen = sdks.toString("UTF-8");
        assertTrue(seen, seen.contains("FirebaseAnalytics: promo_clicked Bundle[{offer=summer}]"));
        // The trailing newline makes sure the AppsFlyer map holds exactly this one parameter.
        assertTrue(seen, seen.contains("AppsFlyer: promo_clicked {offer=summer}\n"));
        assertTrue(seen, seen.contains("AppsFlyer: promo_closed {}\n"));
    }
}
