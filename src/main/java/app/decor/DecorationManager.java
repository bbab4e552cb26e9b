/*
 * Singleton that owns the loaded decoration layouts and regenerates their anchor points when
 * notified of update events. onLoad fills decorators from a path. updateDecorators picks one of
 * two strategies depending on whether the entity editor has entries: collider-edge points trimmed
 * to a rectangle, or vertical side points turned into decorations tracked in the static
 * pendingPoints map. Earlier decorations are removed before new ones are created, and update code
 * 167 also clears them.
 */
package app.decor;

import autocomplete.EntityEditorWindow;
import collision.ColliderObject;

import app.collections.ObjectArrayList;
import app.collections.PropertyMap;

import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;

public class DecorationManager extends DecorationSetLoader {
    public static DecorationManager instance;
    public PropertyMap decorators = new PropertyMap();
    public static PropertyMap pendingPoints = new PropertyMap();
    public ObjectArrayList points = new ObjectArrayList();

    public static DecorationManager getInstance() {
        if (instance == null) {
            instance = new DecorationManager();
        }
        return instance;
    }

    @Override
    public void dispose() {
        // Clearing the reference makes the next getInstance build a fresh manager; pendingPoints
        // is static and is not reset here.
        instance = null;
    }


    @Override
    public void onLoad(String str) {
        // The layouts are the keys of the returned map, which updateDecorators reads through
        // keyArray.
        this.decorators = loadSets("Vertical Decorator", str + "/pathDeco");
    }

    @Override
    public void onUpdate(int i) {
        if (i == 113) {
            try {
                updateDecorators();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (i == 167) {
            removeDecorations(pendingPoints);
            pendingPoints = new PropertyMap();
        }
    }

    public final void updateDecorators() {
        int i = 0;
        if (EntityEditorWindow.getInstance().entries.size() > 0) {
            ObjectArrayList collectTerrainEntities = collectTerrainEntities();
            while (i < this.decorators.keyArray().length) {
                DecorationLayout decorationLayout = (DecorationLayout) this.decorators.keyArray()[i];
                decorationLayout.generateColliderPoints(collectTerrainEntities);
                // Filtering changes colliderPoints in place, so the return value is not needed
                // here.
                filterPointsInBounds(decorationLayout.colliderPoints);
                i++;
            }
            System.out.println();
        } else {
            if (pendingPoints.size() > 0) {
                removeDecorations(pendingPoints);
                pendingPoints = new PropertyMap();
            }

            ObjectArrayList collectTerrainEntities2 = collectTerrainEntities();
            while (i < this.decorators.keyArray().length) {
                DecorationLayout decorationLayout2 = (DecorationLayout) this.decorators.keyArray()[i];
                decorationLayout2.generateVerticalPoints(collectTerrainEntities2);
                i++;
            }
            // The result becomes the set removed on the next vertical pass or on update code 167.
            pendingPoints = createDecorations(this.decorators);
        }
    }

    // drops every point that lies outside the rectangle spanned by the two corners
    public final ObjectArrayList filterPointsInBounds(ObjectArrayList objectArrayList) {

        // The corners come from the DecorationFactory fields offsetZ/offsetY and offsetX/rotation,
        // converted with toWorldX and toWorldY.
        float corner1X = GameUtils.toWorldX(DecorationFactory.getInstance().offsetZ);
        float corner1Y = GameUtils.toWorldY(DecorationFactory.getInstance().offsetY);
        float corner2X = GameUtils.toWorldX(DecorationFactory.getInstance().offsetX);
        float corner2Y = GameUtils.toWorldY(DecorationFactory.getInstance().rotation);

        // Walking from the end lets removeAt delete entries without shifting ones not yet visited;
        // bounds are inclusive and work for either corner order.
        for (int i = objectArrayList.size() - 1; i >= 0; i--) {
            Vector32 vertex32 = (Vector32) objectArrayList.get(i);

            boolean isInViewport = false;

            if ((vertex32.x >= corner1X && vertex32.x <= corner2X) || (vertex32.x >= corner2X && vertex32.x <= corner1X)) {

                if ((vertex32.y >= corner1Y && vertex32.y <= corner2Y) || (vertex32.y >= corner2Y && vertex32.y <= corner1Y)) {

                    System.out.println();

                    isInViewport = true;
                }
            }

            if (!isInViewport) {
                objectArrayList.removeAt(i);
            }
        }
        return objectArrayList;
    }

    /**
     * Builds a new list holding the same collider objects, casting each one, so a non-collider
     * entry fails here.
     */
    public ObjectArrayList collectTerrainEntities() {
        ObjectArrayList objectArrayList = new ObjectArrayList();
        ObjectArrayList objectArrayList2 = GameMap.getInstance().colliders;
        for (int i = 0; i < objectArrayList2.size(); i++) {
            objectArrayList.add((ColliderObject) objectArrayList2.get(i));
        }
        return objectArrayList;
    }
}
