/*
 * Represents one tappable area on the level-select map, bounded by a world-space rectangle and
 * tied to a LevelInfo and to a LevelIcon that it creates and adds to the game map. The constructor
 * reads the area's multipliers from map attributes, picks a state from the level's unlock status
 * and pushes it to the icon through setState. The area and the icon deallocate each other, and a
 * deallocating flag on each stops the recursion. The first area loads a shared static font, and
 * _deallocateStatic disposes it.
 */
package app.levelselect3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.CameraController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

import app.entities.MapRouter;
import app.entities.Selectable;
import app.levelselect.LevelSelectScreen;

public class LevelArea extends GameEntity implements Selectable {
    /**
     * State codes are stored in state and passed to the icon as its level type; stateUnset is 0 by
     * default.
     */
    public static int stateLocked = 1;
    public static int stateOpened = 2;
    public static int stateCompleted = 3;
    public static int stateUnset;
    public LevelInfo levelInfo;
    public int state = 0;
    public LevelIcon icon;

    public float minX = 0.0f;
    public float maxX = 0.0f;
    public float minY = 0.0f;
    public float maxY = 0.0f;
    public float paddingX;
    public float paddingY;
    public float paddingZ;
    /**
     * Icon scale saved by setScaleStored(true) and used as the base factor in setScale2.
     */
    public float scale;
    public boolean deallocating = false;
    public static BitmapFont levelSelectFont;
    public float cashMultiplier;
    public float xpMultiplier;
    public float enemyHpMultiplier;

    public LevelArea(int i, MapObjectData entityMapInfo) {
    }

    public LevelArea(MapObjectData entityMapInfo, int index, float x1, float x2, float y1, float y2) {
        this.minX = x1;
        this.maxX = x2;
        this.minY = y1;
        this.maxY = y2;
        try {
            // If the lookup throws, the trace is printed and levelInfo stays null.
            this.levelInfo = (LevelInfo) LevelManager.levels.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.entityMapInfo = entityMapInfo;
        // Missions that use global multipliers read the area's own; the defaults match the map's.
        this.cashMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("cashMultiplier", "5"));
        this.xpMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("xpMultiplier", "1"));
        this.enemyHpMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("enemyHpMultiplier", "1"));
        // The font is static, so only the first area built after _initStatic or _deallocateStatic
        // loads it. A failed load leaves it null, and the next area tries again.
        if (levelSelectFont == null) {
            try {
                levelSelectFont = new BitmapFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Rotation is zeroed on the shared map data before the icon is built from that same data.
        entityMapInfo.rotation = new float[]{0.0f, 0.0f, 0.0f};
        // The last unlocked level gets state 0 (stateUnset), other available levels get
        // stateOpened (2) and the rest get stateLocked (1).
        if (index == LevelManager.getLastUnlockedLevel()) {
            this.state = 0;
        } else if (this.levelInfo.isAvailable()) {
            this.state = 2;
        } else {
            this.state = 1;
        }
        this.icon = new LevelIcon(10, entityMapInfo, this.state, this.levelInfo);
        this.icon.setArea(this);
        GameMap.getInstance().entityList.add(this.icon);
        this.position = new Vector32(entityMapInfo.position[0], entityMapInfo.position[1]);
        // getLevelNumberText() must be a decimal integer string, or parseInt throws.
        MapRouter.registerLevel(Integer.parseInt(this.levelInfo.getLevelNumberText()));
        // Repeats the state already given to the icon constructor, writing it to icon.levelType
        // and calling applyLevelType again.
        setState(this.state);
    }

    public static void _deallocateStatic() {
        if (levelSelectFont != null) {
            levelSelectFont.dispose();
        }
        levelSelectFont = null;
    }

    /**
     * Only drops the reference; unlike _deallocateStatic, it does not dispose a loaded font.
     */
    public static void _initStatic() {
        levelSelectFont = null;
    }

    /**
     * Bounds are exclusive: with minX 0 and maxX 10, x 10 counts as outside.
     */
    public boolean isInside(float x, float y) {
        return x > this.minX && x < this.maxX && y > this.minY && y < this.maxY;
    }

    @Override
    public void reset2() {
    }

    public void update() {
    }

    public void delayedUpdate() {
    }

    public void onTap(int pointerId, int x, int y) {
    }

    public void setState(int state) {
        this.state = state;
        icon.levelType = state;
        icon.applyLevelType(state);
    }

    /**
     * Gives half the area's height whatever the order of the bounds: minY 2 and maxY 8 give 3.
     */
    public float getTutorialHeightOffset() {
        return Math.abs(this.minY - this.maxY) / 2.0f;
    }

    public float getTutorialWidthOffset() {
        return Math.abs(this.minX - this.maxX) / 2.0f;
    }

    /**
     * With enable true, saves the icon's current x scale; with false, puts that saved scale back
     * on the icon.
     */
    @Override
    public  void setScaleStored(boolean enable)
    {
        if(enable)
        {
            scale = icon.getScaleX();
        }
        else
        {
            icon.setScale(scale);
        }
    }

    /**
     * Scales relative to the stored scale: a stored 2 and a scale of 0.5 set the icon scale to 1,
     * which the icon applies to its root bone on its next update.
     */
    @Override
    public void setScale2( float scale) {
        this.icon.setIconScale(scale * this.scale);
    }

    /**
     * The flag makes a nested call return at once. The icon's _deallocateClass calls back into
     * this area, which finds deallocating true and returns, so each object is torn down once.
     */
    public void _deallocateClass() {
        if (!this.deallocating) {
            this.deallocating = true;
            if (this.icon != null) {
                this.icon._deallocateClass();
            }
            this.icon = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    @Override
    public float getHeight() {
        return position.z;
    }

    @Override
    public boolean isDisabled()
    {
        return false;
    }

    @Override
    public float getScreenY()
    {
        return CameraController.toScreenY(position.y);
    }

    @Override
    public boolean isFocused()
    {
        return false;
    }

    @Override
    public float getScreenX()
    {
        return CameraController.toScreenX(position.x);
    }

    @Override
    public String toString() {
        if (this.levelInfo != null) {
            return "" + this.levelInfo.toString().trim();
        }
        return super.toString();
    }

    /**
     * Draws the area's screen coordinates as red text at its position less the view offset.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        String text = getScreenX() + ", " + getScreenY();
        Bitmap.drawTextRed(polygonSpriteBatch, text, (this.position.x - vector32.x) - 0.0f, (this.position.y - vector32.y) - 0.0f);
    }

    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        super.paintEntity(polygonSpriteBatch, vector32);
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polygonSpriteBatch, Vector32 vector32) {
        this.icon.paint(polygonSpriteBatch, vector32);
        this.icon.paintForTutorialGUIOnPaint(polygonSpriteBatch, vector32);
    }

    public void onPressedEventForTutorial(int pointerId, int x, int y) {
    }

    /**
     * The screen point is turned into world space because the bounds are in world coordinates.
     */
    public void onReleasedEventForTutorial(int pointerId, int x, int y) {
        if (isInside(CameraController.toWorldX(x), CameraController.toWorldY(y))) {
            onTap(pointerId, x, y);
            // A tap inside ends the level-select tutorial step that waits for it.
            LevelSelectScreen.onTutorialFinished(LevelSelectScreen.pendingTutorial);
        }
    }

    @Override
    public boolean isHidden()
    {
        return hide;
    }

    /**
     * Simulates a tap at the area's position, truncated to ints; onTap has no body here.
     */
    @Override
    public void release()
    {
        onTap(0, (int)position.x, (int)position.y);
    }

    public void animationEvent(int i, float f, String str) {
    }

    public void animationStateComplete(int animId) {
    }

    public void resetEntity() {
    }
}
