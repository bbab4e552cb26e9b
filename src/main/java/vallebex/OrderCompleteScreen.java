/*
 * Shows a popup over the food match board with two flows, chosen in onResume by
 * isRestaurantComplete. In the complete flow it plays one order-complete animation, then clears
 * the gameplay view's pending view and runs onCompleteCallback. In the unlock flow it grants the
 * restaurant reward at once and plays unlock enter, then a looping idle with an ok box. The ok tap
 * plays a click, then a reward skeleton enters with a coin text, and the exit that follows selects
 * the restaurant and closes the screen and the board. updateScreen keeps the board under the popup
 * running.
 */
package vallebex;

import app.collections.PlatformService2;
import app.collections2.ObjectMap;
import app.economy.Currency;
import app.screens.GameplayView;

import analytics.Analytics;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.platform.SpineAnimationPlayer;

import food.Callback;

public class OrderCompleteScreen extends GameScreen {

	public static int rewardEnterId = PlatformService2.hashString("reward_enter");
	public static int unlockRestaurantEnterId = PlatformService2.hashString("unlockRestaurant_enter");
	public static int unlockRestaurantExitId = PlatformService2.hashString("unlockRestaurant_exit");
	public static int unlockRestaurantIdleId = PlatformService2.hashString("unlockRestaurant_idle");
	public static int unlockRestaurantOkClickId = PlatformService2.hashString("unlockRestaurant_okClick");
	public static int orderCompleteId = PlatformService2.hashString("orderComplete");
	/**
	 * showRewards gates drawing of the reward skeleton, and showCoinText gates the reward amount
	 * text; onResume clears both.
	 */
	public boolean showRewards;
	public boolean showCoinText;
	public SpineAnimationPlayer mainView;
	public AnimatorImpl mainLayout;
	public SpineAnimationPlayer rewardView;
	public AnimatorImpl rewardLayout;
	public Bone rewardsBone;
	/**
	 * Read by onResume to pick the flow and by sendAnalyticsView for the restaurantComplete
	 * parameter.
	 */
	public boolean isRestaurantComplete;
	public Callback onCompleteCallback;
	public Callback onUnlockCallback;


	public OrderCompleteScreen(BaseGameView owner) {
		super(23211, owner, "ScreenFMOrderComplete");
		mainView = new SpineAnimationPlayer(this, GameAssets.restaurantUnlockSkeleton);
		mainLayout = new AnimatorImpl(mainView.skeleton);
		mainView.skeleton.setX(GameManager.screenWidth / 2);
		mainView.skeleton.setY(GameManager.screenHeight / 2);
		mainView.update();
		mainLayout.update();

		// The reward skeleton is taken from the board screen, so GameplayView.valleBexScreen must
		// exist when this screen is built; the rewards bone anchors the coin text.
		rewardView = new SpineAnimationPlayer(this, GameplayView.valleBexScreen.unlockRewardSkeleton);
		rewardLayout = new AnimatorImpl(rewardView.skeleton);
		rewardsBone = rewardView.skeleton.findBone("rewards");

	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onUnload() {

	}

	@Override
	public void onKeyDown(int keyCode) {

	}

	@Override
	public void onKeyUp(int keyCode) {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void drawScreen(PolygonSpriteBatch spriteBatch) {

	}

	@Override
	public void drawOverlay(PolygonSpriteBatch spriteBatch) {
		SpineAnimationPlayer.draw(spriteBatch, mainView.skeleton);
		mainLayout.draw(spriteBatch, Vector32.ZERO);

		if(showRewards)
		{
			SpineAnimationPlayer.draw(spriteBatch, rewardView.skeleton);
			rewardLayout.draw(spriteBatch, Vector32.ZERO);
		}
		// Draws the current restaurant's restaurantCompleteReward, prefixed with "~", at the
		// rewards bone in whiteFont2.
		if(showCoinText)
			GameSettings.whiteFont2.drawText(spriteBatch, "~"+ ValleBexScreen.instance.restaurantData.restaurantCompleteReward, rewardsBone);
	}

	@Override
	public void onPointerDown(int pointer, int x, int y) {

	}

	@Override
	public void onPointerDrag(int pointer, int x, int y) {

	}

	@Override
	public void onPointerUp(int pointer, int x, int y) {

		// Only the looping idle takes taps, so the ok box can start the click only once per idle.
		if(mainView.animationIndex == unlockRestaurantIdleId)
		{
			String buttonName = mainLayout.hitTestName(x, y);
			if(buttonName.equals("ok_box"))
			{
				mainView.setAnimationLooping(unlockRestaurantOkClickId, false);
			}
		}
	}

	@Override
	public boolean canLeave() {
		return false;
	}

	@Override
	public void updateScreen() {
		// Advances the board under the popup each frame (its entities, its bar scale and its
		// skeleton), so the board keeps animating behind the popup.
		GameplayView.valleBexScreen.updateEntities();
		GameplayView.valleBexScreen.updateBarScale();
		GameplayView.valleBexScreen.boardSkeleton.update();

		mainView.update();
		mainLayout.update();
		// The reward skeleton is recentred every frame before it is updated.
		rewardView.skeleton.setX(GameManager.screenWidth / 2);
		rewardView.skeleton.setY(GameManager.screenHeight / 2);
		rewardView.update();
		rewardLayout.update();

	}

	@Override
	public void onKeyEvent(int type, String key) {

	}

	@Override
	public void onCommand(int id, int action, String[] sourceValues) {

	}

    @Override
    public void onAnimationEvent(int animId, float trackTime, String eventName) {
        // The coin text is switched on by an animation event and switched off again when the
        // reward enter animation completes.
        if(animId == 4)
        {
            showCoinText = true;
        }
    }

	@Override
	public void onAnimationComplete(int animId) {
		if (animId == orderCompleteId)
		{
			// Ends the complete flow; the pending view is cleared before onCompleteCallback runs.
			GameplayView.getInstance().setPendingView(null);
			if(onCompleteCallback != null)
				onCompleteCallback.accept(this);
		}
		else if(animId == unlockRestaurantEnterId)
		{
			// Enter leads into the looping idle, and onUnlockCallback runs once that idle has
			// started.
			mainView.setAnimationLooping(unlockRestaurantIdleId, true);
			if(onUnlockCallback != null)
				onUnlockCallback.accept(this);
		}
		else if(animId == unlockRestaurantOkClickId)
		{
			// After the ok click, the reward skeleton becomes visible and plays its enter; that
			// enter's completion then starts the main exit.
			showRewards = true;
			rewardView.setAnimationLooping(rewardEnterId, false);
		}
		else if(animId == rewardEnterId)
		{
			showCoinText = false;
			mainView.setAnimationLooping(unlockRestaurantExitId, false);
		}
		else if(animId == unlockRestaurantExitId)
		{
			// The restaurant is switched only after the exit animation ends. Then the screen
			// and the board under it are taken off the level, as the board's close does.
			ValleBexConfig.selectRestaurant(ValleBexScreen.instance.restaurantData);
			GameplayView.getInstance().requestViewUpdate();
			GameplayView.getInstance().setPendingView(null);

		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		showRewards = false;
		showCoinText = false;
		if(isRestaurantComplete)
			mainView.setAnimationLooping(orderCompleteId, false);
		else
		{
			mainView.setAnimationLooping(unlockRestaurantEnterId, false);
			// The reward is granted when the unlock flow starts, before the ok tap, and once for
			// each resume in that flow.
			grantReward();
		}


		// The two updates advance the main player before the first draw.
		mainView.update();
		mainView.update();
	}

	/**
	 * Adds restaurantCompleteReward through Currency.addAmount, then reports the same amount as a
	 * currencyRegular source named mergeRestaurantComplete, tagged with the built level id.
	 */
	public final void grantReward()
	{
		int totalReward = ValleBexScreen.instance.restaurantData.restaurantCompleteReward;
		Currency.addAmount(totalReward, 1);
		Currency.reportCurrencySource(
				"currencyRegular",
				totalReward,
				"mergeRestaurantComplete",
				LevelInfo.buildLevelId()
		);

	}

	@Override
	public void sendAnalyticsView() {
		// Any exception while the event is built or sent is caught and printed, so analytics
		// cannot interrupt the screen.
		try {
			ObjectMap<String, Object> eventParams = new ObjectMap<>();
			eventParams.put("ViewName", GameManager.currentCanvas.viewName);
			eventParams.put("ScreenName", screenName);
			eventParams.put("level", LevelManager.getCurrentLevel().getLevelNumber());
			// The total coins are sent as a string.
			eventParams.put("currency", LevelSession.getTotalCoins() + "");
			if (isRestaurantComplete)
				eventParams.put("restaurantComplete", "false");
			else
				eventParams.put("restaurantComplete", "true");

			Analytics.logEvent("GameView", eventParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




}
