/*
 * Drives a map switch that, when activated or deactivated, pushes a configured value or named
 * event to each of a list of other entities. The constructor only stores spawn data; onCreate then
 * parses the "actorAttributes" entries, reads the activation, deactivation and animation settings,
 * and builds the collider. After every map object exists, onCreatedAllObjects resolves actor
 * names, sets up an optional AND/OR group or ChildrenTriggeredSwitch link, and immediately sends
 * every actor its off state. Each frame, update finds collision enter and exit edges against an
 * optional target entity, runs timers and gravity, and can activate the switch from its logic
 * group; external, cinematic, switch, click and damage events also call activate or deactivate.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.ChildrenTriggeredSwitch;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import cinematic.Cinematic;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import collision.ColliderObject;
import collision.PolygonCollider;
import collision.SkeletonColliderGroup;
import autocomplete.DebugManager;
import autocomplete.GameLogger;
import app.economy.PlayerEntity;
import app.screens.GameplayView;

/**
 * A switch which can control multiple objects.
 */
public class Switch_v2 extends AnimatedGameObject {

    /**
     * Activation and deactivation codes are separate sets that share numbers (both "collision
     * enter" codes are 1); each set is compared only against its own field.
     */
    public static final int activationType_COLLISION_ENTER = 1;
    public static final int activationType_PLAYER_ACTION = 2;
    public static final int activationType_BIO_TANK = 3;
    public static final int activationType_SWITCH = 6;
    public static final int activationType_AUTO = 7;
    public static final int activationType_BUTTON = 8;
    public static final int activationType_COLLISION_STAY = 9;
    public static final int activationType_TIMER = 10;
    public static final int deactivationType_COLLISION_EXIT = 4;
    public static final int deactivationType_COLLISION_ENTER = 1;
    public static final int deactivationType_NONE = 5;
    public static final int deactivationType_PLAYER_ACTION = 2;
    public static final int deactivationType_TIMER = 3;
    public static final int deactivationType_SWITCH = 6;
    public static final int deactivationType_AUTO = 7;
    public static final int deactivationType_BUTTON = 8;
    public static final int animationType_LIGHTS = 1;
    public static final int animationType_SPRITE = 2;
    public static final int animationType_LEVER = 3;
    public int animationType;
    public int activationType;
    public int deactivationType;

    /**
     * Stays NA unless linkBelongsTo finds a "logicCondition" attribute; with NA, the group check
     * at the end of update returns without doing anything.
     */
    public logicConditions logicCondition = logicConditions.NA;
    /**
     * Counts successful activate calls and is never reset here; with maxActivation 2, the third
     * activate call returns early.
     */
    public int activationCount;
    public SwitchData[] switchActors;
    /**
     * Built in onCreatedAllObjects from the indices 0..n-1; randomIndex records the actor picked
     * by the last random activation so that deactivation reverses that same actor.
     */
    public RandomCycle randomSelector;
    public int randomIndex;
    public boolean isRandom;
    public boolean isActivated;
    public boolean ignoreCollisions;
    public GameEntity collisionTarget;
    public String collisionTargetName;
    /**
     * isColliding reflects the current frame, while collisionPending latches from the first
     * contact frame until handleCollisionExit sees a frame with no contact; together they turn
     * continuous overlap into single enter and exit edges.
     */
    public boolean isColliding;
    public boolean collisionPending;
    public int maxActivation;
    public boolean applyGravity;
    public FrameTimer activationTimer;
    public FrameTimer deactivationTimer;
    public boolean targetsEnemies;
    public float spawnX;
    public float spawnY;
    public float spawnZ;
    public float[] polygonPoints;
    public PropertyMap attributes;
    /**
     * Set at the end of linkActors, so the next playCompletionSound call only clears it and stays
     * silent.
     */
    public boolean isInitializing;

    public ObjectArrayList logicGroup;
    public boolean isDeallocated = false;
    public boolean isDisabled = false;

    /**
     * Only stores spawn values; all parsing waits for onCreate, because it needs the entity set up
     * by the superclass.
     */
    public Switch_v2(MapObjectData data) {
        super(9992, data);
        setSpawnData(data.position[0], data.position[1], data.rotation[2], data.attributes, data.bounds);
    }

    private void initialize() {
        ID = 9992;

        // Only a switch whose parent has ID -1 is moved back to its spawn point, which also
        // happens on resetGameObject; any other switch keeps its current position.
        if (parent.ID == -1) {
            position = new Vector32(spawnX, spawnY);
        }
        velocity = new Vector32();
        collisionPending = false;
        isColliding = false;
        isOnGround = false;

        // Order matters: readActivationSettings sets animationType, maxHP and targetsEnemies,
        // which createCollision reads to choose the collider type and its collision tag.
        parseActorAttributes(attributes);
        readActivationSettings(attributes, spawnZ);
        createCollision(attributes, polygonPoints);
        gameObject = this;
    }

    /**
     * Skips exactly one call after linking; otherwise stops looping sound 379 only while the
     * current animation is the plain on or off state, so lever transitions never reach it.
     */
    private void playCompletionSound() {
        if (isInitializing) {
            isInitializing = false;
            return;
        }

        if (animation != null) {
            if (animation.rows == GameIds.onState || animation.rows == GameIds.offState) {
                SoundManager.setSoundLooping(379, false);
            }
        }
    }

    /**
     * Turn on the switch.
     */
    public void activate() {
        // Neither isDisabled nor isActivated is changed here; callers that need on/off edges check
        // isActivated themselves, so collision-stay, click and event 604 can call this again while
        // the switch is already on.
        if (isDisabled) {
            return;
        }
        // -1 means no limit.
        if (maxActivation != -1 && activationCount >= maxActivation) {
            return;
        }

        // The count rises before any actor is notified, so an activation counts even if every
        // actor entry is skipped.
        activationCount++;

        if (animation != null) {
            playActivateAnimation();
        }

        // A timer deactivation counts from the latest activation; updateDeactivationTimer later
        // ticks it down and calls deactivate.
        if (deactivationTimer != null) {
            //Starts the deactivation timer
            deactivationTimer.start();
        }

        if (!isRandom) {
            for (int i = 0; i < switchActors.length; i++) {
                activateActor(switchActors[i]);
            }

        } else {
            // Exactly one actor receives the on state; its index is kept so performDeactivate can
            // send that actor the off state.
            randomIndex = (Integer) randomSelector.next();
            activateActor(switchActors[randomIndex]);
        }

        isActivated = true;
    }

    /**
     * Runs every frame from update, so a collision-stay switch calls activate on each frame of
     * overlap; activationCount therefore grows per frame, and maxActivation caps it by frames.
     */
    public final void activateWhileColliding() {
        if (activationType == activationType_COLLISION_STAY && isColliding && !ignoreCollisions) {
            activate();
        }
    }


    /**
     * Adds 0.5 per frame up to 8, and y grows downward here (snapToGround probes at larger y);
     * from rest the cap is reached after 16 falling frames.
     */
    public final void applyGravity() {
        if (isOnGround) {
            return;
        }
        this.velocity.y += 0.5f;

        if (this.velocity.y > 8f) {
            this.velocity.y = 8f;
        }
        this.position.y += this.velocity.y * deltaTime;
    }


    public final void checkCollision() {
        // Collisions recorded on the target from earlier checks are cleared first, so the test
        // reflects only the current collider.
        collisionTarget.clearCollisions();
        //Checks if the object is colliding with the collision target
        if (collisionTarget.isCollisionWith(collision)) {
            handleCollisionEnter();
        } else {
            isColliding = false;
        }
    }


    /**
     * Called at the start of update, before checkCollision, so it sees the previous frame's
     * isColliding; the exit edge therefore fires one frame after contact ends, and only once per
     * contact.
     */
    public final void handleCollisionExit() {
        if (collisionPending && !isColliding) {
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            collisionPending = false;
        }
    }

    /**
     * With a "logicCondition" attribute, the string is a comma list of switch names forming the
     * AND/OR group; each map lookup is cast and added as is. Without it, the string names one
     * entity, and an entity with ID 113 is linked as a ChildrenTriggeredSwitch and turns this
     * switch into the bio-tank activation type.
     */
    public final void linkBelongsTo(String string) {
        if (attributes.containsKey("logicCondition")) {
            String[] belongsToList = string.split(",");
            logicGroup = new ObjectArrayList();
            for (int j = 0; j < belongsToList.length; j++) {

                GameMap.getInstance();
                logicGroup.add((Switch_v2) GameMap.namedEntities.get(belongsToList[j]));

            }
            logicCondition = parseLogicCondition(((String) attributes.get("logicCondition")).toLowerCase());

        } else {
            GameEntity spawnActor = (GameEntity) GameMap.namedEntities.get(string);

            if (spawnActor != null && spawnActor.ID == 113) {

                applyPositionTo((ChildrenTriggeredSwitch) spawnActor);
                activationType = activationType_BIO_TANK;

            }
        }
    }


    /**
     * Reads positionX/positionY from the actor entries' on values, with Y negated: an on value of
     * 120 for "positionY" gives cachedPosition.y = -120. If several entries match, the last one
     * wins.
     */
    public final void applyPositionTo(ChildrenTriggeredSwitch spawnActor) {
        spawnActor.linkedSwitch = this;

        for (int i = 0; i < switchActors.length; i++) {
            if (switchActors[i].getAttribute().equalsIgnoreCase("positionX")) {
                spawnActor.cachedPosition.x = switchActors[i].getOnValue();
            }
            if (switchActors[i].getAttribute().equalsIgnoreCase("positionY")) {
                spawnActor.cachedPosition.y = -switchActors[i].getOnValue();
            }
        }
    }

    /**
     * Turn off the switch.
     */
    public void deactivate() {
        performDeactivate(false);
    }

    /**
     * Unlike activate, this checks neither maxActivation nor the current state. Passing true keeps
     * WaveManager actors from getting their off state, which linkActors uses for the first reset.
     */
    public void performDeactivate(boolean shouldSkipWaveManagers) {
        if (isDisabled) {
            return;
        }
        DebugManager.logInfo("Switch Dectivate: " + this);
        if (animation != null) {
            playDeactivateAnimation();
        }

        if (!isRandom) {
            for (int i = 0; i < switchActors.length; i++) {
                deactivateActor(switchActors[i], shouldSkipWaveManagers);
            }
        } else {
            deactivateActor(switchActors[randomIndex], shouldSkipWaveManagers);
        }

        // Refilling HP lets a switch that was activated by damage be shot down again after it
        // turns off.
        if (maxHP != 0) {
            currentHP = maxHP;
        }

        isActivated = false;
    }

    /**
     * Draws lines from the switch to each of its actors.
     */
    public void paintConnections(PolygonSpriteBatch polyBatch, Vector32 cameraPosition) {

        if (switchActors == null) {
            return;
        }

        // Each link is drawn as two half segments in different colours, with the one nearer the
        // switch first, so the direction of control shows on screen; camera actors are left out.
        for (int i = 0; i < switchActors.length; i++) {
            GameEntity e = switchActors[i].getEntity();
            if (e instanceof CameraController2) {
                continue;
            }
            if (e != null) {
                float midX = (e.position.x + this.position.x) / 2;
                float midY = (e.position.y + this.position.y) / 2;

                Bitmap.drawLine(polyBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, midX - cameraPosition.x, midY - cameraPosition.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(polyBatch, midX - cameraPosition.x, midY - cameraPosition.y, e.position.x - cameraPosition.x, e.position.y - cameraPosition.y, 3, 0, 153, 255, 255);
            }
        }
    }

    public final void deactivateActor(SwitchData switchData, boolean shouldSkipWaveManagers) {
        // -999 is the value parseActorAttributes stores for "DONT_CARE" or "---", meaning no off
        // action for this entry.
        if (switchData.getOffValue() == -999) {
            return;
        }

        GameEntity actor = switchData.getEntity();
        if (actor == null || (shouldSkipWaveManagers && actor instanceof WaveManager)) {
            return;
        }

        // Actor ID 100 fans out to every object in the entity manager, each cast to PlayerEntity,
        // instead of a single entity.
        if (actor.ID == 100) {
            CursorIterator it = GameplayView.entityManager.getObjects().cursor();
            while (it.advance()) {
                PlayerEntity player = (PlayerEntity) it.current();
                sendDeactivateEvent(switchData, player);
            }

        } else {
            sendDeactivateEvent(switchData, actor);
        }
    }

    public final void sendDeactivateEvent(SwitchData switchData, GameEntity actor) {
        // A null off event means the entry parsed as numbers, so the float is sent; "---" is the
        // stored placeholder for a missing event and sends nothing.
        if (switchData.getOffEvent() == null) {
            actor.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOffValue());
        } else {
            if (!switchData.getOffEvent().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOffEvent());
            }
        }
    }


    public final void activateActor(SwitchData switchData) {
        // Same -999 placeholder as deactivateActor, here for the on value.
        if (switchData.getOnValue() == -999) {
            return;
        }

        GameEntity actor = switchData.getEntity();
        if (actor == null) {
            return;
        }
        if (actor.ID == 100) {

            CursorIterator it = GameplayView.entityManager.getObjects().cursor();
            while (it.advance()) {
                PlayerEntity player = (PlayerEntity) it.current();
                sendActivateEvent(switchData, player);
            }

        } else {
            sendActivateEvent(switchData, actor);
        }
    }


    public final void sendActivateEvent(SwitchData switchData, GameEntity actor) {
        // Mirrors sendDeactivateEvent: a numeric on value when no event string was parsed, nothing
        // for "---".
        if (switchData.getOnEvent() == null) {
            actor.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOnValue());
        } else {
            if (!switchData.getOnEvent().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOnEvent());
            }
        }
    }

    public final void toggle() {
        if (isActivated) {
            deactivate();
        } else {
            activate();
        }
    }



    /**
     * Map names take precedence; only when a name is not found does a name containing "currentCam"
     * fall back to the camera controller.
     */
    public final GameEntity findActor(String name) {
        GameEntity e = (GameEntity) GameMap.namedEntities.get(name);//Searching the Actor in Map

        if (e == null) {
            if (name.contains("currentCam")) {
                e = CameraController2.getInstance(null);
            }
        }

        return e;
    }


    /**
     * Matching is case-sensitive, so linkBelongsTo lowercases the text first; anything other than
     * "or" or "and" disables the group check.
     */
    public final logicConditions parseLogicCondition(String conditionText) {
        switch (conditionText) {
            case "or":
                return logicConditions.OR;


            case "and":
                return logicConditions.AND;


            default:
                return logicConditions.NA;

        }
    }

    public SwitchData[] getActors() {
        return switchActors;
    }

    public enum logicConditions {
        AND,
        OR,
        NA;

        /**
         * Returns a new array on each call.
         */
        public static logicConditions[] allValues() {
            return new logicConditions[]
                    {
                            AND, OR, NA

                    };
        }
    }

    /**
     * Used to tick the activation timer only while the switch's bounds overlap the painted map
     * area.
     */
    public final boolean isOnScreen() {
        return GameUtils.rectIntersectsRect(this, GameMap.paintRect);
    }

    public final void checkActivation() {
        // When both edges are collision enter, each new contact flips the state.
        if (activationType == activationType_COLLISION_ENTER && deactivationType == deactivationType_COLLISION_ENTER) {
            //Toggles if both activation and deactivation happen on collision enter
            toggle();
            return;
        }

        // Only one of the two checks below can act in one call: they would both apply only when
        // both types are collision enter, which the toggle branch above already handled.
        if (activationType == activationType_COLLISION_ENTER && !isActivated) {
            activate();
        }

        if (deactivationType == deactivationType_COLLISION_ENTER && isActivated) {
            deactivate();
        }


    }

    public final void deactivateOnCollisionExit() {
        if (deactivationType == deactivationType_COLLISION_EXIT) {
            deactivate();
        }
    }


    /**
     * checkActivation runs only on the first frame of a contact. The flags are set even while
     * collisions are ignored, so clearing ignoreCollisions during an ongoing contact does not fire
     * until the contact ends and starts again.
     */
    public final void handleCollisionEnter() {
        if (!collisionPending && !ignoreCollisions) {
            checkActivation();
        }
        isColliding = true;
        collisionPending = true;
    }

    public final void handleButtonActivation() {
        // The else-if gives one state change per button event.
        if (!isActivated && activationType == activationType_BUTTON) {
            activate();
        } else if (isActivated && deactivationType == deactivationType_BUTTON) {
            deactivate();
        }
    }

    public final void handlePlayerAction() {
        // ignoreCollisions also blocks player actions, not just physical contact.
        if (ignoreCollisions) return;

        if (!isActivated && activationType == activationType_PLAYER_ACTION) {
            activate();
        } else if (isActivated && deactivationType == deactivationType_PLAYER_ACTION) {
            deactivate();
        }

    }

    /**
     * Treats event 603 as a collision enter only when no "checkCollisionWith" target is
     * configured; a configured target is checked in update instead.
     */
    public void handleNoCollisionTarget() {
        if (collisionTarget == null) {
            handleCollisionEnter();
        }
    }


    /**
     * Expected format is "name,attribute,off,on" blocks joined by "|", for example
     * "door1,positionX,0,200|lamp,activate,---,1", which gives two entries, with the lamp's off
     * value set to -999. Each block needs at least four comma fields.
     */
    public final void parseActorAttributes(PropertyMap attributes) {
        String actorData = ((String) attributes.get("actorAttributes")).trim();

        String[] dataBlocks = GameUtils.splitByDelimiter(actorData, "|");
        SwitchData[] switchDataArray = new SwitchData[dataBlocks.length];

        for (int i = 0; i < dataBlocks.length; i++) {
            String[] values = GameUtils.splitString(dataBlocks[i], ",");
            for (int j = 0; j < values.length; j++) {
                switchDataArray[i] = new SwitchData();

                switchDataArray[i].setName(values[0].trim());
                switchDataArray[i].setAttribute(values[1].trim());
                String offValue = values[2].trim();
                String onValue = values[3].trim();

                // A non-numeric field switches the entry to events for both directions. For
                // "0,open" the off value 0 is stored, then parsing "open" throws, and the catch
                // stores off event "0" and on event "open", so both directions are sent as
                // strings.
                try {
                    if (!offValue.equalsIgnoreCase("DONT_CARE") && !offValue.equalsIgnoreCase("---")) {
                        switchDataArray[i].setOffValue(Float.parseFloat(offValue));//Off State Setter
                    } else {
                        switchDataArray[i].setOffValue(-999);
                    }
                    if (!onValue.equalsIgnoreCase("DONT_CARE") && !onValue.equalsIgnoreCase("---")) {
                        switchDataArray[i].setOnValue(Float.parseFloat(onValue));//On State Setter
                    } else {
                        switchDataArray[i].setOnValue(-999);
                    }
                } catch (NumberFormatException nfe) {
                    if (!offValue.equalsIgnoreCase("DONT_CARE") && !offValue.equalsIgnoreCase("---")) {
                        switchDataArray[i].setOffEvent(offValue);
                    } else {
                        switchDataArray[i].setOffEvent("---");
                    }

                    if (!onValue.equalsIgnoreCase("DONT_CARE") && !onValue.equalsIgnoreCase("---")) {
                        switchDataArray[i].setOnEvent(onValue);
                    } else {
                        switchDataArray[i].setOnEvent("---");
                    }
                }
            }
        }

        this.switchActors = switchDataArray;
    }


    /**
     * Probes one unit below the collider's bottom edge, passing the last collider found as a hint;
     * a passable collider is remembered but does not ground the switch.
     */
    public final void snapToGround() {
        this.isOnGround = false;
        ColliderObject col = GameMap.getInstance().pickEntityAny(this.position.x, this.position.y + collision.getHeight() / 2 + 1, this.belowCollisionPoly);
        if (col != null) {
            this.belowCollisionPoly = col;
        }

        if (col != null && !col.isPassable) {
            // Picks the surface height closest to the current y and rests the bottom there: with a
            // collider height of 40 and a surface at 300, y becomes 280.
            float[] v = col.getSurfaceHeights(this.position.x);
            int index = GameUtils.closestIndex(v, position.y);
            this.position.y = v[index] - collision.getHeight() / 2;
            this.isOnGround = true;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {


    }

    /**
     * Lever transitions settle into their idle states once they finish; other animations are left
     * as they are.
     */
    @Override
    public void animationStateComplete(int animID) {
        if (animID == GameIds.leverOffToOnState) {
            animation.select(GameIds.leverOnIdleState, false, -1);
        } else if (animID == GameIds.leverOnToOffState) {
            animation.select(GameIds.leverOffIdleState, false, -1);
        }
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void setKeepAlive() {
        // Defaults to kept alive, and only kept-alive switches are registered by name in the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            GameMap.getInstance().addEntityName(this);
        }
    }

    @Override
    public void onAwake() {
        // An automatic switch turns on each time it wakes while off.
        if (activationType == activationType_AUTO && !isActivated) {
            activate();
        }
    }

    @Override
    public void onClick(float x, float y) {
        super.onClick(x, y);
        // This covers the "touch" setting, which keeps the collision-enter type and sets
        // isClickable; the click activates without checking the current state.
        if (activationType == activationType_COLLISION_ENTER && !ignoreCollisions) {

            activate();
        }
    }

    @Override
    public void onCreate() {
        initialize();
    }

    @Override
    public void onCreatedAllObjects() {

        // Actors can only be resolved here, once every map entity exists and is registered by
        // name.
        linkActors();

        Integer[] indices = new Integer[switchActors.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        //creating selector for choosing a random switch actor
        randomSelector = new RandomCycle(indices);


    }

    @Override
    public void onExternalEvent(int eventCode, GameEntity sender) {

        // Maps incoming event codes to handlers; 604 activates without any state or collision
        // check, and unknown codes are ignored.
        switch (eventCode) {
            case 10:
                takeDamage(sender);
                break;
            case 603:
                handleNoCollisionTarget();
                break;
            case 604:
                activate();
                break;
            case 605:
                handlePlayerAction();
                break;
            case 608:
                handleButtonActivation();
                break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // An automatic switch turns off whenever it goes to sleep.
        if (deactivationType == deactivationType_AUTO) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 SwitchGameObject, String attribute, float value) {
        // Because contains is used, any attribute containing "activate", including "deactivate",
        // takes this branch, and the value decides: non-zero activates, zero deactivates.
        if (attribute.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (attribute.contains("ignoreCollisions")) {
            // Only exactly 1 enables ignoring; any other value clears it.
            ignoreCollisions = value == 1;
        } else if (attribute.contains("activationTimer")) {

            // Replaces any running activation timer with a new one and starts it immediately.
            activationTimer = new FrameTimer(value);
            activationTimer.start();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 SwitchGameObject, String attribute, String value) {
        if (attribute.contains("ignoreCollisions")) {
            // Unlike the float overload, the timer created here is not started; updateTimer starts
            // it on the next on-screen frame while the switch is off.
            ignoreCollisions = Boolean.parseBoolean(value);
        } else if (attribute.contains("activationTimer")) {


            float sec = Float.parseFloat(value);
            activationTimer = new FrameTimer(sec);
        }
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic sender) {
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (event.equalsIgnoreCase("ignoreCollisions")) {
            // Reads the second argument, so this event needs at least two args; only "1" enables
            // ignoring.
            this.ignoreCollisions = args[1].equals("1");
        }
    }

    /**
     * The z value comes from the map object's third rotation component; nothing is parsed until
     * initialize runs.
     */
    public final void setSpawnData(float x, float y, float z, PropertyMap attributes, float[] polygonPoints) {

        this.spawnX = x;
        this.spawnY = y;
        this.spawnZ = z;
        this.attributes = attributes;
        this.polygonPoints = polygonPoints;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector32 cameraPosition) {

        if (animation != null) {
            SpineAnimationPlayer.drawLayer(polyBatch, animation.skeletonBridge.skeleton, cameraPosition);
        }

        if (DebugManager.topLevelDebug) {
            // The HP label appears only in top-level debug mode for switches that have HP.
            if (maxHP > 0) {
                drawString(polyBatch, "Switch HP: " + currentHP, 0, cameraPosition);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector32 cameraPosition) {
        super.paintDebug(polyBatch, cameraPosition);

        drawBounds(polyBatch, cameraPosition);
        collision.paint(polyBatch, cameraPosition);
        drawString(polyBatch, isActivated ? "on " : "off ", -50, cameraPosition);

        if (activationTimer != null) {

            // Truncates the remaining time to two decimals: 3.456 s becomes 345 and is shown as
            // 3.45.
            drawString(polyBatch, "" + (int) (activationTimer.getRemainingSecondsFloat() * 100) / 100.0f, -100, cameraPosition);

        }
    }

    public final void createCollision(PropertyMap attributes, float[] polygonPoints) {

        // Lights and lever switches collide with their skeleton, so animation must exist for them;
        // they start in the off pose and take the tint. Sprite switches use the map polygon
        // instead.
        if (animationType != animationType_SPRITE) {
            GameAssets.noOpY();
            collision = new SkeletonColliderGroup(this.animation.skeletonBridge.skeleton, this);
            playDeactivateAnimation();
            applyTint(attributes);


        } else {
            collision = new PolygonCollider(this, polygonPoints);
        }

        // Tag priority: an enemy-triggered switch first, then a switch without HP, and otherwise a
        // switch that bullets can damage.
        if (targetsEnemies) {
            collision.setCollisionTag("switch_with_enemy");
        } else if (this.maxHP == 0)
            collision.setCollisionTag("switch");
        else {
            collision.setCollisionTag("switch_with_bullet");
        }
        this.collision.update();
    }

    public final void readActivationSettings(PropertyMap attributes, float z) {

        //ACTIVATION TYPE
        String attr = (String) attributes.getOrDefault("activationType", "collisionEnter");
        // Collision enter is the default, and any unrecognised string keeps it.
        activationType = Switch_v2.activationType_COLLISION_ENTER;

        if (attr.equals("collisionStay")) {

            activationType = Switch_v2.activationType_COLLISION_STAY;

        } else if (attr.equals("playerAction")) {

            activationType = Switch_v2.activationType_PLAYER_ACTION;

        }
        //---------------- To activate switch via RewardBasket -------------------//
        else if (attr.equals("rewardBasket")) {

            activationType = Switch_v2.activationType_BIO_TANK;

        }
        //---------------- To activate switch via otherSwitch -------------------//
        else if (attr.equals("otherSwitch")) {

            activationType = Switch_v2.activationType_SWITCH;

        }
        //---------------- To activate switch Automatically -------------------//
        else if (attr.equals("automatic")) {

            activationType = Switch_v2.activationType_AUTO;

        }
        //---------------- To activate switch via Button -------------------//
        else if (attr.equals("button")) {

            activationType = Switch_v2.activationType_BUTTON;

        } else if (attr.equals("touch")) {

            activationType = Switch_v2.activationType_COLLISION_ENTER;
            isClickable = true;

        }
        //Activate on timer
        else if (attr.equals("timer")) {

            activationType = Switch_v2.activationType_TIMER;
            float timerEndTime = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            activationTimer = new FrameTimer(timerEndTime);

        }
        else if (attr.equals("lastWave")) {
            // "lastWave" keeps collision-enter activation but ignores collisions, leaving external
            // events and other switches to drive it.
            ignoreCollisions = true;
        }

        //DEACTIVATION TYPE
        attr = (String) attributes.getOrDefault("deactivationType", "collisionExit");
        deactivationType = Switch_v2.deactivationType_COLLISION_EXIT;

        if (attr.equals("collisionEnter")) {

            deactivationType = Switch_v2.deactivationType_COLLISION_ENTER;

        } else if (attr.equals("never")) {

            deactivationType = Switch_v2.deactivationType_NONE;

        } else if (attr.equals("playerAction")) {

            deactivationType = Switch_v2.deactivationType_PLAYER_ACTION;

        } else if (attr.equals("timer")) {

            deactivationType = Switch_v2.deactivationType_TIMER;
            // Both timers read the same "timerSec" key, defaulting to one second.
            float timerEndTime = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            deactivationTimer = new FrameTimer(timerEndTime);

        }
        //---------------- To deactivate switch via otherSwitch -------------------//
        else if (attr.equals("otherSwitch")) {

            deactivationType = Switch_v2.deactivationType_SWITCH;

        }
        //---------------- To deactivate switch Automatically -------------------//
        else if (attr.equals("automatic")) {

            deactivationType = Switch_v2.deactivationType_AUTO;

        }
        //---------------- To deactivate switch via Button -------------------//
        else if (attr.equals("button")) {

            deactivationType = Switch_v2.deactivationType_BUTTON;

        }

        // HP comes from entityMapInfo's attributes rather than the map passed in; a switch with HP
        // reaches activate through takeDamage.
        if (entityMapInfo.attributes.containsKey("hp")) {
            this.maxHP = this.currentHP = Float.parseFloat((String) entityMapInfo.attributes.get("hp"));
        }
        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }

        // "enemies" matches no branch above, so it keeps collision-enter activation and only
        // changes the collision tag.
        if (((String) attributes.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            this.targetsEnemies = true;
        }

        //ANIMATION TYPE
        attr = (String) attributes.getOrDefault("animationType", "false");
        // Any value other than "lights" or "lever", including the "false" default, gives a sprite
        // switch.
        this.animationType = Switch_v2.animationType_SPRITE;

        if (attr.equals("lights")) {

            this.animationType = Switch_v2.animationType_LIGHTS;

        } else if (attr.equals("lever")) {

            this.animationType = Switch_v2.animationType_LEVER;

        }

        //Apply gravity
        attr = (String) attributes.getOrDefault("applyGravity", "true");

        if (attr.equals("true")) {
            this.applyGravity = true;
        }
        // Sprite switches never fall, whatever "applyGravity" says.
        if (this.animationType == Switch_v2.animationType_SPRITE) {
            this.applyGravity = false;
        }

        //Max activation read
        maxActivation = Integer.parseInt((String) attributes.getOrDefault("maxActivation", "-1"));
        this.setParentName(attributes);
    }

    /**
     * Re-runs the full setup and linking, including the initial off state sent to actors;
     * randomSelector is not rebuilt.
     */
    @Override
    public void resetGameObject() {
        this.initialize();
        this.linkActors();
    }

    public final void playDeactivateAnimation() {
        // Only lights switches play the sound check; every other type uses the lever off
        // transition.
        if (this.animationType == Switch_v2.animationType_LIGHTS) {

            animation.select(GameIds.offState, false, -1);
            playCompletionSound();

        } else {
            animation.select(GameIds.leverOnToOffState, false, 1);

        }
    }

    @Override
    public boolean shouldUpdateObject(Bounds cameraBox) {
        // Keeps a running deactivation timer ticking even when the usual camera check would skip
        // the switch, so a timed switch can still turn off off-screen.
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            return true;
        } else {
            return super.shouldUpdateObject(cameraBox);
        }
    }

    public final void playActivateAnimation() {
        if (this.animationType == Switch_v2.animationType_LIGHTS) {

            animation.select(GameIds.onState, false, -1);
            playCompletionSound();

        } else {
            animation.select(GameIds.leverOffToOnState, false, 1);

        }
    }

    @Override
    public void takeDamage(GameEntity sender, float HPReduce) {
        if (ignoreCollisions) {
            return;
        }

        // Only senders of type 1 cause damage. HP is clamped to 0 and the switch activates once;
        // later hits are ignored until performDeactivate refills HP. Example: maxHP 30 with hits
        // of 12 gives 18, then 6, then 0 and activation.
        if (sender.type == 1) {
            if (this.currentHP <= 0) {
                return;
            }
            currentHP -= HPReduce;
            if (currentHP <= 0) {
                currentHP = 0;
                this.activate();
            }
        }
    }

    /**
     * Missing actors are logged but stored as null, and activateActor and deactivateActor then
     * skip them.
     */
    public final void linkActors() {

        for (int i = 0; i < switchActors.length; i++) {
            String actorName = switchActors[i].getName();
            GameEntity actor = findActor(actorName);
            if (actor == null) {
                GameLogger.logError(this.name + " could not find actor: " + actorName);
            }
            switchActors[i].setEntity(actor);
        }

        String spawnActorName = (String) attributes.get("belongsTo");
        if (spawnActorName != null) {
            linkBelongsTo(spawnActorName);
        }

        if (attributes.containsKey("checkCollisionWith")) {
            collisionTargetName = (String) attributes.get("checkCollisionWith");
            collisionTarget = (GameEntity) GameMap.namedEntities.get(collisionTargetName);
        }

        // Sends every linked actor its off state, except wave managers; isInitializing is set
        // afterwards so only the next completion sound is skipped.
        performDeactivate(true);
        isInitializing = true;
    }

    @Override
    public void update() {
        // Order within a frame: the exit edge uses last frame's contact flag, collision stay
        // reacts to it, and only then is contact recomputed for this frame.
        saveOldParameters();
        handleCollisionExit();
        activateWhileColliding();

        if (activationType == activationType_TIMER && isOnScreen()) {
            updateTimer();
        }

        if (applyGravity) {
            applyGravity();
            snapToGround();
        }

        //Check if there is any object to check collision with
        if (collisionTarget != null) {
            checkCollision();
        } else {
            isColliding = false;
        }

        if (deactivationType == deactivationType_TIMER) {
            updateDeactivationTimer();
        }

        if (this.animation != null) {
            animation.onEvent(3);
        }

        updateCollisionBounds();
        updateChildren();
        boolean condition = false;
        // An AND group activates when every member is on (an empty group counts as true), an OR
        // group when any member is on (an empty group counts as false). Groups only turn the
        // switch on, never off.
        switch (logicCondition) {
            case AND: {
                condition = true;
                for (int i = 0; i < logicGroup.count(); i++) {
                    condition = condition && ((Switch_v2) logicGroup.get(i)).isActivated;
                }


            }
            break;

            case OR: {
                condition = false;
                for (int i = 0; i < logicGroup.count(); i++) {
                    condition = condition || ((Switch_v2) logicGroup.get(i)).isActivated;
                }

            }
            break;

            default: {
                return;
            }
        }
        if (condition && !isActivated) {
            activate();

        }

    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    public final void applyTint(PropertyMap attributes) {

        // Defaults to opaque white; a "tintColor" string must parse to at least four floats.
        float[] c = new float[]{1, 1, 1, 1};
        if (attributes != null && attributes.get("tintColor") != null) {
            c = GameUtils.parseFloatList((String) attributes.get("tintColor"));
        }

        tintColor = new Color(c[0], c[1], c[2], c[3]);
        this.animation.skeletonBridge.skeleton.setColor(tintColor);

    }

    /**
     * Update the activation timer
     */
    public final void updateTimer() {
        if (activationTimer == null) {
            return;
        }
        // The timer restarts only while the switch is off; after it fires and activates, it stays
        // stopped until a deactivation makes isActivated false again.
        if (!activationTimer.isRunning()) {
            if (!isActivated) {
                activationTimer.start();
            }
        }
        if (activationTimer.tickOnce()) {
            activationTimer.stopTimer(); //Timer stops and wait for deactivation if required
            this.activate();
        }
    }

    public void updateCollisionBounds() {
        collision.update();
    }

    public final void updateDeactivationTimer() {
        // Does nothing until activate has started the timer.
        if (deactivationTimer == null || !deactivationTimer.isRunning()) {
            return;
        }
        if (deactivationTimer.tick(deltaTime)) {
            deactivationTimer.stopTimer(); //Timer stops and wait for deactivation if required.
            deactivate();
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while this call runs, for example through the collision target's
        // own deallocation; the flag is cleared at the end, so a later call deallocates again.
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;
        switchActors = null;
        applyGravity = false;
        if (deactivationTimer != null) {
            deactivationTimer.release();
        }

        deactivationTimer = null;
        if (collisionTarget != null) {
            collisionTarget._deallocateClass();
        }
        collisionTarget = null;
        attributes = null;
        polygonPoints = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    /**
     * Returns the actor entries, not the raw attribute map.
     */
    public SwitchData[] getAttributes() {
        return getActors();
    }
}
