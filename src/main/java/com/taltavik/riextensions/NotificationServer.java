package com.taltavik.riextensions;

/**
 * Hook the platform sets to hand a push token to its notification server. context is the
 * platform's activity.
 */
public interface NotificationServer {
    void registerToken(Object context, String token);
}
