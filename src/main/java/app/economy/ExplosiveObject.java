/*
 * Destructible map object that loses HP when hit, flashes red, and explodes when HP reaches zero.
 * An explosion spawns a damage area, notifies the parent, and can grant a power-up. Construction
 * runs in a fixed order: the static CSV config is loaded, flip flags are read from the map scale,
 * attributes are read with config fallbacks, loadVfx places the skeleton for the resolved type in
 * GameAssets.spareSkeleton, and initialize builds the animation and collider from it. HP-driven
 * switch triggers are set up only in onCreatedAllObjects, because they look up named entities on
 * the map. When the blast animation ends, animationStateComplete either plays afterDie or removes
 * the object.
 */
package app.economy;

import analytics.Analytics;
import app.collections.CursorIterator;
import app.collections.ObjectArrayList;
import app.collections.PropertyMap;
import app.objects.SkeletonHolder;
import cinematic.Cinematic;
import collision.AnimatorImpl;
import collision.BaseCollider;
import enemies.EnemyBase;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.DamageArea;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.PhysicsUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineAnimationPlayer;
import com.taltavik.platform.SpineCompat;

public class ExplosiveObject extends AnimatedGameObject {
    /**
     * Static cache of SkeletonHolder objects keyed by type name and shared by all instances.
     * disposeImageCache sets it to null, and getCachedImage or _initStatic create it again.
     */
    public static PropertyMap imageCache = new PropertyMap();
    public boolean disposed = false;
    public int explosionWidth;
    public int explosionHeight;
    public float explosionScale;
    public VFXData vfxType;
    public DamageArea deathEffect;
    public boolean ignoreBullets;
    public boolean ignoreEnemy;
    public FrameTimer flashTimer;
    public boolean exploded;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public boolean hasExplodeAnimation;
    public String type;
    public boolean allowClimbing;
    public boolean breakFromParentOnExplode;
    public boolean ignoreEnemyBullets;
    /**
     * Loaded once by the first constructor and shared, so per-object attributes override its
     * values and never change them.
     */
    public static EnemyConfig config;
    public PropertyMap switchTriggers;
    /**
     * Float HP levels in attribute order. takeDamage consumes entries from the front and stops at
     * the first one still below HP.
     */
    public ObjectArrayList hpThresholds;

    public ExplosiveObject(int gameObjectID, MapObjectData entityMapInfo) {
        super(gameObjectID, entityMapInfo);
        loadConfig();
        // A negative map scale on an axis sets the flip flag for that axis; update passes the
        // flags to the skeleton every frame.
        flipHorizontal = GameUtils.signWithZero(entityMapInfo.scale[0]) == -1;
        flipVertical = GameUtils.signWithZero(entityMapInfo.scale[1]) == -1;
        readConfig(entityMapInfo.attributes);
        loadVfx();
        // Must follow loadVfx, which sets the static spareSkeleton that initialize reads.
        initialize();
        deathEffect = new DamageArea();
    }


    public static void disposeImageCache() {
        if (imageCache == null) return;
        // Disposes every cached holder and then drops the map; a later getCachedImage call starts
        // an empty cache.
        CursorIterator it = imageCache.keyIterator();
        while (it.advance()) {
            SkeletonHolder holder = (SkeletonHolder) imageCache.get((String) it.current());
            holder.dispose();
        }
        if (imageCache != null)
            imageCache.clear();

        imageCache = null;
    }

    private void loadConfig() {
        if (config == null) config = new EnemyConfig("Configs/GameObjects/Player/ExplosiveObject.csv");
    }

    /**
     * The attribute is a comma-separated list of hp-switchName pairs. For example,
     * "50-doorA,10-doorB" maps 50.0 to switch doorA and 10.0 to doorB and adds 50.0 then 10.0 to
     * the list. The keys are boxed Floats, the same values that takeDamage reads back from
     * hpThresholds.
     */
    private void setupSwitchTriggers() {
        String hpSwitchToActivate = (String) this.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitchToActivate != null) {
            hpThresholds = new ObjectArrayList();
            switchTriggers = new PropertyMap();
            String[] hpSwitchTokens = hpSwitchToActivate.split(",");
            for (String hpSwitchToken : hpSwitchTokens) {
                String[] hpSwitchTrigger = hpSwitchToken.split("-");
                float hpTrigger = Float.parseFloat(hpSwitchTrigger[0]);
                Switch_v2 sw = (Switch_v2) GameMap.namedEntities.get(hpSwitchTrigger[1]);
                switchTriggers.put(hpTrigger, sw);
                hpThresholds.add(hpTrigger);
            }
        }
    }

    private void readConfig(PropertyMap properties) {
        // Every numeric attribute is stored as a string. When a key is missing, the config value
        // is turned into a string and parsed again, so an absent HP with config.hp 3.0 gives "3.0"
        // and then 3.0.
        maxHP = Float.parseFloat((String) properties.getOrDefault("HP", "" + config.hp));
        currentHP = maxHP;
        damage = Float.parseFloat((String) properties.getOrDefault("damage", "" + config.damage));
        explosionScale = Float.parseFloat((String) properties.getOrDefault("explosionScale", "" + config.explosionScale));
        maxVelocityY = Float.parseFloat((String) properties.getOrDefault("maxDownwardVelocity", "" + config.maxDownwardVelocity));
        gravity = Float.parseFloat((String) properties.getOrDefault("gravity", "" + config.gravity));
        // Either spelling of the attribute turns the flag on; an absent key gives null, which
        // Boolean.parseBoolean reads as false.
        ignoreBullets = Boolean.parseBoolean((String) properties.get("ignoreBullet")) || Boolean.parseBoolean((String) properties.get("ignoreBullets"));
        // The fallback goes from the attribute to the config properties to "0". A width of 0 makes
        // explode use the scaled spawn instead of an explicit rectangle.
        explosionWidth = Integer.parseInt((String) properties.getOrDefault("explosionWidth", config.properties.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt((String) properties.getOrDefault("explosionHeight", config.properties.getOrDefault("explosionHeight", "0")));
        ignoreEnemy = Boolean.parseBoolean((String) properties.getOrDefault("ignoreEnemy", config.properties.getOrDefault("ignoreEnemy", "false")));
        vfxType = VFXData.parseAdditive((String) properties.getOrDefault("vfxType", config.properties.getOrDefault("vfxType", "spine/inAirExplosionBIG")));
        if (properties.containsKey("type")) this.type = (String) properties.get("type");
        // Controls how long the red flash from flashRed lasts before updateFlash restores the map
        // tint.
        this.flashTimer = new FrameTimer(0.032f);
        this.ignoreEnemyBullets = Boolean.parseBoolean((String) properties.getOrDefault("ignoreEnemyBullets", "false"));
        this.breakFromParentOnExplode = Boolean.parseBoolean((String) properties.getOrDefault("breakFromParentOnExplode", "false"));
        this.allowClimbing = Boolean.parseBoolean((String) properties.getOrDefault("allowClimbing", "false"));
        this.isImmune = Boolean.parseBoolean((String) properties.getOrDefault("isImmune", "false"));
    }

    /**
     * Creates the map if it was disposed, and loads a skeleton only the first time a type is asked
     * for.
     */
    private static SkeletonHolder getCachedImage(String type) {
        // Ensure the imageCache map is initialized.
        if (imageCache == null) imageCache = new PropertyMap();
        SkeletonHolder skeletonHolder = (SkeletonHolder) imageCache.get(type);
        if (skeletonHolder == null) {
            skeletonHolder = new SkeletonHolder("Images/GameObjects/ExplosiveObject/" + type, GameAssets.skeletonScale);
            imageCache.put(type, skeletonHolder);
        }
        return skeletonHolder;
    }

    static public void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    static public void _initStatic() {
        config = null;
        imageCache = new PropertyMap();
    }

    @Override
    public void takeDamage(GameEntity gameEntity, float f) {

        // An immune object hit by a bullet sends event 12 back to that bullet and takes no damage;
        // the threshold loop below is skipped as well.
        if (isImmune && gameEntity != null && gameEntity.isBullet) {
            gameEntity.onExternalEvent(12, this);
            return;
        } else {
            // Both filter methods return false, so every hit that reaches here applies damage.
            if (gameEntity.isBullet && ignoresBullet(gameEntity)) return;
            if (ignoreBullets && ignoresEnemyBullet(gameEntity)) return;
            // Damage is the attacker's damage times its damageTakenMultiplier; 2 damage with a
            // multiplier of 1.5 removes 3 HP.
            currentHP -= gameEntity.damage * gameEntity.damageTakenMultiplier;
            if (!exploded) {
                // Once exploded, further hits still lower HP but neither flash nor explode again.
                if (currentHP <= 0) explode();
                else flashRed();
            }
        }
        //switch trigger
        if (hpThresholds != null) {
            // Scans thresholds in stored order. With [50, 10] and HP dropping to 40, switch 50
            // fires and is removed, and 10 stops the loop. A single hit down to 5 fires both. Each
            // switch fires at most once, because its entry is removed.
            for (CursorIterator it = hpThresholds.cursor(); it.advance(); ) {
                Float hp = (Float) it.current();
                if (currentHP <= hp) {
                    Switch_v2 sw = (Switch_v2) switchTriggers.get(hp);
                    sw.activate();
                    it.remove();
                } else break;
            }
        }
    }

    /**
     * A collider that exists but has zero width and height counts as no collision, which makes the
     * object untargetable in update.
     */
    public final boolean hasNoCollision() {
        return collision != null && collision.getWidth() == 0 && collision.getHeight() == 0;
    }

    /**
     * Explode returns at once if the object has already exploded, so repeated cinematic and switch
     * events have no effect. When the blast animation completes, animationStateComplete either plays
     * afterDie or removes the object.
     */
    public final void explode() {
        if (exploded) return;
        //instantly kills the object and also vfx
        animation.playAnimation(GameIds.ExplosionStates.blast, false, 1);
        // A configured explosion width spawns a damage rectangle of that size; otherwise the area
        // is spawned at scale 0.8.
        if (explosionWidth != 0) {
            this.deathEffect.spawnAtPosition(position, explosionWidth, explosionHeight, "playerExplosion", damage, vfxType, explosionScale);
        } else {
            this.deathEffect.spawnScaled(position, 0.8f, "playerExplosion", damage, vfxType, explosionScale);
        }
        currentHP = 0;
        // The tag keeps the collider from taking part in collisions while the blast animation
        // plays; parent then receives event 10.
        collision.addTag("ignoreCollisions");
        parent.onExternalEvent(10, this);
        if (breakFromParentOnExplode) breakFromParent();
        exploded = true;
        if (canGivePowerUp)
            givePowerUp();
    }

    public final boolean ignoresBullet(GameEntity bullet) {
        return false;
    }

    public final boolean ignoresEnemyBullet(GameEntity bullet) {
        return false;
    }

    @Override
    public void checkForPowerUp() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public final void loadVfx() {
        String type = this.type;
        if (type == null) {
            if (name.contains(".")) {
                // The type is the part of the name after the first 't' and before the first '.'.
                // For example, "ExplosiveObjectMine.1" gives "Mine". With no 't', indexOf returns
                // -1, so the substring starts at the beginning of the name.
                type = name.substring(name.indexOf('t') + 1, name.indexOf('.'));
            } else {
                type = name.substring(name.indexOf('t') + 1);
            }

            if (type.isEmpty()) type = "Barrel2";
        }
        // Handed to initialize through the static GameAssets field, not through an instance field.
        GameAssets.spareSkeleton = getCachedImage(type);
    }

    public void initialize() {
        animation = new BoneAnimationController(this, GameAssets.spareSkeleton);
        // The root bone takes the object's scale and rotation, so the skeleton is drawn
        // transformed as placed on the map.
        animation.skeletonBridge.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.skeletonBridge.skeleton.getRootBone().setRotation(rotation);
        // Climbing objects use a collider built from the skeleton; all others get a 10 by 10 box
        // scaled like the object.
        if (allowClimbing) {
            collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
        } else {
            collision = new BaseCollider(this, 10, 10);
            ((BaseCollider) collision).shape.setScale(getScaleX(), getScaleY());
        }
        this.collision.addTag("explosiveObject");
        // At a rotation of 90 or -90, the box's width and height are swapped after a refresh, so
        // the box lines up with the rotated art.
        if (rotation == 90 || rotation == -90) {
            if (((BaseCollider) collision).shape != null) {
                collision.refresh();
                float oldWidth = collision.getWidth();
                ((BaseCollider) collision).shape.setWidth(collision.getHeight());
                ((BaseCollider) collision).shape.setHeight(oldWidth);
            }

        }
        // The idle animation is applied once with update, so the collider refresh below measures a
        // posed skeleton.
        animation.playAnimation(GameIds.ExplosionStates.idle, false, -1);
        animation.update();
        collision.refresh();
        // Decides the path in animationStateComplete: afterDie plays if the skeleton data contains
        // it, and otherwise the object is removed.
        hasExplodeAnimation = SpineCompat.findAnimation(animation.skeletonBridge.skeleton.getData(), GameIds.ExplosionStates.afterDie) != null;
    }

    @Override
    public void onCinematicEvent(String m, String[] p, Cinematic callBackReferenceType) {
        switch (m) {
            case "explode": {
                explode();
                break;
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        setupSwitchTriggers();
    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerer, String triggerEventName, String data) {
        switch (triggerEventName) {
            case "explode": {
                // Only the exact string "true" explodes; any other value is ignored.
                if (data.equals("true")) explode();
                break;
            }
            case "isImmune":
                isImmune = Boolean.parseBoolean(data);
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(data);
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        SpineAnimationPlayer.drawLayer(polygonSpriteBatch, animation.skeletonBridge.skeleton, point);
        if (collision != null) collision.render(polygonSpriteBatch, point);

        // The tint is applied after drawing, so a color change shows on the next paint.
        animation.skeletonBridge.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        drawBounds(polygonSpriteBatch, point);
        drawPosition(polygonSpriteBatch, point);
    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerer, String triggerEventName, float data) {
        switch (triggerEventName) {
            case "explode": {
                // The numeric variant treats exactly 1 as true for all three events.
                if (data == 1) explode();
                break;
            }
            case "isImmune":
                isImmune = data == 1;
                break;
            case "ignoreBullets":
                ignoreBullets = data == 1;
                break;
        }
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void update() {
        updateFlash();
        if (gravity != 0 && collision != null) {
            PhysicsUtils.updatePhysics(this);
        }
        animation.skeletonBridge.skeleton.setFlipX(flipHorizontal);
        // The vertical flip is inverted: the skeleton is flipped on Y when flipVertical is false.
        animation.skeletonBridge.skeleton.setFlipY(!flipVertical);
        animation.update();
        if (collision != null) collision.refresh();
        // Recomputed each frame: the object is targetable only when not immune, not ignoring
        // bullets and with a collider of nonzero size.
        targetable = (!isImmune && !ignoreBullets && !hasNoCollision());

    }

    public final void flashRed() {
        // A flash already running is not restarted, so rapid hits do not extend it.
        if (flashTimer.isRunning()) return;
        if (tintColor != null) tintColor.set(EnemyBase.FLASH_COLOR);
        flashTimer.start();
    }

    public final void updateFlash() {
        // When the flash timer expires, it is stopped and the tint goes back to the color from the
        // map data.
        if (flashTimer.tick(deltaTime)) {
            flashTimer.stopTimer();
            tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Horizontal bounds reach twice the scaled animation width on each side of position;
        // vertical bounds reach one scaled height.
        left = position.x - animation.getWidth() * getScaleX() * 2;
        right = position.x + animation.getWidth() * getScaleX() * 2;
        top = position.y - animation.getHeight() * getScaleY() * 1;
        bottom = position.y + animation.getHeight() * getScaleY() * 1;
    }


    @Override
    public void _deallocateClass() {
        // The flag is cleared again at the end, so it blocks only calls that arrive while
        // deallocation is still running.
        if (disposed) {/* EXIT-> Multiple Deallocation Comes Here */
            return;
        }
        disposed = true;/* PART-> Set this before clearing any references */
        if (deathEffect != null) {
            deathEffect._deallocateClass();
        }
        deathEffect = null;
        if (flashTimer != null) {
            flashTimer.release();
        }
        flashTimer = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int state) {
        // Only the end of the blast animation matters. With afterDie, the collider is dropped and
        // afterDie plays; otherwise the object detaches from its parent and is flagged for
        // removal.
        if (state == GameIds.ExplosionStates.blast) {
            if (hasExplodeAnimation) {
                collision = null;
                animation.playAnimation(GameIds.ExplosionStates.afterDie, false, -1);
            } else {
                breakFromParent();
                this.setRemove(true);
            }
        }
    }
}
