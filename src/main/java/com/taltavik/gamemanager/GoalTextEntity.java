/*
 * Draws a fixed upper-case goal line from a bitmap font, but only while the current mission is a
 * boss fight and a map is loaded. Both the visibility decision and the drawing happen in paint,
 * which runs the parent update, sets hide, then hides or shows the children before drawing. Two
 * decoration text entities are fetched by name after all map objects exist, and are torn down
 * together with the font and the text block. The bounds and update checks return true for any
 * rect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import app.entities.MapRouter;
import app.objects.ImageEntity;
import app.objects.TextEntity;

import java.io.IOException;

public class GoalTextEntity extends ImageEntity {


    public TextEntity decorationTop, decorationBottom;
    public boolean disposing = false;
    public BitmapFont font;
    public TextBlock goalText;

    public GoalTextEntity(MapObjectData mapObjectInfo) {
        super(mapObjectInfo);
        // A load failure is only printed, and construction continues with font still null.
        try {
            font = new BitmapFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The block is 1.3 times the screen width, e.g. 1040 for an 800-wide screen; the text is
        // upper-cased before it is passed in.
        goalText = new TextBlock(font, (int) (GameManager.screenWidth * 1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 4, 0.8f, (int) (font.lineHeight * 0.2f), null, null);
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entry while the teardown chain runs. Each owned resource is released
        // and nulled, so a later call finds nothing left to free.
        if (disposing) return;
        disposing = true;
        if (font != null) font.dispose();
        font = null;
        if (goalText != null) goalText.dispose();
        goalText = null;
        if (decorationTop != null) decorationTop._deallocateClass();
        decorationTop = null;
        if (decorationBottom != null) decorationBottom._deallocateClass();
        decorationBottom = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Looked up once all map objects have been created; teardown checks both fields for null.
        decorationTop = (TextEntity) GameMap.namedEntities.get("s_DecorationText.60489");
        decorationBottom = (TextEntity) GameMap.namedEntities.get("s_DecorationText.60492");
    }

    @Override
    public void update() {

    }

    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Vector32 cameraPosition) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraPosition) {
        // update() is overridden to do nothing, so the parent's update runs here during paint
        // instead.
        super.update();
        // Visible only when a mission exists, that mission is a boss fight and a current map is
        // set; every other case hides it.
        if (LevelManager.currentMission == null) hide = true;
        else if (!LevelManager.currentMission.bossFight) hide = true;
        else if (MapRouter.currentMap != null) hide = false;
        else hide = true;
        if (hide) {
            hideChildren();
            return;
        }

        showChildren();
        // Drawn at the entity position relative to the camera, offset 10 units on y.
        goalText.draw(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y + 10, 1f, 255, 165, 0, 255);
    }


    @Override
    public boolean isPositionInsideRect(Bounds rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return true;
    }


    @Override
    public boolean shouldUpdateObject(Bounds additiveScreenRect) {
        return true;
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {

    }


    /**
     * Sets hide on every child, each of which must be a GameEntity.
     */
    public final void hideChildren() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = true;
            }
        }
    }

    /**
     * Children are unhidden only in test builds, and only when their map properties have no
     * "hideCondition" key. Otherwise they are left as they are.
     */
    public final void showChildren() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (GameSettings.isTestBuild)
                    if (!((GameEntity) childrenList.get(i)).entityMapInfo.properties.containsKey("hideCondition"))
                        ((GameEntity) childrenList.get(i)).hide = false;
            }
        }
    }

}
