/*
 * A tappable menu button drawn as a Spine skeleton, whose click runs configured commands and then
 * plays its clicked animation. The base constructor reads the map attributes and the "data" text
 * first; initAnimation then builds the skeleton in its idle state, and parseConfig turns the text
 * into a scene, level and difficulty. A release is ignored while the button is hidden or busy. A
 * locked button shows a dialog instead, and some trial-mode buttons show a choice dialog. Any
 * other release runs onClickActions only while the idle animation is playing. When an animation
 * completes, the button loops idle again and runs steamActions.
 */
package app.entity;

import app.command.Command;
import app.economy.Currency;
import app.entities.GameStateCache;
import app.objects.SkeletonHolder;
import app.objects.SpineAnimationEntity;
import app.collections.PlatformService2;
import popup.MessageDialog;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;

public class ActionButton extends LockableEntity {
	/**
	 * Run each time an animation completes. Loaded in onCreatedAllObjects from "steamActions", or
	 * from "actions" when that key is absent.
	 */
	public Command[] steamActions;
	public String askTitle;
	public String askMessage;
	public Command[] onClickActions;
	public SpineAnimationEntity view;


	/**
	 * Animation row ids passed to setAnimation. idleState is also compared with the current row to
	 * decide whether a click is accepted.
	 */
	public int entryState = GameIds.ButtonStates.entryState;
	public int idleState = GameIds.ButtonStates.idleState;
	public int clickedState = GameIds.ButtonStates.clickedState;
	public int exitState = GameIds.ButtonStates.exitState;


	/**
	 * Order matters: super reads the "data" attribute into text before parseConfig uses it.
	 */
	public ActionButton(SkeletonHolder skeletonHolder, MapObjectData mapObjectData, int type, int id) {
		super(mapObjectData, type, id);
		initAnimation(skeletonHolder, mapObjectData);
		parseConfig();
	}


	@Override
	public void paintEntity(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {
		// A button hidden by its map conditions (refreshConditions) takes no taps and is not drawn.
		if (hide) return;
		super.paintEntity(spriteBatch, cameraOffset);
		view.paint(spriteBatch, cameraOffset);
		if (view.sceneRenderer != null) view.sceneRenderer.paintBounds(spriteBatch,cameraOffset);
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Hits are taken from the skeleton's named boxes rather than the base class's collider.
		// Only a box named "boundingBox", in any letter case, counts.
		String bone = view.sceneRenderer.getBoxNameAt(x, y);
		if (bone.equalsIgnoreCase("boundingBox")) return true;
		return false;
	}

	@Override
	public void onTouch(int pId, int x, int y) {

	}

	@Override
	public void onPressed(int pId, int x, int y) {
		if (!active) return;

	}

	@Override
	public void onReleased(int pId, int x, int y) {


		if (hide || isBusy) return;


		// A locked button runs no actions and plays sound 152. The dialog appears only when
		// "reasonForLock" was configured.
		if(isLocked){
			if(lockReason != null) {
				PlatformService2.showOkDialog(lockTitle, lockReason);
			}
			SoundManager.setSoundLooping(152,false );
			return;
		}

		// No mission is chosen after the mission select view (514) cleared it.
		if (LevelManager.currentMission != null && LevelManager.currentMission.id != 1002 && askMessage != null && askMessage.contains("Your weapon power") && LevelInfo.isTrialMode()) {
			if (LevelManager.currentMission.id == 1008)
				PlatformService2.showOptionsDialogWithChecks(2010, askTitle, "If your weapon power is too low this mission might get too difficult to clear.", new String[]{"UPGRADE"}, new String[]{name}, new boolean[]{true});
			else
				PlatformService2.showOptionsDialogWithChecks(2010, askTitle, askMessage, new String[]{"UPGRADE", "START"}, new String[]{name}, new boolean[]{true, false});
			((MessageDialog) GameManager.currentCanvas.getPopups().get(0)).closeButton.disabled = true;
			return;
		}

		// Taps while another row plays are dropped, for example during the clicked animation, so a
		// click cannot be queued twice.
		if (view.animation.rows != idleState)
			return;

		SoundManager.setSoundLooping(157,false );

		// playActions may divert to the purchase flow instead of running the commands; the clicked
		// animation plays either way.
		playActions(onClickActions);
		// A loop count of 1 lets the animation finish, so animationStateComplete brings the button
		// back to idle.
		playAnimation(clickedState, 1);
	}

	@Override
	public void onActivate() {

	}

	/**
	 * Cleanup sprites and other things here.
	 * Call super._deallocateClass() in the end of this function.
	 */
	@Override
	public void _deallocateClass() {
		// Guards against re-entry while the skeleton and actions are released. The flag is cleared
		// after super, so a later call works again.
		if (releasing) return;
		releasing = true;
		if (view != null) view._deallocateClass();
		view = null;
		steamActions = null;
		onClickActions = null;
		super._deallocateClass();
		releasing = false;
	}

	@Override
	public void animationStateComplete(int animID) {
		// animID is not checked, so the end of any animation, the clicked one included, runs
		// steamActions.
		playAnimation(idleState, -1);
		playActions(steamActions);
	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds rect) {
		return true;
	}

	@Override
	public void syncPosition() {
		view.position = position;
	}

	public final void initAnimation(SkeletonHolder skeletonHolder, MapObjectData mapObjectData) {
		if (mapObjectData.name.contains("saviour.png")) {

		}
		// The skeleton must start in idleState, or onReleased would refuse every click.
		mapObjectData.attributes.put("animToSet", PlatformService2.getCachedString(idleState));
		mapObjectData.name = mapObjectData.name;
		view = new SpineAnimationEntity(skeletonHolder, mapObjectData);
		view.animation.skeletonBridge.owner = this;
		if (mapObjectData.attributes.containsKey("askUser")) {
			// "askUser" holds "title|message"; for example "Warning|Your weapon power is low"
			// gives the title "Warning" and that message.
			askTitle = GameUtils.splitString((String) mapObjectData.attributes.get("askUser"), "\\|")[0];
			askMessage = GameUtils.splitString((String) mapObjectData.attributes.get("askUser"), "\\|")[1];
		}
	}

	@Override
	public String toString() {
		return PlatformService2.getCachedString(view.animation.rows);
	}

	public void playClickAction() {
		playActions(onClickActions);
		playAnimation(clickedState, 1);
	}

	/**
	 * text has the form "scene|level|difficulty", and "current" takes the value from
	 * GameStateCache. For example, "arena|3|current" gives sceneName "arena" and level 3, and
	 * leaves difficulty unchanged. A level that is neither "current" nor an integer throws
	 * NumberFormatException.
	 */
	public void parseConfig() {
		if (text == null) return;
		String[] data = GameUtils.splitString(text, "\\|");
		if (data[0].contains("current")) {
			sceneName = GameStateCache.getSelectedItemId();
		} else {
			sceneName = data[0];
		}
		if (data.length > 1) {
			if (data[1].contains("current")) {
				level = GameStateCache.getActiveLevelId();
			} else {
				level = Integer.parseInt(data[1]);
			}
		}

		if (data.length > 2) {
			if (!data[2].contains("current")) difficulty = Currency.typeFromCode(data[2]);
		}
	}

	@Override
	public void setScale2(float scaleX) {
		// The scale is relative to the one saved by setScaleStored(true): with savedScale 0.8, an
		// argument of 1.25 gives 1.0.
		view.setScale(scaleX * savedScale);
	}

	public void playAnimation(int entryState, int loopCount) {
		view.animation.setAnimation(entryState, false, loopCount);
	}

	@Override
	public float getTutorialHeightOffset() {
		// Tutorial pointers are offset by 30% of the skeleton's size.
		return view.sceneRenderer.getHeight() * 0.3f;
	}

	@Override
	public float getTutorialWidthOffset() {
		return view.sceneRenderer.getWidth() * 0.3f;
	}

	public float savedScale;

	@Override
	public void setScaleStored(boolean b) {
		// true saves the skeleton's current scale; false restores it, undoing setScale2.
		if (b) {
			savedScale = view.getScaleX();
		} else {
			view.setScale(savedScale);
		}
	}

	@Override
	public float getScreenX() {
		// These two buttons report a screen x 40 pixels right of their position.
		if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png"))
			return super.getScreenX() + 40f;
		return super.getScreenX();
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (dataMap.containsKey("steamActions")) {
			steamActions = loadActions((String) dataMap.get("steamActions"));
		} else {
			steamActions = loadActions((String) dataMap.get("actions"));
		}
		onClickActions = loadActions((String) dataMap.get("onClickActions"));
	}

	@Override
	public boolean shouldUpdateObject(Bounds duplicateRect) {

		return true;
	}

	public boolean releasing = false;


	/** Keeps the button's skeleton on the button and steps its animation. */
	@Override
	public void updateContent() {
		// The position is synced before the update, so the animation steps at the button's current
		// place.
		syncPosition();
		view.update();
	}

	/** The button's skeleton is drawn in paintEntity, after the base entity; nothing more to draw here. */
	@Override
	public void paintContent(PolygonSpriteBatch pbg, Vector32 cam) {
	}

	/** False while the button takes no presses (e.g. the level select's play button once every level is done). */
	public boolean active = true;
}
