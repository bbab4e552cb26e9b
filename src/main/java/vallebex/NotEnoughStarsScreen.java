/*
 * Shows a popup over its owner view that plays one Spine skeleton through enter, idle, press and
 * exit animations and reacts to two named hit boxes. onResume starts the enter animation, and
 * onAnimationComplete chains enter into a looping idle and each press animation into exit.
 * playPressed records which button led to the exit. When exit ends, the owner's pending view is
 * cleared, with extra refresh work chosen by playPressed and by the owner type.
 */
package vallebex;

import app.collections.PlatformService2;
import app.screens.GameplayView;
import app.screens.UpgradeShopScreen;

import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimationPlayer;

public class NotEnoughStarsScreen extends GameScreen {

	/**
	 * Each id is a hash of an animation name, compared with mainView.animationIndex and with the
	 * ids passed to onAnimationComplete.
	 */
	public static int enterId = PlatformService2.hashString("notEnoughStars_enter");
	public static int exitId = PlatformService2.hashString("notEnoughStars_exit");
	public static int idleId = PlatformService2.hashString("notEnoughStars_idle");
	public static int pressId = PlatformService2.hashString("notEnoughStars_press");
	public static int closePressId = PlatformService2.hashString("notEnoughStars_closePress");
	public SpineAnimationPlayer mainView;
	public AnimatorImpl mainLayout;
	/**
	 * Set when a press animation ends and read when exit ends, to choose between the play and
	 * close outcomes.
	 */
	public boolean playPressed;
	public NotEnoughStarsScreen(BaseGameView owner) {
		super(23212, owner, "ScreenValleBexNotEnoughCoins");
		GameAssets.loadNotEnoughCoinsFoodSkeleton();
		mainView = new SpineAnimationPlayer(this, GameAssets.notEnoughCoinsFoodSkeleton);
		mainLayout = new AnimatorImpl(mainView.skeleton);
		// Centres the skeleton on the screen, then updates the player and the layout once so both
		// start from the placed pose.
		mainView.skeleton.setX(GameManager.screenWidth / 2);
		mainView.skeleton.setY(GameManager.screenHeight / 2);
		mainView.update();
		mainLayout.update();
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
		// The backdrop is drawn only under a gameplay-view owner, and it is drawn before the
		// skeleton and its layout.
		if(owner instanceof GameplayView) drawBackdrop(spriteBatch);

		SpineAnimationPlayer.draw(spriteBatch, mainView.skeleton);
		mainLayout.draw(spriteBatch, Vector32.ZERO);
	}

	@Override
	public void onPointerDown(int pointer, int x, int y) {

	}

	@Override
	public void onPointerDrag(int pointer, int x, int y) {

	}

	@Override
	public void onPointerUp(int pointer, int x, int y) {

		// Taps count only during the looping idle, so a tap during enter, press or exit is ignored
		// and a button cannot restart a press.
		if(mainView.animationIndex == idleId)
		{
			// hitTestName names the box under the tap; a name other than the two buttons does
			// nothing.
			String buttonName = mainLayout.hitTestName(x, y);
			if(buttonName.equals("playBox"))
			{
				mainView.setAnimationLooping(pressId, false);
			}
			else if(buttonName.equals("closeBox"))
			{
				mainView.setAnimationLooping(closePressId, false);
			}
		}
	}

	@Override
	public void updateScreen() {
		mainView.update();
		mainLayout.update();
	}

	@Override
	public void onKeyEvent(int type, String key) {

	}

	@Override
	public void onCommand(int id, int action, String[] sourceValues) {

	}

	@Override
	public void onAnimationComplete(int animId) {
		// Enter leads into the looping idle, and both press animations lead into the same exit.
		if(animId==enterId)
			mainView.setAnimationLooping(idleId, true);
		else if(animId == pressId)
		{
			// Records the play choice before exit starts, so the exit branch below can read it.
			playPressed = true;
			mainView.setAnimationLooping(exitId, false);
		}
		else if(animId == closePressId)
		{
			playPressed = false;
			mainView.setAnimationLooping(exitId, false);
		}
		else if(animId == exitId)
		{
			if(playPressed)
			{
				// Play leaves the popup and refreshes the upgrade screen when opened from the
				// upgrade shop, and otherwise takes it and the board under it off the level, as
				// the board's close does. Close only clears the owner's pending view.
				if(owner instanceof UpgradeShopScreen)
				{
					owner.setPendingView(null);
					UpgradeShopScreen.getInstance().upgradeScreen.updateUpgradeAvailability();
				}
				else
				{
					GameplayView.getInstance().requestViewUpdate();
					GameplayView.getInstance().setPendingView(null);
				}
			}
			else
			{
				owner.setPendingView(null);
			}
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		// Each resume restarts the popup from its enter animation, and the two updates advance the
		// player before the first draw.
		mainView.setAnimationLooping(enterId, false);
		mainView.update();
		mainView.update();
	}}
