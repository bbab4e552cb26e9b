package particles;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;

/**
 * Hears a particle effect stop emitting and, later, finish (no particle left).
 */
public interface ParticleEffectListener {
    void particleEffectEmissionComplete(ParticleEffect effect);

    void particleEffectComplete(ParticleEffect effect);
}
