package effects;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.Bitmap;
import particles.ParticleEffectListener;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Loads particle effects and hands out playing copies. An effect lives in its own folder,
 * e.g. "Images/GameObjects/particleEffects/spark/", as "spark.p" (a libGDX particle file) with
 * its images beside it; each folder is loaded once. A missing effect throws. Effects handed back
 * with releaseEffect are finished here: paint keeps updating and drawing them until their last
 * particle is gone.
 */
public class EffectLoader {
    private static EffectLoader instance;
    private static final HashMap<String, com.badlogic.gdx.graphics.g2d.ParticleEffect> templates = new HashMap<>();
    private static final ObjectArrayList<String> queued = new ObjectArrayList<>();
    private static final ObjectArrayList<ParticleEffect> finishing = new ObjectArrayList<>();

    public static EffectLoader getInstance() {
        if (instance == null) {
            instance = new EffectLoader();
        }
        return instance;
    }

    /** Queues the effect folder for loadAll. */
    public void preload(String folder) {
        if (!templates.containsKey(normalize(folder)) && !queued.contains(normalize(folder))) {
            queued.add(normalize(folder));
        }
    }

    /** Loads the effect in the folder now (once); throws when it is missing. */
    public void loadEffect(String folder) {
        template(folder);
    }

    /** Loads every queued effect. */
    public static void loadAll() {
        while (queued.size() > 0) {
            String folder = queued.get(0);
            queued.removeAt(0);
            template(folder);
        }
    }

    private static String normalize(String folder) {
        return folder.endsWith("/") ? folder : folder + "/";
    }

    private static com.badlogic.gdx.graphics.g2d.ParticleEffect template(String folder) {
        final String key = normalize(folder);
        com.badlogic.gdx.graphics.g2d.ParticleEffect effect = templates.get(key);
        if (effect == null) {
            String name = key.substring(0, key.length() - 1);
            name = name.substring(name.lastIndexOf('/') + 1);
            final FileHandle file = Gdx.files.internal(key + name + ".p");
            final FileHandle images = Gdx.files.internal(key);
            effect = Bitmap.onRenderThread(new Callable<com.badlogic.gdx.graphics.g2d.ParticleEffect>() {
                @Override
                public com.badlogic.gdx.graphics.g2d.ParticleEffect call() {
                    com.badlogic.gdx.graphics.g2d.ParticleEffect loaded = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
                    loaded.load(file, images);
                    return loaded;
                }
            });
            templates.put(key, effect);
        }
        return effect;
    }

    /**
     * A playing copy of the effect in folder + name, at (x, y) turned by rotation, scaled, played
     * loops times (-1 for ever); the listener hears when it finishes. owner and attached are not
     * used by these effects.
     */
    public static ParticleEffect createEffect(String folder, String name, float x, float y, float rotation, int loops, float scaleX, float scaleY, Object owner, boolean attached, ParticleEffectListener listener) {
        com.badlogic.gdx.graphics.g2d.ParticleEffect copy = new com.badlogic.gdx.graphics.g2d.ParticleEffect(template(folder));
        copy.scaleEffect(scaleX, scaleY, (scaleX + scaleY) / 2f);
        ParticleEffect effect = new ParticleEffect(copy, loops, listener);
        effect.setPosition(x, y);
        if (rotation != 0) {
            effect.setAngle(rotation);
        }
        effect.start();
        return effect;
    }

    /** Takes over an effect that stopped emitting, to finish its remaining particles. */
    public static void releaseEffect(ParticleEffect effect) {
        effect.listener = null;
        if (!finishing.contains(effect)) {
            finishing.add(effect);
        }
    }

    /** Drops a finished effect. */
    public static void free(ParticleEffect effect) {
        finishing.removeObject(effect);
        effect.dispose();
    }

    /** Updates and draws the effects being finished; finished ones are dropped. */
    public static void paint(PolygonSpriteBatch batch, Vector32 offset) {
        for (int i = finishing.size() - 1; i >= 0; i--) {
            ParticleEffect effect = finishing.get(i);
            effect.update();
            if (effect.effect.isComplete()) {
                finishing.removeAt(i);
                effect.dispose();
            } else {
                effect.paint(batch, offset);
            }
        }
    }

    /** Forgets the playing effects and the queue (teardown); loaded effects stay cached. */
    public static void release() {
        finishing.clear();
        queued.clear();
    }
}
