package app.collections;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Shaders the bitmap objects switch to while drawing. No overlay shader source ships with the
 * game, so overlayShader stays null and setShader(null) draws with the batch's default shader.
 */
public abstract class Shaders {
    public static ShaderProgram overlayShader;
}
