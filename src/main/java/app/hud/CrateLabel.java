/*
 * Text label showing a loot-crate timer, chosen once from the map object's refdata attribute
 * (default commonCrate) and refreshed on each update.
 */
package app.hud;

import app.economy.LootCrateTimer;
import app.economy.RarelootCrateTimer;
import app.objects.TextEntity;
import com.taltavik.newgameproject.MapObjectData;

public class CrateLabel extends TextEntity {

    public final String crateType;
    public CrateLabel(MapObjectData mapObjectData) {
        super(mapObjectData);
        crateType= (String)mapObjectData.attributes.getOrDefault("refdata", "commonCrate");
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        // Any crate kind other than commonCrate or rareCrate yields an empty label.
        setText(crateType.equals("commonCrate") ? LootCrateTimer.getRemainingTimeText() :
                (crateType.equals("rareCrate") ? RarelootCrateTimer.getRechargeText() : ""));
        super.update();
    }

}
