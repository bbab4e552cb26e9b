package app.entity;

/**
 * An entry of a screen's item pool (ShopScreen.itemPool): refreshed when the screen's buttons
 * change and freed when the pool is dropped.
 */
public interface PooledEntity {
    void refresh();

    void _deallocateClass();
}
