package app.sync;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

/**
 * Progress of a sign-in: started (with the time it may take), the result, and the account's
 * assets (e.g. its picture).
 */
public interface LoginCallback {
    void onStarted(float timeoutSeconds);

    void onResult(boolean success, boolean cancelled);

    void onAssets(HashMap assets, Texture avatarTexture);
}
