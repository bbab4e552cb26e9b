/*
 * Places a Spine skeleton on the map as a game entity configured from map object attributes. The
 * constructor builds the animation controller, reads scale, locks, mixes and the start animation,
 * and computes culling bounds that are widened for depth. Each update follows the parent bone if
 * there is one, shifts the skeleton by a parallax offset toward the camera centre, pushes flip,
 * scale and rotation onto the root bone and advances the skeleton. Cinematic and switch events
 * toggle visibility, activation, removal and the selected animation, and paint draws only while
 * the entity is visible, active and not hidden. createAnimation must run before initFromData and
 * createRenderer, because both read the controller it stores in animation.
 */
package app.objects;

import app.camera.CameraController;
import app.collections.PlatformService2;
import autocomplete.GameLogger;
import cinematic.Cinematic;
import collision.AnimatorImpl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineAnimationPlayer;

public class SpineAnimationEntity extends GameEntity {

    /**
     * Position recorded at the last update; the culling checks measure their parallax shift
     * against this rather than against position.
     */
    public Vector32 lastPosition;
    public SkeletonHolder animData;


    /**
     * Half-extent box around the map position, set once in initFromData; left, right, top and
     * bottom start equal to these and are then widened for depth.
     */
    public float boundsLeft;
    public float boundsRight;
    public float boundsTop;
    public float boundsBottom;

    /**
     * Taken from the controller's columns and rows in measureBounds, without scale applied.
     */
    public float width;
    public float height;

    public boolean deallocating = false; // guards against re-entrant deallocation
    public boolean ignoreParentScale;
    public boolean ignoreDeltaTime;
    public boolean rotateWithParent;
    /**
     * While false, update returns at once and paint draws nothing.
     */
    public boolean active;

    public boolean visible;
    /**
     * When set, that axis gets no parallax shift, because a factor of zero is used instead of
     * parallaxFactor.
     */
    public boolean lockX;
    public boolean lockY;

    public boolean skipDraw;
    /**
     * Read from the frameRate attribute, or 1 when the attribute is absent.
     */
    public int frameRate;

    public String[] hideConditions;
    /**
     * Set to -z/1000 when the depth magnitude is above 20 and to 0 otherwise; it scales the
     * distance from the camera centre to give the drawing offset.
     */
    public float parallaxFactor;

    /**
     * Sign of the map x scale; only the value -1 is acted on, and it flips the skeleton
     * horizontally.
     */
    public int layer;
    /**
     * Counts the update calls that get past the active check.
     */
    public int updateCount = 0;
    public AnimatorImpl sceneRenderer;

    public SpineAnimationEntity(SkeletonHolder animation, MapObjectData mapObjectData) {
        super(mapObjectData);
        ID = 99913;
        // lastPosition starts from the position set by the superclass constructor.
        lastPosition = new Vector32(position);
        createAnimation(animation);
        // Must follow createAnimation, because initFromData selects an animation and measures
        // bounds through the controller.
        initFromData(animation, mapObjectData);

        // The renderer wraps the controller's skeleton, so it can only be built after
        // createAnimation has set animation.
        createRenderer();

        String hideCondition = (String) mapObjectData.attributes.get("hideCondition");
        if (hideCondition != null) {
            // The hideCondition attribute holds entries separated by '|', which are split into
            // hideConditions.
            hideConditions = GameUtils.splitString(hideCondition, "\\|");
        }

        // set entity level mix
        if (mapObjectData.attributes.containsKey("mixing") == true) {
            String value = (String) mapObjectData.attributes.get("mixing");
            applyMixing(value);
        }

        // initFromData stores only the absolute scale, so the x direction survives only here and
        // is applied later through flipX.
        layer = GameUtils.signWithZero(mapObjectData.scale[0]);
        // Overrides the visible value that initFromData took from the activate attribute; active
        // keeps that value.
        visible = Boolean.parseBoolean((String) mapObjectData.attributes.get("visible", "true"));
        ignoreDeltaTime = Boolean.parseBoolean((String) mapObjectData.attributes.get("ignoreDeltaTime", "false"));
    }

    /**
     * Sets one blend duration for every ordered pair of the skeleton's animations, including each
     * animation paired with itself, so n animations give n*n calls. A time that is not a float
     * makes parseFloat throw.
     */
    private void setAllMixTimes(String time) {

        float duration = Float.parseFloat(time);

        Array<Animation> animations = animation.skeletonBridge.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation anim1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation anim2 = animations.get(j);
                this.animation.skeletonBridge.mixAnimation(anim1, anim2, duration);
            }
        }
    }

    /**
     * Entries are separated by '|' and applied in order. A three-field entry such as
     * 'walk,run,0.3' sets the walk-to-run pair to 0.3 by name. A two-field entry such as 'all,0.2'
     * sets every pair to 0.2. Any other shape only logs an error that includes the entity name.
     */
    private void applyMixing(String mixData) {
        String[] mixes = mixData.split("\\|");

        for (int i = 0; i < mixes.length; i++) {
            String[] data = mixes[i].split(",");

            if (data.length == 3) {
                this.animation.skeletonBridge.mixAnimationByName(data[0], data[1], Float.parseFloat(data[2]));
            } else if (data.length == 2 && data[0].equals("all")) {
                setAllMixTimes(data[1]);
                continue;
            } else {
                GameLogger.logError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Reselects the start animation from entityMapInfo's animToSet, so a value stored by a
     * defaultAnim switch takes effect here.
     */
    public void activate() {
        visible = true;
        active = true;
        setAnimation(null, entityMapInfo);

    }

    public void createRenderer() {
        sceneRenderer = new AnimatorImpl(animation.skeletonBridge.skeleton);
    }

    public void deactivate() {
        visible = false;
        active = false;
    }


    /**
     * Any exception thrown while building the controller is printed and not rethrown.
     */
    public void createAnimation(SkeletonHolder animData) {
        this.animData = animData;
        try {
            animation = new BoneAnimationController(this, new SpineAnimationPlayer(this, animData));
            animation.skeletonBridge.skeletonPath = animData.skeletonPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The tint is applied after drawing, so this frame's draw uses the colour already on the
     * skeleton. The alpha multiplied here starts from the tint's alpha.
     */
    public void renderAnimation(PolygonSpriteBatch batch, Vector32 relativePosition) {
        SpineAnimationPlayer.renderSkeleton(batch, animation.skeletonBridge.skeleton, relativePosition, isAdditiveAnim);
        if (tintColor != null) {
            animation.skeletonBridge.skeleton.setColor(tintColor);
            Color secCol = animation.skeletonBridge.skeleton.getColor();
            secCol.a = secCol.a * metaItemAlphaMultiplier;
        }

    }

    public final void initFromData(SkeletonHolder animData, MapObjectData mapObjectData) {

        // Scale is stored as magnitudes; the x sign is kept in layer and used for flipping.
        setScale(Math.abs(mapObjectData.scale[0]), Math.abs(mapObjectData.scale[1]));

        lockX = ((String) mapObjectData.attributes.get("lockX", "false")).equals("true");
        lockY = ((String) mapObjectData.attributes.get("lockY", "false")).equals("true");

        rotateWithParent = !Boolean.parseBoolean(((String) (mapObjectData.attributes.get("dontRotateWithParentBone", "false"))));

        setAnimation(animData, mapObjectData);

        checkAdditiveBlend();

        measureBounds();


        float w = width;
        float h = height;

        // Example: x = 100, width 40 and x scale -2 give left 100 - 20*2 = 60 and right 140.
        left = boundsLeft = mapObjectData.position[0] - (w / 2) * Math.abs(mapObjectData.scale[0]);
        right = boundsRight = mapObjectData.position[0] + (w / 2) * Math.abs(mapObjectData.scale[0]);
        top = boundsTop = mapObjectData.position[1] - (h / 2) * Math.abs(mapObjectData.scale[1]);
        bottom = boundsBottom = mapObjectData.position[1] + (h / 2) * Math.abs(mapObjectData.scale[1]);


        if (mapObjectData.attributes.containsKey("moveWithPlayer")) {
            // moveWithPlayer overrides the depth, writing it into both the map data and position.z
            // before the depth-based steps below read it.
            mapObjectData.position[2] = Float.parseFloat((String) mapObjectData.attributes.get("moveWithPlayer"));
            position.z = mapObjectData.position[2];
        }

        ignoreParentScale = Boolean.parseBoolean(((String) (mapObjectData.attributes.get("ignoreParentBoneScale", "false"))));

        if (mapObjectData.attributes.containsKey("frameRate")) {
            frameRate = Integer.parseInt((String) mapObjectData.attributes.get("frameRate"));
        } else {
            frameRate = 1;
        }
        // Each side grows by |z|/(1000-|z|) times half of (2.2 screen sizes plus the scaled size).
        // Example: |z| = 500 gives a ratio of 1, so with a screen width of 1000 and a scaled width
        // of 40 both left and right move out by 1120. At |z| = 1000 the float divisor is zero,
        // which gives infinite bounds.
        if (Math.abs(mapObjectData.position[2]) <= 1000) {
            float screenWidthAfterZ = (GameManager.screenWidth * 2.2f + (width * getScaleX()));
            float sX = ((Math.abs(mapObjectData.position[2])) / (1000 - Math.abs(mapObjectData.position[2]))) * (screenWidthAfterZ) / 2;
            left -= sX;

            sX = ((Math.abs(mapObjectData.position[2])) / (1000 - Math.abs(mapObjectData.position[2]))) * (screenWidthAfterZ) / 2;
            right += sX;

            float screenHeightAfterZ = (GameManager.screenHeight * 2.2f + (height * getScaleY()));
            float sY = ((Math.abs(mapObjectData.position[2])) / (1000 - Math.abs(mapObjectData.position[2]))) * (screenHeightAfterZ) / 2;
            top -= sY;

            sY = ((Math.abs(mapObjectData.position[2])) / (1000 - Math.abs(mapObjectData.position[2]))) * (screenHeightAfterZ) / 2;
            bottom += sY;
        }

        // Example: z = 200 gives a factor of -0.2, while z = 10 is within the dead zone and gives
        // 0.
        if (Math.abs(mapObjectData.position[2]) > 20f) {
            parallaxFactor = (-(mapObjectData.position[2]) / 1000f);
        } else {
            parallaxFactor = 0;
        }

        // Both flags come from the activate attribute, which defaults to "true".
        visible = active = ((String) mapObjectData.attributes.get("activate", "true")).equals("true");
    }


    /**
     * The skeleton is drawn at the entity position plus the parallax shift, while position itself
     * is left unchanged.
     */
    public void setSkeletonPosition(float tempX, float tempY, float dx, float dy) {
        animation.skeletonBridge.skeleton.setX((tempX + dx));
        animation.skeletonBridge.skeleton.setY((tempY + dy));
    }

    /**
     * Sets isAdditiveAnim as soon as one slot uses additive blending; this method never clears the
     * flag.
     */
    public void checkAdditiveBlend() {
        Array<Slot> slots = animation.skeletonBridge.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            if (slot.getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                return;
            }
        }
    }

    /**
     * Selects animToSet by its hash, treating a missing or empty value as 'default'. If select
     * throws IllegalArgumentException it retries with 'default', and a second failure is ignored,
     * which leaves the earlier selection in place.
     */
    public void setAnimation(SkeletonHolder animData, MapObjectData levelInfo) {


        String animToSet = (String) levelInfo.attributes.get("animToSet", "default");
        if (animToSet.equals("")) animToSet = "default";

        try {
            animation.select(PlatformService2.hashString(animToSet), false, -1);
            animation.refresh();
        } catch (IllegalArgumentException e) {
            // fall back to the default animation if the requested one is missing
            try {
                animation.select(PlatformService2.hashString("default"), false, -1);
                animation.refresh();
            } catch (IllegalArgumentException e2) {
            }
        }
    }


    public void measureBounds() {
        width = animation.getColumns();
        height = animation.getRows();
    }

    public @Override
    void update() {
        if (!active) return;

        // Attached to a bone, the entity copies the bone's world position each update, along with
        // its rotation and scale unless those are turned off.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent)
                rotation = parentBone.getRotation();
            if (!ignoreParentScale)
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        lastPosition.x = position.x;
        lastPosition.y = position.y;

        // Example: camera centre x 600, entity x 100 and factor -0.2 give dx = (600-100)*-0.2 =
        // -100, so the skeleton is placed at x 0.
        float dx = (CameraController.getCenterX() - lastPosition.x) * ((lockX) ? 0f : parallaxFactor);
        float dy = (CameraController.getCenterY() - lastPosition.y) * ((lockY) ? 0f : parallaxFactor);

        updateCount++;

        setSkeletonPosition(lastPosition.x, lastPosition.y, dx, dy);
        // Runs after the skeleton is positioned, so onMove receives the position from this update.
        updateAnimation();
    }

    public @Override
    void delayedUpdate() {

    }

    /**
     * Performs the same parent-bone copy as update, but without the active check and without
     * advancing the skeleton.
     */
    public @Override
    void updateAfterCinematicTimeLineUpdate() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent)
                rotation = parentBone.getRotation();
            if (!ignoreParentScale)
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    public @Override
    void updateBeforeCinematicTimeLineUpdate() {
        // Pushes flip, scale and rotation onto the root bone before the timeline runs, matching
        // the first steps of updateAnimation.
        animation.skeletonBridge.skeleton.setFlipX(layer == -1);
        animation.skeletonBridge.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonBridge.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeletonBridge.skeleton.getRootBone().setRotation(rotation);
    }

    public void updateAnimation() {
        animation.skeletonBridge.skeleton.setFlipX(layer == -1);
        animation.skeletonBridge.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonBridge.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeletonBridge.skeleton.getRootBone().setRotation(rotation);

        Color secCol = animation.skeletonBridge.skeleton.getColor();
        // Alpha is set outright to metaItemAlphaMultiplier here, not multiplied.
        secCol.a = metaItemAlphaMultiplier;

        animation.skeletonBridge.update();
        animation.onMove(position.x, position.y);
        // The wrapping renderer is updated only for GUI entities.
        if (isGUIEntity && sceneRenderer != null) sceneRenderer.update();
    }

    public @Override
    void onCinematicEvent(String event, String[] data, Cinematic cs) {
        super.onCinematicEvent(event, data, cs);
        if ("visible".equals(event)) {
            visible = Boolean.parseBoolean(data[1]);
        }

        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    public @Override
    void onSwitchEvent(Switch_v2 aSwitch, String tag, float switchTriggerCounter) {
        if (tag.equalsIgnoreCase("visible")) {
            this.visible = (switchTriggerCounter == 1);
        }

        if (tag.equalsIgnoreCase("remove")) {
            setRemove(switchTriggerCounter == 1);
        } else if (tag.equalsIgnoreCase("activate")) {
            if (switchTriggerCounter == 1) {
                activate();
            } else if (switchTriggerCounter == 0) {
                deactivate();
            }
        }
    }

    public @Override
    void onSwitchEvent(Switch_v2 aSwitch, String tag, String data) {
        if (tag.equalsIgnoreCase("visible")) {
            this.visible = data.equalsIgnoreCase("true") ? true : false;
        } else if (tag.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", data);
        } else if (tag.equals("animToSet")) {
            String[] animInfo = data.split("\\*");
            String animName = animInfo[0];
            int loopCount = animInfo.length == 1 ? -1 : Integer.parseInt(animInfo[1]);
            animation.select(PlatformService2.hashString(animName), true, loopCount);
        }
    }


    public @Override
    void paint(PolygonSpriteBatch spriteBatch, Vector32 relativePosition) {
        if (visible && !hide && active) {
            // Members of a meta item are skipped while the map has a queued entity.
            if (belongsToMetaItem != null && GameMap.getInstance().hasQueuedEntity()) {
                return;
            }

            if (!skipDraw)
                renderAnimation(spriteBatch, relativePosition);
        }
    }

    public @Override
    void resetEntity() {

    }

    public @Override
    void animationEvent(int trackIndex, float completionPercentage, String event) {

    }

    public @Override
    void animationStateComplete(int state) {

    }

    /**
     * Horizontally this is an overlap test against the map span from left to left plus width;
     * vertically it compares the path's bottom with the map bottom and the path's top with the map
     * top.
     */
    public boolean isPathInMap(Bounds mapBounds) {
        return pathWay.boundsLeft < (mapBounds.getLeft() + mapBounds.getWidth()) && pathWay.boundsRight > mapBounds.getLeft() &&
                pathWay.boundsBottom < mapBounds.getBottom() && pathWay.boundsTop > mapBounds.getTop();
    }

    public @Override
    void updateFromParent(float parentPositionX, float parentPositionY, float parentRotation, float left, float top) {
        if (parentBone == null) {
            saveOldParameters();
            position.x += parentPositionX;
            position.y += parentPositionY;
            float newX = GameUtils.blendX(parent.position.x, parent.position.y,
                    position.x, position.y, left, top);
            float newY = GameUtils.blendY(parent.position.x, parent.position.y,
                    position.x, position.y, left, top);
            position.x += newX - position.x;
            position.y += newY - position.y;
            rotation += parentRotation;

            if (GameMap.getInstance() != null) {
                if (gameObject != null) {
                    GameMap.getInstance().grid.updateEntity(this);
                }
            }
            updateChildren();
        }
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // With ignoreDeltaTime set, the superclass keeps whatever delta it had before.
        if (!ignoreDeltaTime)
            super.setDeltaTime(deltaTime);
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        float dx = (bounds.getCenterX() - lastPosition.x) * ((lockX) ? 0f : parallaxFactor);
        float dy = (bounds.getCenterY() - lastPosition.y) * ((lockY) ? 0f : parallaxFactor);
        return isGUIEntity || ((lastPosition.x - width / 2 + dx < bounds.right && lastPosition.x + width / 2 + dx > bounds.left) && (lastPosition.y - height / 2 + dy < bounds.bottom && lastPosition.y + height / 2 + dy > bounds.top));
    }

    @Override
    public boolean areObjectBoundsInsideRect(Bounds bounds) {
        float dx = (bounds.getCenterX() - lastPosition.x) * ((lockX) ? 0f : parallaxFactor);
        float dy = (bounds.getCenterY() - lastPosition.y) * ((lockY) ? 0f : parallaxFactor);
        return isGUIEntity || ((left + dx < bounds.right && right + dx > bounds.left) && (top + dy < bounds.bottom && bottom + dy > bounds.top));
    }

    public @Override
    void setCinematicUpdateType(MapObjectData mapObjectData) {
        String updateinCinema = (String) mapObjectData.attributes.get("cinematicUpdateType", null);
        if (updateinCinema == null) {
            setCinematicUpdateType(0);
        } else if (updateinCinema.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (updateinCinema.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    @Override
    public float getTopWithParallax() {
        // Unlike the culling checks, these use position and CameraController.camRect.
        float dy = (CameraController.camRect.getCenterY() - position.y) * ((lockY) ? 0f : parallaxFactor);
        return top + dy;
    }

    @Override
    public float getLeftWithParallax() {
        // Same shift as getTopWithParallax, applied along x.
        float dx = (CameraController.camRect.getCenterX() - position.x) * ((lockX) ? 0f : parallaxFactor);
        return left + dx;
    }

    @Override
    public float getBottomWithParallax() {
        float dy = (CameraController.camRect.getCenterY() - position.y) * ((lockY) ? 0f : parallaxFactor);
        return bottom + dy;
    }


    @Override
    public float getRightWithParallax() {
        float dx = (CameraController.camRect.getCenterX() - position.x) * ((lockX) ? 0f : parallaxFactor);
        return right + dx;
    }

    public @Override
    void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;


        if (animation != null) animation.reset();
        animation = null;
        if (animData != null) animData.dispose();
        animData = null;
        if (lastPosition != null) lastPosition.dispose();
        lastPosition = null;

        if (sceneRenderer != null) sceneRenderer.dispose();
        sceneRenderer = null;

        super._deallocateClass();
        deallocating = false;
    }

    public @Override
    void updateObjectBounds() {
        left = sceneRenderer.getMinX();
        top = sceneRenderer.getMinY();
        bottom = sceneRenderer.getMaxY();
        right = sceneRenderer.getMaxX();
    }

}
