/*
 * Label that, on each update while not hidden, shows the raw PlayerSettings.stamina value as
 * decimal text before running the base update.
 */
package app.hud;

import app.economy.PlayerSettings;
import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

public class ItemCountText extends TextEntity {
    public ItemCountText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }


    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        text=PlayerSettings.stamina+"";
        super.update();
    }
}
