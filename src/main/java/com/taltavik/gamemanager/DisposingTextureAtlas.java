package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

public class DisposingTextureAtlas extends TextureAtlas {

    public DisposingTextureAtlas(TextureAtlas.TextureAtlasData data) {
        super(data);
    }

    @Override
    public void dispose() {
        ObjectSet<Texture> textures = getTextures();
        Iterator<Texture> it = textures.iterator();
        while (it.hasNext()) {
            Texture texture = it.next();
            // An exception from one texture is swallowed, so every remaining texture still gets
            // dispose() before the set is cleared.
            try {
                texture.dispose();
            } catch (Exception e) {
                // Keep going with the remaining textures
            }

        }
        textures.clear();
        super.dispose();
    }


}
