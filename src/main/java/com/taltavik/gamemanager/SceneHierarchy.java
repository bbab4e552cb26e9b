/*
 * Static registry that links map entities to their parents by name. setupHierarchy stores the
 * spawned list and the name map as shared state. It then resolves the parent of every spawned
 * entity, every child entity and every named child. linkParent looks parents up in that stored
 * map, so setupHierarchy must run before addToHierarchy. clearAll deallocates each named entity
 * and drops both references.
 */
package com.taltavik.gamemanager;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import autocomplete.DebugManager;

public abstract class SceneHierarchy {
    public static ObjectArrayList childList;
    public static PropertyMap nameMap;


    public static void clearAll() {
        childList = null;
        // Entries with a null value are skipped, and the map is cleared only after the walk.
        if (nameMap != null) {
            CursorIterator i = nameMap.iterator2();
            while (i.advance()) {
                if (nameMap.get(((String) i.current())) != null) {
                    ((GameEntity) nameMap.get(((String) i.current())))._deallocateClass();
                }
            }
            nameMap.clear();
        }

        nameMap = null;
    }

    /**
     * The childList parameter shadows the static field: only spawnedEntities is stored, while the
     * child list is just walked.
     */
    public static void setupHierarchy(ObjectArrayList spawnedEntities, PropertyMap namedObjects, ObjectArrayList childList, PropertyMap namedChilds) {
        SceneHierarchy.childList = spawnedEntities;
        SceneHierarchy.nameMap = namedObjects;

        for (int i = 0; i < spawnedEntities.size(); ++i) {
            GameEntity iChild = (GameEntity) spawnedEntities.get(i);
            if (iChild != null) {
                linkParent(iChild);
            }

        }
        for (int i = 0; i < childList.size(); ++i) {
            GameEntity iChild = (GameEntity) childList.get(i);
            if (iChild != null) {
                linkParent(iChild);
            }

        }
        CursorIterator i = namedChilds.iterator2();
        while (i.advance()) {
            GameEntity e = (GameEntity) namedChilds.get((String) i.current());
            linkParent(e);
        }

    }


    public static void linkParent(GameEntity e) {
        if (e.parentNameFromMap != null) {
            GameEntity p = (GameEntity) nameMap.get(e.parentNameFromMap);
            // A parent that resolves to an entity with the child's own name is not linked, so an
            // entity is never attached to itself by name.
            if (p != null && p.name.equals(e.name)) return;

            // A missing parent, or one with ID -1, is logged and left unlinked. Entities with no
            // parent name are ignored entirely.
            if (p == null || p.ID == -1) {
                DebugManager.logMessage("NO PARENT FOUND WITH NAME " + e.parentNameFromMap, (short) 2);
                return;
            }
            p.addChild(e);
            DebugManager.logInfo(e + " added as child for " + e.parent);
        }
    }

    public static void addToHierarchy(GameEntity e) {
        linkParent(e);
    }
}
