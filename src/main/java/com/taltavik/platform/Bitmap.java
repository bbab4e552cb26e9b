package com.taltavik.platform;

import app.collections.SpriteFrame;
import autocomplete.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.DisposingTextureAtlas;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.BundleManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * An image of the game: a region of a loaded package (atlas), of a packed page, or a texture of
 * its own, drawn through a Sprite so it can be resized. Paths may leave out ".png".
 * <p>
 * Images are packed into shared pages while packing is DEFAULT or HUD (see setPacking); with NONE
 * each image keeps its own texture. The static helpers draw bitmaps, filled and outlined shapes
 * and debug text (in bitmapFont) with colours given as 0..255 channels, multiplied by the batch
 * colour. Textures are made on the render thread: a load from another thread (the loading
 * thread) waits for it.
 */
public class Bitmap {

    public enum Packing { NONE, HUD, DEFAULT }

    private static final int PAGE_SIZE = 2048;
    private static final int MAX_PACKED_SIZE = 1024;

    public static BitmapFont bitmapFont;
    public static BitmapFont defaultFont;
    public static Bitmap pixelBitmap;
    /** Image path → the path to load in its place (GameMap.getBitmap). */
    public static final HashMap<String, String> textureOverrides = new HashMap<>();
    public static boolean skipPackageLoading;
    public static boolean LOADER_THREAD_ENABLED_FLAG;
    /** Text draws in this frame (reset by GameGDX each frame). */
    public static int labelCount;
    /** Outlines every bitmap drawn, for the debug view. */
    public static boolean debugOutline;

    private static Packing packing = Packing.DEFAULT;
    private static final EnumMap<Packing, PixmapPacker> packers = new EnumMap<>(Packing.class);
    private static boolean pagesDirty;
    private static final HashMap<String, Texture> textureCache = new HashMap<>();
    private static final HashMap<Texture, int[]> textureUsers = new HashMap<>();
    private static final HashMap<String, TextureAtlas.AtlasRegion> packageRegions = new HashMap<>();
    private static final ArrayList<TextureAtlas> packages = new ArrayList<>();
    private static final Color clearColor = new Color(0, 0, 0, 1);
    private static final Color tint = new Color();
    private static final Color batchColor = new Color();
    private static int packedCount;

    public String path;
    public Texture texture;
    public TextureRegion region;
    public Sprite sprite;
    public float scale;
    public boolean pendingFlag;
    /** Set when the texture is a file texture (shared by the bitmaps of that file), not a page. */
    private boolean ownsTexture;

    /**
     * Loads the image at path: a region of a loaded package if one has that name, else the file
     * (with ".png" added when the path has no extension). A missing file leaves texture null.
     */
    public Bitmap(String path) {
        this.path = path;
        String key = regionKey(path);
        TextureAtlas.AtlasRegion packaged;
        synchronized (packageRegions) {
            packaged = packageRegions.get(key);
        }
        if (packaged != null) {
            this.texture = packaged.getTexture();
            setRegion(new TextureRegion(packaged));
            return;
        }
        FileHandle file = fileFor(path);
        if (file == null) {
            DebugManager.logInfo("Bitmap not found: " + path);
            return;
        }
        if (packing == Packing.NONE) {
            loadTexture(file);
        } else {
            loadPacked(file);
        }
    }

    private Bitmap() {
    }

    /** The image in path + ".png" (or path) as it exists in the assets or a downloaded bundle, or null. */
    private static FileHandle fileFor(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileHandle file = BundleManager.getBundleFile(path);
        if (file.exists() && !file.isDirectory()) {
            return file;
        }
        if (!path.toLowerCase().endsWith(".png")) {
            file = BundleManager.getBundleFile(path + ".png");
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /** Package regions are named by their path without ".png". */
    private static String regionKey(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.toLowerCase().endsWith(".png") ? path.substring(0, path.length() - 4) : path;
    }

    private void loadTexture(final FileHandle file) {
        final String key = file.path();
        Texture cached;
        synchronized (textureCache) {
            cached = textureCache.get(key);
        }
        if (cached == null) {
            cached = onRenderThread(new Callable<Texture>() {
                @Override
                public Texture call() {
                    Texture t = new Texture(file);
                    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    return t;
                }
            });
            synchronized (textureCache) {
                textureCache.put(key, cached);
            }
        }
        synchronized (textureCache) {
            int[] users = textureUsers.get(cached);
            if (users == null) {
                textureUsers.put(cached, new int[]{1});
            } else {
                users[0]++;
            }
        }
        this.ownsTexture = true;
        this.texture = cached;
        setRegion(new TextureRegion(cached));
    }

    private void loadPacked(FileHandle file) {
        Pixmap pixmap = new Pixmap(file);
        if (pixmap.getWidth() > MAX_PACKED_SIZE || pixmap.getHeight() > MAX_PACKED_SIZE) {
            pixmap.dispose();
            loadTexture(file);
            return;
        }
        final PixmapPacker pagePacker;
        Rectangle rect;
        final PixmapPacker.Page page;
        synchronized (Bitmap.class) {
            PixmapPacker p = packers.get(packing);
            if (p == null) {
                p = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, false);
                packers.put(packing, p);
            }
            pagePacker = p;
            String name = (packedCount++) + ":" + file.path();
            rect = pagePacker.pack(name, pixmap);
            page = pagePacker.getPage(name);
            pagesDirty = true;
        }
        pixmap.dispose();
        if (page.getTexture() == null) {
            onRenderThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    synchronized (Bitmap.class) {
                        return page.updateTexture(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
                    }
                }
            });
        }
        this.texture = page.getTexture();
        setRegion(new TextureRegion(texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height));
    }

    /** Regions are flipped for the y-down cameras. */
    private void setRegion(TextureRegion textureRegion) {
        textureRegion.flip(false, true);
        this.region = textureRegion;
        this.sprite = new Sprite(textureRegion);
    }

    /** Runs the job on the render thread; from another thread it waits for the render thread. */
    public static <T> T onRenderThread(Callable<T> job) {
        try {
            if (GameGDX.mainThreadId == 0 || Thread.currentThread().getId() == GameGDX.mainThreadId) {
                return job.call();
            }
            FutureTask<T> task = new FutureTask<>(job);
            Gdx.app.postRunnable(task);
            return task.get();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Uploads packed pages that changed since they were last drawn. */
    private static void updatePages() {
        if (!pagesDirty) {
            return;
        }
        synchronized (Bitmap.class) {
            pagesDirty = false;
            for (PixmapPacker p : packers.values()) {
                p.updatePageTextures(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }

    public int getWidth() {
        return sprite == null ? 0 : (int) sprite.getWidth();
    }

    public int getHeight() {
        return sprite == null ? 0 : (int) sprite.getHeight();
    }

    /** The file name without folder and extension. */
    public String getName() {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Wrap modes by TextureWrap ordinal (0 mirrored repeat, 1 clamp to edge, 2 repeat). */
    public void setWrap(int wrapU, int wrapV) {
        if (texture == null || !ownsTexture) {
            return;
        }
        final Texture t = texture;
        final Texture.TextureWrap u = Texture.TextureWrap.values()[wrapU];
        final Texture.TextureWrap v = Texture.TextureWrap.values()[wrapV];
        onRenderThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                t.setWrap(u, v);
                return true;
            }
        });
    }

    /**
     * Frees the file texture once no other bitmap of that file uses it. Regions of packages and
     * packed pages are freed with their package or pages, and cut regions with their sheet.
     */
    public void dispose() {
        if (texture != null && ownsTexture) {
            final Texture t = texture;
            boolean unused;
            synchronized (textureCache) {
                int[] users = textureUsers.get(t);
                unused = users == null || --users[0] <= 0;
                if (unused) {
                    textureUsers.remove(t);
                    textureCache.values().remove(t);
                }
            }
            if (unused) {
                onRenderThread(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        t.dispose();
                        return true;
                    }
                });
            }
        }
        ownsTexture = false;
        texture = null;
        region = null;
        sprite = null;
    }

    /** A bitmap for the rectangle (x, y, w, h) of sheet, sharing its texture. */
    public static Bitmap cloneRegion(Bitmap sheet, int x, int y, int w, int h) {
        Bitmap bitmap = new Bitmap();
        bitmap.path = sheet.path;
        bitmap.texture = sheet.texture;
        if (sheet.region != null) {
            // The sheet region is flipped; the sub-region is cut from the unflipped sheet.
            TextureRegion source = new TextureRegion(sheet.region);
            source.flip(false, true);
            bitmap.setRegion(new TextureRegion(source, x, y, w, h));
        }
        return bitmap;
    }

    // ---- packing, packages and atlases

    public static void setPacking(Packing mode) {
        packing = mode;
    }

    /** Back to packing into the default pages. */
    public static void resetPacking() {
        packing = Packing.DEFAULT;
    }

    /** Frees the default pages and every bitmap packed into them. */
    public static void disposePacker() {
        disposePacker(Packing.DEFAULT);
    }

    private static void disposePacker(final Packing group) {
        final PixmapPacker p;
        synchronized (Bitmap.class) {
            p = packers.remove(group);
        }
        if (p != null) {
            onRenderThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    p.dispose();
                    return true;
                }
            });
        }
    }

    /** Lets the GL work queued for freed textures finish. */
    public static void noOpRender() {
        onRenderThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Gdx.gl.glFlush();
                return true;
            }
        });
    }

    /** Forgets the loaded textures, so later loads read their files again. */
    public static void clearCache() {
        synchronized (textureCache) {
            textureCache.clear();
        }
    }

    /** Frees every packed page (default and HUD). */
    public static void disposeAll() {
        for (Packing group : Packing.values()) {
            disposePacker(group);
        }
    }

    /** Frees the loaded packages; clearAtlases is the same for the teardown of a level. */
    public static void clearAtlases() {
        disposeAllPackages();
    }

    /**
     * Loads the package path + ".atlas" (a texture atlas); its regions are then found by
     * new Bitmap(folder + "/" + region name), where folder is the package's folder.
     */
    public static void loadPackage(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileHandle file = BundleManager.getBundleFile(path + ".atlas");
        if (!file.exists()) {
            DebugManager.logInfo("Bitmap package not found: " + path);
            return;
        }
        TextureAtlas atlas = loadTextureAtlas(path + ".atlas");
        String folder = path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
        synchronized (packageRegions) {
            packages.add(atlas);
            for (TextureAtlas.AtlasRegion r : atlas.getRegions()) {
                packageRegions.put(regionKey(folder + r.name), r);
            }
        }
    }

    public static void disposeAllPackages() {
        final ArrayList<TextureAtlas> toDispose;
        synchronized (packageRegions) {
            toDispose = new ArrayList<>(packages);
            packages.clear();
            packageRegions.clear();
        }
        if (!toDispose.isEmpty()) {
            onRenderThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (TextureAtlas atlas : toDispose) {
                        atlas.dispose();
                    }
                    return true;
                }
            });
        }
    }

    /** Whether a loaded package has the image at path. */
    public static boolean hasAtlasRegion(String path) {
        synchronized (packageRegions) {
            return packageRegions.containsKey(regionKey(path));
        }
    }

    /**
     * Loads a texture atlas; its page textures are made on the render thread. Its regions stay
     * unflipped: skeletons turn themselves for the y-down cameras (flipY) and package bitmaps are
     * flipped by setRegion.
     */
    public static TextureAtlas loadTextureAtlas(String path) {
        FileHandle file = BundleManager.getBundleFile(path.startsWith("/") ? path.substring(1) : path);
        final TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(file, file.parent(), false);
        return onRenderThread(new Callable<TextureAtlas>() {
            @Override
            public TextureAtlas call() {
                return new DisposingTextureAtlas(data);
            }
        });
    }

    // ---- frame and debug state

    public static void setClearColor(RgbaColor color) {
        clearColor.set(color.redChannel / 255f, color.greenChannel / 255f, color.blueChannel / 255f, color.alphaChannel / 255f);
    }

    /** Clears the screen (colour and depth) with the clear colour. */
    public static void clearDepth() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }

    public static void setDebugOutline(boolean outline) {
        debugOutline = outline;
    }

    /** The bitmap debug key toggles the outlines. */
    public static void onDebugKey() {
        setDebugOutline(!debugOutline);
    }

    /** Loads the debug font and the one-pixel bitmap the shape helpers draw with. */
    public static void init() {
        if (pixelBitmap == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            Bitmap pixel = new Bitmap();
            pixel.path = "pixel";
            pixel.texture = new Texture(pixmap);
            pixmap.dispose();
            pixel.setRegion(new TextureRegion(pixel.texture));
            pixelBitmap = pixel;
        }
        if (bitmapFont == null) {
            try {
                bitmapFont = new BitmapFont("fonts/white/White");
                defaultFont = bitmapFont;
            } catch (Exception e) {
                DebugManager.logInfo("Debug font not loaded: " + e);
            }
        }
    }

    public static int getFontHeight() {
        return bitmapFont == null ? 0 : bitmapFont.getHeight();
    }

    public static int getTextWidth(String text) {
        return bitmapFont == null ? 0 : bitmapFont.getWidth(text);
    }

    // ---- drawing core

    /**
     * Draws the rectangle (srcX, srcY, srcW, srcH) of the bitmap (the whole bitmap when srcW or
     * srcH is negative) with its top-left at (x, y), turned by rotation degrees about
     * (originX, originY) and scaled about it, tinted with r, g, b, a.
     */
    public static void drawBitmapFull(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcW, float srcH, int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.region == null) {
            return;
        }
        updatePages();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        TextureRegion region = bitmap.region;
        if (srcW >= 0 && srcH >= 0) {
            // The source rectangle is in pixels of the drawn size, cut from the unflipped region.
            float fx = bitmap.region.getRegionWidth() / Math.max(width, 1);
            float fy = bitmap.region.getRegionHeight() / Math.max(height, 1);
            TextureRegion source = new TextureRegion(bitmap.region);
            source.flip(false, true);
            region = new TextureRegion(source, (int) (srcX * fx), (int) (srcY * fy), (int) (srcW * fx), (int) (srcH * fy));
            region.flip(false, true);
            width = srcW;
            height = srcH;
        }
        beginTint(batch, r, g, b, a);
        batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        endTint(batch);
        GameGDX.textureFillCount += Math.abs(width * scaleX * height * scaleY);
        if (debugOutline) {
            outline(batch, x + originX - originX * scaleX, y + originY - originY * scaleY, width * scaleX, height * scaleY);
        }
    }

    private static void outline(PolygonSpriteBatch batch, float x, float y, float w, float h) {
        boolean was = debugOutline;
        debugOutline = false;
        drawRectOutlineFloat(batch, x, y, w, h, 255, 0, 255, 255, 1);
        debugOutline = was;
    }

    private static void beginTint(PolygonSpriteBatch batch, int r, int g, int b, int a) {
        batchColor.set(batch.getColor());
        tint.set(r / 255f * batchColor.r, g / 255f * batchColor.g, b / 255f * batchColor.b, a / 255f * batchColor.a);
        batch.setColor(tint);
    }

    private static void endTint(PolygonSpriteBatch batch) {
        batch.setColor(batchColor);
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawImage(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y) {
        drawBitmap(batch, bitmap, x, y);
    }

    public static void drawBitmapAlpha(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, int alpha) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, alpha, 0, 0, 0, 1, 1);
    }

    /** Top-left at (x, y), scaled about that corner. */
    public static void drawBitmapScaled(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    /** Centred on (x, y), scaled about its centre. */
    public static void drawBitmapCentered(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        drawBitmapFull(batch, bitmap, x - w / 2, y - h / 2, -1, -1, -1, -1, 255, 255, 255, 255, w / 2, h / 2, 0, scale, scale);
    }

    /** Centred on (x, y), scaled and turned about its centre. */
    public static void drawBitmapCenteredRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale, float rotation) {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        drawBitmapFull(batch, bitmap, x - w / 2, y - h / 2, -1, -1, -1, -1, 255, 255, 255, 255, w / 2, h / 2, rotation, scale, scale);
    }

    /** Centred on (x, y) minus the offset, turned and scaled about its centre. */
    public static void drawBitmapCenteredAt(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float rotation, float scaleX, float scaleY, Vector32 offset) {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        drawBitmapFull(batch, bitmap, x - offset.x - w / 2, y - offset.y - h / 2, -1, -1, -1, -1, 255, 255, 255, 255, w / 2, h / 2, rotation, scaleX, scaleY);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapBasic(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmapRotated(batch, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapRotatedAlpha(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, float alpha) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, (int) alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapRotatedTinted(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int r, int g, int b, int a) {
        drawBitmapFull(batch, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * A sprite-sheet frame: its trimmed image is placed at its trim offset inside the untrimmed
     * frame whose top-left is (x, y); origin, scale and rotation refer to the untrimmed frame.
     */
    public static void drawBitmapRotatedTinted(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation, int r, int g, int b, int a) {
        if (frame == null) {
            return;
        }
        drawBitmapFull(batch, frame.image, x + frame.offsetX, y + frame.offsetY, -1, -1, -1, -1, r, g, b, a, originX - frame.offsetX, originY - frame.offsetY, rotation, scaleX, scaleY);
    }

    /** A sprite-sheet frame at (x, y) minus the camera offset. */
    public static void drawAttachmentAt(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, Vector32 offset) {
        drawBitmapRotatedTinted(batch, frame, x - offset.x, y - offset.y, originX, originY, scaleX, scaleY, rotation, 255, 255, 255, 255);
    }

    /**
     * The part (srcX, srcY, srcW, srcH) of the bitmap at (x, y), tinted, turned about
     * (originX, originY) and scaled, minus the offset. Its one caller passes 0 for flags, which
     * changes nothing.
     */
    public static void drawBitmapOffsetTinted(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, int flags, float originX, float originY, float rotation, float scaleX, float scaleY, Vector32 offset, int r, int g, int b, int a) {
        drawBitmapFull(batch, bitmap, x - offset.x, y - offset.y, srcX, srcY, srcW, srcH, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    /** Centred on the bone's world position, at the bone's world scale. */
    public static void drawBoneBitmap(PolygonSpriteBatch batch, Bitmap bitmap, Bone bone) {
        drawBitmapCentered(batch, bitmap, bone.getWorldX(), bone.getWorldY(), Math.abs(bone.getWorldScaleX()));
    }

    public static void drawBoneBitmapScaled(PolygonSpriteBatch batch, Bitmap bitmap, Bone bone, float scale) {
        drawBitmapCentered(batch, bitmap, bone.getWorldX(), bone.getWorldY(), scale);
    }

    /**
     * The sector of the bitmap that starts at startAngle (degrees, 90 = up) and sweeps clockwise
     * by sweep degrees, about the bitmap's centre; (x, y) is the bitmap's top-left.
     */
    public static void drawSectorAt(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float sweep, float startAngle, float scaleX, float scaleY, int r, int g, int b, int a) {
        if (bitmap == null || bitmap.region == null || sweep <= 0) {
            return;
        }
        updatePages();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cx = w / 2;
        float cy = h / 2;
        int steps = Math.max(2, (int) Math.ceil(Math.min(sweep, 360) / 10f));
        float[] vertices = new float[(steps + 2) * 2];
        short[] triangles = new short[steps * 3];
        // Region coordinates run bottom-up; the centre is the first vertex of the fan.
        vertices[0] = cx;
        vertices[1] = cy;
        for (int i = 0; i <= steps; i++) {
            float angle = (startAngle - Math.min(sweep, 360) * i / steps) * MathUtils.degreesToRadians;
            float dx = MathUtils.cos(angle);
            float dy = MathUtils.sin(angle);
            // Out to the edge of the bitmap's rectangle along this direction.
            float t = Math.min(dx == 0 ? Float.MAX_VALUE : cx / Math.abs(dx), dy == 0 ? Float.MAX_VALUE : cy / Math.abs(dy));
            vertices[2 + i * 2] = cx + dx * t;
            vertices[3 + i * 2] = cy + dy * t;
        }
        for (int i = 0; i < steps; i++) {
            triangles[i * 3] = 0;
            triangles[i * 3 + 1] = (short) (i + 1);
            triangles[i * 3 + 2] = (short) (i + 2);
        }
        TextureRegion source = new TextureRegion(bitmap.region);
        source.flip(false, true);
        PolygonRegion polygon = new PolygonRegion(source, vertices, triangles);
        beginTint(batch, r, g, b, a);
        // The region is drawn upside down (y-down cameras) by a negative height about the centre.
        batch.draw(polygon, x, y, cx, cy, w, h, scaleX, -scaleY, 0);
        endTint(batch);
    }

    /** The sector of the bitmap centred on (x, y) (see drawSectorAt), scaled. */
    public static void drawArc(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float sweep, float startAngle, float scale) {
        if (bitmap == null) {
            return;
        }
        drawSectorAt(batch, bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, sweep, startAngle, scale, scale, 255, 255, 255, 255);
    }

    // ---- shapes

    /** A filled rectangle with its top-left at (x, y). */
    public static void drawPixel(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        if (pixelBitmap == null) {
            return;
        }
        beginTint(batch, r, g, b, a);
        batch.draw(pixelBitmap.region, x, y, width, height);
        endTint(batch);
        GameGDX.pixelFillCount += Math.abs(width * height);
    }

    public static void drawPixelColored(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        drawPixel(batch, x, y, width, height, r, g, b, a);
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        drawPixel(batch, x, y, width, height, r, g, b, a);
    }

    /** A line of the given thickness from (x1, y1) to (x2, y2). */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, float thickness, int r, int g, int b, int a) {
        if (pixelBitmap == null) {
            return;
        }
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float angle = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;
        beginTint(batch, r, g, b, a);
        batch.draw(pixelBitmap.region, x1, y1 - thickness / 2, 0, thickness / 2, length, thickness, 1, 1, angle);
        endTint(batch);
        GameGDX.pixelFillCount += length * thickness;
    }

    public static void drawLineWithOffset(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, float thickness, int r, int g, int b, int a, Vector32 offset) {
        drawLine(batch, x1 - offset.x, y1 - offset.y, x2 - offset.x, y2 - offset.y, thickness, r, g, b, a);
    }

    /** The closed outline through the first count points (x, y pairs), shifted by (offsetX, offsetY). */
    public static void drawPolyline(PolygonSpriteBatch batch, float[] points, int thickness, int count, int r, int g, int b, int a, float offsetX, float offsetY) {
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            drawLine(batch, points[i * 2] + offsetX, points[i * 2 + 1] + offsetY, points[j * 2] + offsetX, points[j * 2 + 1] + offsetY, thickness, r, g, b, a);
        }
    }

    /**
     * The outline through the first count points, shifted by (offsetX, offsetY); closed joins
     * the last point to the first.
     */
    public static void drawPathOutline(PolygonSpriteBatch batch, Vector32[] points, int thickness, int count, int r, int g, int b, int a, float offsetX, float offsetY, boolean closed) {
        int n = Math.min(count, points.length);
        for (int i = 0; i + 1 < n; i++) {
            drawLine(batch, points[i].x + offsetX, points[i].y + offsetY, points[i + 1].x + offsetX, points[i + 1].y + offsetY, thickness, r, g, b, a);
        }
        if (closed && n > 2) {
            drawLine(batch, points[n - 1].x + offsetX, points[n - 1].y + offsetY, points[0].x + offsetX, points[0].y + offsetY, thickness, r, g, b, a);
        }
    }

    /** The outline of the rectangle with its top-left at (x, y). */
    public static void drawRectOutlineFloat(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a, int thickness) {
        drawPixel(batch, x, y, width, thickness, r, g, b, a);
        drawPixel(batch, x, y + height - thickness, width, thickness, r, g, b, a);
        drawPixel(batch, x, y, thickness, height, r, g, b, a);
        drawPixel(batch, x + width - thickness, y, thickness, height, r, g, b, a);
    }

    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a, int thickness) {
        drawRectOutlineFloat(batch, x, y, width, height, r, g, b, a, thickness);
    }

    /** A small square marker centred on (x, y). */
    public static void drawPointColor(PolygonSpriteBatch batch, float x, float y, RgbaColor color) {
        drawPixel(batch, x - 5, y - 5, 10, 10, color.redChannel, color.greenChannel, color.blueChannel, color.alphaChannel);
    }

    public static void drawDebugPoint(PolygonSpriteBatch batch, float x, float y) {
        drawPointColor(batch, x, y, RgbaColor.red);
    }

    public static void drawPointAtColor(PolygonSpriteBatch batch, float x, float y, Vector32 offset, RgbaColor color) {
        drawPointColor(batch, x - offset.x, y - offset.y, color);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, Vector32 offset) {
        drawPointAtColor(batch, x, y, offset, RgbaColor.red);
    }

    public static void drawPointAt(PolygonSpriteBatch batch, float x, float y, Vector32 offset) {
        drawPoint(batch, x, y, offset);
    }

    public static void drawPointRelative(PolygonSpriteBatch batch, Vector32 point, Vector32 offset) {
        drawPoint(batch, point.x, point.y, offset);
    }

    // ---- debug text in bitmapFont

    /** Text with its top-left at (x, y), scaled and tinted. */
    public static void drawTextScaledColor(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) {
        if (bitmapFont == null) {
            return;
        }
        labelCount++;
        bitmapFont.drawColored(text, batch, x, y, r, g, b, a, scale);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        drawTextScaledColor(batch, text, x, y, r, g, b, a, 1);
    }

    public static void drawTextInt(PolygonSpriteBatch batch, String text, int x, int y, int r, int g, int b, int a) {
        drawText(batch, text, x, y, r, g, b, a);
    }

    public static void drawTextRed(PolygonSpriteBatch batch, String text, float x, float y) {
        drawText(batch, text, x, y, 255, 0, 0, 255);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        drawText(batch, text, x, y, 255, 255, 255, 255);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawTextScaledColor(batch, text, x, y, 255, 255, 255, 255, scale);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset) {
        drawString(batch, text, x - offset.x, y - offset.y);
    }

    public static void drawTextAt(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset) {
        drawString(batch, text, x, y, offset);
    }

    public static void drawTextScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public static void drawTextScaled(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset, float scale) {
        drawString(batch, text, x - offset.x, y - offset.y, scale);
    }

    public static void drawTextAlpha(PolygonSpriteBatch batch, String text, float x, float y, float scale, int alpha) {
        drawTextScaledColor(batch, text, x, y, 255, 255, 255, alpha, scale);
    }

    /** Text with its right end at (x, y) minus the offset. */
    public static void drawStringAnchored(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset) {
        drawString(batch, text, x - offset.x - getTextWidth(text), y - offset.y);
    }

    /** Text centred on (x, y) minus the offset, scaled. */
    public static void drawTextCenteredScaled(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset, float scale) {
        if (bitmapFont == null) {
            return;
        }
        labelCount++;
        bitmapFont.drawCentered(batch, text, x - offset.x, y - offset.y, scale);
    }

    public static void drawTextCentered(PolygonSpriteBatch batch, String text, float x, float y, Vector32 offset) {
        drawTextCenteredScaled(batch, text, x, y, offset, 1);
    }

    /**
     * Tinted text at (x, y), scaled and turned by angle degrees about (originX, originY), which
     * is relative to (x, y).
     */
    public static void drawTextTransformed(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale, float originX, float originY, float angle) {
        if (bitmapFont == null) {
            return;
        }
        labelCount++;
        bitmapFont.drawRotated(text, batch, x, y, r, g, b, a, scale, scale, originX, originY, angle);
    }
}
