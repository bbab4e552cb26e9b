package com.taltavik.gamemanager;

/**
 * RandomCycle under the name its callers use.
 */
public class GradualInterstitialConfig extends RandomCycle {

    public GradualInterstitialConfig(Object[] items) {
        super(items);
    }
}
