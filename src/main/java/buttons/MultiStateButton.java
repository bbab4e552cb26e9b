package buttons;

import com.taltavik.newgameproject.MapObjectData;

/**
 * Map GUI button ("GUI_MultiStateButton" objects) with one texture per state; each click moves it
 * to its next state.
 */
public class MultiStateButton extends SimpleButton {
    public int state;

    public MultiStateButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }

    @Override
    public void onActivate() {
        state = (state + 1) % entityMapInfo.textures.length;
        super.onActivate();
    }

    @Override
    public void onReleased(int pId, int x, int y) {
        super.onReleased(pId, x, y);
        currentBitmap = entityMapInfo.textures[state];
    }
}
