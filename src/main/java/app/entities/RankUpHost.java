/*
 * A GUI panel that hosts a RankUpScreen, passing it paint, taps, releases and per-frame updates,
 * with a ScreenOverlay (world) for key focus and navigation. onShow makes the owner the screen's
 * host, loads the pending ranks, pushes the card slot state and sets up the overlay on the
 * screen's fillTrack. The next update saves the current focus target in cutscene and selects
 * "boundingbox". onHide pops the state and gives focus back to that saved target. dispose is
 * guarded by the disposing flag in the same way as the other overlay panels.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class RankUpHost extends app.gui.GuiPanel {

    /**
     * A one-shot flag that onShow sets so that the next update captures the focus target and
     * selects the claim box only once.
     */
    public boolean rankUpShown;
    /**
     * The element that had focus when the panel opened, which onHide restores.
     */
    public Selectable cutscene;
    public boolean disposing = false;
    public RankUpScreen rankUpScreen;
    public ScreenOverlay world;

    public RankUpHost(int id, String[] models, AnimationListener host) {
        super(id, models, host);
        rankUpScreen = new RankUpScreen(host);
        world = new ScreenOverlay();
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (rankUpScreen != null) {
            rankUpScreen._deallocateClass();
        }
        rankUpScreen = null;
        if (world != null) {
            world.dispose();
        }
        world = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onClose(boolean release) {
        // The screen is deallocated before the base close runs.
        rankUpScreen.deallocate();
        super.onClose(release);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The screen calls closeScreen on this host when its panel-out animation finishes, so the
        // host must be set before the sequence starts.
        rankUpScreen.host = owner;
        rankUpScreen.loadPendingRanks();
        if (world != null) {
            owner.cardSlot.pushState();
            world.setup(rankUpScreen.fillTrack, true);
            rankUpShown = true;
        }
    }

    @Override
    public void onHide() {
        if (owner.cardSlot != null) {
            owner.cardSlot.popState();
            // Focus goes back to the element saved in update.
            owner.cardSlot.setFocus(cutscene);
        }
    }

    @Override
    public void animationEvent(int id, float time, String loop) {
    }

    @Override
    public void animationStateComplete(int developerComments) {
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
                // The release reaches rankUpScreen.onRelease, which currently does nothing.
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
        rankUpScreen.paintOnGUI(polygonSpriteBatch);
        // the focus layer is only drawn while the claim button is idle or pressed
        if (world != null && (RankUpScreen.rankUpSkeleton.animationIndex == RankUpScreen.claimIdleAnim || RankUpScreen.rankUpSkeleton.animationIndex == RankUpScreen.claimPressAnim)) {
            world.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void pointerDragged(int id, int developerComments, int developerComments2) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        rankUpScreen.onTap(x, y);
    }

    @Override
    public boolean pointerReleased(int id, int x, int y) {
        rankUpScreen.onRelease(x, y);
        return false;
    }

    @Override
    public void update() {
        if (world != null) {
            world.update();
        }
        // The overlay is updated before the base panel. The focus capture then runs after both, on
        // the first frame after onShow.
        super.update();
        if (rankUpShown) {
            this.cutscene = world.getTouchTarget();
            world.select("boundingbox");
            rankUpShown = false;
        }
        // The screen's phase logic and animations advance last in the frame.
        rankUpScreen.update();
    }

}
