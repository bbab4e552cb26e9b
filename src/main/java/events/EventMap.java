package events;

import app.collections2.ObjectMap;

/**
 * Parameters of one analytics event (name to value), handed to Analytics.logEvent.
 */
public class EventMap extends ObjectMap {
}
