package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

public class DisposingTextureAtlas extends TextureAtlas {


    @Override
    public void a() {
        ObjectSet<Texture> textures = v();
        Iterator<Texture> it = textures.iterator();
        while (it.hasNext()) {
            Texture texture = it.next();
            // An exception from one texture is swallowed, so every remaining texture still gets
            // a() before the set is cleared.
            try {
                texture.a();
            } catch (Exception e) {
                // Keep going with the remaining textures
            }

        }
        textures.clear();
        super.a();
    }


}
