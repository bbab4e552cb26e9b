/*
 * Measures the milliseconds between calls and writes them through DebugManager.noOpLog, with one
 * shared static timer per load category. Each logStep takes the time since the last mark or step.
 * Category timers add it to their own total and to the GEN timer's assetTime. A GEN step reports
 * how much of its own interval those category steps did not cover.
 */
package app.shop;

import app.collections.PlatformService2;
import autocomplete.DebugManager;
import com.taltavik.newgameproject.GameSettings;

/**
 * Times load steps: {@link #logStep(String)} logs the delta since the last mark,
 * {@link #logTotal()} logs the accumulated total.
 */
public class LoadTimer {
    public String name;
    public long lastMark;
    public long totalTime;
    public boolean quiet;
    public long assetTime;

    /**
     * These static timers are built when the class initialises, so disableLoadTimeLogs is read
     * only at that moment.
     */
    public static LoadTimer genTimer = new LoadTimer("[GEN LOAD TIME]",false);
    public static LoadTimer splashTimer = new LoadTimer("[SPLASH LOAD TIME]", false);
    public static LoadTimer spineTimer = new LoadTimer("[SPINE LOAD TIME]",false);
    public static LoadTimer imgTimer = new LoadTimer("[IMG LOAD TIME]",false);
    public static LoadTimer audioTimer = new LoadTimer("[AUDIO LOAD TIME]",false);
    public static LoadTimer miscTimer = new LoadTimer("[MISC LOAD TIME]",false);
    public static LoadTimer mapTimer = new LoadTimer("[MAP LOAD TIME]", false);
    public static LoadTimer tempTimer = new LoadTimer("[TEMP LOAD TIME]", false);

    public static void reportLoadEnd() {
        DebugManager.noOpLog("onLoadingEnd");
        spineTimer.logTotal();
        imgTimer.logTotal();
        audioTimer.logTotal();
        miscTimer.logTotal();
    }
    /**
     * Clears only the four category totals that reportLoadEnd prints; genTimer and the other
     * timers keep theirs.
     */
    public static void resetTotals() {
        spineTimer.totalTime = 0;
        imgTimer.totalTime = 0;
        audioTimer.totalTime = 0;
        miscTimer.totalTime = 0;
    }

    public LoadTimer(String name, boolean quiet) {
        this.name = name;
        this.lastMark = PlatformService2.getTimeMillis();
        this.quiet=quiet;
        this.totalTime=0;
        if(GameSettings.disableLoadTimeLogs){
            this.quiet=true;
        }
    }

    public void logStep(String s) {
        long cur = PlatformService2.getTimeMillis();
        long dt = cur - this.lastMark;
        if(!quiet){
            totalTime+=dt;
            // Example: a GEN step of 500 ms after category steps summing to 300 ms logs extra 200,
            // then clears assetTime for the next interval.
            if(name.contains("GEN ")){
                DebugManager.noOpLog(name + ": " + dt + ": " + s +" assets: "+assetTime+" extra "+(dt-assetTime));
                assetTime=0;
            }else{
                genTimer.assetTime+=dt;
                DebugManager.noOpLog("--"+name + ": " + dt + ": " + s);            }
        }
        // The mark moves even for quiet timers, so each step measures only the time since the
        // previous call.
        this.lastMark = PlatformService2.getTimeMillis();
    }

    public void logTotal() {
        if(!quiet){
            DebugManager.noOpLog(name + " totalTime "+totalTime);
        }
    }

    public void mark() {
        this.lastMark = PlatformService2.getTimeMillis();
    }
}
