/*
 * Shows an animated timer HUD element: a Spine skeleton whose bone named "bone" anchors a circular
 * bar, with a coin panel drawn beside it. start hides the element, points the shared static
 * animation ids at the timer animations and plays the centre animation once. The completion
 * callback then chains the centre animation, the centre-to-right animation once, and the right
 * animation on a loop. draw hands the first pooled resource to the tracker, then draws only while
 * visible is set and the skeleton exists. dispose frees and nulls the bitmaps and skeleton, so
 * start and draw must run before it.
 */
package game.hud;

import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import firebase.PoolObjectTracker;
import app.objects.SkeletonHolder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class TimerCoinHud implements SkeletonListener {
	/**
	 * These three current ids are static, so every instance shares them, and start rewrites them
	 * for all instances.
	 */
	public static int centerAnim;
	public static int rightAnim;
	public static int centerToRightAnim;
	/**
	 * This field is static although each constructor loads it. A new instance therefore replaces
	 * the panel for all instances, and any dispose frees it for all.
	 */
	public static Bitmap coinPanel;
	public static final int timerCenterAnimId = PlatformService2.hashString("timer_center");
	public static final int timerRightAnimId = PlatformService2.hashString("timer_right");
	public static final int timerCenterToRightAnimId = PlatformService2.hashString("timer_centerToRight");
	public static final int coinCenterAnimId = PlatformService2.hashString("coin_center");
	public static final int coinRightAnimId = PlatformService2.hashString("coin_right");
	public static final int coinCenterToRightAnimId = PlatformService2.hashString("coin_centerToRight");
	public boolean finished;
	public float scale = 0.7f;
	public ObjectArrayList resources = new ObjectArrayList();
	public ObjectArrayList colors;
	public Bitmap barBase;
	public Bitmap barFill;
	public Vector32 size;
	public SpineAnimationPlayer skeleton;
	public Bone bone;
	public boolean visible;

	public TimerCoinHud() {
		// Nine RGB triples, each component in the range 0 to 255.
		colors = new ObjectArrayList();
		colors.add(new Integer[]{0, 208, 255});
		colors.add(new Integer[]{255, 238, 0});
		colors.add(new Integer[]{255, 34, 69});
		colors.add(new Integer[]{1, 244, 45});
		colors.add(new Integer[]{255, 61, 168});
		colors.add(new Integer[]{55, 236, 179});
		colors.add(new Integer[]{230, 69, 255});
		colors.add(new Integer[]{255, 140, 0});
		colors.add(new Integer[]{10, 120, 255});

		barBase = new Bitmap("Images/GUI/GamePlayView/HUD/barBase_circle.png");
		barFill = new Bitmap("Images/GUI/GamePlayView/HUD/barFill_circle.png");
		coinPanel = new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");
		// Places the coin panel: with 120 by 40, the panel is drawn 60 to the right of the bone
		// and offset 20 on y.
		size = new Vector32(120.0f, 40.0f);
		skeleton = new SpineAnimationPlayer(this, new SkeletonHolder("Images/GUI/GamePlayView/ObjectiveScreen/", 0.5f));
		// The bone is looked up once, and draw reads its world position each frame. A skeleton
		// without a bone of that name leaves this null.
		bone = skeleton.skeleton.findBone("bone");
		visible = false;
	}

	public static void loadStatic() {

	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float loopCount, String animationName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int animation, int other) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animation) {
		// Only the centre and centre-to-right completions are handled; completion of the looping
		// right animation does nothing here.
		if (animation == centerAnim) {
			skeleton.setAnimationLooping(timerCenterToRightAnimId, false);
		} else if (animation == centerToRightAnim) {
			skeleton.setAnimationLooping(rightAnim, true);
		}
	}

	public static void unloadStatic() {
	}

	public void dispose() {
		visible = false;
		finished = false;
		if (coinPanel != null) {
			coinPanel.dispose();
		}
		coinPanel = null;
		size = null;
		// The null check comes first, so a second call to dispose skips the loop instead of
		// failing.
		for (int i = 0; resources != null && i < resources.size(); i++) {
			PoolObjectTracker.track(resources.get(i));
		}
		resources = null;

		if (skeleton != null)
			skeleton.disposeResources();
		skeleton = null;
		bone = null;

		resources = null;
		if (barBase != null) {
			barBase.dispose();
		}
		barBase = null;
		if (barFill != null) {
			barFill.dispose();
		}
		barFill = null;
	}

	public void start() {
		visible = false;
		centerAnim = timerCenterAnimId;
		centerToRightAnim = timerCenterToRightAnimId;
		rightAnim = timerRightAnimId;
		skeleton.setAnimationLooping(centerAnim, false);
	}

	public void draw(PolygonSpriteBatch polySpriteBatch) {
		CursorIterator cursor = resources.cursor();
		// Only the first resource, if any, is tracked per call, and this happens even when nothing
		// is drawn.
		if (cursor.advance()) {
			PoolObjectTracker.track(cursor.current());
		}
		Vector32 origin = Vector32.ZERO;
		if (!visible || skeleton == null) return;
		// The skeleton first, then the bar centred on its bone, base under fill, and the coin
		// panel to the right of the bar.
		SpineAnimationPlayer.draw(polySpriteBatch, skeleton.skeleton);
		// The origin is zero, so x and y are the bone's world position itself.
		float x = bone.getWorldX() - origin.x;
		float y = bone.getWorldY() - origin.y;
		// Each bitmap is centred on that point by subtracting half its size. For example, a
		// 100-pixel-wide base under a bone at x 300 is drawn from x 250.
		Bitmap.drawImage(polySpriteBatch, barBase, x - barBase.getWidth() / 2, y - barBase.getHeight() / 2);
		Bitmap.drawImage(polySpriteBatch, barFill, x - barFill.getWidth() / 2, y - barFill.getHeight() / 2);
		Bitmap.drawImage(polySpriteBatch, coinPanel, x + size.x / 2, y - size.y / 2);
	}
}
