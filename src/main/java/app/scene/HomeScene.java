/*
 * Home screen with id 509. On construction it loads currency icons and selects "max". On entering
 * it clears the selection and sets the active level to -999. createViews builds a LevelButton
 * panel with id 2005 from the screen's map files.
 */
package app.scene;

import app.entities.GameStateCache;
import app.entities.AnimationListener;

import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;

public class HomeScene extends AnimationListener {

    public HomeScene() {
        super(509);
        GameAssets.loadCurrencyIcons();
        GameStateCache.setSelectedItemId("max");
    }

    @Override
    public void createViews() {
        this.panel = new LevelButton(2005,
                ((GameIds.CinematicNodes) null).getScreenMapFiles(screenId), this);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        GameStateCache.setSelectedItemId(null);
        GameStateCache.setActiveLevelId(-999);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
