package timeline;

import app.collections.PropertyMap;

/**
 * The timeline managers by cinematic id, kept between the entities of a level; the teardown
 * releases them.
 */
public class TimeLineStore {
    public static final PropertyMap managers = new PropertyMap();

    public static void release() {
        managers.clear();
    }
}
