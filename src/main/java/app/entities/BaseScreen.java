/*
 * Abstract screen base that also receives skeleton events; createScene zeroes the shared
 * sceneCount before returning a new gameplay view.
 */
package app.entities;

import app.collections.SkeletonListener;
import app.screens.GameplayView;
import com.taltavik.gamemanager.BaseGameView;

public abstract class BaseScreen extends BaseGameView implements SkeletonListener
{
    public static int sceneCount;

    public static BaseGameView createScene()
    {
        sceneCount = 0;
        return new GameplayView();
    }

    public static void clearStatic() {

    }

}
