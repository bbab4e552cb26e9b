/*
 * Implements the inherited animation hooks with a ParticleEffectObject and ignores the
 * SkeletonHolder it is handed. createAnimation builds the effect from map attributes and a texture
 * folder path. setSkeletonPosition places the effect and stores a draw offset. The update methods
 * push rotation and horizontal scale into the effect, and renderAnimation paints it at the camera
 * offset minus the stored offset. Bounds come from the effect's column and row counts, centred on
 * position.
 */
package app.objects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.ParticleEffectObject;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class AnimationEntity extends SpineAnimationEntity {

    /**
     * The same instance is reused on every renderAnimation call, so no vector is allocated per
     * frame.
     */
    public Vector32 drawPosition = new Vector32();
    public boolean overrideEmissionAngle;

    public String animName;
    public float offsetX;
    public float offsetY;

    public AnimationEntity(MapObjectData mapObjectData) {
        super(null, mapObjectData);
        // A missing attribute counts as true, and parseBoolean turns any text other than a
        // case-insensitive "true" into false.
        overrideEmissionAngle = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("overrideEmissionAngle", "true"));
    }

    @Override
    public void createRenderer() {

    }

    @Override
    public void createAnimation(SkeletonHolder skeletonHolder) {
        String texturePath = buildTexturePath(entityMapInfo);
        animName = (String) entityMapInfo.attributes.getOrDefault("animToSet", "default");
        animation = new ParticleEffectObject(texturePath, animName,this);
        boolean isLooping = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("soundLooping", "false"));
        animation.input.setPaused(isLooping);
        animation.input.pauseEffect();
    }

    @Override
    public void renderAnimation(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraOffset) {
        // The offsets are the ones last stored by setSkeletonPosition and stay 0 until it runs.
        // With camera offset (100, 50) and offsets (10, 5), the effect is painted at (90, 45).
        drawPosition.copyFrom(cameraOffset);
        drawPosition.x -= offsetX;
        drawPosition.y -= offsetY;
        animation.input.paintEffect(polygonSpriteBatch, drawPosition);
    }

    @Override
    public void setSkeletonPosition(float x, float y, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        animation.input.setEffectPosition(x, y);
    }

    @Override
    public void checkAdditiveBlend() {

    }

    @Override
    public void setAnimation(SkeletonHolder skeletonHolder, MapObjectData mapObjectData) {

    }

    @Override
    public void measureBounds() {
        // While no effect exists yet, a 100 by 100 size is used.
        width = animation == null ? 100.0F : animation.getColumns();
        height = animation == null ? 100.0F : animation.getRows();
    }

    @Override
    public void updateAnimation() {
        if (overrideEmissionAngle) {
            animation.input.setEffectTimeScale(rotation);
        } else {
            animation.input.setEffectAngle(-rotation);
        }
        animation.input.setEffectSpeed(getScaleX());
        animation.refresh();
    }

    public final String buildTexturePath(MapObjectData mapObjectData) {
        String texture = (String) mapObjectData.properties.get("texture");

        String mapPath = mapObjectData.mapPath;
        if (mapPath == null) return texture;
        // Keeps mapPath up to its last slash and appends the map folder, so "maps/a/level.tmx"
        // with mapFolder "m" and texture "fire" yields "maps/a/m/fire/". A mapPath with no slash
        // makes substring throw StringIndexOutOfBoundsException, and a null mapPath returns the
        // bare texture with no trailing slash.
        mapPath = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + GameMap.getInstance().mapFolder + "/";

        texture = mapPath + texture + "/";
        return texture;
    }


    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Matches updateAnimation except that refresh is not called.
        if (overrideEmissionAngle) {
            animation.input.setEffectTimeScale(rotation);
        } else {
            animation.input.setEffectAngle(-rotation);
        }
        animation.input.setEffectSpeed(getScaleX());
    }

    @Override
    public void updateObjectBounds() {
        float width = animation == null ? this.width : animation.getColumns();
        float height = animation == null ? this.height : animation.getRows();

        // The box is centred on position: position (200, 100) with 40 columns, 20 rows and scale
        // (2, 1) gives left 160, right 240, top 90 and bottom 110.
        left = position.x - width * getScaleX() / 2;
        right = position.x + width * getScaleX() / 2;
        top = position.y - height * getScaleY() / 2;
        bottom = position.y + height * getScaleY() / 2;
    }

}
