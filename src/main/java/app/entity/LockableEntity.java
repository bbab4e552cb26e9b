/*
 * A base class for map-placed GUI entities that can be hidden, locked or gated behind a shop item,
 * and that run command lists on clicks and on cinematic events. The constructor reads the map
 * object's attributes. Named entities and command lists are resolved in onCreatedAllObjects,
 * because they exist only once every map object has been created. refreshConditions re-evaluates
 * the hide and lock conditions through GameStateCache and then moves the view and collider.
 * Subclasses supply the touch handlers and syncPosition; tutorial, reset2 and release calls are
 * routed into those handlers. An attached collider follows the entity by the distance moved from
 * oldX and oldY.
 */
package app.entity;

import cinematic.Cinematic;
import collision.ColliderObject;
import app.command.Command;
import app.entities.GameStateCache;
import app.entities.GUIEntity;
import app.entities.Selectable;
import app.objects.ImageEntity;
import app.objects.TextEntity;
import app.collections.PropertyMap;
import app.shop2.PurchaseFlow;
import app.shop2.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public abstract class LockableEntity extends GUIEntity implements Selectable {
	/**
	 * Read once from the "blackLayer" attribute and reported by isDisabled.
	 */
	public final boolean blackLayer;
	public ColliderObject collider;
	public PropertyMap dataMap;
	public int type;

	public boolean isTouchDisabled;
	public boolean isBusy;


	public ImageEntity lockImage;

	/**
	 * Stays -999 unless subclass config sets it, or a purchase redirect in playActions sets it to
	 * 100.
	 */
	public int level = -999;
	public boolean isLocked;
	/**
	 * Shop item id from "checkLock". While ShopManager reports the item as not enabled,
	 * playActions opens the purchase instead of running commands.
	 */
	public String lockCheck;
	public String sceneName;
	public int difficulty;

	public Command[] cinematicActions;
	public Command[] endActions;

	/**
	 * Turns an action string into commands owned by this entity.
	 */
	public Command[] loadActions(String actions) {
		return GameUtils.parseAssetReferences(actions, this);
	}

	public String[] hideConditions;
	public String[] showLockConditions;
	public String lockTitle;
	public String lockReason;

	public String priorityCinematicEnd;

	public void onReset() {

	}

	/**
	 * ID and type are set before loadConfig, because loadConfig loads the on and off textures only
	 * when type is 1. The click sound defaults to 157 and is 156 for back keys.
	 */
	public LockableEntity(MapObjectData mapObjectData, int type, int id) {
		super(mapObjectData);
		ID = id;
		this.type = type;
		loadConfig(mapObjectData);
		// Any value other than "true", in any letter case, gives false.
		blackLayer = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("blackLayer", "false"));
		if (mapObjectData.attributes.containsKey("checkLock")) {
			lockCheck = (String) mapObjectData.attributes.getOrDefault("checkLock", null);
		}
		// A non-numeric "soundToPlay" throws NumberFormatException.
		soundToPlay = Integer.parseInt((String) mapObjectData.attributes.getOrDefault("soundToPlay", "157"));
		if (mapObjectData.attributes.containsKey("isBackKey")) {
			soundToPlay = 156;
		}
		callDelayedUpdateEvery(90);
	}

	/**
	 * Builds a copy from the same map data under a new name. The collider is cloned only when the
	 * source entity has one.
	 */
	public LockableEntity(LockableEntity b, String name) {
		this(b.entityMapInfo, b.type, b.ID);
		this.name = name;

		if (b.collider != null) {
			createCollider(name, b);
		}
	}


	public void createCollider(String name, LockableEntity b) {
		// The clone is named "<name>_Collider" and tagged as belonging to this entity. The entity
		// is then registered as a map entity and clickable, and placed at the source's position.
		ColliderObject newCollider = new ColliderObject(b.collider, name + "_Collider");
		newCollider.properties.put("belongsTo", name);
		dataMap.put("parent", newCollider.parentName);
		setParentName(dataMap);
		GameMap.getInstance().colliders.add(newCollider);
		GameMap.getInstance().entityList.add(this);
		GameMap.getInstance().clickables.add(this);

		position.x = b.position.x;
		position.y = b.position.y;
		
		saveOldParameters();
		// attachCollider also adopts this entity into the collider's "parent" entity, so the
		// collider is placed at the entity's position before updateCollider applies any further
		// move.
		attachCollider(newCollider);
		newCollider.setPosition(position.x, position.y);
		newCollider.updateBounds();
		updateCollider();
	}

	public void playActions(Command[] actions) {
		// While the lock check is still active, hand over to the purchase flow instead of running the actions
		if (lockCheck != null && !ShopManager.isEnabled(lockCheck)) {
			// The purchase redirect records level 100 and the configured text as scene name, then
			// asks to confirm the purchase; no command runs on this path.
			level = 100;
			sceneName = text;
			PurchaseFlow.confirmPurchase(lockCheck, name);
		} else {
			// A null list does nothing. Otherwise the commands run in array order, each given the
			// map and this entity.
			if (actions == null) {
				return;
			}
			for (int i = 0; i < actions.length; i++) {
				actions[i].execute(GameMap.getInstance(), this);
			}
		}
	}

	public void loadConfig(MapObjectData mapObjectData) {
		// dataMap is the map object's own attribute map, so later puts, such as "parent" in
		// createCollider, write into the map data. Conditions are "|"-separated lists.
		dataMap = mapObjectData.attributes;
		String condition = (String) dataMap.get("hideCondition");
		if (condition != null) {
			hideConditions = GameUtils.splitString(condition, "\\|");
		}

		String showLockCondition = (String) dataMap.get("showLockCondition");
		if (showLockCondition != null) {
			showLockConditions = GameUtils.splitString(showLockCondition, "\\|");
		}

		// Title and reason are read only when "reasonForLock" is present.
		if (dataMap.containsKey("reasonForLock")) {
			lockReason = (String) dataMap.get("reasonForLock");
			lockTitle = (String) dataMap.get("titleForLock");
		}
		text = (String) mapObjectData.attributes.getOrDefault("data", "");
		actionName = (String) dataMap.get("actionName");
		product = (String) dataMap.get("product");
		currency = Integer.parseInt((String) dataMap.getOrDefault("currency", "0"));
		// Type 1 needs at least two textures: index 0 for on and index 1 for off.
		if (type == 1) {
			onBitmap = mapObjectData.textures[0];
			offBitmap = mapObjectData.textures[1];
			GameEntity.downScaleTexture(onBitmap);
			GameEntity.downScaleTexture(offBitmap);
		}
	}

	public void updateCollider() {
        if (collider != null) {
            // The collider moves by the distance travelled since oldX and oldY, then takes the
            // current position and rotation. For example, old (100,50) and new (110,50) move it by
            // (10,0).
            collider.moveBy(position.x - this.oldX, position.y - this.oldY, GameMap.getInstance());
            collider.updateTransform(position, rotation);
        }
    }

	public void attachCollider(ColliderObject collider) {
		this.collider = collider;
		// The "parent" name must already be registered in namedEntities, since the entity found
		// there is sent addChild without a null check.
		String v = (String) collider.properties.get("parent");
		if (v != null) {
			parentNameFromMap = v;
			GameEntity parentEntity = (GameEntity) GameMap.namedEntities.get(v);
			parentEntity.addChild(this);
		}

		collider.isEntityCollider = true;
		collider.followsParent = true;
		collider.rotatesWithParent = true;
		collider.scalesWithParent = true;
		// The flags are OR-ed in, so flags the collider already has are kept.
		collider.collisionFlags |= ColliderObject.FLAG_GUI;
		collider.collisionFlags |= ColliderObject.FLAG_CLICKABLE;
		collider.collisionFlags |= ColliderObject.FLAG_NO_PHYSICS;
		collider.collisionFlags |= ColliderObject.FLAG_ATTACHED;
	}

	

	public Bitmap offBitmap;
	public Bitmap onBitmap;
	public Bitmap currentBitmap;


	public TextEntity onText;
	public TextEntity offText;

	public GameEntity attachedEntity;

	@Override
	public void _deallocateClass() {
		// Re-entry guard for the release below. It is cleared at the end, so the object can be
		// released again later.
		if (deallocated) return;
		deallocated = true;
		if (offBitmap != null) {
			offBitmap.dispose();
		}
		offBitmap = null;
		if (onBitmap != null) {
			onBitmap.dispose();
		}
		onBitmap = null;

		if (currentBitmap != null) {
			currentBitmap.dispose();
		}
		currentBitmap = null;

		if (onText != null) {
			onText._deallocateClass();
		}
		onText = null;
		if (offText != null) {
			offText._deallocateClass();
		}
		offText = null;
		if (collider != null) {
			collider.dispose();
		}
		collider = null;
		dataMap = null;
		cinematicActions = null;
		endActions = null;

		if (noClickLock != null) {
			noClickLock._deallocateClass();
		}
		noClickLock = null;

		if (lockImage != null) {
			lockImage._deallocateClass();
		}
		lockImage = null;

		// The attached entity is released together with this one, so it must not be released
		// elsewhere as well.
		if (attachedEntity != null) {
			attachedEntity._deallocateClass();
		}
		attachedEntity = null;
		
		super._deallocateClass();
		deallocated = false;
	}

	/**
	 * Tint alpha from 0 to 255, used only by the type-1 bitmap drawing.
	 */
	public int alpha = 255;

	public float baseScale;

	@Override
	public void paintEntity(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {
		if (type == 1 && currentBitmap != null) {
			// The bitmap is drawn centred on the position and rotated about its centre. For
			// example, a 100x40 bitmap at (300,200) with camera (50,0) has its top-left corner at
			// (200,180); the scale is multiplied by scaleFactor.
			Bitmap.drawBitmapRotatedTinted(spriteBatch, currentBitmap, position.x - cameraOffset.x - currentBitmap.getWidth() / 2, position.y - cameraOffset.y - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation, getScaleX() * scaleFactor, getScaleY() * scaleFactor, 255, 255, 255, alpha);
		}
	}

	@Override
	public boolean areObjectBoundsInsideRect(Bounds rect) {
		// Without a collider or a camera offset, the entity counts as off screen.
		if (collider == null) {
			return false;
		}

		if (GameMap.cameraOffset == null) {
			return false;
		}

		// True when the collider's box, shifted by the camera, overlaps the screen rectangle from
		// (0,0) to (screenWidth,screenHeight).
		if (collider.left - GameMap.cameraOffset.x < GameManager.screenWidth && collider.right - GameMap.cameraOffset.x > 0 && collider.top - GameMap.cameraOffset.y < GameManager.screenHeight && collider.bottom - GameMap.cameraOffset.y > 0) {
			return true;
		}

		return false;
	}

	public void refreshConditions() {
		// hide becomes true at the first condition that holds and stays false when none does.
		if (hideConditions != null) {
			for (int i = 0; i < hideConditions.length; i++) {
				this.hide = GameStateCache.checkCondition(this, hideConditions[i]);
				if (this.hide) {
					break;
				}
			}
		}
		if (showLockConditions != null) {

			for (int i = 0; i < showLockConditions.length; i++) {
				boolean check = GameStateCache.checkCondition(this, showLockConditions[i]);
				isLocked = check;
				if (lockImage != null) lockImage.setHidden(isLocked);
			}
			
		}
		else {
			// Without lock conditions, the lock image shows only while a lockCheck item is not
			// enabled.
			if (lockImage != null) {
				lockImage.hide = lockCheck == null || ShopManager.isEnabled(lockCheck);
			}
		}
		// After the state changes, the subclass moves its view and the collider follows.
		syncPosition();
		updateCollider();
	}



	public ImageEntity noClickLock;

	public abstract void syncPosition();


	/**
	 * Needs a collider. A hidden entity is never hit.
	 */
	public boolean containsPoint(float x, float y) {
		return collider.contains(x, y) && !hide;
	}


	@Override
	public void reset2() {
		// Simulates a press with pointer 1 at the entity's own position.
		onPressed(1, (int)position.x, (int)position.y);
	}


	public abstract void onTouch(int pId, int x, int y);

	@Override
	public void animationStateComplete(int animID) {
		
	}

	@Override
	public void animationEvent(int i, float v, String s) {
		
	}

	@Override
	public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
		super.paintOnGUI(spriteBatch);
	}

	public abstract void onPressed(int pId, int x, int y);

	public abstract void onReleased(int pId, int x, int y);

	public float scaleFactor = 1;

	@Override
	public void setScale2(float scaleX) {
		// scaleFactor applies to the type-1 bitmap. The attached entity is scaled relative to the
		// baseScale saved when selected: baseScale 0.5 and an argument of 2 give 1.0.
		scaleFactor = scaleX;
		if (attachedEntity != null) {
			attachedEntity.setScale(scaleX * baseScale);
		}
	}


	@Override
	public float getTutorialHeightOffset() {
		if (currentBitmap != null) {
			return currentBitmap.getHeight() * 0.3f;
		}
		return 0f;
	}

	@Override
	public float getTutorialWidthOffset() {
		if (currentBitmap != null) {
			return currentBitmap.getWidth() * 0.3f;
		}
		return 0f;
	}

	public boolean selected;

	@Override
	public void setScaleStored(boolean b) {
		// Both branches reset scaleFactor to 1. Selecting saves the attached entity's scale, and
		// deselecting restores it.
		selected = b;
		if (selected) {
			scaleFactor = 1f;
			if (attachedEntity != null) {
				baseScale = attachedEntity.getScaleX();
			}
		} else {
			scaleFactor = 1f;
			if (attachedEntity != null) {
				attachedEntity.setScale(baseScale);
			}
		}
	}

	@Override
	public float getHeight() {
		// The reported height is the z coordinate of the position.
		return position.z;
	}

	@Override
	public boolean isDisabled() {
		return blackLayer;
	}

	public int soundToPlay;

	@Override
	public float getScreenY() {
		if (isGUIEntity) return position.y - GameMap.cameraOffset.y;
		return position.y - GameMap.cameraOffset.y;
	}

	@Override
	public boolean isFocused() {
		return isGUIEntity;
	}

	@Override
	public float getScreenX() {
		if (isGUIEntity) return position.x - GameMap.cameraOffset.x;
		return position.x - GameMap.cameraOffset.x;
	}


	@Override
	public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
		// "triggerGUIEvent" raises GUI event 8000 whatever the target. Otherwise, this entity runs
		// cinematicActions only when it is the cinematic's target, and any other entity passes the
		// event to the base class.
		if (event.contains("triggerGUIEvent")) {
			GameMap.getInstance().notifyGuiEvent(8000);
		} else if (name != null && name.equals(cinematic.targetEntityName)) {
			playActions(cinematicActions);
		} else {
			super.onCinematicEvent(event, params, cinematic);
		}
	}

	@Override
	public void onCinematicFinishEvent(Cinematic cinematic) {
		// Needs a non-null name, and only the target entity continues past this point.
		if (!name.equals(cinematic.targetEntityName)) return;
		if (cinematic.targetEntityName != null) {
			// Without priorityCinematicEnd, endActions run for any cinematic aimed at this entity.
			// With it, they run only when the cinematic's name matches.
			if (priorityCinematicEnd == null && cinematic.targetEntityName != null && cinematic.targetEntityName.equals(name)) {
				playActions(endActions);
			} else if (priorityCinematicEnd != null && priorityCinematicEnd.equals(cinematic.name)) {
				playActions(endActions);
			}
		} else {
			super.onCinematicFinishEvent(cinematic);
		}
		// Clearing the target stops later finish handling from acting on this cinematic again.
		cinematic.targetEntityName = null;
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		// Both texts start hidden, and setBitmapState then reveals one of them.
		if (dataMap.containsKey("onText")) {
			onText = (TextEntity) GameMap.namedEntities.get((String) dataMap.get("onText"));
			if (onText != null) {
				onText.setHidden(true);
			}
		}
		if (dataMap.containsKey("offText")) {
			offText = (TextEntity) GameMap.namedEntities.get((String) dataMap.get("offText"));
			if (offText != null) {
				offText.setHidden(true);
			}
		}
		if (dataMap.containsKey("attachedEntity")) {
			attachedEntity = (GameEntity) GameMap.namedEntities.get((String) dataMap.get("attachedEntity"));
		}
		// Counts as on when currentBitmap is the on texture, including when both are null.
		setBitmapState(currentBitmap == onBitmap);
		cinematicActions = loadActions((String) dataMap.get("cinematicEvent"));
		endActions = loadActions((String) dataMap.get("cinematicEnd"));
		// "steamCinematicEnd" replaces the "cinematicEnd" list when present.
		if (dataMap.containsKey("steamCinematicEnd")) {
			endActions = loadActions((String) dataMap.get("steamCinematicEnd"));
		}
		priorityCinematicEnd = (String) dataMap.get("priorityCinematicEnd");
		if (dataMap.containsKey("label")) {
			label = (TextEntity) GameMap.namedEntities.get((String) dataMap.get("label"));
		}

		if (entityMapInfo.attributes.containsKey("lockImage")) {
			lockImage = (ImageEntity) GameMap.namedEntities.get((String) entityMapInfo.attributes.get("lockImage"));
			// The lock image is adopted as a child only if nothing owns it yet.
			if (lockImage != null && lockImage.parent == null) {
				lockImage.setParentInvalid();
				addChild(lockImage);
			}
		}
		if (entityMapInfo.attributes.containsKey("noClickLock")) {
			noClickLock = (ImageEntity) GameMap.namedEntities.get((String) entityMapInfo.attributes.get("noClickLock"));
			if (noClickLock != null) {
				noClickLock.setHidden(false);
			}
		}
		if (entityMapInfo.attributes.containsKey("noClickMsg")) {
			// The message text is fixed and the attribute only supplies the key.
			noClickMessage = "Not Available";
			noClickMsgKey = (String) entityMapInfo.attributes.get("noClickMsg");
		}

		// The back-key sound also applies when the collider, rather than the map object, carries
		// "isBackKey".
		if (collider != null && collider.properties.containsKey("isBackKey")) {
			soundToPlay = 156;
		}
		// The initial lock evaluation here repeats the lock part of refreshConditions, but without
		// hide conditions or repositioning.
		if (showLockConditions != null) {
			for (int i=0;i<showLockConditions.length;i++) {
				isLocked = GameStateCache.checkCondition(this,showLockConditions[i]);
				if (lockImage != null) lockImage.setHidden(isLocked);
			}
		}
		else {
			if (lockImage != null) {
				lockImage.hide = lockCheck == null || ShopManager.isEnabled(lockCheck);
			}
		}
	}

	public String noClickMsgKey;
	public String noClickMessage = "Not Available";

	@Override
	public void onPressedEventForTutorial(int pointerId, int x, int y) {
		// Tutorial input reaches the same handlers as real touches, with their checks.
		onPressed(pointerId,x,y);
	}

	@Override
	public void onReleasedEventForTutorial(int pointerId, int x, int y) {
		onReleased(pointerId,x,y);
	}

	@Override
	public void paintForTutorialGUI(PolygonSpriteBatch spriteBatch, Vector32 cameraOffset) {

		// The entity's own drawing is placed under whatever the base class adds for the tutorial
		// overlay.
		paintEntity(spriteBatch, cameraOffset);
		super.paintForTutorialGUI(spriteBatch, cameraOffset);
	}

	public void setBitmapState(boolean isOn) {
		// Only one of the two texts is visible at a time.
		if (onText != null) onText.setHidden(!isOn);
		if (offText != null) offText.setHidden(isOn);
	}

	@Override
	public boolean isHidden() {
		return hide;
	}

	public abstract void onActivate();

	@Override
	public void release() {
		// Simulates a release with pointer 1 at the entity's own position, subject to the
		// subclass's checks.
		onReleased(1, (int)position.x, (int)position.y);
	}

	@Override
	public boolean shouldUpdateObject(Bounds duplicateRect) {
		// Updates every frame when there is no collider or a cinematic is playing. Otherwise it
		// updates only when on screen, by the same test as areObjectBoundsInsideRect.
		if (collider == null || isCinematicPlaying)
			return true;
		
		return (collider.left - GameMap.cameraOffset.x < GameManager.screenWidth && collider.right - GameMap.cameraOffset.x > 0 && collider.top - GameMap.cameraOffset.y < GameManager.screenHeight && collider.bottom - GameMap.cameraOffset.y > 0);
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		// Keeps the collider on the entity after a cinematic moves it.
		updateCollider();
	}

	@Override
	public void updateFromParent(float deltaX, float deltaY, float offsetX, float offsetY, float aX) {
        super.updateFromParent(deltaX, deltaY, offsetX, offsetY, aX);
		// A parent's move shifts this entity, and the collider follows.
		updateCollider();
    }
	
	public boolean deallocated=false;

	/** False until an "enable" command (EnableEntityCommand) switches the entity on again. */
	public boolean enabled = true;
	/** The input action a key-binding button rebinds ("actionName"). */
	public String actionName;
	/** The text entity showing this entity's label ("label"). */
	public TextEntity label;
	/** The shop item and currency type an insufficient-currency action refers to. */
	public String product;
	public int currency;

	/** Shows the entity's current state again after a purchase or unlock (conditions, lock image). */
	public void refreshView() {
		refreshConditions();
		// Repeats the lock-image rule used without lock conditions, so the image reflects the
		// current shop state.
		if (lockImage != null && showLockConditions == null) lockImage.hide = lockCheck == null || ShopManager.isEnabled(lockCheck);
	}
}
