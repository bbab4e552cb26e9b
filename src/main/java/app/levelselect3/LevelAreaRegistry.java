/*
 * Holds static lists of level areas and map entities. allocateAll creates empty lists, and
 * deallocateAll tears down every non-null element before dropping both lists.
 */
package app.levelselect3;

import app.collections.ObjectArrayList;
import app.gui.GuiPanel;
import app.entities.SurvivalMapEntity;

public abstract class LevelAreaRegistry extends GuiPanel {
    public static ObjectArrayList areas;
    public static ObjectArrayList entities;
    public static int nextId;

    /**
     * Elements are cast to LevelArea and SurvivalMapEntity, so any other type throws
     * ClassCastException; after this, both lists are null until allocateAll runs.
     */
    public static void deallocateAll()
    {
        if(areas != null){
            for (int i = 0; i < areas.size(); i ++) {
                if (areas.get(i) != null) {
                    ((LevelArea) areas.get(i))._deallocateClass();
                }
            }
            areas.clear();
        }
        areas = null;
        if (entities != null) {
            for (int i = 0; i < entities.size(); i ++) {
                if (entities.get(i) != null) {
                    ((SurvivalMapEntity) entities.get(i))._deallocateClass();
                }
            }
            entities.clear();
        }
        entities = null;
    }


    public static void allocateAll() {
        areas = new ObjectArrayList();
        entities = new ObjectArrayList();
    }

    protected LevelAreaRegistry() {
        super(0, null, null);
    }

}
