/*
 * Holds one camera zone of a level: a trigger rectangle parsed from a "bounds" property, plus a
 * CameraState with scroll, zoom, lock and limit settings. onTouchEnter, called with the node now
 * in control, deactivates that node and runs attachTo, which copies this node's settings into
 * CameraController's shared state and takes over the outgoing node's follow offsets, last view and
 * zoom. Each frame update2 points the node at the controller's shared view, rule, last-view and
 * target objects. It then moves the view with the configured scroll function, eases the zoom,
 * applies the lock, anchor and clamp steps, and stores the result as lastView for the next frame.
 * The static scaleFactor and snapPending are shared by every node and drive the eased transition
 * in easeToTarget.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.collections.PropertyMap;
import app.screens.GameplayView;
import autocomplete.StatsWindow;
import autocomplete.DebugManager;
import autocomplete.GameLogger;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class CameraNode {

    /**
     * Progress of the eased transition in easeToTarget, shared by all nodes: setPending resets it
     * to 0, and each easeToTarget call moves it toward 1 by the rule's lerp fraction.
     */
    public static float scaleFactor ;
    public boolean following ;
    public int id = 9994 ;
    public static final String[] scrollModes = new String[]{"scrollOnGround", "scrollAlways", "dontScroll"};
    public String name ;
    public Bounds lerpView ;
    /**
     * Start view of an eased transition: setPending stores it, and easeToTarget interpolates from
     * it toward the destination view.
     */
    public Bounds targetView ;
    /**
     * The previous frame's view; update2 binds it to the controller's savedCamRect, and attachTo
     * takes the outgoing node's reference.
     */
    public Bounds lastView ;
    /**
     * Trigger rectangle in level coordinates: the parsed bounds shifted by the constructor's
     * offset. Top is the smaller y, since contains2 requires top < y < bottom.
     */
    public Bounds bounds ;
    /**
     * The offset vector passed to the constructor, kept by reference; drawNode uses its y for the
     * countdown text and dispose disposes it.
     */
    public Vector32 rect ;
    public boolean defaultActive ;
    /**
     * Zoom carried between frames: update2 eases the view size from it toward the rule's zoom,
     * then recomputes it from the view width at the end of each frame.
     */
    public float targetZoom ;
    /**
     * Width-to-height ratio, computed once when the class is initialised; the anchor code uses it
     * to keep grown views at screen proportions.
     */
    public static final float screenRatio = GameManager.screenWidth / (float)GameManager.screenHeight;
    /**
     * One-shot flag: the next easeToTarget call clears it and jumps straight to the destination
     * instead of easing.
     */
    public static boolean snapPending ;

    /**
     * Both names start as the same CameraState built from the node's properties; update2 later
     * rebinds scrollRule to the controller's minimapView, while camRect stays this node's own
     * state.
     */
    public CameraState scrollRule, camRect;
    public Bounds cameraView;
    public Vector32 position ;

    /**
     * -1 means no anchor. Otherwise one edge of the view stays fixed while the view grows toward
     * the target: 0 the top, 1 the right, 2 the bottom, 3 the left (see clampToBounds and
     * update2).
     */
    public int anchorMode = -1;
    public float anchorX ;

    /**
     * Desired centre of the view; the scroll functions compute it and clampTarget keeps it within
     * limits.
     */
    public Vector32 lockedPoint ;
    /**
     * Counts attachTo calls; compared with camRect.maxFrames to limit how often this node can take
     * control.
     */
    public int frameCount = 0;

    /**
     * Current offsets of the view centre from the target; attachTo hands them from node to node.
     */
    public float followOffsetX, followOffsetY ;
    public boolean scrolling;
    public boolean locked ;
    public boolean dragging ;
    /**
     * Scratch point reused by drawNode to pass the bounds' top-left corner.
     */
    public Vector32 tempPoint = new Vector32();
    /**
     * Activation mode from the "activateBy" property; overlaps treats 0 as a rectangle test and
     * every other value as a point test on the player.
     */
    public int activateBy ;

    public CameraNode(String name, Vector32 offset, PropertyMap props, PropertyMap all){

        // The list must hold at least four numbers (left, top, right, bottom); a shorter array
        // throws ArrayIndexOutOfBoundsException below.
        float[] na = com.taltavik.gamemanager.GameUtils.parseFloatList((String) props.get("bounds"));

        float x = offset.x;
        float y = offset.y;
        // Corners are shifted by the offset and truncated to int. For bounds "10,20,110,70" and
        // offset (5,5), the node covers x 15..115 and y 25..75, a width of 100 and a height of 50.
        int x1 = (int)(na[0] + x);
        int y1 = (int)(na[1] + y);
        int x2 = (int)(na[2] + x);
        int y2 = (int)(na[3] + y);



        bounds = new Bounds(x1,y1,x2 - x1,y2 - y1);
        // One CameraState object under two names, so a change through either name is seen through
        // the other until update2 rebinds scrollRule.
        scrollRule = camRect = new CameraState(props, all, offset);
        // attachTo decides whether the node scrolls by whether this position is non-null.
        camRect.position = null;
        defaultActive = Boolean.parseBoolean((String)all.getOrDefault("default", "false"));
        String s = (String)all.getOrDefault("activateBy", "");

        // An unrecognised or absent activateBy value falls back to 1, the player-collision mode.
        if (s.equals("cameraCollision")) {
            activateBy = 0;
        } else if (s.equals("playerCollision")) {
            activateBy = 1;
        } else if (s.equals("cameraTopCollision")) {
            activateBy = 4;
        } else if (s.equals("cameraRightCollision")) {
            activateBy = 3;
        } else if (s.equals("cameraBottomCollision")) {
            activateBy = 5;
        } else if (s.equals("cameraLeftCollision")) {
            activateBy = 2;
        } else {
            this.activateBy = 1;
        }

        this.rect = offset;
        lockedPoint = new Vector32();
        this.name = name;

    }

    public static void clearStatics(){ }

    /**
     * Releases each owned object once and nulls its reference. The dragging flag blocks a nested
     * call while the release runs and is cleared at the end; on a later call the null checks skip
     * every dispose. lastView, cameraView and position are only dropped, not disposed, because
     * update2 points them at the controller's and target's objects.
     */
    public void dispose(){

        if (dragging){ return; }
        dragging = true;

        if (this.camRect != null){
            this.camRect.dispose(); } this.camRect = null;
        this.scrollRule = null;
        if (this.bounds != null){
            this.bounds.dispose(); } this.bounds = null;
        if (this.rect != null){
            this.rect.dispose(); } this.rect = null;
        this.lastView = null;
        this.cameraView = null;
        if (this.lerpView != null){
            this.lerpView.dispose(); } this.lerpView = null;
        if (this.lockedPoint != null){
            this.lockedPoint.dispose(); } this.lockedPoint = null;
        this.position = null;
        if (this.targetView != null){
            this.targetView.dispose(); } this.targetView = null;
        if (this.tempPoint != null){
            this.tempPoint.dispose(); } this.tempPoint = null;

        dragging = false;

    }

    /**
     * Makes this node the active camera rule. With null it starts the camera from scratch: after
     * validate reports any missing settings, it creates new controller rule and view objects from
     * camRect, sized as the screen divided by the zoom. With a previous node it copies camRect
     * into the existing controller rule and carries over that node's zoom, last view and follow
     * offsets.
     */
    public void attachTo(CameraNode node) {

        if (node == null) {
            boolean valid = this.validate();
            if (!valid)
            { GameLogger.logError(this.name + " should be primeNode!!!"); }

            CameraController.inNodeZone = false;
            CameraController.minimapView = new CameraState(this.camRect);
            // Example: with zoom 2 on an 800x480 screen, the view is 400x240 at the rule's
            // position.
            CameraController.camRect = new Bounds(CameraController.minimapView.position.x, CameraController.minimapView.position.y, GameManager.screenWidth / CameraController.minimapView.zoom, GameManager.screenHeight / CameraController.minimapView.zoom);
            this.scrolling = this.camRect.position != null;
            this.targetZoom = this.camRect.zoom;
        } else {
            CameraController.minimapView.set(this.camRect);
            this.targetZoom = node.targetZoom;
            CameraController.setCurrentNode(this);
            this.scrolling = this.camRect.position != null;
            this.lastView = node.lastView;

            CameraController.inNodeZone = false;
            this.followOffsetX = node.followOffsetX;
            this.followOffsetY = node.followOffsetY;
        }

        // A scrolling or locked node starts an eased transition from a copy of the controller's
        // current view.
        if (this.scrolling || this.locked) {
            this.setPending(CameraController.copyOf(CameraController.camRect));
        }

        this.applyInputFlags();
        // Counts activations for the maxFrames limit checked in onTouchEnter and onDeactivate.
        ++this.frameCount;
    }


    /**
     * Grows the view on locked axes so the target keeps at least 50 units of margin, keeps screen
     * proportions, and records the fixed edge in anchorMode. -999 marks maxZoom as unset.
     */
    public final void clampToBounds() {
        // Nothing to do without a max zoom or while the lock countdown runs
        if (scrollRule.maxZoom == -999f) return;
        if (scrollRule.lockFrames > 0) return;

        Bounds newView = CameraController.copyOf(cameraView); // Working copy

        // Vertical anchor: grow the view so the target stays 50 units inside it
        if (scrollRule.lockScrollY == 1) {
            if (position.y < cameraView.getY() + 50) {
                // Example: bottom 600, top 100, target y 120, which is inside the 150 margin line.
                // The height becomes 600 - 120 + 50 = 530 and the top moves to 70, so the bottom
                // edge stays at 600.
                newView.setHeight(cameraView.getBottom() - position.y + 50);
                newView.setWidth(screenRatio * newView.getHeight());
                newView.setY(position.y - 50);
                anchorMode = 2;
                anchorX = cameraView.getBottom();
            } else if (position.y > cameraView.getBottom() - 50) {
                // The top stays put and the height grows to 50 units past the target, so the view
                // extends downward.
                newView.setHeight(position.y + 50 - newView.getTop());
                newView.setWidth(screenRatio * newView.getHeight());
                anchorMode = 0;
                anchorX = cameraView.getTop();
            }
        }

        // Horizontal anchor: grow the view so the target stays 50 units inside it
        if (scrollRule.lockScrollX == 1) {
            // When both axes trigger, this horizontal step recomputes the height from its own
            // width, and its anchorMode replaces the vertical one.
            if (position.x < cameraView.getLeft() + 50) {
                newView.setWidth(cameraView.getRight() - position.x + 50);
                newView.setHeight(newView.getWidth() / screenRatio);
                newView.setX(position.x - 50);
                anchorMode = 1;
                anchorX = cameraView.getRight();
            } else if (position.x > cameraView.getRight() - 50) {
                newView.setWidth(position.x + 50 - newView.getLeft());
                newView.setHeight(newView.getWidth() / screenRatio);
                anchorMode = 3;
                anchorX = cameraView.getLeft();
            }
        }

        // Apply the grown view only while its zoom stays above the max zoom
        float newZoom = GameManager.screenWidth / newView.getWidth();

        if (newZoom > scrollRule.maxZoom) {
            cameraView.set(newView);
        }

        // Reset anchor if zoom hasn't changed much
        if (Math.abs(newZoom - scrollRule.zoom) < 0.001f) {
            anchorMode = -1;
        }
        if(scrollRule.lockScrollX==-1 && scrollRule.lockScrollY==-1 || scrollRule.maxZoom == -999){
            anchorMode = -1;
        }
    }

    /**
     * Hands control to this node unless other is this node, or this node has used up its maxFrames
     * activations. For example, maxFrames 2 allows two attachTo calls, and the third entry returns
     * early. following is set in every case.
     */
    public void onTouchEnter(CameraNode other) {
        this.following = true;

        if (!other.equals(this) && other.isActive()) {
            if (this.camRect.maxFrames != -999 && this.frameCount >= this.camRect.maxFrames) {
                return;
            }

            // The outgoing node is deactivated first; attachTo then reads that node's lastView,
            // zoom and offsets.
            other.onDeactivate(this);
            this.attachTo(other);
        }

    }

    public void onExit() {
        this.following = false;
    }

    public void onEnter() {}

    /**
     * Removes the node from the controller once its activation count has reached maxFrames, unless
     * keepAlive is set; -999 means no limit.
     */
    public void onDeactivate(CameraNode node) {
        if (this.camRect.maxFrames != -999 && this.frameCount >= this.camRect.maxFrames && !this.camRect.keepAlive) {
            CameraController.removeNode(this);
        }

    }

    /**
     * Resetting the shared scaleFactor to 0 makes easeToTarget start exactly at newTarget.
     */
    public void setPending(Bounds newTarget) {
        this.scrolling = true;
        scaleFactor = 0.0F;
        this.targetView = newTarget;
    }

    /**
     * Strict interior test: points on an edge count as outside.
     */
    public boolean contains2(float x, float y) {
        return x > this.bounds.getLeft() && x < this.bounds.getRight() && y > this.bounds.getTop() && y < this.bounds.getBottom();
    }

    /**
     * Mode 0 tests whether p overlaps the bounds. Every other mode, including the side-named modes
     * 2 to 5, tests only whether the player point lies strictly inside.
     */
    public boolean overlaps(Bounds p, Vector32 player){
        boolean result = false;

        if (this.activateBy == 0) {
            result = p.getLeft() < this.bounds.getRight() && p.getRight() > this.bounds.getLeft() && p.getTop() < this.bounds.getBottom() && p.getBottom() > this.bounds.getTop();
        } else {
            result = player.x > this.bounds.getLeft() && player.x < this.bounds.getRight() && player.y > this.bounds.getTop() && player.y < this.bounds.getBottom();
        }

        return result;
    }
    /**
     * Reports whether the target is so far from the anchored edge of the last view that a view at
     * maxZoom, plus the 50-unit margin, could not reach it. Example: screen height 480 and maxZoom
     * 0.5 allow 960 units; in mode 0 with top 100 and target y 1050, 1050 - 100 + 50 = 1000 > 960,
     * so the view is anchored.
     */
    public final boolean isAnchored() {
        if (anchorMode == -1 || scrollRule.maxZoom == scrollRule.zoom) return false;

        switch (anchorMode) {
            case 0:
                return position.y - lastView.getTop() + 50 > GameManager.screenHeight / scrollRule.maxZoom;
            case 1:
                return lastView.getRight() - position.x + 50 > GameManager.screenWidth / scrollRule.maxZoom;
            case 2:
                return lastView.getBottom() - position.y + 50 > GameManager.screenHeight / scrollRule.maxZoom;
            case 3:
                return position.x - lastView.getLeft() + 50 > GameManager.screenWidth / scrollRule.maxZoom;
        }
        return false;
    }

    /**
     * Collects every required setting still at its unset sentinel (-999, 0 for the lock flags, or
     * a null position) and logs them all in one message. Returns true only when nothing is
     * missing.
     */
    public boolean validate() {
        String msg = "";
        if (this.camRect.position == null) {
            msg = msg + "[*]Cam Rect is missing\n";
        }

        if (this.camRect.offsetX == -999.0F) {
            msg = msg + "[*]offsetX is missing\n";
        }

        if (this.camRect.offsetY == -999.0F) {
            msg = msg + "[*]offsetY is missing\n";
        }

        if (this.camRect.lockScrollX == 0) {
            msg = msg + "[*]lockScrollX is missing\n";
        }

        if (this.camRect.lockScrollY == 0) {
            msg = msg + "[*]lockScrollY is missing\n";
        }

        if (this.camRect.scrollFunction == -999) {
            msg = msg + "[*]scrollFunction is missing\n";
        }

        if (this.camRect.lerp == -999.0F) {
            msg = msg + "[*]lerp is missing\n";
        }

        if (msg.equals("")) {
            return true;
        } else {
            DebugManager.logInfo("CamNode " + this.name + " is not primeNode for following reasons\n" + msg);
            return false;
        }
    }

    public boolean isActive() {
        return true;
    }


    /**
     * While lockFrames is positive, each call only counts it down; after that, every call pins the
     * locked axes to the last view's position.
     */
    public final void applyLock() {
        if (this.scrollRule.lockFrames > 0) {
            this.scrollRule.lockFrames--;
        } else {
            if (this.scrollRule.lockScrollX == 1) {
                this.cameraView.setX(this.lastView.getX());
            }

            if (this.scrollRule.lockScrollY == 1) {
                this.cameraView.setY(this.lastView.getY());
            }
        }

    }

    /**
     * Debug overlay: fills the trigger bounds green for the current node and grey for others,
     * draws the CameraState at the bounds' top-left and shows the lock countdown. Any exception is
     * caught and logged, so drawing continues.
     */
    public void drawNode(PolygonSpriteBatch g, Vector32 camOffset) {

        try {
            if (CameraController.currentNode.equals(this)) {
                Bitmap.drawPixel(g, this.bounds.getX() - camOffset.x, this.bounds.getY() - camOffset.y, this.bounds.getWidth(), this.bounds.getHeight(), 0, 255, 0, 150);
            } else {
                Bitmap.drawPixel(g, this.bounds.getX() - camOffset.x, this.bounds.getY() - camOffset.y, this.bounds.getWidth(), this.bounds.getHeight(), 128, 128, 128, 100);
            }

            (this.tempPoint).x = this.bounds.getLeft();
            (this.tempPoint).y = this.bounds.getTop();
            this.camRect.draw(g, camOffset, this.tempPoint);
            if (CameraController.currentNode.equals(this)) {
                if (this.scrollRule.lockScrollX == 1 || this.scrollRule.lockScrollY == 1) {
                    int cd = this.scrollRule.lockFrames;
                    if (cd > 0) {
                        // The count is lockFrames divided by 60 with integer division, so 150
                        // frames shows 2.
                        Bitmap.drawText(g, "Locking in " + cd / 60, this.bounds.getX() - camOffset.x, this.rect.y - camOffset.y, 255, 255, 255, 255);
                    }
                }
            }
        } catch (Exception e) {
            DebugManager.logInfo("Exception in CamNode paint :)");
        }

    }
    /**
     * Draws the marker at a fixed screen spot on the side matching anchorMode: top for 0, right
     * for 1, bottom for 2, left for 3, rotated for the side edges. -1 draws nothing.
     */
    public void drawAnchor(PolygonSpriteBatch g){
        switch(anchorMode){
            case 0:
                Bitmap.drawTextInt(g, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 1:
                Bitmap.drawTextTransformed(g, "ANCHORED", 800, 200, 255, 0, 0, 150, 1, 0, 0, 270);
                break;
            case 2:
                Bitmap.drawTextInt(g, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 3:
                Bitmap.drawTextTransformed(g, "ANCHORED", 0, 200, 255, 0, 0, 150, 1, 0, 0, 90);
                break;
        }
    }

    /**
     * On axes that are not locked, shifts lockedPoint so half the view stays inside the rule's
     * limits; -999 disables a limit. Left is checked before right and bottom before top, so when
     * the view is wider or taller than the limit span, the left or bottom limit wins.
     */
    public final void clampTarget() {
        if (scrollRule.lockScrollX != 1) {

            if (lockedPoint.x - (cameraView.getWidth() / 2.0F) <= scrollRule.limitLeft && scrollRule.limitLeft != -999.0F) {
                // Example: limitLeft 0, view width 800 and lockedPoint.x 300 give 300 - 400 <= 0,
                // so x becomes 400 and the view's left edge sits on the limit.
                lockedPoint.x = scrollRule.limitLeft + (cameraView.getWidth() / 2.0F);
            } else if ((lockedPoint.x + (cameraView.getWidth() / 2.0F) >= scrollRule.limitRight) && scrollRule.limitRight != -999.0F) {
                lockedPoint.x = scrollRule.limitRight - (cameraView.getWidth() / 2.0F);
            }

        }

        if (scrollRule.lockScrollY != 1) {

            if ((lockedPoint.y + (cameraView.getHeight() / 2.0F) >= scrollRule.limitBottom) && scrollRule.limitBottom != -999.0F) {
                lockedPoint.y = scrollRule.limitBottom - (cameraView.getHeight() / 2.0F);
            } else if (lockedPoint.y - (cameraView.getHeight() / 2.0F) <= scrollRule.limitTop && scrollRule.limitTop != -999.0F) {
                lockedPoint.y = scrollRule.limitTop + (cameraView.getHeight() / 2.0F);
            }

        }

    }

    /**
     * Follows on both axes: eased horizontal offset, fixed vertical offset, clamp, then centre the
     * view on lockedPoint.
     */
    public void followX() {
        this.updateX();
        this.updateY();
        this.clampTarget();
        this.cameraView.setX(this.lockedPoint.x - this.cameraView.getWidth() / 2.0F);
        this.cameraView.setY(this.lockedPoint.y - this.cameraView.getHeight() / 2.0F);
    }

    /**
     * lockedPoint starts at the current view centre, so an axis a scroll function does not set
     * keeps its position. Function 2 leaves the view untouched, and unknown values only log.
     */
    public void updateScroll() {
        (this.lockedPoint).x = GameUtils.average(this.cameraView.getLeft(), this.cameraView.getRight());
        (this.lockedPoint).y = GameUtils.average(this.cameraView.getTop(), this.cameraView.getBottom());
        switch (this.scrollRule.scrollFunction){
            case 0:
                this.snapToTarget();
                break;
            case 1:
                this.followX();
                break;
            case 2:
                break;
            default:
                if(DebugManager.topLevelDebug) StatsWindow.log("CameraController", "Scroll function is absent for CamNode " + this.name);
                DebugManager.logInfo("Scroll function is absent for CamNode " + this.name);
                break;
        }
    }

        @Override
        public String toString(){
        return this.name;
    }

    /**
     * Follows horizontally only. lockedPoint.y keeps the centre set in updateScroll, so the
     * vertical position changes only through clamping.
     */
    public final void snapToTarget() {
        this.updateX();
        this.clampTarget();
        this.cameraView.setX(this.lockedPoint.x - this.cameraView.getWidth() / 2.0F);
        this.cameraView.setY(this.lockedPoint.y - this.cameraView.getHeight() / 2.0F);
    }

    public final void updateX() {
        // Example: view width 800, offsetX 0.3 and directionX 1 give 800 * 0.2 = 160. Once the
        // offset has eased in, the target sits 160 units left of the view centre.
        float idealOffset = this.cameraView.getWidth() * (0.5F - this.scrollRule.offsetX) * this.scrollRule.directionX;

        if (CameraController.target.ID != 100 && CameraController.target.ID != 1010) {
            // Moves 2% of the remaining gap per call. For targets 100 and 1010 the offset is
            // mirrored by the player's facing and only eases while |velocity.x| exceeds 2; otherwise
            // it holds.
            this.followOffsetX = com.taltavik.gamemanager.GameUtils.lerp(this.followOffsetX, idealOffset, 0.02f);
        } else {
            // A facingDirection of -1 turns 160 into -160, which puts the target on the other side
            // of the centre.
            idealOffset *= GameplayView.entityManager.getActive().facingDirection;
            if (Math.abs(GameplayView.entityManager.getActive().velocity.x) > 2.0F) {
                this.followOffsetX = com.taltavik.gamemanager.GameUtils.lerp(this.followOffsetX, idealOffset, 0.02f);
            }
        }

        (this.lockedPoint).x = this.position.x + this.followOffsetX;
    }

    /**
     * Unlike updateX, the vertical offset is set directly on each call with no easing; offsetY 0.5
     * gives 0, which centres the target vertically.
     */
    public final void updateY() {
        this.followOffsetY = this.cameraView.getHeight() * (0.5F - this.scrollRule.offsetY) * this.scrollRule.directionY;
        (this.lockedPoint).y = this.position.y + this.followOffsetY;
    }

    /**
     * Passes camRect's disableEntities value to setEnabledAll and its pauseEntities value to
     * setPausedAll for all entities; with no entity manager nothing happens.
     */
    public final void applyInputFlags() {
        if (GameplayView.entityManager == null) return;
        if (this.camRect.disableEntities) {
            GameplayView.entityManager.setEnabledAll(true);
        } else {
            GameplayView.entityManager.setEnabledAll(false);
        }
        if(  this.camRect.pauseEntities) {  GameplayView.entityManager.setPausedAll(true);}
        else GameplayView.entityManager.setPausedAll(false);

    }

    /**
     * One step of the eased transition: builds the destination view from the rule's position and
     * zoom at screen proportions, then moves each edge from targetView toward it by the shared
     * scaleFactor.
     */
    public void easeToTarget() {
        float targetHeight;
        float targetWidth = GameManager.screenWidth / this.scrollRule.zoom;
        targetHeight = targetWidth / screenRatio;
        Bounds easeView = new Bounds(this.scrollRule.position.x, this.scrollRule.position.y, targetWidth, targetHeight);
        // In snap mode the target position is moved to the destination centre; after update2,
        // position is the same Vector32 object as CameraController.target.position, so this moves
        // the target itself. Otherwise unlocked axes keep the current view position and only
        // locked axes travel.
        if (CameraController.snapMode) {
            (this.position).x = easeView.getCenterX();
            (this.position).y = easeView.getCenterY();
        } else {
            if (this.scrollRule.lockScrollX != 1) {
                easeView.setX(this.cameraView.getX());
            }

            if (this.scrollRule.lockScrollY != 1) {
                easeView.setY(this.cameraView.getY());
            }
        }

        // Scrolling ends once scaleFactor is within 0.02 of 1, but this call still completes its
        // step.
        if (Math.abs(scaleFactor - 1.0F) < 0.02F) {
            this.scrolling = false;
        }

        // With t = 1, each lerp yields the destination, so the view jumps there and targetView
        // becomes the new start point.
        if (snapPending) {
            snapPending = false;
            this.targetView.set(easeView);
            this.cameraView.setX(GameUtils.lerp(this.targetView.getX(), easeView.getX(), 1.0F));
            this.cameraView.setY(GameUtils.lerp(this.targetView.getY(), easeView.getY(), 1.0F));
            this.cameraView.setWidth(GameUtils.lerp(this.targetView.getWidth(), easeView.getWidth(), 1.0F));
            this.cameraView.setHeight(GameUtils.lerp(this.targetView.getHeight(), easeView.getHeight(), 1.0F));
        } else {
            this.cameraView.setX(GameUtils.lerp(this.targetView.getX(), easeView.getX(), scaleFactor));
            this.cameraView.setY(GameUtils.lerp(this.targetView.getY(), easeView.getY(), scaleFactor));
            this.cameraView.setWidth(GameUtils.lerp(this.targetView.getWidth(), easeView.getWidth(), scaleFactor));
            this.cameraView.setHeight(GameUtils.lerp(this.targetView.getHeight(), easeView.getHeight(), scaleFactor));
        }

        // scaleFactor closes the given fraction of its gap to 1 on each call. With lerp 0.1 it
        // goes 0, 0.1, 0.19, 0.271, and it passes 0.98 after 38 calls.
        scaleFactor = GameUtils.lerp(scaleFactor, 1.0F, this.scrollRule.lerp);
        this.lastView.set(this.cameraView);
        this.targetZoom = this.scrollRule.zoom;
    }

    /**
     * Per-frame camera step for the active node. It first rebinds its working fields to the
     * controller's shared rule, view, last view and target position, so every later step writes
     * directly into the controller's view.
     */
    public void update2() {

        // Skip update while the camera is locked
        if (CameraController.isLocked()) return;

        // Update core camera state and view references
        this.scrollRule = CameraController.minimapView;
        this.cameraView = CameraController.camRect;
        this.lastView = CameraController.savedCamRect;
        this.position = CameraController.target.position;

        // Update camera scroll and zoom
        this.updateScroll();

        // When targetZoom differs from the rule zoom, the view is sized from a zoom 30% of the way
        // toward the rule zoom. The zoom derived from the final width at the end of the frame
        // becomes the next targetZoom, so the zoom converges over frames, and a gap under 0.001
        // snaps it.
        if (this.targetZoom == this.scrollRule.zoom) {
            this.cameraView.setWidth(GameManager.screenWidth / this.scrollRule.zoom);
            this.cameraView.setHeight(GameManager.screenHeight / this.scrollRule.zoom);
        } else {
            this.cameraView.setWidth(GameManager.screenWidth / GameUtils.lerp(this.targetZoom, this.scrollRule.zoom, 0.3F));
            this.cameraView.setHeight(GameManager.screenHeight / GameUtils.lerp(this.targetZoom, this.scrollRule.zoom, 0.3F));
            this.targetZoom = Math.abs(this.targetZoom - this.scrollRule.zoom) < 1 / 1000f ? this.scrollRule.zoom : this.targetZoom;
        }
        // An anchored view is frozen at last frame's view.
        if (isAnchored()) {
            this.cameraView.setWidth(this.lastView.getWidth());
            this.cameraView.setHeight(this.lastView.getHeight());
            this.cameraView.set(this.lastView);
        } else {
            // Scroll to target position
            if (this.scrolling) {
                this.easeToTarget(); // early exit
                // easeToTarget updates lastView and targetZoom itself; returning here also skips
                // the lock, anchor and clamp steps.
                return;
            }
            // Otherwise the view moves from last frame's view toward the computed one by the
            // rule's lerp fraction each frame.
            this.cameraView.setX(GameUtils.lerp(this.lastView.getX(), this.cameraView.getX(), this.scrollRule.lerp));
            this.cameraView.setY(GameUtils.lerp(this.lastView.getY(), this.cameraView.getY(), this.scrollRule.lerp));
            this.cameraView.setWidth(GameUtils.lerp(this.lastView.getWidth(), this.cameraView.getWidth(), this.scrollRule.lerp));
            this.cameraView.setHeight(GameUtils.lerp(this.lastView.getHeight(), this.cameraView.getHeight(), this.scrollRule.lerp));
        }

    // Without followSpecial, lock, anchoring and clamping are left untouched for this frame;
    // lastView and targetZoom are still updated.
    if (CameraController.followSpecial) {
        if (this.scrollRule.lockScrollX == 1 || this.scrollRule.lockScrollY == 1) {
        this.applyLock();
    }
            // Keeps the anchored edge where it was last frame: mode 0 the top, 1 the right edge, 2
            // the bottom, 3 the left.
            switch (this.anchorMode){
                case 0:
                    this.cameraView.setY(this.lastView.getY());
                    break;
                case 1:
                    this.cameraView.setX(this.lastView.getRight() - this.cameraView.getWidth());
                    break;
                case 2:
                    this.cameraView.setY(this.lastView.getBottom() - this.cameraView.getHeight());
                    break;
                case 3:
                    this.cameraView.setX(this.lastView.getX());
                    break;
            }



        // Enforce camera bounds
        this.clampToBounds();
    }

        // Update last camera view for next frame
        this.lastView.set(this.cameraView);

        // Example: screen width 800 and view width 1000 give 0.8, which maxZoom 1 raises to 1. An
        // unset maxZoom of -999 never raises it.
        this.targetZoom = (float)GameManager.screenWidth / this.cameraView.getWidth();
        this.targetZoom = this.targetZoom < this.scrollRule.maxZoom ? this.scrollRule.maxZoom : this.targetZoom;
    }
}
