/*
 * A GUI panel that shows a shop pack over a dimmed screen. It pairs a PackPanel (hud), which draws
 * the pack and takes taps, with a ScreenOverlay (world), which handles key focus and navigation.
 * onShow pushes the owner's card slot state and sets up the overlay on the hud's overlay. onHide
 * resets the current pack and pops that state, so the two are expected in pairs. Key 118 is turned
 * into a pointer press or release at the focused element's screen position. onEvent restarts the
 * hud fade and records the pack being shown.
 */
package app.entities;

import app.shop2.PackManager;
import app.shop2.ShopEvent;
import app.shop2.ShopPack;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

public class OverlayScreen extends app.gui.GuiPanel {

    public PackPanel hud;
    public ScreenOverlay world;
    /**
     * Re-entry guard for dispose: it is true only while teardown runs, so a nested dispose call
     * returns at once.
     */
    public boolean closing = false;

    public OverlayScreen(int id, String[] models, AnimationListener host) {
        super(id, models, host);
        hud = new PackPanel(this);
        world = new ScreenOverlay();
    }

    @Override
    public void animationStateComplete(int developerComments) {
    }

    @Override
    public void dispose() {
        if (closing) {
            return;
        }
        // The flag is set before any release or super.dispose call, so a call back into dispose
        // from those steps does nothing.
        closing = true;
        if (hud != null) {
            hud.release();
        }
        hud = null;
        if (world != null) {
            world.dispose();
        }
        world = null;
        super.dispose();
        closing = false;
    }

    @Override
    public void onClose(boolean release) {
        super.onClose(release);
        if (hud != null) {
            hud.release();
        }
    }

    @Override
    public void onShow() {
        // Setup happens only while both parts exist, which dispose ends by nulling them.
        if (world != null && hud != null) {
            hud.closing = false;
            // This push is undone by the popState in onHide.
            owner.cardSlot.pushState();
            world.setup(hud.overlay, true);
        }
    }

    @Override
    public void onHide() {
        PackManager.current.reset();
        if (owner.cardSlot != null) {
            owner.cardSlot.popState();
        }
    }

    @Override
    public void animationEvent(int id, float frame, String loop) {
    }

    @Override
    public void keyPressed(int developerComments) {
        if (world != null) {
            world.keyDown(developerComments);
            // key 118 presses the focused element
            if (developerComments == 118 && world.getTouchTarget() != null) {
                pointerPressed(0, (int) world.getTouchTarget().getScreenX(), (int) world.getTouchTarget().getScreenY());
            }
        }
    }

    @Override
    public void keyReleased(int developerComments) {
        if (world != null) {
            world.keyUp(developerComments);
            // key 118 releases the focused element
            if (developerComments == 118 && world.getTouchTarget() != null) {
                pointerReleased(0, (int) world.getTouchTarget().getScreenX(), (int) world.getTouchTarget().getScreenY());
            }
        }
    }

    @Override
    public void onNavigate(int developerComments, int developerComments2) {
        if (world != null) {
            world.navigate(developerComments, developerComments2);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        // Drawn after the panel's own paint and before the pack and overlay, so only what lies
        // beneath is dimmed, with black at alpha 210.
        Bitmap.drawPixelColored(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);//dimming overlay
        hud.paintPack(polygonSpriteBatch);
        if (world != null) {
            world.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void pointerDragged(int id, int developerComments, int developerComments2) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Presses, including the ones synthesized from key 118, go to the hud, and releases are
        // ignored and return false.
        hud.onSkeletonEvent(id, x, y);
    }

    @Override
    public boolean pointerReleased(int id, int x, int y) {
        return false;
    }

    public void onEvent(ShopEvent event) {
        hud.resetFade();
        // Any event restarts the fade. Only a ShopPack replaces PackManager.current; other events
        // keep the previous pack.
        if (event instanceof ShopPack) PackManager.current = (ShopPack) event;
    }

    @Override
    public void update() {
        super.update();
        // The fade advances once per frame, after the base panel update.
        hud.updateFade();
        if (world != null) {
            world.update();
        }
    }
}
