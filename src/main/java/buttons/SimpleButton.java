package buttons;

import app.command.Command;
import app.entity.LockableEntity;
import app.collections.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;

/**
 * Map GUI button drawn from its two textures ("GUI_Button" objects): the off texture at rest, the
 * on texture while pressed. A release on the button plays its click sound and runs its
 * "onClickActions"; a locked button shows its lock reason instead.
 */
public class SimpleButton extends LockableEntity {
    public Command[] onClickActions;
    public boolean pressed;

    public SimpleButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
        currentBitmap = offBitmap;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        onClickActions = loadActions((String) dataMap.get("onClickActions"));
    }

    @Override
    public void onPressed(int pId, int x, int y) {
        if (hide || isTouchDisabled) return;
        pressed = true;
        currentBitmap = onBitmap;
    }

    /**
     * A pointer that moves off the button cancels the press.
     */
    @Override
    public void onTouch(int pId, int x, int y) {
        if (pressed && !containsPoint(x, y)) {
            pressed = false;
            currentBitmap = offBitmap;
        }
    }

    @Override
    public void onReleased(int pId, int x, int y) {
        boolean wasPressed = pressed;
        pressed = false;
        currentBitmap = offBitmap;
        if (hide || isBusy || !wasPressed) return;
        if (isLocked) {
            if (lockReason != null) {
                PlatformService2.showOkDialog(lockTitle, lockReason);
            }
            SoundManager.playSound(152, false);
            return;
        }
        onActivate();
    }

    /**
     * The click itself: sound, then the button's actions.
     */
    @Override
    public void onActivate() {
        SoundManager.playSound(soundToPlay, false);
        playActions(onClickActions);
    }

    /**
     * An attached entity stays on the button.
     */
    @Override
    public void syncPosition() {
        if (attachedEntity != null) {
            attachedEntity.position.x = position.x;
            attachedEntity.position.y = position.y;
        }
    }

    /**
     * A GUI map button stands in screen space (drawn at a zero offset): the map's camera neither
     * hides it nor stops its update.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Bounds rect) {
        return isGUIEntity || super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public boolean shouldUpdateObject(Bounds rect) {
        return isGUIEntity || super.shouldUpdateObject(rect);
    }

    @Override
    public void paintContent(PolygonSpriteBatch pbg, Vector32 cam) {
        paintEntity(pbg, cam);
    }

    @Override
    public void updateContent() {
        updateCollider();
    }
}
