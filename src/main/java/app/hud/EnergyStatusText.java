/*
 * Energy status label that also switches two panels. onCreatedAllObjects looks up the recharging
 * and full panels by name in GameMap.namedEntities. Each update then calls updateStatus, which
 * shows one panel, hides the other and returns the matching text. updateStatus dereferences both
 * panels, so it relies on both names having been found first.
 */
package app.hud;

import app.economy.PlayerSettings;
import app.objects.ImageEntity;
import app.objects.TextEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.newgameproject.MapObjectData;

public class EnergyStatusText extends TextEntity {

    public ImageEntity rechargingPanel;
    public ImageEntity fullPanel;

    public final String rechargingText = "RECHARGING...";
    public final String fullText = "ENERGY FULL";

    public EnergyStatusText(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    public String updateStatus() {
        // Stamina below the maximum counts as recharging; equal or higher counts as full.
        if(PlayerSettings.getStamina() < PlayerSettings.getMaxStamina()) {
            fullPanel.setActive(false);
            rechargingPanel.setActive(true);
            return rechargingText;
        } else {
            fullPanel.setActive(true);
            rechargingPanel.setActive(false);
            return fullText;
        }
    }

    public boolean isDeallocating5 = false;
    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call returns at once, and the flag is cleared afterwards.
        if (isDeallocating5) return;
        isDeallocating5 = true;
        if(rechargingPanel!=null)rechargingPanel._deallocateClass();
        rechargingPanel=null;
        if(fullPanel!=null)fullPanel._deallocateClass();
        fullPanel=null;
        super._deallocateClass();
        isDeallocating5 = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String panelName = "upperPanel_recharging";

        if(GameMap.namedEntities.getOrDefault(panelName, null) != null) {
            rechargingPanel = (ImageEntity) GameMap.namedEntities.get(panelName);
        }

        panelName = "upperPanel_energyFull";

        if(GameMap.namedEntities.getOrDefault(panelName, null) != null) {
            fullPanel = (ImageEntity) GameMap.namedEntities.get(panelName);
        }
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        // Writes the text field directly and does not call super.update.
        text = updateStatus();
    }

}
