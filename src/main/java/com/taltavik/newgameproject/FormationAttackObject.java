/*
 * A bullet object that plays a named formation skeleton. Once started, it spawns a
 * ParticleBoneObject on every bone whose name contains "energyBall", grows to full scale, moves at
 * its configured velocity and removes itself when its life timer runs out. It starts on external
 * event 604 or on an "activate" switch message with order 1, and the started flag makes that
 * happen only once. Skeleton data is shared through the static imageCache, keyed by formation
 * name. Events 606 and 607 are forwarded to the parent wave, and 611 removes the object when
 * removeOnOwnerDie is set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.objects.SkeletonHolder;
import autocomplete.DebugManager;
import enemies.EnemyBase;

public class FormationAttackObject extends AnimatedGameObject {
    public static final int ANIMATION_ID = PlatformService2.hashString("animation");

    public String formationName;
    public String objectAnim;
    public float animationSpeed;
    public Array energyBones;
    public ObjectArrayList effects;
    public FrameTimer lifeTimer;
    public float removeTime;
    public boolean removeOnOwnerDie;

    public EnemyBase spawner;

    public boolean started;

    /**
     * Shared by every instance; clearImageCache disposes the holders and nulls the map, and
     * loadImage recreates it on demand.
     */
    public static PropertyMap imageCache = new PropertyMap();

    public boolean disposed = false;

    public static void clearImageCache()
    {
        if (imageCache == null)
            return;

        CursorIterator e = imageCache.iterator2();
        while (e.advance())
            ((SkeletonHolder)imageCache.get((String)e.current())).dispose();

        if (imageCache != null)
            imageCache.clear();
        imageCache = null;
    }

    public FormationAttackObject(MapObjectData mapInfo) {
        super(428, mapInfo);
        // Properties must load before initialize, which reads removeTime, formationName and
        // animationSpeed.
        loadProperties(mapInfo.attributes);
        this.initialize();
        this.updateObjectBounds();
        isBullet = true;
    }

    private void loadProperties(PropertyMap attributes) {
        // Every attribute is a string parsed here. The defaults give a still object with formation
        // star, animation energyBall9, speed 1, removeTime 300 and removal when the owner dies. A
        // non-numeric value throws NumberFormatException from the constructor.
        velocity.x = Float.parseFloat((String) attributes.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat((String) attributes.getOrDefault("speedY", "0"));
        formationName = (String)attributes.getOrDefault("formationName", "star");
        objectAnim = (String)attributes.getOrDefault("objectAnim", "energyBall9");
        animationSpeed = Float.parseFloat((String) attributes.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat((String) attributes.getOrDefault("removeTime", "300"));
        removeOnOwnerDie = Boolean.parseBoolean((String) attributes.getOrDefault("removeOnOwnerDie", "true"));

    }

    public static void _initStatic()
    {
        imageCache = new PropertyMap();
    }

    public void spawnEffects(){
        if (started)
            return;
        started = true;
        collectEnergyBones();
        effects = new ObjectArrayList();
        for (int i = 0; i < energyBones.size; i++) {
            // The shared attribute map gets animationName set to objectAnim, so each particle
            // built from it uses that animation.
            entityMapInfo.attributes.put("animationName",objectAnim);
            ParticleBoneObject particle = new ParticleBoneObject(entityMapInfo, (Bone)energyBones.get(i));

            // Adds randomIntRange(0, 100) / 100 to this object's draw order; for example, a roll
            // of 37 gives +0.37, so the particles spread over separate layers above the formation.
            particle.drawOrder = (drawOrder + PlatformService2.randomIntRange(0, 100) / 100.0f);
            // The index is appended after CustomVFX.00, so index 12 gives CustomVFX.0012.
            particle.name = "CustomVFX" + ".00" + i;
            // spawner is only set in onCreatedAllObjects, so particles spawned before that get
            // null.
            particle.linkedEnemy = spawner;
            Cutscene.addEntityAndGameObject(GameMap.getInstance(),particle,particle.name);
            effects.add(particle);
            addChild(particle);
        }
        // The life timer counts only from here, because update ticks it only once started is true.
        lifeTimer.start();
    }

    public final SkeletonHolder loadImage(String CONTAINER) {
        if (imageCache == null)
            imageCache = new PropertyMap();

        SkeletonHolder holder = (SkeletonHolder) imageCache.get(CONTAINER);
        if (holder == null) {
            // On a cache miss, the skeleton is loaded from Images/GameObjects/FormationAttack/
            // plus the name, at GameAssets.skeletonScale.
            holder = new SkeletonHolder("Images/GameObjects/FormationAttack/" + CONTAINER, GameAssets.skeletonScale);
            imageCache.put(CONTAINER, holder);
        }

        return holder;
    }

    public final void collectEnergyBones()
    {
        Array bones = animation.skeletonBridge.skeleton.getBones();
        energyBones = new Array();
        for (int i = 0; i < bones.size; i++) {

            String boneName = ((Bone) bones.get(i)).toString();

            if (boneName.contains("energyBall")) {
                energyBones.add((Bone) bones.get(i));
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (disposed)
            return;
        disposed = true;

        energyBones = null;

        effects = null;
        if(lifeTimer!=null)
            lifeTimer.release();
        lifeTimer = null;

        super._deallocateClass();
        disposed = false;
    }

    public void initialize() {
        // The timer is built from removeTime and the skeleton from the cached formation; the root
        // bone takes the object's current scale so that update can grow it.
        lifeTimer = new FrameTimer(removeTime);
        animation = new BoneAnimationController(this, loadImage(formationName));
        animation.setAnimation(ANIMATION_ID, false, -1);
        animation.skeletonBridge.setTimeScale(animationSpeed);
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after every map object exists, so the spawner named in the attributes can be looked
        // up; a missing name leaves spawner null.
        String spawnerName = (String) entityMapInfo.attributes.get("spawner");
        if (spawnerName != null) {
            spawner = (EnemyBase) GameMap.namedEntities.get(spawnerName);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        // Only when attached to a wave, the object sends 607 to itself, and the switch below
        // forwards it to the parent wave.
        if(parentWave!=null){
            onExternalEvent(607, this);
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender)
    {

        switch (eventId)
        {
            case 604:
                spawnEffects();
                break;
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 611:
                if (removeOnOwnerDie){
                    setRemove(true);
                }
                break;
        }
    }

    /**
     * Starts the formation when activated with order 1.
     *
     * @param message - Message or event name.
     */
    @Override
    public void onSwitchEvent(Switch_v2 point, String message, float orderId) {
        switch (message) {
            case "activate":
                if (orderId == 1) {
                    spawnEffects();
                }
        }

    }




    @Override
    public EnemyHealthBar getHealthBar(MapObjectData mapInfo) {
        return null;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector32 cameraPos) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Vector32 cameraPos) {
        if (DebugManager.showCollisionsAndPaths && energyBones != null) {
            for (int i = 0; i < energyBones.size; i++)
                Bitmap.drawPixel(g, (int)((Bone)energyBones.get(i)).getWorldX() - cameraPos.x - 10, (int)((Bone)energyBones.get(i)).getWorldY() - cameraPos.y - 10, 20, 20, 255, 255, 0, 255);
        }

        if(DebugManager.showEntityProperties) {
            entityProperiesDebug.add("animSpeed: " + animation.skeletonBridge.getTimeScale());
        }
        drawBounds(g, cameraPos);
    }

    @Override
    public void update() {
        if(started){
            if(lifeTimer.tick(deltaTime)){
                setRemove(true);
                lifeTimer.stopTimer();
            }
            // Until scale reaches 1, the object grows by 0.01 per frame without moving, so
            // starting from 0.5 it waits about 50 frames; after that it moves by velocity times
            // deltaTime.
            if(getScaleX()<1)
                setScale(getScaleX()+0.01f);
            else {
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }
            animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }

        animation.update();
    }

    @Override
    public void animationEvent(int trackIndex, float type, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
