/*
 * Base for remote config handlers: subclasses implement onConfigReceived and call markFetched,
 * which only sets fetched so isFetched reports true; logError writes tag and message joined by a
 * colon.
 */
package remoteconfig.base;

import app.collections2.ObjectMap;
import app.utils.Logger;

import org.json.JSONObject;

public abstract class RemoteConfigCallback
{
    public boolean fetched;
    public boolean enabled = false;

    public RemoteConfigCallback() { }
    public boolean isFetched()
    {
        return fetched;
    }
    public abstract void onConfigReceived (JSONObject response, ObjectMap data);
    public void logError (String tag, String msg)
    {
        Logger.log(tag + ":" + msg);
    }

    public void markFetched()
    {
        fetched = true;
    }
}
