package enemies;

import app.objects.SkeletonHolder;
import collision.AnimatorImpl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineAnimationPlayer;

/**
 * A map enemy drawn with the map object's own skeleton (map names containing "enemyCustomAnim").
 * Damage, death, blinking and riding come from EnemyBase; this class moves, draws and hit-tests
 * its skeleton.
 */
public class CustomAnimEnemy extends EnemyBase {

    public CustomAnimEnemy(SkeletonHolder skeleton, MapObjectData data) {
        super(300, data);
        animation = new BoneAnimationController(this, skeleton);
        collision = new AnimatorImpl(animation.skeletonBridge.skeleton);
        animation.skeletonBridge.skeleton.setFlipX(this.facingDirection == -1);
        animation.refresh();
    }

    /**
     * A finished state plays the idle animation again.
     */
    @Override
    public void onStateComplete(int state) {
        if (super.currentHP > 0.0f && state != this.stateIdle && this.stateIdle != 0) {
            this.animation.select(this.stateIdle, false, -1);
        }
    }

    @Override
    public void updateUnattached() {
        GroundSnapper.snapToGround(this);
        this.animation.skeletonBridge.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.refresh();
        this.collision.update();
    }

    @Override
    public void paintBody(PolygonSpriteBatch batch, Vector32 pos) {
        SpineAnimationPlayer.drawLayer(batch, this.animation.skeletonBridge.skeleton, pos);
    }
}
