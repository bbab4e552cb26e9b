/*
 * Holds the fonts, textures, nine-patches and close icon that the dialogs share, as static fields
 * filled in by load. load must run before any MessageDialog is built, because that constructor
 * reads the three drawables, font, messageFont and closeImage from here. Each call to load creates
 * new Texture objects.
 */
package popup;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public abstract class DialogAssets
{
    public static BitmapFont font;
    public static BitmapFont messageFont;
    public static BitmapFont fallbackFont;

    public static Bitmap closeImage;
    public static Bitmap secondaryBitmap;
    public static Bitmap tertiaryBitmap;

    public static Texture boxTexture;
    public static Texture buttonTexture;
    public static Texture buttonGreenTexture;

    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable buttonHighlightDrawable;

    public static NinePatchDrawable boxDrawable;
    public static NinePatch buttonPatch;
    public static NinePatch boxPatch;
    public static NinePatch buttonGreenPatch;

    /**
     * Drops only the references in boxPatch and buttonDrawable, and every other field keeps its
     * value, so load must run again before those two are read.
     */
    public static void releasePatches(){
        boxPatch = null;
        buttonDrawable = null;
    }

    public static void load()
    {
        // Sound id 157 is the one MessageDialog plays when a button is tapped.
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // The four numbers are the left, right, top and bottom borders in pixels that libGDX keeps
        // unscaled when the patch is stretched.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);



        buttonTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);

        buttonGreenTexture = new Texture("Images/buttonpatchGreen.9.png");
        buttonGreenPatch = new NinePatch(buttonGreenTexture, 23, 24, 20, 19);

        closeImage=new Bitmap("Images/close.png");



        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        buttonHighlightDrawable = new NinePatchDrawable(buttonGreenPatch);

        // The GameSettings fonts are read when load runs, so font and messageFont both point at
        // the same font object.
        messageFont=font=GameSettings.brownFontSmall;
        fallbackFont =GameSettings.whiteFont2;

    }

}
