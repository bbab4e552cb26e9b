package app.objects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * An image decoration of the map: the first texture of its map object (a bitmap of the map's
 * folder) drawn centred on the entity's position, rotated, scaled and tinted as the map sets it.
 * GUI entities are drawn against the screen, the others against the camera. The map attribute
 * "action" names what a GUI image does when tapped.
 */
public class ImageEntity extends GameEntity {
    public Bitmap image;
    public float width;
    public float height;
    public float boundLeft;
    public float boundRight;
    public float boundTop;
    public float boundBottom;
    public String action;
    /** The map's "hideCondition" for this entity (GameStateCache.checkCondition names). */
    public String condition;
    /** Whether the ad state this image stands for is showing (AdStatusEntity). */
    public boolean adVisible = true;

    public ImageEntity(MapObjectData mapObjectData) {
        super(mapObjectData);
        action = (String) mapObjectData.attributes.get("action");
        condition = (String) mapObjectData.attributes.get("hideCondition");
        if (mapObjectData.textures != null && mapObjectData.textures.length > 0) {
            image = mapObjectData.textures[0];
        } else if (mapObjectData.animationPaths != null && mapObjectData.animationPaths.length > 0 && GameMap.getInstance() != null) {
            image = GameMap.getInstance().getBitmap(mapObjectData.animationPaths[0].trim(), mapObjectData.mapPath);
        }
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        updateObjectBounds();
    }

    public void setActive(boolean active) {
        hide = !active;
    }

    public void setHidden(boolean hidden) {
        hide = hidden;
    }

    public void setAdVisible(boolean visible) {
        adVisible = visible;
    }

    @Override
    public void updateObjectBounds() {
        left = boundLeft = position.x - width / 2.0f * Math.abs(getScaleX());
        right = boundRight = position.x + width / 2.0f * Math.abs(getScaleX());
        top = boundTop = position.y - height / 2.0f * Math.abs(getScaleY());
        bottom = boundBottom = position.y + height / 2.0f * Math.abs(getScaleY());
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector32 cameraPos) {
        if (hide || image == null) return;
        float x = position.x - (isGUIEntity ? GameMap.cameraOffset.x : cameraPos.x);
        float y = position.y - (isGUIEntity ? GameMap.cameraOffset.y : cameraPos.y);
        Bitmap.drawBitmapRotatedTinted(batch, image, x - width / 2, y - height / 2, width / 2, height / 2, rotation, getScaleX(), getScaleY(),
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
    }

    @Override
    public void update() {
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
        updateObjectBounds();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
