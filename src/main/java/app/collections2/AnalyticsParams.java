package app.collections2;

/**
 * Parameters of an analytics event (Analytics.logEvent takes it as its ObjectMap).
 */
public class AnalyticsParams extends ObjectMap {
}
