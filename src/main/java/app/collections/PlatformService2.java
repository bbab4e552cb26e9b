/*
 * PlatformService2 gathers the game's static platform helpers behind one class: random numbers
 * from the shared generator on GameGDX.instance, string-to-int ids whose source strings are kept
 * in cache for reverse lookup, date strings in the yyyy_MM_dd pattern, dialog builders, vibration,
 * logging, and blocking HTTP calls. Most methods forward to GameGDX.instance or its
 * platformHandler, so that instance must exist before they are called. Loading the class also
 * starts a background thread that keeps draining reportQueue. The two HTTP methods are instance
 * methods that block the calling thread until the network callback reports back.
 */
package app.collections;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.engine.AnimationOption;
import app.economy.PlayerSettings;
import autocomplete.DebugManager;
import autocomplete.DebugToast;
import popup.EmptyDialog;
import popup.MessageDialog;
import popup.PurchaseDialog;
import reporting.ErrorReporter;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService2 {

    /**
     * Maps each id made by hashString to the string it came from; getCachedString and
     * getAnimationName read it, and resetCache replaces it.
     */
    public static PropertyMap cache = new PropertyMap();

    public static Bitmap cachedBitmap = null;
    public static boolean ready = false;

    /**
     * Error reports waiting to be sent; the thread started in the static block below sends and
     * empties it.
     */
    public static ObjectArrayList reportQueue = new ObjectArrayList();

    // Background thread that sends queued error reports.
    static {
        // The thread loops forever: when the queue has entries it sends each one through
        // ErrorReporter.send, then clears the whole queue, and it sleeps 100 ms on every pass. An
        // exception is logged and the loop carries on, so one failing report does not stop later
        // sends.
        try {
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (reportQueue.size() > 0) {
                                String app = GameGDX.instance.getAppName();
                                int version = GameGDX.instance.getVersionCode();
                                String dev = getDeviceName();
                                new StringBuilder().append("name=").append(app).append("&platform=android&version=")
                                        .append(version).append("&dev ice=").append(dev).append("&");
                                for (int i = 0; i < reportQueue.size(); i++) {
                                    ErrorReporter.send(reportQueue.get(i));
                                }
                                reportQueue.clear();
                            }
                        } catch (Exception e) {
                            DebugManager.logException("ReportError Thread", e);
                        }
                        sleepThread(100);
                    }
                }
            }.start();
        } catch (Exception e) {
            DebugManager.logException("ReportErrorStart", e);
        }
    }

    /**
     * All three fields are reset together, so every id handed out before this call loses its name
     * in getCachedString and getAnimationName.
     */
    public static void resetCache() {
        cache = new PropertyMap();
        cachedBitmap = null;
        ready = false;

    }
    // Builds a non-negative hash of the string and remembers the string under it.
    public static int hashString(String str) {
        // Each character's one-letter string hashes to its char value, so "ab" gives 17*31+97 =
        // 624, then 624*31+98 = 19442. Long strings overflow int and wrap, which is why the sign
        // is checked below.
        int hash = 17;
        for(int i = 0; i < str.length(); i++)
            hash = hash * 31 + str.substring(i, i + 1).hashCode();

        if(hash < 0)
            hash = -hash;
        // The string is stored under its id each time, so later lookups of the id return it.
        cache.put(hash,str);
        return hash;
    }
    /**
     * Concatenates three draws from 0 to max-1, so max 100 with draws 7, 42 and 0 gives "7420";
     * the length varies between three and six characters.
     */
    public static String randomDigits(int max) {
        String rval = "";
        for(int i = 0; i < 3; i++)
            rval += randomIntBelow(max);
        return rval;
    }
    /**
     * The random suffix means the same input gives a different id on most calls, and each call
     * adds one more cache entry.
     */
    public static String hashWithSalt(String str) {
        str += randomDigits(100);
        return hashString(str) + "";
    }
    public static int randomIntBelow(int bound) {
        return GameGDX.instance.random.nextInt(bound);
    }

    /**
     * Lower bound inclusive, upper exclusive: (5, 8) gives 5, 6 or 7.
     */
    public static int randomIntRange(int lower, int upper) {
        return GameGDX.instance.random.nextInt(upper - lower) + lower;
    }

    public static int randomInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static float randomFloat(float max) {
        return (float) (GameGDX.instance.random.nextDouble() * max);
    }

    /**
     * Scales a draw in [0, 1) onto the span, so (2, 6) with draw 0.25 gives 2 + 0.25*4 = 3.
     */
    public static float randomFloatRange(float lower, float upper) {
        return (float) (lower + GameGDX.instance.random.nextDouble() * (upper - lower));
    }

    public static boolean randomBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static void vibrateGamePad(float left, float right, int time) {
        vibrateGamePadWithFlag(left, right, time, true);
    }

    /**
     * The controller gets one strength, the larger of the two motors, e.g. 0.3 and 0.8 give 0.8.
     * Nothing happens when no controller is current or it cannot vibrate, and an exception is
     * logged at level 2 instead of thrown.
     */
    public static void vibrateGamePadWithFlag(float left, float right, int time, boolean idk) {
        try {
            if (Controllers.getCurrent() != null && Controllers.getCurrent().canVibrate()) Controllers.getCurrent().startVibration(time, Math.max(left, right));
        } catch (Exception e) {
            DebugManager.logMessage("exception in PlatformService.vibrateGamePad:" + e, (short) 2);
        }
    }

    public static boolean hasResource(String s) {
        return TextFileLoader.exists(s);
    }

    public static void resetState() {
        // A fresh SwipeTracker replaces the current input listener, so whatever gesture it was
        // tracking is dropped.
        GameGDX.instance.inputListener = new SwipeTracker();
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * If the platform logger itself throws, that failure's stack trace is always printed;
     * logThrowable below prints it only in forced debug mode.
     */
    public static void logException(String s, Exception ex) {
        try {
            GameGDX.instance.platformHandler.logError(s, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logThrowable(String s, Throwable ex) {
        try {
            GameGDX.instance.platformHandler.logError(s, ex);
        } catch (Exception e) {
            if (GameSettings.forceDebugEnabled) {
                e.printStackTrace();
            }
        }
    }

    public static void sendEvent(int event, int value) {
        GameGDX.instance.platformHandler.setVolume(event, value);
    }

    /**
     * Removes the shared EmptyDialog from the current canvas's observers; when no canvas is
     * current there is nothing to remove.
     */
    public static void dismissConsentBox() {
        System.out.println("CONSENT dismissBlankBox");

        if (GameManager.currentCanvas != null) {
            (GameManager.currentCanvas).removeObserver(EmptyDialog.getInstance());
        }
    }

    /**
     * showIfNotOpen keeps a second call from opening the box twice.
     */
    public static void showConsentBlankBox() {
        System.out.println("CONSENT SHOW BLANK BOX");

        (EmptyDialog.getInstance()).showIfNotOpen();
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * An interrupted or failed sleep is logged and the method returns early instead of throwing.
     */
    public static void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            DebugManager.logException("platformservice->sleepthread", e);
        }
    }

    public static boolean isNetworkAvailable() {
        return Gdx.graphics.isFullscreen();
    }

    public static boolean isBatteryLow() {
        return GameGDX.instance.platformHandler.getBatteryLevel() <= 1.0f;
    }

    public static int getMaxTextureSize() {
        // glGetIntegerv writes into this buffer and only its first value is read back. The call
        // needs a current GL context, so it belongs on the render thread.
        IntBuffer iTemp = BufferUtils.newIntBuffer(16);
        // 3379 = GL_MAX_TEXTURE_SIZE
        Gdx.gl20.glGetIntegerv(3379, iTemp);
        return iTemp.get();
    }

    public static void showDialogNow(int id, String title, String message, String[] buttons, String[] actions) {
        // The close button is added before onStart, so it is in place when the dialog opens.
        MessageDialog mb = new MessageDialog(id, title, message, buttons, actions, null);
        mb.createCloseButton();
        mb.onStart();
    }

    public static void showDialogWithBitmap(int colorScheme, String title, String message, String[] labels, String[] actions, Bitmap icon) {
        new PurchaseDialog(colorScheme, message, title, labels, actions, null, icon).onStart();
    }

    /**
     * Unlike the void helpers, the dialog builders that return it let the caller keep hold of the
     * shown dialog.
     */
    public static MessageDialog showDialog(int colorScheme, String title, String message, boolean showNow, AnimationOption[] animations) {
        MessageDialog dialog = new MessageDialog(colorScheme, title, message, showNow, animations);
        dialog.onStart();
        return dialog;
    }

    public static void showOptions(int colorScheme, String title, String message, String[] buttons) {
        showOptionsDialog(colorScheme, title, message, buttons, null);
    }

    public static MessageDialog showOptionsDialog(int colorScheme, String title, String message, String[] labels, String[] actions) {
        MessageDialog dialog = new MessageDialog(colorScheme, title, message, labels, actions, null);
        dialog.onStart();
        return dialog;
    }

    public static MessageDialog showOptionsDialogWithChecks(int colorScheme, String title, String message, String[] labels, String[] actions, boolean[] checkBoolean) {
        MessageDialog dialog = new MessageDialog(colorScheme, title, message, labels, actions, checkBoolean);
        dialog.onStart();
        return dialog;
    }

    public static void showOkDialog(String title, String message) {
        // The one-button Ok dialogs pass null actions.
        new MessageDialog(2, title, message, new String[]{"Ok"}, null, null).onStart();
    }

    public static void showOkDialogWithChecks(String title, String message, boolean[] checkBoolean) {
        new MessageDialog(2, title, message, new String[]{"Ok"}, null, checkBoolean).onStart();
    }

    public static void showMessageBox(int colorScheme, String title, String message) {
        new MessageDialog(colorScheme, title, message, new String[]{"Ok"}, null, null).onStart();
    }

    public static void showInterstitial() {
        GameGDX.instance.showInterstitial();
    }

    public static void storeValue(int key, String value) {
        GameGDX.instance.setPlatformValue(key, value);
    }

    public static void pauseGame() {
        GameGDX.instance.exitGame();
    }

    public static void resumeGame() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * The cast assumes only strings are stored in cache under these ids, as hashString does.
     */
    public static String getCachedString(int id) {
        return (String) cache.get(id);
    }

    public static String getTodayDate() {
        // Uses the device's local time zone and zero-padded month and day, the pattern every other
        // date method here parses.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
        return format1.format(cal.getTime());
    }

    public static String getDateFromParts() {
        // The day is set one ahead and then one day is subtracted, so the result is today's date
        // again, passed through Calendar.
        int[] parts = splitDate(getTodayDate());
        Calendar cal = Calendar.getInstance();
        cal.set(parts[0], parts[1] - 1, parts[2] + 1);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
        return format1.format(cal.getTime());
    }

    public static String getYesterdayDate() {
        // Calendar months start at 0, hence parts[1] - 1. add rolls across month and year ends, so
        // day 1 of a month gives the last day of the month before.
        int[] parts = splitDate(getTodayDate());
        Calendar cal = Calendar.getInstance();
        cal.set(parts[0], parts[1] - 1, parts[2]);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
        return format1.format(cal.getTime());
    }

    /**
     * Same computation as getYesterdayDate; the check is an exact string match, so date must use
     * the same zero-padded pattern.
     */
    public static boolean isYesterday(String date) {
        int[] parts = splitDate(getTodayDate());
        Calendar cal = Calendar.getInstance();
        cal.set(parts[0], parts[1] - 1, parts[2]);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
        if (date.equals(format1.format(cal.getTime()))) {
            return true;
        }
        return false;
    }

    /**
     * Both strings are parsed as local midnight, and convert truncates toward zero; a to before
     * from gives a negative count. An unparsable string is printed and yields 0, so 0 also stands
     * for bad input.
     */
    public static long getDaysBetween(String from, String to) {
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date start = format.parse(from);
            long diff = format.parse(to).getTime() - start.getTime();
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * The pattern has no time part, so the result is normally the whole-day gap times 24: three
     * days apart gives 72.
     */
    public static long getHoursBetween(String from, String to) {
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date start = format.parse(from);
            long diff = format.parse(to).getTime() - start.getTime();
            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Date.getDay counts from 0 for Sunday to 6 for Saturday.
     */
    public static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime().getDay();
    }

    /**
     * A part that is not a number makes parseInt throw NumberFormatException; the array has as
     * many entries as the string has parts.
     */
    public static int[] splitDate(String date) {
        String parts[] = GameUtils.splitString(date, "_");
        int[] ret = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            ret[i] = java.lang.Integer.parseInt(parts[i]);
        return ret;
    }

    public static String getDeviceName() {
        return GameGDX.instance.platformHandler.getDeviceModel();
    }

    public String httpPost(String url, String data) {
        if (url != null && url.contains("http://")) {
            url = url.replace("http://", "https://");
        }

        DebugManager.logMessage("Connecting server: " + url, (short) 64);
        if (data == null) {
            DebugManager.logMessage("Doing HTTP_GET............", (short) 64);

            String s = GetStringFromServerIN(url);
            DebugManager.logMessage("Server response: " + s, (short) 64);
            return s;
        }

        // The callbacks write into this array because the anonymous listener can only capture
        // effectively final locals; slot 0 is the done flag and slot 1 the response body.
        Object results[] = new Object[2];
        results[0] = false;
        results[1] = null;

        try {
            Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
            httpRequest.setUrl(url);
            httpRequest.setContent(data);
            // The request gives up after 15000 ms.
            httpRequest.setTimeOut(15000);

            BundleManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        // Only status 200 yields a body; any other status, an exception, a cancel
                        // or a failure ends with null in slot 1, so callers get null for all of
                        // them.
                        if (status == 200) {
                            results[1] = httpResponse.getResultAsString();
                            results[0] = true;
                        } else {
                            DebugManager.logException("PlatformService->Invalid Status code:" + status, new Exception());
                            results[1] = null;
                            results[0] = true;
                        }
                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + status, e);
                        results[1] = null;
                        results[0] = true;
                    }
                }

                @Override
                public void cancelled() {
                    results[0] = true;
                }

                @Override
                public void failed(Throwable t) {
                    results[0] = true;
                }
            });
            // Blocks the caller, checking every 200 ms, until one of the listener methods sets the
            // done flag. Called on the render thread, this stops frames for the whole wait.
            while ((Boolean) results[0] != true)
                sleepThread(200);


        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServerPost", e);
            results[0] = true;
        }
        DebugManager.logMessage("Server response: " + results[1], (short) 64);

        return (String) results[1];
    }


    /**
     * Same blocking pattern as httpPost, but no timeout is set, so the wait depends on the network
     * backend's default, and a non-200 status returns null without being logged.
     */
    public final String GetStringFromServerIN(String url) {
        Object results[] = new Object[2];
        results[0] = false;
        results[1] = null;

        try {
            Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
            httpRequest.setUrl(url);
            BundleManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {
                        status = httpResponse.getStatus().getStatusCode();
                        if (status == 200) {
                            results[1] = httpResponse.getResultAsString();
                            results[0] = true;
                        } else {
                            results[0] = true;
                        }

                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerIN:" + status, e);
                        results[1] = null;
                        results[0] = true;
                    }
                }

                @Override
                public void cancelled() {
                    results[0] = true;
                }

                @Override
                public void failed(Throwable t) {
                    results[0] = true;
                }

            });
            while ((Boolean) results[0] != true)
                sleepThread(200);


        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServer", e);
            results[0] = true;
        }
        DebugManager.logMessage("Server response: " + results[1], (short) 64);
        return (String) results[1];
    }


    public static void hideSplash() {
        GameGDX.instance.platformHandler.hideSplash();
    }

    /**
     * A failure to open the link is logged rather than thrown.
     */
    public static void openURL(String command) {
        try {
            Gdx.net.openURI(command);
        } catch (Exception ex) {
            DebugManager.logException("platformService->openURL", ex);
        }

    }

    /**
     * Only forgets the loading thread; a thread that is still running keeps running, and keepAlive
     * stops yielding for it because it no longer matches loadingThread.
     */
    public static void clearPending() {
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.loading = false;
    }


    public static void logMemoryStats() {
        // Integer division truncates each figure, so 1.9 MB is logged as 1.
        long mb = (1024 * 1024);
        Runtime runtime = Runtime.getRuntime();
        DebugManager.logMessage("***** Heap utilization statistics [MB] *****", (short) 1);
        DebugManager.logMessage("Total Memory: " + runtime.totalMemory() / mb, (short) 1);
        DebugManager.logMessage("Free Memory: " + runtime.freeMemory() / mb, (short) 1);
        DebugManager.logMessage("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / mb, (short) 1);
        DebugManager.logMessage("Max Memory: " + runtime.maxMemory() / mb, (short) 1);
    }

    public static void vibrate(int time) {
        try {
            // Does nothing when vibration is off in the player settings or the time is zero or
            // negative; on desktop a three-second toast stands in for the vibration.
            if (PlayerSettings.isVibrationOn() && time > 0) {
                if (PlatformService2.isDesktop())
                    DebugToast.show("vibrate", 3000);
                else
                    Gdx.input.vibrate(time);
            }
        } catch (Exception e) {
            DebugManager.logMessage("exception in PlatformService.vibrate:" + e, (short) 2);
        }
    }

    public static boolean hasConsent() {
        return true;
    }


    /**
     * Goes through hashString, so the index can be turned back into its string with
     * getCachedString.
     */
    public static int toIndex(String str) {
        return hashString(str);
    }

    /**
     * Like toIndex; getAnimationName reverses the id as long as resetCache has not run since.
     */
    public static int toAnimId(String str) {
        return hashString(str);
    }

    /**
     * The string an id came from, if hashString saw it.
     */
    public static String getAnimationName(int id) {
        return getCachedString(id);
    }

    public static long daysBetween(String from, String to) {
        return getDaysBetween(from, to);
    }

    public static long hoursBetween(String from, String to) {
        return getHoursBetween(from, to);
    }

    public static void startLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * Asks the player for a line of text; the answer comes back through GameGDX.sendEvent(id, text).
     */
    public static void showTextInput(int id, String title) {
        // storeValue passes the id and title to GameGDX.setPlatformValue.
        storeValue(id, title);
    }

    /**
     * Logs an error that has no exception of its own.
     */
    public static void logError(String tag, String message) {
        // The new Exception carries the message and the stack of this call, and goes through
        // logThrowable, which stays quiet in normal mode if the logger itself throws.
        logThrowable(tag, new Exception(message));
    }

    /** Opens the feedback page (config string "feedbackLink"). */
    public static void showFeedbackDialog() {
        // When the config has no feedbackLink entry, nothing opens.
        String url = (String) com.taltavik.newgameproject.GameAssets.configStrings.get("feedbackLink");
        if (url != null) openURL(url);
    }

    /**
     * Called for each map object while a map loads: on the loading thread it yields, so the render
     * thread keeps the loading screen moving during a long load.
     */
    public static void keepAlive() {
        // The null check lets this run before the game instance exists; on any thread other than
        // the loader it does nothing.
        Thread loader = GameGDX.instance != null ? GameGDX.instance.loadingThread : null;
        if (loader != null && Thread.currentThread() == loader) {
            Thread.yield();
        }
    }

    /** The level-clear screen opened: recorded in the platform log with the heap figures. */
    public static void notifyLevelEnd() {
        DebugManager.logMessage("Level end", (short) 1);
        // The heap figures follow the level-end line in the log.
        logMemoryStats();
    }
}
