package analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.collections2.ObjectMap;

import com.taltavik.platform.DesktopPlatform;
import com.taltavik.riextensions.ExtensionsConfig;
import com.taltavik.riextensions.PhoneEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void onThePhoneEventsReachFirebaseAndForwardedOnesAppsFlyer() throws Exception {
        Activity activity = PhoneEnvironment.start();
        PrintStream out = System.out;
        ByteArrayOutputStream sdks = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sdks, true));
        try {
            ExtensionsConfig.readyForAds = false;
            ExtensionsConfig.initialize(activity, new DesktopPlatform());
            for (int i = 0; i < 100 && !ExtensionsConfig.readyForAds; i++) Thread.sleep(50);
            ObjectMap params = new ObjectMap();
            params.put("level", "3");
            Analytics.logEvent("Level_Start", params, true);
            Analytics.logEvent("Save_Progress_Button_Clicked", params, false);
        } finally {
            System.setOut(out);
            PhoneEnvironment.stop();
        }
        String seen = sdks.toString("UTF-8");
        assertTrue(seen, seen.contains("FirebaseAnalytics: Level_Start Bundle[{level=3}]"));
        assertTrue(seen, seen.contains("FirebaseAnalytics: Save_Progress_Button_Clicked Bundle[{level=3}]"));
        assertTrue(seen, seen.contains("AppsFlyer: Level_Start {level=3}\n"));
        assertFalse(seen, seen.contains("AppsFlyer: Save_Progress_Button_Clicked"));
    }
}
