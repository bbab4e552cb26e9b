package assets;

import com.badlogic.gdx.utils.Disposable;

/**
 * A loaded resource that several screens use at once; SharedAssetScreen keeps it until it is
 * released.
 */
public class SharedAsset {
    public Disposable resource;

    public SharedAsset(Disposable resource) {
        this.resource = resource;
    }

    public void _deallocateClass() {
        if (resource != null) {
            resource.dispose();
        }
        resource = null;
    }
}
