/*
 * Base drawable node whose type selects how it draws: 0 is empty and not drawn, 1 is a single
 * bitmap, 2 is a bitmap frame sequence and 3 is a text box. The static factories set the type,
 * size, position and visibility. setPosition derives the left/right/top/bottom bounds from
 * position, width/height and both scales, and those bounds drive containsPoint and the red debug
 * outlines drawn when DebugManager.topLevelDebug is set. The alpha field multiplies the draw
 * scale. update, paint, draw, onDraw, contains and handleClick simply forward to onUpdate,
 * drawWithDebug or containsPoint, so subclasses override those targets.
 */
package com.taltavik.gamemanager;

import app.entities.Selectable;
import app.collections.EntityFilter;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class SpriteNode implements Selectable {

    public float top;
    public float left;
    public int width;
    public int height;
    public float posX;
    public float posY;
    public boolean visible;
    public float right;
    public float bottom;
    public Bitmap[] frames;
    /**
     * 0 empty, 1 single bitmap, 2 frame sequence, 3 text, as set by the factories and checked by
     * the draw methods and nextFrame.
     */
    public short type;
    public String text;
    public EntityFilter listener;
    public Object firstData;
    public Object secondData;

    public int spriteId;
    /**
     * Index into frames for types 1 and 2. On text nodes, 0 or 1 toggles the green fill in
     * drawTextBox.
     */
    public int frameIndex;
    public float scaleX = 1;
    public float scaleY = 1;
    public float alpha = 1;
    public boolean disposing = false;

    public SpriteNode(int id) {

        spriteId = id;
        listener = null;

    }

    public static SpriteNode createFromBitmap(int id, float x, float y, Bitmap bitmap) {
        return createSingleFrame(id, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * createEmpty positions the node before the frame is set, so the bounds come from the width
     * and height passed here and not from the bitmap.
     */
    public static SpriteNode createSingleFrame(int id, float x, float y, Bitmap bitmap, float width, float height) {
        SpriteNode single = createEmpty(id, x, y, width, height);

        single.frames = new Bitmap[]{bitmap};
        single.frameIndex = 0;
        single.type = 1;
        single.visible = true;

        return single;
    }

    public static SpriteNode createText(int id, String text, int x, int y, int width, int height) {
        return createScaledText(id, text, x, y, width, height, 1.0f);
    }

    /**
     * width and height are stored already multiplied by scale, and setPosition multiplies them
     * again by scaleX*scaleY. Width 100 at scale 2 stores 200 and gives bounds 400 wide.
     */
    public static SpriteNode createScaledText(int id, String text, int x, int y, int width, int height, float scale) {
        SpriteNode buttonSprite = new SpriteNode(id);

        buttonSprite.scaleX = scale;
        buttonSprite.width = (int) (width * scale);
        buttonSprite.height = (int) (height * scale);
        buttonSprite.setPosition(x, y);
        buttonSprite.type = 3;
        buttonSprite.visible = true;
        buttonSprite.text = text;

        return buttonSprite;
    }

    public static SpriteNode createAnimation(int id, int x, int y, Bitmap[] frames) {
        SpriteNode sprite = createFrameAnimation(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        sprite.scaleX = 1.0f;
        return sprite;
    }

    public static SpriteNode createFrameAnimation(int id, int x, int y, Bitmap[] frames, float width, float height) {
        // The one-entry array holding null from createSingleFrame is replaced by the given frames,
        // and visibility stays true.
        SpriteNode animation = createSingleFrame(id, x, y, null, width, height);
        animation.frames = frames;
        animation.frameIndex = 0;
        animation.type = 2;
        return animation;
    }

    public static SpriteNode createNamedAnimation(int id, String text, int x, int y, Bitmap[] frames, float scaleX, float scaleY) {
        SpriteNode sprite = createFrameAnimation(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        sprite.scaleX = scaleX;
        sprite.text = text;
        sprite.scaleY = scaleY;
        // Repositions at the same point so the bounds pick up the new scales. Width 50 with scaleX
        // 2 and scaleY 3 gives bounds 300 wide.
        sprite.setPosition(sprite.getX(), sprite.getY());
        return sprite;
    }

    public static SpriteNode createEmpty(int id, float x, float y, float width, float height) {
        SpriteNode bodySprite = new SpriteNode(id);
        bodySprite.width = (int) width;
        bodySprite.height = (int) height;
        bodySprite.setPosition(x, y);
        bodySprite.type = 0;
        // Empty nodes start invisible, so they neither draw nor hit-test until made visible.
        bodySprite.visible = false;
        return bodySprite;
    }

    public void drawWithDebug(PolygonSpriteBatch batch) {
        // Draws at full alpha 255 and then the debug bounds.
        drawBitmap(batch, 255);
        drawBounds(batch);
    }

    public void drawBitmap(PolygonSpriteBatch batch, float alpha) {
        if (type == 0 || !(visible))
            return;
        if (isTextType()) {
            drawTextBox(batch);
        } else {
            // Draws the current frame centred on posX/posY. The scale arguments are scaleX and
            // scaleY times this.alpha, which setScale2 writes.
            Bitmap.drawBitmapRotatedAlpha(batch, frames[frameIndex], (int) posX - frames[frameIndex].getWidth() / 2, (int) posY - frames[frameIndex].getHeight() / 2, frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0, scaleX * this.alpha, scaleY * this.alpha, alpha);
            drawBounds(batch);
        }

    }

    public void drawWithOffset(PolygonSpriteBatch batch, Vector32 vector32) {
        if (type == 0 || !(visible))
            return;
        if (isTextType()) {
            drawTextBoxWithOffset(batch, vector32);
            drawBoundsWithOffset(batch, vector32);
        } else {
            // The offset is subtracted from the position. The alpha argument is fixed at 255 here,
            // and text nodes also get the debug bounds, unlike in drawBitmap.
            Bitmap.drawBitmapRotatedAlpha(batch, frames[frameIndex], (int) posX - vector32.x - frames[frameIndex].getWidth() / 2, (int) posY - vector32.y - frames[frameIndex].getHeight() / 2, frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0, scaleX * this.alpha, scaleY * this.alpha, 255);

            drawBoundsWithOffset(batch, vector32);
        }
    }

    public void drawBounds(PolygonSpriteBatch batch) {
        if (DebugManager.topLevelDebug)
            Bitmap.drawRectOutlineFloat(batch, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
    }

    public void drawBoundsWithOffset(PolygonSpriteBatch batch, Vector32 vector32) {
        if (DebugManager.topLevelDebug)
            Bitmap.drawRectOutlineFloat(batch, left - vector32.x, top - vector32.y, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
    }

    public void setListener(EntityFilter entityFilter) {
        listener = entityFilter;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;

        // Each half-extent uses both scales on both axes. Width 40, scaleX 2 and scaleY 1.5 at x
        // 100 give left 40 and right 160.
        left = x - (width * scaleX * scaleY) / 2;
        right = x + (width * scaleX * scaleY) / 2;
        top = y - (height * scaleX * scaleY) / 2;
        bottom = y + (height * scaleY * scaleX) / 2;
    }

    public void setText(String text, float width) {
        this.text = text;
        // The stored width is the argument times scaleX, while the horizontal bounds use it times
        // scaleX*scaleY. top and bottom are left unchanged.
        this.width = (int) (width * scaleX);
        left = posX - (width * scaleX * scaleY) / 2;
        right = posX + (width * scaleX * scaleY) / 2;
    }

    public void nextFrame() {
        //for single image type this function is not usable.
        if (isTextType()) {
            // Text nodes alternate between 0 and 1, which switches the highlight fill.
            frameIndex++;
            if (frameIndex > 1)
                frameIndex = 0;
        }
        // Frame sequences wrap to 0 after the last frame, and single bitmaps never advance.
        if (type == 2) {
            frameIndex++;
            if (frameIndex >= frames.length)
                frameIndex = 0;
        }
    }

    public void onUpdate() {
    }

    public void dispose() {
        // Same re-entry guard pattern as the subclasses: the flag is cleared at the end.
        if (disposing) {
            return;
        }

        disposing = true;

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        }
        frames = null;
        listener = null;

        disposing = false;
    }

    @Override
    public void reset2() {

    }

    public boolean containsPoint(int screenX, int screenY) {
        if (visible) {
            // Strict inequalities, so a point exactly on an edge counts as outside.
            if (screenX > left && screenX < right && screenY > top && screenY < bottom)
                return true;
        }
        return false;
    }

    public void disposeSafely() {
        // Any exception from disposing the frames is swallowed, and the references are cleared
        // regardless.
        try {
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        } catch (Exception e) {

        }
        frames = null;
        listener = null;
    }

    public final void drawTextBox(PolygonSpriteBatch batch) {
        if (frameIndex > 0)
            Bitmap.drawPixel(batch, left, top, right - left, bottom - top, 0, 255, 0, 255);

        //center the text in the frame.
        float xOffset = Bitmap.bitmapFont.getWidth(text) * scaleX * scaleX;
        float yOffset = Bitmap.bitmapFont.getHeight() * scaleX * scaleX;

        // The text scale is scaleX squared, so scaleX 2 draws at 4x, centred on posX/posY. The red
        // outline that follows traces the bounds.
        Bitmap.drawTextScaled(batch, text, posX - xOffset / 2f, posY - yOffset / 2f, scaleX * scaleX);

        Bitmap.drawLine(batch, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public final void drawTextBoxWithOffset(PolygonSpriteBatch batch, Vector32 vector32) {
        if (frameIndex > 0)
            Bitmap.drawPixel(batch, left, top, right - left, bottom - top, 0, 255, 0, 255);

        //center the text in the frame.
        float xOffset = Bitmap.bitmapFont.getWidth(text) * scaleX * scaleX;
        float yOffset = Bitmap.bitmapFont.getHeight() * scaleX * scaleX;

        Bitmap.drawTextScaled(batch, text, posX - vector32.x - xOffset / 2f, posY - vector32.y - yOffset / 2f, scaleX * scaleX);

        Bitmap.drawLine(batch, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + spriteId;
    }

    public int getId() {
        return this.spriteId;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    @Override
    public void setScale2(float scale) {
        this.alpha = scale;
    }

    @Override
    public void setScaleStored(boolean x) {
        // Resets the multiplier to 1 whatever the argument is.
        this.alpha = 1.0f;
    }

    @Override
    public float getScreenX() {
        return posX;
    }

    @Override
    public float getScreenY() {
        return posY;
    }

    @Override
    public float getHeight() {
        // Returns 0 regardless of the height field.
        return 0.0f;
    }

    public boolean isTextType() {
        return this.type == 3;

    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }

    @Override
    public void release() {
    }

    public boolean disabled;

    public void update() {
        onUpdate();
    }

    public void paint(PolygonSpriteBatch batch) {
        drawWithDebug(batch);
    }

    public void draw(PolygonSpriteBatch batch) {
        drawWithDebug(batch);
    }

    public void onDraw(PolygonSpriteBatch batch) {
        drawWithDebug(batch);
    }

    public boolean contains(int x, int y) {
        return containsPoint(x, y);
    }

    public boolean handleClick(int x, int y) {
        return containsPoint(x, y);
    }

    public static SpriteNode createTextButton(int id, String text, int x, int y, int width, int height) {
        return createText(id, text, x, y, width, height);
    }

    public static SpriteNode createImageButton(int id, float x, float y, Bitmap bitmap, int width, int height) {
        return createSingleFrame(id, x, y, bitmap, width, height);
    }
}
