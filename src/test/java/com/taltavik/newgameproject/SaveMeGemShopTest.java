package com.taltavik.newgameproject;

import static com.taltavik.newgameproject.WindowGame.onGame;
import static com.taltavik.newgameproject.WindowGame.tap;
import static com.taltavik.newgameproject.WindowGame.waitFor;

import app.screens.GameplayView;
import app.shop.ShopScreen;
import com.taltavik.newgameproject.GameplaySessionTest.Session;
import org.junit.jupiter.api.Test;

/**
 * Job: the save-me offer's gem button in a real window (DISPLAY set). A new player's level runs out of time; the offer's
 * GEM opens the level's gem shop over it, whose CLOSE hands back to the offer, and declining the offer ends the level as
 * lost.
 */
class SaveMeGemShopTest {

    @Test
    void gemButtonOpensTheShopAndTheOfferComesBack() throws Exception {
        WindowGame.play(WindowGame.home("save-me-gem-test", "<entry key=\"saveMeGemsGiven\">true</entry>\n"), GemShop.class, 200,
                "1: level 1 did not load with its save-me offer, 2: GEM did not open the gem shop over the offer, "
                + "3: the shop's CLOSE did not hand back to the offer, 4: declining the offer did not show the fail screen");
    }

    public static class GemShop {
        static int play() throws Exception {
            if (!Session.nextLevelLoaded()) return 1;
            GameplayView view = Session.view;
            tap(GameplayView.levelStartPopup.objectivePanel.skeleton.findBone("closeBox"));
            if (!waitFor(() -> view.viewStack.size() == 0)) return 1;
            onGame(() -> GameplayView.showObjectiveFail("time"));
            if (!waitFor(Session::saveMeIdle)) return 1;

            tap(Session.save().animator, "gem_box");
            if (!waitFor(() -> view.viewStack.peek() instanceof ShopScreen && view.viewStack.contains(GameplayView.saveMeView))) return 2;
            ShopScreen shop = (ShopScreen) view.viewStack.peek();
            if (!waitFor(() -> shop.mainSkeleton.animationIndex == shop.recommendedAnim)) return 2;
            tap(shop.hitMap, "close_box");
            if (!waitFor(Session::saveMeIdle)) return 3;
            return Session.declineSaveMe() ? 0 : 4;
        }
    }
}
