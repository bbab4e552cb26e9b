/*
 * Both tests start from HeadlessGame.freshPlayer, build a ScreenSaveYourProgress panel on the
 * current canvas and then call its callbacks directly rather than going through input. The first
 * test feeds the button the end of its press animation and the panel a Google login press. The
 * second runs one update of a button made from a position string.
 */
package com.taltavik.newgameproject.views.levelSelectNew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.collections.PlatformService2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import com.taltavik.newgameproject.PositionOffset;
import org.junit.jupiter.api.Test;

/** Cloud save: the save-progress button keeps its configured scale and opens its panel, where a sign-in (through the service's stand-in) fails. */
class SaveProgressTest {

    @Test
    void theButtonOpensThePanelAndAFailedGoogleSignInShowsTheFailurePanel() {
        HeadlessGame.freshPlayer();
        ScreenSaveYourProgress panel = new ScreenSaveYourProgress(530, GameManager.currentCanvas, "ScreenSaveYourProgress");
        SkeletonSprite button = panel.createButton(GameSettings.cloudSyncButtonPositionLvlSelect);
        assertNotNull(button);
        // The animation is identified by the hash of its name, and ending it is expected to make
        // the panel the canvas's current view.
        button.animationStateCompleteOfSkeleton(PlatformService2.hashString("saveYourProgress_press"));
        assertSame(panel, GameManager.currentCanvas.currentView);

        // onResume must leave the panel in LogIn before the login press is fed; updateScreen then
        // turns the failed sign-in into SignInFail with the google_fail message.
        panel.onResume();
        assertEquals(ScreenSaveYourProgress.ScreenState.LogIn, panel.screenState);
        panel.onAnimationComplete(ScreenSaveYourProgress.loginGooglePressId);
        panel.updateScreen();
        assertEquals(ScreenSaveYourProgress.ScreenState.SignInFail, panel.screenState);
        assertEquals("google_fail", panel.messageKey);
    }

    @Test
    void theButtonKeepsTheScaleItsConfiguredPositionGivesAcrossUpdates() {
        HeadlessGame.freshPlayer();
        ScreenSaveYourProgress panel = new ScreenSaveYourProgress(530, GameManager.currentCanvas, "ScreenSaveYourProgress");
        // The third field of the position string, 0.5, must still be the root bone's scale after
        // an update.
        SkeletonSprite button = panel.createButton(new PositionOffset("130,610,0.5"));
        button.update();
        assertEquals(0.5f, button.skeleton.skeleton.getRootBone().getScaleX());
    }
}
