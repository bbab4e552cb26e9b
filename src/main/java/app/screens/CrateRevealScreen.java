/*
 * A tappable card that reveals one loot item. The constructor loads the shared palette and star
 * skeletons, starts the card's idle animation and looks up the bones and slot it draws on. It also
 * precomputes the title, value and subtitle texts, their widths and the item image. A tap that
 * hits the card plays the click animation, loops the rarity's star animation and starts the
 * rarity's VFX reveal. A card animation event marks the card opened and swaps in the rarity's
 * open-card attachment; after that, paint draws the texts, stars and image. The end of the VFX
 * animation returns the card to idle.
 */
package app.screens;

import app.entities.Selectable;
import app.objects.SkeletonHolder;
import app.shop2.Hud;
import app.shop2.ShopItem;
import app.shop2.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import collision.AnimatorImpl;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.shop.CrateOpenState;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.LootCrate.LootItem;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class CrateRevealScreen extends AnimatedGameObject implements Selectable {
	/**
	 * Shared by every card. loadAssets creates them once and only _deallocateStatic releases them;
	 * a card's own teardown does not.
	 */
	public static SkeletonHolder paletteAssets;
	public static SkeletonHolder starAssets;

	/**
	 * Each holder is created only when null, so calling this for every card still loads each
	 * skeleton once.
	 */
	public static void loadAssets() {
		if(paletteAssets == null) {
			paletteAssets = new SkeletonHolder("Images/GUI/Menu/GUIPallate/", 0.7f);
		}

		if(starAssets == null) {
			starAssets = new SkeletonHolder("Images/GUI/storeItemAssets/stars", 0.5f);
		}
	}
	/**
	 * Disposes and nulls both holders, so a later loadAssets creates them afresh.
	 */
	public static void _deallocateStatic() {
		if(paletteAssets != null) {
			paletteAssets.dispose();
		}
		paletteAssets = null;

		if(starAssets != null) {
			starAssets.dispose();
		}
		starAssets = null;
	}

	public SpineAnimationPlayer animator;

	public boolean disposed = false;
	/**
	 * revealing is true while the VFX reveal plays. opened turns true at the card animation event
	 * and gates the drawing of texts and image.
	 */
	public boolean revealing = false;

	public BoneAnimationController starsAnimation;

	public float imageScaleY=1.0f;
	public float imageScaleX=1.0f;
	public float imageRotation;
	public boolean opened = false;
	public float nameScale;
	public String countLabel;
	public Bone productsBone;
	public Slot openCardsSlot;
	public Bone titleBone, bottomTitleBone, nameBone;
	public float valueScale;
	public float subtitleScale;
	public String valueText, titleText;
	public float valueWidth, titleWidth;
	public Bitmap image;
	public float subtitleWidth;
	public String subtitleText;



	public final CrateOpenState store;

	/**
	 * product is the card's reward, whose rarity onTap and startReveal read.
	 */
	public CrateRevealScreen(int lootCard, float x, float y, LootCrate.LootItem product, CrateOpenState store) {
		super(lootCard);

		this.store = store;
		this.reward = product;

		position.x = x;
		position.y = y;

		loadAssets();

		animation = new BoneAnimationController(this, paletteAssets);
		animation.select(GameIds.LootCardStates.lootCardIdle, true, -1);

		starsAnimation = new BoneAnimationController(this, starAssets);

		// Hit tests use the card's own skeleton, so taps follow its animated pose.
		collision = new AnimatorImpl(animation.skeletonBridge.skeleton);

		openCardsSlot = animation.skeletonBridge.skeleton.findSlot("openCards");

		nameBone = animation.skeletonBridge.skeleton.findBone("name");
		productsBone = animation.skeletonBridge.skeleton.findBone("products");
		titleBone = animation.skeletonBridge.skeleton.findBone("title");
		bottomTitleBone = animation.skeletonBridge.skeleton.findBone("bottomTitle");

		valueText = product.id;

		// Each text helper also sets its draw scale (nameScale, valueScale, subtitleScale), so
		// they must run before paint. Widths are measured at unit scale and scaled in paint.
		titleText = getTitle(product).toUpperCase();
		titleWidth = store.crateScene.font.getWidth(titleText);

		valueText = getValueText(product).toUpperCase();
		valueWidth = store.crateScene.font.getWidth(valueText);

		// loadImage also sets countLabel and the image's rotation and scale.
		image = loadImage(product);

		subtitleText = getSubtitle(product).toUpperCase();
		subtitleWidth = store.crateScene.font.getWidth(subtitleText);

		initAnimator(x, y);
	}

	/**
	 * Maps rarity to a VFX animation id; animationStateComplete checks for these same four ids.
	 * Any other value gives -1, and a null rarity throws NullPointerException.
	 */
	public final int getCardType(LootCrate.ItemRarity rarity) {
		switch(rarity) {
		case Common:
			return AdditiveVFX.CARD_COMMON;
		case Rare:
			return AdditiveVFX.CARD_RARE;
		case Epic:
			return AdditiveVFX.CARD_EPIC;
		case Legendary:
			return AdditiveVFX.CARD_LEGENDARY;
		}
		return -1;
	}
	/**
	 * Fixed lowercase names, used as the open-card attachment name in animationEvent. An unlisted
	 * rarity gives null.
	 */
	public String getRarityName(LootCrate.ItemRarity rarity) {
		switch(rarity) {
		case Common:
			return "common";
		case Rare:
			return "rare";
		case Epic:
			return "epic";
		case Legendary:
			return "legendary";
		}
		return null;
	}

	/**
	 * Weapon parts read like Parts: 3 / 10, from the item count and the parts required. Time items
	 * give +1 Hour or +2 Hours, adding the plural when the count is not 1. Everything else repeats
	 * the value text.
	 */
	public final String getSubtitle(LootItem product) {
		subtitleScale = 0.8f;
		ShopItem item = ShopManager.getItem(product.id);
		if(item != null && item.isWeaponPart()) {
			return "Parts: " + product.count + " / " + item.partsRequired;
		} else if(Hud.isTimeItem(product.id)) {
			return "+" + product.count + " Hour" + ((product.count == 1) ? "" : "s");
		}
		return getValueText(product);
	}

	/**
	 * countLabel is reset first and set to x1 only for weapon parts and the enlarged HUD items.
	 * Weapon parts are drawn at 45 degrees. Items whose internal name contains drone, or equals
	 * adrenaline or airstrike, ignoring case, use the HUD image at twice the size. Ids with no
	 * shop item fall back to the cash image, the premium-currency image or a default image.
	 */
	public final Bitmap loadImage(LootItem product) {
		countLabel = "";
		ShopItem item = ShopManager.getItem(product.id);
		if(item != null) {
			if(item.isWeaponPart()) {
				imageRotation = 45;
				countLabel = "x1";
				return new Bitmap("Images/GUI/storeItemAssets/images/" + product.id);
			} else if(item.internalName.toUpperCase().contains("Drone".toUpperCase()) || item.internalName.toUpperCase().equals("adrenaline".toUpperCase()) || item.internalName.toUpperCase().equals("airstrike".toUpperCase())) {
				imageScaleX = 2.f;
				imageScaleY = 2.f;
				countLabel = "x1";
				return new Bitmap("Images/GUI/GamePlayView/HUD/" + product.id + ".png");
			} else {
				return new Bitmap("Images/GUI/storeItemAssets/images/" + product.id);
			}
		} else {
			if(product.id.equals("RegularCurrency")) {
				return new Bitmap("Images/GUI/cash.png");
			} else if(product.id.equals("PremiumCurrency")) {
				return new Bitmap("Images/GUI/PC.png");
			} else {
				return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
			}
		}
	}

	/**
	 * Shop items show their display name. Currency shows the count with a unit, for example 250
	 * cash or 5 gold, and any other id is shown as it is.
	 */
	public final String getValueText(LootItem product) {
		valueScale = 0.8f;
		ShopItem item = ShopManager.getItem(product.id);
		if(item != null && item.isWeaponPart()) {
			return item.displayName;
		} else if(item != null) {
			return item.displayName;
		} else {
			if(product.id.equals("RegularCurrency")) {
				return product.count + " cash";
			} else if(product.id.equals("PremiumCurrency"))  {
				return product.count + " gold";
			} else {
				return product.id;
			}
		}
	}

	/**
	 * Lowercased toString of the rarity, used as the star animation name in onTap, unlike the
	 * fixed names from getRarityName.
	 */
	public final String getRarityKey(LootCrate.ItemRarity rarity) {
		return rarity.toString().toLowerCase();
	}

	/**
	 * Checks run in order: weapon part, category 9, time item, id containing drone, then display
	 * name or currency. A shop item that matches neither of the first two still goes through the
	 * time and drone checks before falling back to its display name.
	 */
	public final String getTitle(LootItem product) {
		nameScale = 0.8f;
		ShopItem item = ShopManager.getItem(product.id);
		if(item != null) {
			if(item.isWeaponPart()) {
				return "weapon part";
			} else if(item.category == 9) {
				return "gadget";
			}
		}
		if(Hud.isTimeItem(product.id)) {
			return "skill";
		} else if(product.id.toUpperCase().contains("Drone".toUpperCase())) {
			return "Drone";
		} else {
			if(item != null) {
				return item.displayName;
			} else {
				if(product.id.equals("RegularCurrency")) {
					return "cash";
				} else if(product.id.equals("PremiumCurrency"))  {
					return "gold";
				} else {
					return product.id;
				}
			}
		}

	}

	public LootItem reward;

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Loads the shared VFX skeleton and places this card's VFX animator at the card's position.
	 */
	public void initAnimator(float x, float y) {
		GameAssets.loadVfx(false);
		animator = new SpineAnimationPlayer(this, GameAssets.vfxSkeleton);

		animator.skeleton.setX(x);
		animator.skeleton.setY(y);
	}

	public void renderReveal(PolygonSpriteBatch spriteBatch, Vector32 offset) {
		// Draws nothing once the reveal animation has completed.
		if(revealing) {
			SpineAnimationPlayer.drawWithFlag(spriteBatch, animator.skeleton, true);
		}
	}

	public void onTap(int pointerId, float x, float y) {
		// Ignored while isAdditiveAnim is set, once the card is opened, or while the click
		// animation is current, so a card reveals only once.
		if(isAdditiveAnim || opened) return;
		if(animation.rows != GameIds.LootCardStates.lootCardClick) {
			// hitTest returns an empty string on a miss.
			if(!"".equals(((AnimatorImpl) collision).hitTest(x, y))) {
				starsAnimation.skeletonBridge.setAnimationByNameLooping(getRarityKey(reward.rarity), true);
				// start animation
				animation.select(GameIds.LootCardStates.lootCardClick, false, 1);
				startReveal();
			}
		}
	}

	public void startReveal() {
		revealing = true;
		// Plays the rarity's VFX animation once; animationStateComplete handles its end.
		animator.setAnimationLooping(getCardType(reward.rarity), false);
	}

	@Override
	public void _deallocateClass() {
		// Makes a nested teardown return at once and is cleared at the end. The static palette and
		// star holders are left for _deallocateStatic.
		if(disposed) return;
		disposed = true;

		if(animator != null) animator.disposeResources();
		animator = null;

		titleBone = null;
		nameBone = null;
		productsBone = null;

		if(image != null) image.dispose();
		image = null;

		bottomTitleBone = null;
		openCardsSlot = null;

		if(starsAnimation != null) starsAnimation.dispose();
		starsAnimation = null;

		super._deallocateClass();
		disposed = false;
	}

	@Override
	public void reset2() {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void animationEvent(int animationIndex, float time, String string) {
		// Any event from the card animation opens it, whatever the event's name. It swaps the
		// openCards slot to the attachment named after the rarity, for example rare.
		opened = true;
		openCardsSlot.setAttachment(animation.skeletonBridge.skeleton.getAttachment("openCards", getRarityName(reward.rarity)));
	}
	@Override
	public void animationStateComplete(int animationId) {
		// Only the four reveal ids end the reveal. The card then loops idle again, which passes
		// onTap's click-state check once more, though opened still blocks taps.
		if(animationId == AdditiveVFX.CARD_LEGENDARY || animationId == AdditiveVFX.CARD_EPIC || animationId == AdditiveVFX.CARD_RARE || animationId == AdditiveVFX.CARD_COMMON) {
			revealing = false;
			animation.select(GameIds.LootCardStates.lootCardIdle, true, -1);
		}
	}
	@Override
	public void setScale2(float scale) {
	}
	@Override
	public void setScaleStored(boolean scaleStored) {
	}
	@Override
	public float getHeight() {
		// Selectable height comes from position.z and screen coordinates from position x and y.
		// The card always reports itself focused, enabled and visible.
		return position.z;
	}
	@Override
	public boolean isFocused() {
		return true;
	}
	@Override
	public float getScreenX() {
		return position.x;
	}
	@Override
	public float getScreenY() {
		return position.y;
	}
	@Override
	public boolean isDisabled() {
		return false;
	}
	@Override
	public boolean isHidden() {
		return false;
	}
	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Vector32 offset) {
		SpineAnimationPlayer.draw(spriteBatch, animation.skeletonBridge.skeleton);

		collision.render(spriteBatch, Vector32.ZERO);
		// Texts, stars and item image appear only after the card has opened.
		if(opened) {
			float x = nameBone.getWorldX();
			float y = nameBone.getWorldY();
			// Each text is centred on its bone: a width of 100 at scale 0.8 starts 40 units left
			// of the bone.
			store.crateScene.font.drawColored(valueText, spriteBatch, x - valueWidth * valueScale / 2, y - store.crateScene.font.getHeight() / 2.f, 255, 255, 255, 255, valueScale);

			x = titleBone.getWorldX();
			y = titleBone.getWorldY();
			store.crateScene.font.drawColored(titleText, spriteBatch, x - titleWidth * nameScale / 2, y - store.crateScene.font.getHeight() / 2.f, 255, 255, 255, 255, nameScale);

			x = bottomTitleBone.getWorldX();
			y = bottomTitleBone.getWorldY();
			store.crateScene.font.drawColored(subtitleText, spriteBatch, x - subtitleWidth * subtitleScale / 2, y - store.crateScene.font.getHeight() / 2.f, 255, 255, 255, 255, subtitleScale);

			SpineAnimationPlayer.draw(spriteBatch, starsAnimation.skeletonBridge.skeleton);

			x = productsBone.getWorldX();
			y = productsBone.getWorldY();
			// The image is centred on the products bone using its unscaled size. countLabel is
			// drawn 25 units off on both axes at scale 1.
			Bitmap.drawBitmapBasic(spriteBatch, image, x - image.getWidth() / 2, y - image.getHeight() / 2, image.getWidth() / 2, image.getHeight() / 2, imageRotation, imageScaleX, imageScaleY);
			store.crateScene.font.drawColored(countLabel, spriteBatch, x+25, y+25, 255, 255, 255, 255,1);
		}
	}
	@Override
	public void release() {

	}
	@Override
	public void resetGameObject() {

	}
	@Override
	public void update() {
		animation.refresh();
		// The star skeleton moves to the products bone each frame, after the card pose is
		// refreshed, so it reads the bone's current position.
		starsAnimation.applyBone(productsBone.getWorldX(), productsBone.getWorldY(), 0);
		collision.update();

		if(revealing) {
			// The VFX root bone is set to scale 2 each frame before updating, and only while
			// revealing.
			animator.skeleton.getRootBone().setScale(2.0f);
			animator.update();
		}
	}
}
