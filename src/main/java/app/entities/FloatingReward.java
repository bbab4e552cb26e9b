/*
 * A selectable reward option drawn as a nine-patch background with a text label centred on a
 * SpriteNode, fading in while shown and fading out once released. Each render call advances the
 * animation, and after release it counts ten frames before running the reward. It then removes the
 * owning MessageDialog from the current canvas observers and drops its focus. The reward is either
 * the option's own action in the dialog's options array or, when there is none, a result passed to
 * the platform with the dialog's event id.
 */
package app.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.platform.GameGDX;
import autocomplete.DebugManager;
import popup.DialogAssets;
import popup.MessageDialog;

public class FloatingReward implements Selectable {
	public int slotIndex;
	public SpriteNode target;
	public boolean active = false;
	public float offsetX = 0;
	public float offsetY = 0;
	public boolean releasing = false;
	/**
	 * Opacity on a 0 to 255 scale, starting at 0; while not releasing it rises by 15 per frame,
	 * reaching 255 after 17 frames.
	 */
	public int alpha;
	/**
	 * Frames counted since release began; it stays 0 until startRelease is called.
	 */
	public int ticks = 0;
	public float scale = 1;
	public Color tint = new Color(Color.WHITE);
	public NinePatchDrawable background;
	public TextBlock label;
	public MessageDialog source;

	public FloatingReward(int optionNumber, String text, SpriteNode targetNode, NinePatchDrawable input,
			MessageDialog dialg) {
		slotIndex = optionNumber;
		target = targetNode;
		background = input;
		label = new TextBlock(DialogAssets.fallbackFont, target.width, text, 1, 4, 1.2f, 5, null, null);
		source = dialg;
	}

	private void updateAnimation() {
		// Stepping stops once an offset passes 1 (or -1 for Y); startRelease sets them to 1.2 and
		// -1.2, so they hold still during release.
		if (offsetX < 1f) {
			offsetX += GameUtils.lerp(0, 0.95f, 0.09f);
		}
		if (offsetY > -1f) {
			offsetY += GameUtils.lerp(0, -0.95f, 0.09f);
		}
		if (alpha < 255 && !releasing) {
			alpha += 15;
		}
	}

	public boolean isActive() {
		return ticks>0 || releasing;
	}

	public void render(PolygonSpriteBatch pbg) {
		updateAnimation();
		//Delaying reward application to give the item a dissapearing animation.
		if (releasing) {
			ticks++;
			alpha -= 15;
		}
		// Reached after ten released frames, with alpha down by 150, e.g. from 255 to 105;
		// clearing releasing and ticks first makes isActive return false.
		if (ticks == 10) {
			ticks = 0;
			releasing = false;

			applyReward();
			if (GameManager.currentCanvas != null) {
				GameManager.currentCanvas.removeObserver(source);
			}

			source.removeFocus();
		}

		tint.a = (alpha / 255.0f);
		background.tint(tint).draw(pbg, target.getX() - target.width / 2,
				target.getY() - target.height / 2, target.width / 2,
				target.height / 2, target.width, target.height, offsetX, offsetY, 0);

		label.draw(pbg, target.getX(), target.getY(), scale, 255, 255, 255, 255);
		if (DebugManager.showGrid) {
			target.drawWithDebug(pbg);
		}
		if(GameManager.currentCanvas != null)
			GameManager.currentCanvas.drawBackground(pbg);
	}

	/**
	 * Runs the action of the selected option, or hands the result to the platform if the option has none.
	 */
	public final void applyReward() {
		// When options is non-null, slotIndex must be a valid index into it.
		if (source.options == null || source.options[slotIndex] == null) {

			GameGDX.instance.handleResult(source.eventId, slotIndex, source.resultValues);
		} else {
			source.options[slotIndex].execute();
		}
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	public void setScaleStored(boolean use) {
		// The argument is ignored; the scale always returns to 1.
		scale = 1.f;
	}

	@Override
	public void setScale2(float val) {
		scale = val;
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
	public float getScreenX() {
		return target.getX();
	}

	@Override
	public float getScreenY() {
		return target.getY();
	}

	@Override
	public float getHeight() {
		return 0f;
	}

	@Override
	public void reset2() {

	}

	public void followTarget() {
		// Moves the target down by one full height, keeping its X.
		target.setPosition(target.getX(), target.getY() + target.height);
	}

	public void startRelease() {
		releasing = true;
		offsetX = 1.2f;
		offsetY = -1.2f;

	}

	/**
	 * Starts the release animation; the reward is applied once it has finished.
	 */
	@Override
	public void release() {
		startRelease();
	}
}
