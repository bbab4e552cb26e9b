package buttons;

import com.taltavik.newgameproject.MapObjectData;

/**
 * Map GUI button ("GUI_Toggle_Button" objects) that switches between its on and off textures with
 * every click, showing the matching on/off text.
 */
public class ToggleButton extends SimpleButton {
    public boolean toggled;

    public ToggleButton(MapObjectData mapObjectData, int type, int id) {
        super(mapObjectData, type, id);
    }

    @Override
    public void onActivate() {
        toggled = !toggled;
        setBitmapState(toggled);
        super.onActivate();
    }

    @Override
    public void onReleased(int pId, int x, int y) {
        super.onReleased(pId, x, y);
        currentBitmap = toggled ? onBitmap : offBitmap;
    }
}
