package menu;

import app.shop.RewardWheelScreen;
import app.entities.AnimationListener;

/**
 * View 523, the control select screen: it shows the controls settings overlay
 * (RewardWheelScreen, which plays the GameIds.ControlsAnim animations).
 */
public class ExtraScreen extends AnimationListener {

    public ExtraScreen() {
        super(523);
    }

    @Override
    public void createViews() {
        pushView(new RewardWheelScreen(screenId, this));
    }
}
