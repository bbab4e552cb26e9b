/*
 * Static registry of level entries: registerLevel appends level numbers to levelList, creating the
 * list on first use, and the open methods look entries up by one-based level number and pass them
 * to PoolObjectTracker.
 */
package app.entities;

import app.collections.ObjectArrayList;
import app.levelselect3.LevelArea;
import app.push.AnimationPlayer;
import firebase.PoolObjectTracker;

public abstract class MapRouter
{
    public static ObjectArrayList levelList;
    public static LevelArea currentMap;

    public static AnimationPlayer openLevel(int level)
    {
        // Levels are one-based: level 1 reads index 0, so levelList must already hold at least
        // level entries.
        Object survivalMap = levelList.get(level - 1);
        PoolObjectTracker.track(survivalMap);
        return null;
    }

    public static int openLevelAt(int level, int num)
    {
        Object survivalMap = levelList.get(level - 1);
        PoolObjectTracker.track(survivalMap);

        throw new NullPointerException();
    }

    public static void reset()
    {
    }

    /** A level area being built adds its level number. */
    public static void registerLevel(int level)
    {
        // The list is created lazily, so registration works before any reset or setup call.
        if (levelList == null) levelList = new ObjectArrayList();
        levelList.add(Integer.valueOf(level));
    }
}
