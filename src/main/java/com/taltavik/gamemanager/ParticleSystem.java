package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Floating texts of the map (e.g. "+3" over a collected star): each moves by its velocity every
 * frame, optionally fading out, and disappears when its life time (ms) is over. They are drawn
 * in screen coordinates before the GUI.
 */
public class ParticleSystem {
    private final ObjectArrayList<TextParticle> particles = new ObjectArrayList<>();

    private static class TextParticle {
        String text;
        BitmapFont font;
        float x, y, vx, vy, scale;
        int r, g, b;
        boolean fade;
        int lifeMs, ageMs;
    }

    /**
     * Adds the text at pos moving by velocity each frame, tinted r, g, b, at scale, for lifeMs.
     * size and flag are passed by the callers but do not change these text particles.
     */
    public void addParticle(String text, int lifeMs, Vector32 pos, Vector32 velocity, int r, int g, int b, float scale, boolean fade, float size, boolean flag, BitmapFont font) {
        if (font == null) {
            return;
        }
        TextParticle p = new TextParticle();
        p.text = text;
        p.font = font;
        p.x = pos.x;
        p.y = pos.y;
        p.vx = velocity.x;
        p.vy = velocity.y;
        p.r = r;
        p.g = g;
        p.b = b;
        p.scale = scale;
        p.fade = fade;
        p.lifeMs = lifeMs;
        particles.add(p);
    }

    /** Moves every text on by one frame and draws it; finished texts are dropped. */
    public void paint(PolygonSpriteBatch batch) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            TextParticle p = particles.get(i);
            p.x += p.vx;
            p.y += p.vy;
            p.ageMs += 16;
            if (p.ageMs >= p.lifeMs) {
                particles.removeAt(i);
                continue;
            }
            int alpha = p.fade ? (int) (255 * (1f - p.ageMs / (float) p.lifeMs)) : 255;
            p.font.drawCenteredColored(batch, p.text, p.x, p.y, p.scale, p.r, p.g, p.b, alpha);
        }
    }

    public void stopAll() {
        particles.clear();
    }

    public void dispose() {
        particles.clear();
    }
}
