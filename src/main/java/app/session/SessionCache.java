package app.session;

import app.collections.PropertyMap;

/**
 * Values cached for the current play session; GameplayView drops them when gameplay is torn
 * down.
 */
public class SessionCache {
    public static PropertyMap current;
}
