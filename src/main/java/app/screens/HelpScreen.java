/*
 * Shows a nine-page help carousel in which each page pairs a looping page animation with a heading
 * skeleton that carries a text label. initLayout builds both skeleton arrays from two shared
 * skeleton holders and gives page i the i-th animation found in the page skeleton data. Each
 * updateScreen eases a shared horizontal offset toward the selected page through updateScroll and
 * layoutPages, advances only the selected page and its neighbours, and rebuilds their labels.
 * drawSprites draws those same three pages, and drawLabels centres each label on its heading bone.
 * Keys and taps move currentIndex through nextPage and previousPage, and once finished is set the
 * next updateScreen switches to view 508 and does nothing else.
 */
package app.screens;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.SkeletonListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SpriteNode;
import app.objects.SkeletonHolder;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;

public class HelpScreen extends BaseGameView implements SkeletonListener {

    /**
     * Parallel arrays indexed by page: pageSprites hold the page animations and pageSpritesAlt the
     * heading panels, and both are positioned, updated and drawn together for the same index.
     */
    public SpineAnimationPlayer[] pageSprites, pageSpritesAlt;
    /**
     * Per page, the heading skeleton's "headingBone"; drawLabels reads its world position each
     * frame, so the label follows the heading as it slides.
     */
    public Bone[] headingBones;
    /**
     * Selected page, kept between 0 and 8 by nextPage and previousPage; the draw and update code
     * reads index-1 and index+1 only inside those bounds.
     */
    public int currentIndex = 0;
    public boolean finished;
    public static SpriteNode leftButton, rightButton;
    public Bitmap background;
    /**
     * slideOffset is the current horizontal shift of the whole strip in pixels; slideTimer is the
     * lerp fraction, reset to 0 on each page change and raised by scrollStep on each update up to
     * 1.
     */
    public float slideOffset, slideTimer;
    public final float scrollStep = 0.01f;
    public SpriteNode backButton;
    public String nextLabel, currentLabel, previousLabel;
    public ObjectArrayList animationNames;
    public boolean disposed = false;


    /**
     * Maps an animation name to the heading text shown for it; any name not listed is returned
     * unchanged, so an animation outside this list is still labelled by its raw name.
     */
    public static String translateAction(String action) {
        switch (action) {
            case "gun_switching":
                return "Switching Gun";
            case "airStrike":
                return "Air Strike";
            case "explosive":
                return "Using Explosive";
            case "switchActivation":
                return "Activating Button";
            case "tankExit":
                return "Exiting Ride";
            case "customControl":
                return "Control Setting";
            case "tankEntry":
                return "Entering Ride";
            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "drone":
                return "Machine Gun Drone";
            default:
                return action;
        }
    }


    public HelpScreen() {
        viewId = 504;
        initLayout();
        PlatformService2.resetState();
        finished = false;
        nextLabel = "";
        currentLabel = "";
        previousLabel = "";
    }

    private void initLayout() {

        background = new Bitmap("Images/GUI/background.png");
        Bitmap back = new Bitmap("Images/GUI/Help/back");
        // The back button sits at 6% of the screen width and 90% of the screen height; on a
        // 1280×720 screen that is (76, 648) after truncation to int.
        backButton = SpriteNode.createFromBitmap(0, (int) (GameManager.screenWidth * 0.06f), (int) (GameManager.screenHeight * 0.9f), back);

        GameAssets.loadWhiteFont();
        pageSpritesAlt = new SpineAnimationPlayer[9];
        pageSprites = new SpineAnimationPlayer[9];
        headingBones = new Bone[9];

        // Every page uses the same two skeletons: the page animations and the heading panel.
        SkeletonHolder pageHolder = new SkeletonHolder("Images/GUI/Help/helpPage_skeleton", 1.0f);
        SkeletonHolder headingHolder = new SkeletonHolder("Images/GUI/Help/helpHeading_skeleton", 1.0f);
        // Nine players are made from each holder, so every page index has its own page player and
        // its own heading player.
        for (int i = 0; i < pageSprites.length - 0; i++) {
            pageSprites[i] = new SpineAnimationPlayer(this, pageHolder);
            pageSpritesAlt[i] = new SpineAnimationPlayer(this, headingHolder);
        }

        // Places page i at i screen widths to the right of centre before anything is drawn, so
        // page 0 starts centred.
        layoutPages(0);


        // The animation list comes from the page skeleton data in its stored order; page i later
        // plays entry i, so the data must hold at least nine animations.
        Array<Animation> temp = pageSprites[0].skeleton.getData().getAnimations();
        animationNames = new ObjectArrayList();
        for (int i = 0; i < temp.size; i++) {
            Animation anim = temp.get(i);
            animationNames.add(anim);
        }

        for (int i = 0; i < pageSprites.length - 0; i++) {
            String name = ((Animation) animationNames.get(i)).getName();
            pageSprites[i].setAnimationByNameLooping(name, true);
            // the heading panel loops the animation of the same name
            pageSpritesAlt[i].setAnimationByNameLooping(name, true);
            pageSpritesAlt[i].update();
            // Found by name; drawLabels dereferences it without a null check, so the heading
            // skeleton must contain a bone named headingBone.
            headingBones[i] = pageSpritesAlt[i].skeleton.findBone("headingBone");

        }


        // Buttons
        leftButton = SpriteNode.createAnimation(0, (int) (GameManager.screenWidth * 0.12f / 2f), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        // The left button is centred at 6% of the width (0.12 / 2) and the right at 93%, both at
        // half height; both are static fields, so every HelpScreen shares them.
        rightButton = SpriteNode.createAnimation(0, (int) (GameManager.screenWidth * 0.93f), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});
    }

    @Override
    public void onKeyPressed(int keyCode, int type) {

    }

    @Override
    public void onKeyReleased(int code, int value) {
        // Releasing key 117 turns the page forward and 116 turns it back; key presses themselves
        // are ignored.
        if (code == 117) {
            nextPage();
        } else if (code == 116) {
            previousPage();
        }
    }

    @Override
    public void onStart2() {
        // Only sets the flag; the view change happens on the next updateScreen.
        finished = true;
    }

    @Override
    public void drawFrame(PolygonSpriteBatch g, float frameDelta) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, background, 0, 0);
        // Only the selected page and its immediate neighbours are drawn, each heading before its
        // page so the page animation lies over it; the bound 8 is the last index of the nine-page
        // arrays.
        if (currentIndex > 0) {
            SpineAnimationPlayer.draw(spriteBatch, pageSpritesAlt[currentIndex - 1].skeleton);
            SpineAnimationPlayer.draw(spriteBatch, pageSprites[currentIndex - 1].skeleton);
        }

        SpineAnimationPlayer.draw(spriteBatch, pageSpritesAlt[currentIndex].skeleton);
        SpineAnimationPlayer.draw(spriteBatch, pageSprites[currentIndex].skeleton);

        if (currentIndex < 8) {
            SpineAnimationPlayer.draw(spriteBatch, pageSpritesAlt[currentIndex + 1].skeleton);
            SpineAnimationPlayer.draw(spriteBatch, pageSprites[currentIndex + 1].skeleton);
        }

        drawLabels(spriteBatch);

        backButton.drawWithDebug(spriteBatch);
        // Arrows are hidden at the ends: there is no left arrow on page 0 and no right arrow on
        // the last page.
        if (currentIndex > 0) {
            leftButton.drawWithDebug(spriteBatch);
        }
        if (currentIndex < pageSpritesAlt.length - 1) {
            rightButton.drawWithDebug(spriteBatch);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onTouchDown(int i, int x, int y) {

    }

    @Override
    public void onTouchDragged(int i, int x, int y) {

    }

    @Override
    public void onTouchMoved(int i, int x, int y) {
        // Pointer movement is handled as a tap: buttons are tested in the order left, right, back,
        // and only the first hit acts. The left button is tested even on page 0, where it is not
        // drawn, but previousPage returns there without change.
        if (leftButton.containsPoint(x, y)) {

            GameSettings.showFirstPromoScreen();
            previousPage();

        } else if (rightButton.containsPoint(x, y)) {

            GameSettings.showFirstPromoScreen();

            nextPage();

        } else if (backButton.containsPoint(x, y)) {

            GameSettings.showFirstPromoScreen();

            // Setting finished makes the next updateScreen switch views.
            finished = true;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void updateScreen() {
        // Returns before any update, so nothing is advanced on the frame the view is left.
        if (finished) {
            GameSettings.changeViewInternal(508);
            return;
        }

        // Scrolling runs first, so this frame's positions are set before the visible skeletons are
        // updated.
        updateScroll();

        if (currentIndex > 0) {
            pageSprites[currentIndex - 1].update();
            pageSpritesAlt[currentIndex - 1].update();
        }

        pageSprites[currentIndex].update();
        pageSpritesAlt[currentIndex].update();

        if (currentIndex < 8) {
            pageSprites[currentIndex + 1].update();
            pageSpritesAlt[currentIndex + 1].update();
        }

        // Labels are rebuilt every frame from the animation each visible page is playing; a
        // missing neighbour at either end gets an empty label.
        previousLabel = currentIndex > 0
                ? translateAction(pageSprites[currentIndex - 1].getAnimationName())
                : "";
        currentLabel = translateAction(pageSprites[currentIndex].getAnimationName());
        nextLabel = currentIndex < 8
                ? translateAction(pageSprites[currentIndex + 1].getAnimationName())
                : "";
    }

    @Override
    public void onStringEvent(int type, String value) {

    }

    @Override
    public void onDataEvent(int id, int value, String[] args) {

    }

    @Override
    public void clearListeners() {
        // The flag guards re-entry while this runs; the background and the three buttons are
        // disposed, then the page arrays and cached bones are dropped.
        if (disposed) return;
        disposed = true;

        if (background != null) background.dispose();
        background = null;
        if (backButton != null) backButton.dispose();
        backButton = null;
        if (leftButton != null) leftButton.dispose();
        leftButton = null;
        if (rightButton != null) rightButton.dispose();
        rightButton = null;

        pageSprites = null;
        pageSpritesAlt = null;
        headingBones = null;
        animationNames = null;
        disposed = false;
    }

    public final void drawLabels(PolygonSpriteBatch spriteBatch) {

        float scale = 2f;
        if (currentIndex > 0) {
            // Centres the text on the heading bone: x is the bone x minus half the scaled string
            // width, and y is the bone y minus half the unscaled line height. For a string 60 wide
            // at scale 2 and a bone at x 400, the text starts at 400 - 60 = 340.
            float prevX = headingBones[currentIndex - 1].getWorldX() - GameAssets.fontWhite.getStringWidth(previousLabel) * scale / 2;
            float prevY = headingBones[currentIndex - 1].getWorldY() - GameAssets.fontWhite.getLineHeight() / 2;
            GameAssets.fontWhite.drawString(previousLabel, spriteBatch, prevX, prevY, 0, 255, 255, 255, scale);
        }

        // Center label
        float currX = headingBones[currentIndex].getWorldX() - GameAssets.fontWhite.getStringWidth(currentLabel) * scale / 2;
        float currY = headingBones[currentIndex].getWorldY() - GameAssets.fontWhite.getLineHeight() / 2;
        GameAssets.fontWhite.drawString(currentLabel, spriteBatch, currX, currY, 0, 255, 255, 255, scale);

        // Right label (next)
        if (currentIndex < 8) {
            float nextX = headingBones[currentIndex + 1].getWorldX() - GameAssets.fontWhite.getStringWidth(nextLabel) * scale / 2;
            float nextY = headingBones[currentIndex + 1].getWorldY() - GameAssets.fontWhite.getLineHeight() / 2;
            GameAssets.fontWhite.drawString(nextLabel, spriteBatch, nextX, nextY, 0, 255, 255, 255, scale);
        }
    }

    @Override
    public void onAdFailed(String s) {

    }

    @Override
    public void onAdLoaded(String s) {

    }

    public final void nextPage() {
        // Does nothing on the last page (index 8), so the index never leaves the arrays.
        if (currentIndex >= 8) return;
        currentIndex++;
        // Resetting the fraction restarts the ease, so the strip begins the new slide slowly from
        // wherever it currently is.
        slideTimer = 0f;
        GameSettings.showFirstPromoScreen();

        // Restarts the looping animation only on the newly selected page; its heading keeps
        // running.
        for (int i = 0; i < pageSprites.length - 0; i++) {
            if (i == currentIndex) {
                String name = ((Animation) animationNames.get(i)).getName();
                pageSprites[i].setAnimationByNameLooping(name, true);
            }

        }

    }

    public final void previousPage() {
        // Does nothing on page 0.
        if (currentIndex <= 0) return;
        currentIndex--;
        slideTimer = 0f;
        GameSettings.showFirstPromoScreen();

        for (int i = 0; i < pageSprites.length - 0; i++) {
            if (i == currentIndex) {
                String name = ((Animation) animationNames.get(i)).getName();
                pageSprites[i].setAnimationByNameLooping(name, true);
            }

        }

    }

    /**
     * Puts page i at x = w·i + offset + w/2, the same x for page and heading, at half the screen
     * height. With w 800 and offset -1600 (page 2 selected), page 2 lands at 400, the centre, and
     * page 3 at 1200. w / 2 is integer division, so an odd width loses half a pixel.
     */
    public void layoutPages(float offset) {

        int w = GameManager.screenWidth;
        float screenCenter = w / 2;

        for (int i = 0; i < pageSprites.length - 0; i++) {
            float newX = w * i + offset + screenCenter;
            pageSprites[i].skeleton.setPosition(newX, GameManager.screenHeight / 2);
            pageSpritesAlt[i].skeleton.setPosition(newX, GameManager.screenHeight / 2);
        }
    }


    @Override
    public void onResume() {
        // Frees this screen's images and buttons through clearListeners, then releases shared
        // resources through ResourceReleaser.
        clearListeners();
        ResourceReleaser.releaseAll();
    }

    @Override
    public void onKeyEvent(int a, int b) {
        // These two codes step pages like the arrows: 118 goes forward and 119 goes back.
        int deviceKeyDPadRight = 118;
        int deviceKeyDPadLeft = 119;
        if (a == deviceKeyDPadRight) {
            nextPage();
        }

        if (a == deviceKeyDPadLeft) {
            previousPage();
        }

    }

    public final void updateScroll() {
        // slideTimer rises 0.01 per update and is capped at 1, so a slide reaches its target at
        // the latest 100 updates after a page change. Each update lerps from the current offset
        // rather than the starting one, so the motion eases in. The target is minus currentIndex
        // screen widths, for example -1600 for page 2 on an 800-pixel screen.
        slideTimer += scrollStep;
        if (slideTimer > 1f) slideTimer = 1f;
        float targetOffset = -currentIndex * GameManager.screenWidth;
        slideOffset = GameUtils.lerp(slideOffset, targetOffset, slideTimer);
        layoutPages(slideOffset);
    }
}
