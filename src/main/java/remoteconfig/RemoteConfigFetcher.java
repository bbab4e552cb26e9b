/*
 * Handles a remote config response: onConfigReceived times the work with InitTracker under one
 * label, copies each entry of remote_config.params into the shared data map as a string through
 * applyParams, then marks the fetch done.
 */
package remoteconfig;

import com.taltavik.riextensions.InitTracker;

import remoteconfig.base.RemoteConfigCallback;
import app.collections2.ObjectMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigFetcher extends RemoteConfigCallback
{
    @Override
    public void onConfigReceived(JSONObject response, ObjectMap data)
    {
        try
        {
            InitTracker.startTracking("RC.fetchAndActivate");
            applyParams(response, data);
            // applyParams catches its own parsing errors and ignores a null response, so fetched
            // is set even when nothing was copied.
            markFetched();
            InitTracker.endTracking("RC.fetchAndActivate",InitTracker.status.success);
        }
        catch (Exception e)
        {
            InitTracker.endTracking("RC.fetchAndActivate",InitTracker.status.failed);
        }
    }

    public void applyParams(JSONObject response, ObjectMap data)
    {
        if (response == null) return;
        if (response.has("remote_config"))
        {
            try
            {
                JSONObject remote_config = response.getJSONObject("remote_config");
                JSONObject paramsObject = remote_config.getJSONObject("params");
                JSONArray allParamKeys = paramsObject.names();
                // A params object with no keys gives null names, so nothing is added.
                if (allParamKeys != null)
                {
                    for (int i = 0; i <allParamKeys.length(); i++) {
                        String key = allParamKeys.getString(i);
                        String value = paramsObject.getString(key);
                        data.put(key,value);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure partway leaves the keys already copied in data.
                logError("RI_RemoteConfig", "Error while parsing data");
            }
        }
    }

}
