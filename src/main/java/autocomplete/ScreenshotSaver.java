/*
 * Holds one captured Pixmap between captureScaled and savePng, so captureScaled must run first.
 * savePng disposes the pixmap and clears the field, so each capture can be saved once.
 */
package autocomplete;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

/**
 * Captures a screen region, scales it, and writes it as a PNG; run flips the bottom-up rows when saving.
 */
public class ScreenshotSaver implements Runnable {

    public String path;
    public Pixmap pixmap;

    public ScreenshotSaver(String path){
        this.path = path;
    }

    public void captureScaled (int x, int y, int width, int width_scale, float height_scale) {
        // Pack alignment 1 makes glReadPixels write rows tightly, matching the RGBA8888 Pixmap
        // buffer with no row padding.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        // The second int is used as the pixel height and the float scales both dimensions; for
        // example 800, 600 and 0.5 give a 400-by-300 result.
        pixmap = new Pixmap(width, width_scale, Pixmap.Format.RGBA8888);

        Gdx.gl.glReadPixels(x, y, width, width_scale, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());

        Pixmap half = new Pixmap(
            (int) (width * height_scale),
            (int) (width_scale * height_scale),
            Pixmap.Format.RGBA8888
        );

        half.drawPixmap(pixmap,
            0, 0, width, width_scale,
            0, 0, (int) (width * height_scale), (int) (width_scale * height_scale));

        // The full-size buffer is freed once copied; only the scaled one is kept.
        pixmap.dispose();

        pixmap = half;
    }

    public void savePng(boolean flipY){
        PixmapIO.PNG writer = new PixmapIO.PNG();
        writer.setFlipY(flipY);
        try {
            writer.write(Gdx.files.external(path), pixmap);
        } catch (IOException e) {
            // A write failure is only printed; the pixmap is still disposed below.
            e.printStackTrace();
        }

        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        savePng(true);
    }
}
