package com.taltavik.newgameproject.views.levelSelectNew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.collections.PlatformService2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SkeletonSprite;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.HeadlessGame;
import org.junit.jupiter.api.Test;

/** Cloud save: the save-progress button opens its panel, where a sign-in (through the service's stand-in) fails. */
class SaveProgressTest {

    @Test
    void theButtonOpensThePanelAndAFailedGoogleSignInShowsTheFailurePanel() {
        HeadlessGame.freshPlayer();
        ScreenSaveYourProgress panel = new ScreenSaveYourProgress(530, GameManager.currentCanvas, "ScreenSaveYourProgress");
        SkeletonSprite button = panel.createButton(GameSettings.cloudSyncButtonPositionLvlSelect);
        assertNotNull(button);
        button.animationStateCompleteOfSkeleton(PlatformService2.hashString("saveYourProgress_press"));
        assertSame(panel, GameManager.currentCanvas.currentView);

        panel.onResume();
        assertEquals(ScreenSaveYourProgress.ScreenState.LogIn, panel.screenState);
        panel.onAnimationComplete(ScreenSaveYourProgress.loginGooglePressId);
        panel.updateScreen();
        assertEquals(ScreenSaveYourProgress.ScreenState.SignInFail, panel.screenState);
        assertEquals("google_fail", panel.messageKey);
    }
}
