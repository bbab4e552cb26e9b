/*
 * Static holder for the game object list and its SubManager. releaseAll tears down each non-null
 * entry as an AnimatedGameObject, then empties and drops the list and deallocates the SubManager.
 * reset only drops both references without deallocating anything.
 */
package com.taltavik.gamemanager;

import app.collections.ObjectArrayList;

public abstract class GameObjectRegistry {

    public static ObjectArrayList gameObjects;
    public static SubManager subManager;

    public static void releaseAll() {
        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) {
                    AnimatedGameObject gameObject = (AnimatedGameObject) gameObjects.get(i);
                    gameObject._deallocateClass();
                }
            }
            gameObjects.clear();
        }
        gameObjects = null;
        if(subManager != null)subManager.deallocate();
        subManager = null;
    }

    public static void reset(){
        gameObjects = null;
        subManager = null;
    }
}
