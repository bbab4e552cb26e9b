/*
 * Warehouse map screen that adds a debug overlay to the foreground and, on screen 526, attaches a
 * tutorial finger pointing at crate buttons. The constructor calls addWarehouseChest right after
 * the base setup, and clearListeners releases the finger, so a later call can build a new one.
 */
package app.screens;

import app.economy.PlayerSettings;
import app.entities.AnimationListener;
import app.entities.TutorialFinger;
import booster.BoosterGrid;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameIds;

public class WarehouseScreen extends AnimationListener {

    public WarehouseScreen(int id) {

        super(id);
        addWarehouseChest();
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polySprite) {
        super.drawForeground(polySprite);
        PlayerSettings.debugDraw(polySprite);
    }

    @Override
    public void createViews(){
        // The map panel uses menu id 2014 and the map files listed for this screenId.
        panel = new MenuButton(2014, GameIds.CinematicNodes.getScreenMapFiles(screenId), this);
    }

    @Override
    public void clearListeners(){
        // The finger is released before super.clearListeners.
        if(tutorialFinger!=null) tutorialFinger.deallocate();
        tutorialFinger = null;
        super.clearListeners();
    }

    @Override
    public void onShow() {

    }

    public void addWarehouseChest() {
        // Only screen 526 gets a tutorial, and only when no finger exists yet; the common crate
        // guide is checked first, and the rare crate guide also needs rank 4 or higher.
        if (screenId == 526) {

            if (tutorialFinger == null && !PlayerSettings.hasVisitedCrate) {
                // Showing the common crate guide turns off BoosterGrid hints.
                BoosterGrid.hintsEnabled = false;
                tutorialFinger = new TutorialFinger(10035, new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"}, new String[]{
                        "This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                        "Common crate contains COMMON and RARE items, click here to open it."
                }, new String[]{
                        "WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"
                }, new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
                tutorialFinger.arrowDirection = -1;
            } else if (this.tutorialFinger == null && PlayerSettings.currentRank >= 4 && !PlayerSettings.hasVisitedRareCrate) {
                // The rare crate guide is skipped while hints are off, for example after the
                // common crate guide above has switched them off.
                if(!BoosterGrid.hintsEnabled) return;
                this.tutorialFinger = new TutorialFinger(10035, new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"}, new String[]{
                        "This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                        "Rare crate contains COMMON, RARE and EPIC items, click here to open it."
                }, new String[]{
                        "WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"
                }, new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
                tutorialFinger.arrowDirection = -1;
            }
        }
    }
}
