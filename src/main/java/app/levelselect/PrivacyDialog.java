/*
 * Shows a privacy panel over the game map as a Spine animation sequence. It enters, loops idle,
 * and then either a close press followed by exit pops the view, or a privacy-settings press
 * returns to idle and opens the privacy settings. Which animation set is used depends on
 * personalizedAds, which checkPersonalizedAds sets from a background thread. onUnload builds the
 * skeleton and hit box, onPause releases them, and onResume rebuilds them and restarts the enter
 * animation.
 */
package app.levelselect;

import app.collections.PlatformService2;
import autocomplete.DebugManager;
import collision.AnimatorImpl;
import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseGameView;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.riextensions.ExtensionsConfig;
import privacy.CountryFilter;
import privacy.PrivacySettings;

public class PrivacyDialog extends GameScreen {
    public SpineAnimationPlayer animator;
    public AnimatorImpl hitBox;
    public static final int closePress = PlatformService2.hashString("closePress");
    public static final int privacySettingPress = PlatformService2.hashString("privacySettingPress");
    /**
     * These ids are static and reassigned by selectAnimations, so the last dialog that selected
     * them decides the ids for every instance.
     */
    public static int enterAnimation, idleAnimation, exitAnimation;

    public boolean personalizedAds;


    public PrivacyDialog(int screenId, BaseGameView owner, String screenName) {
        super(screenId, owner, screenName);
        GameAssets.loadAboutPanel();
        // The check starts a new thread and returns at once; onUnload below reads personalizedAds
        // as it stands at that moment, and onResume calls onUnload again, which reads it afresh.
        checkPersonalizedAds();
        onUnload();
    }

    private void selectAnimations() {
        // Without personalised ads and outside debug, the "_without" variants are used; otherwise
        // the plain names are used.
        if (!personalizedAds && !DebugManager.topLevelDebug) {
            enterAnimation = PlatformService2.hashString("enter_without");
            idleAnimation = PlatformService2.hashString("idle_without");
            exitAnimation = PlatformService2.hashString("exit_without");
        } else {
            enterAnimation = PlatformService2.hashString("enter");
            idleAnimation = PlatformService2.hashString("idle");
            exitAnimation = PlatformService2.hashString("exit");
        }
        return;
    }

    @Override
    public void drawScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // The map is drawn beneath the dialog only when an instance exists.
        if (GameMap.getInstance() != null) {
            GameMap.getInstance().paint2(polygonSpriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineAnimationPlayer.draw(polygonSpriteBatch, animator.skeleton);
        hitBox.paint(polygonSpriteBatch, Vector32.ZERO);
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Taps are ignored during enter, exit or a press, so only the idle panel reacts. The
        // privacy-settings box responds only when personalised ads apply.
        if (animator.animationIndex == idleAnimation) {
            String str = hitBox.getBoxNameAt(x, y);
            if (str.equals("close_box")) {
                animator.setAnimationLooping(closePress, false);
            } else if (str.equals("privacySetting_box") && personalizedAds) {
                animator.setAnimationLooping(privacySettingPress, false);
            }
        }
    }

    @Override
    public void onCommand(int id, int value, String[] data) {

    }

    public final void checkPersonalizedAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Debug always gets personalised ads. A country code that is present, is not "NA"
                // or empty, and is not matched by CountryFilter turns them off. A null, "NA" or
                // empty code, or a matched one, keeps them on.
                if (DebugManager.topLevelDebug) {
                    setPersonalizedAds(PrivacyDialog.this, true);
                } else if (ExtensionsConfig.countryCode != null && !ExtensionsConfig.countryCode.equals("NA") && !ExtensionsConfig.countryCode.isEmpty() && !CountryFilter.matches(ExtensionsConfig.countryCode)) {
                    setPersonalizedAds(PrivacyDialog.this, false);
                } else {
                    setPersonalizedAds(PrivacyDialog.this, true);
                }
            }
        }).start();
    }

    @Override
    public void updateScreen() {
        // The panel is re-centred each frame on the current screen size.
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
        hitBox.update();
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enterAnimation) {
            animator.setAnimationLooping(idleAnimation, true);
        } else if (animId == closePress) {
            animator.setAnimationLooping(exitAnimation, false);
        } else if (animId == exitAnimation) {
            // When the exit animation finishes, this dialog is removed from its owner's view
            // stack.
            owner.popView();
        } else if (animId == privacySettingPress) {
            // The panel returns to idle before the settings open, so it accepts taps again
            // afterwards.
            animator.setAnimationLooping(idleAnimation, true);
            PrivacySettings.open(true);
        }
    }

    @Override
    public void onPause() {
        // Releases and clears the skeleton player and hit box; onResume rebuilds both through
        // onUnload.
        SpineAnimationPlayer spineAnimationPlayer = animator;
        if (spineAnimationPlayer != null) {
            spineAnimationPlayer.release();
        }
        animator = null;
        CollisionShape collisionPolygon = hitBox;
        if (collisionPolygon != null) {
            collisionPolygon.dispose();
        }
        hitBox = null;
    }

    @Override
    public void onResume() {
        onUnload();
        // The enter animation plays once, and its completion switches to the looping idle.
        animator.setAnimationLooping(enterAnimation, false);
        animator.update();
        animator.update();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // Each call builds a new player and hit box from the shared about-panel skeleton data,
        // then selects the animation ids from the current personalizedAds value.
        this.animator = new SpineAnimationPlayer(this, GameAssets.aboutPanelSkeleton);
        this.hitBox = new AnimatorImpl(this.animator.skeleton);

        selectAnimations();
        animator.skeleton.setX(GameManager.screenWidth / 2);
        animator.skeleton.setY(GameManager.screenHeight / 2);
        animator.update();
        animator.update();
        this.hitBox.update();

    }

    @Override
    public void onKeyEvent(int id, String text) {

    }

    @Override
    public void onBack() {
        // Back acts like tapping close, but only from idle.
        if (animator.animationIndex == idleAnimation) {
            animator.setAnimationLooping(closePress, false);
        }
    }

    public static void setPersonalizedAds(PrivacyDialog privacyDialog, boolean personalized) {
        privacyDialog.personalizedAds = personalized;
    }

}
