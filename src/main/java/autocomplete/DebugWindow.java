package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base of the debug windows that DebugManager registers by name. A window is open while active;
 * DebugManager passes input, updates and drawing only to open windows. Each hook does nothing
 * here; a window overrides the ones it uses.
 */
public abstract class DebugWindow {

    public boolean active;
    /** Text the window was last opened with. */
    public String openedWith = "";

    /** Opens the window with the given text. */
    public void activate(String text) {
        active = true;
        openedWith = text;
        onOpen(text);
    }

    /** Closes the window. */
    public void deactivate(String text) {
        active = false;
        onClose(text);
    }

    /** One step of an open window. */
    public void update() {
        if (active) {
            onUpdate();
        }
    }

    /** Closes the window for good; subclasses release what they hold and then call this. */
    public void deallocate() {
        active = false;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
    }

    public void renderModels(ModelBatch modelBatch) {
    }

    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void onShutdown() {
    }

    public void onResize() {
    }

    public void onUpdate() {
    }

    public void onReset() {
    }

    public void onTouchDown(int pointer, int x, int y) {
    }

    public void onTouchDragged(int pointer, int x, int y) {
    }

    public void onTouchUp(int pointer, int x, int y) {
    }

    public void onKeyDown(int keyCode, int value) {
    }

    public void onKeyUp(int keyCode, int value) {
    }

    public void onPointerMove(int x, int y) {
    }

    /** Text input: id says what the text answers. */
    public void onCharacter(int id, String text) {
    }

    /** A press at x, y; data carries extra values when the sender has them. */
    public void onPointerDown(int x, int y, String[] data) {
    }

    public void onOpen(String text) {
    }

    public void onClose(String text) {
    }
}
