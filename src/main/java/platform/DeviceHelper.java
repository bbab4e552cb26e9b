package platform;

import app.collections.PreferencesStore;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionsConfig;
import device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device facts the backend requests carry: the device id, an id made once per installation and
 * kept in the preferences, the device model, and whether the backend marked this device a test
 * device.
 */
public class DeviceHelper {
    public static final DeviceInfo deviceInfo = new DeviceInfo();

    public static class DeviceInfo {
        public boolean testDevice;

        public String getDeviceUid() {
            return DeviceUtils.getUuid();
        }

        public String getInstallationId() {
            String id = PreferencesStore.getString("installation_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                PreferencesStore.putString("installation_id", id);
            }
            return id;
        }

        public Map getDeviceParams() {
            Map params = new HashMap();
            params.put("deviceModel", GameGDX.instance.platformHandler.getDeviceModel());
            params.put("isTablet", "" + GameGDX.instance.platformHandler.isTablet());
            params.put("testDevice", "" + testDevice);
            return params;
        }

        public void setTestDevice(boolean testDevice) {
            this.testDevice = testDevice;
        }
    }

    /** Session facts sent with the remote config request. */
    public static Map extraParams() {
        Map params = new HashMap();
        params.put("countryCode", "" + ExtensionsConfig.countryCode);
        params.put("launchCount", "" + ExtensionsConfig.launchCount);
        return params;
    }
}
