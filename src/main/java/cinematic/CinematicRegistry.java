package cinematic;

import app.collections.PropertyMap;

/**
 * The cinematic nodes of the loaded map by name.
 */
public class CinematicRegistry {
    public static final PropertyMap nodes = new PropertyMap();

    public static void register(CinematicNode node) {
        nodes.put(node.name, node);
    }
}
