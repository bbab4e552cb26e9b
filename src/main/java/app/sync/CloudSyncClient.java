package app.sync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import device.DeviceUtils;

/**
 * Sends the player's choice in a progress conflict (SyncRequest.source: keep the "device"
 * progress or take the "cloud" one) to the sync server at CloudSyncConfig.url. prefsWatchEnabled
 * turns on the warning PrefsSync shows when stored prefs change behind the game's back.
 */
public abstract class CloudSyncClient {

    public static boolean prefsWatchEnabled;

    /**
     * Done when the server answers 2xx (the request is then no longer active). Without a server,
     * or when the request fails, CloudSyncConflictScreen.handleSyncError hears of it on the game's
     * thread.
     */
    public static void sendPrefsInfo(final SyncRequest info) {
        String url = CloudSyncConfig.url;
        if (!SyncState.syncEnabled || url == null || url.isEmpty()) {
            SyncLog.log("no sync server for " + info.source, CloudSyncClient.class);
            failed(info);
            return;
        }
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setContent("source=" + info.source + "&deviceUID=" + DeviceUtils.getUuid());
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                int status = response.getStatus().getStatusCode();
                SyncLog.log("sync " + info.source + " -> " + status + " " + response.getResultAsString(), CloudSyncClient.class);
                if (status / 100 == 2) {
                    info.active = false;
                } else {
                    CloudSyncClient.failed(info);
                }
            }

            @Override
            public void failed(Throwable t) {
                SyncLog.log("sync " + info.source + " failed: " + t, CloudSyncClient.class);
                CloudSyncClient.failed(info);
            }

            @Override
            public void cancelled() {
                CloudSyncClient.failed(info);
            }
        });
    }

    private static void failed(final SyncRequest info) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                CloudSyncConflictScreen.handleSyncError(info);
            }
        });
    }
}
