package menu;

import app.shop.RewardWheelScreen;
import entities.Screen;

/**
 * View 523, the control select screen: it shows the controls settings overlay
 * (RewardWheelScreen, which plays the GameIds.ControlsAnim animations).
 */
public class ExtraScreen extends Screen {

    public ExtraScreen() {
        super(523);
    }

    @Override
    public void createViews() {
        pushView(new RewardWheelScreen(screenId, this));
    }
}
