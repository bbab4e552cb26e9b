/*
 * Player-stats label whose data attribute, after its '>' prefix, selects what updateText shows:
 * best waves and rank grades per mode, currency balances, lives, energy drinks, mission name or
 * level. updateText runs at construction, on GUI events 8000 and 8001, and on every update while
 * not hidden, so the values track PlayerSettings, Currency and LevelManager live.
 */
package app.hud;

import app.economy.Currency;
import app.economy.PlayerSettings;
import app.entities.RankGrades;
import app.objects.TextEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class SaveStatsText extends TextEntity {

    public String dataKey;
    public SaveStatsText(MapObjectData mapObjectData) {
        super(mapObjectData);
        dataKey= (String)mapObjectData.attributes.get("data");
        if(dataKey!=null) {
            // Only a non-null key is split and used; with no data attribute the label keeps its
            // map text and updateText is never called.
            dataKey = GameUtils.splitString(dataKey, ">")[1];
            updateText(dataKey);
        }
    }

    /**
     * Several keys, such as currentSkin, currentPistolPower, airstrikeCount and currentRankName,
     * match but set nothing, so the map text stays. An unmatched key also changes nothing.
     */
    public void updateText(String dataKey){
        if(dataKey.equals("currentSkin")) {

        }
        else if(dataKey.equals("saviorBestWave")) {
            int wave = PlayerSettings.bestWave;
            // A best wave of 0 means no record yet and shows ": ?"; wave 12 shows ": 12".
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+wave);
            }
        }
        else if(dataKey.equals("saviorBestRank")) {
            int wave = PlayerSettings.bestWave;
            if(wave == 0){
                setText(": ?");
            }else{
                // The rank grade is derived from the best wave through tierForLevel, then turned
                // into its label.
                setText(": "+RankGrades.gradeLabel(RankGrades.tierForLevel(wave)));
            }
        }
        else if(dataKey.equals("timeattackBestWave")) {
            int wave = PlayerSettings.bestWaveTimeTrial;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+wave);
            }
        }
        else if(dataKey.equals("timeattackBestRank")) {
            int wave = PlayerSettings.bestWaveTimeTrial;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+RankGrades.gradeLabel(RankGrades.tierForLevel(wave)));
            }
        }
        else if(dataKey.equals("bossRushBestWave")) {
            int wave = PlayerSettings.bestWaveBossRush;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+wave);
            }
        }
        else if(dataKey.equals("bossRushBestRank")) {
            int wave = PlayerSettings.bestWaveBossRush;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+RankGrades.gradeLabel(RankGrades.tierForLevel(wave)));
            }
        }
        else if(dataKey.equals("mercenaryBestWave")) {
            int wave = PlayerSettings.bestWaveMercenary;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+wave);
            }
        }
        else if(dataKey.equals("timeTrialBestWave")) {
            // timeTrialBestWave reads the same field as timeattackBestWave, as do the two matching
            // rank keys.
            int wave = PlayerSettings.bestWaveTimeTrial;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+wave);
            }
        }
        else if(dataKey.equals("mercenaryBestRank")) {
            int wave = PlayerSettings.bestWaveMercenary;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+RankGrades.gradeLabel(RankGrades.tierForLevel(wave)));
            }
        }
        else if(dataKey.equals("timeTrialBestRank")) {
            int wave = PlayerSettings.bestWaveTimeTrial;
            if(wave == 0){
                setText(": ?");
            }else{
                setText(": "+RankGrades.gradeLabel(RankGrades.tierForLevel(wave)));
            }
        }
        else if(dataKey.equals("currentPistolPower")) {

        }
        else if(dataKey.equals("currentRank")) {
            setText(PlayerSettings.currentRank+"");
        }
        else if(dataKey.contains("noOfEnergyDrink")) {
            // "Buy" appears only when there are no drinks and stamina differs from the maximum;
            // with 0 drinks at full stamina it shows "x0".
            if(PlayerSettings.getEnergyDrinks() == 0 && PlayerSettings.stamina != PlayerSettings.maxStamina){
                setText("Buy");
            }else{
                setText("x"+PlayerSettings.getEnergyDrinks());
            }
        }
        else if(dataKey.equals("RC")) {
            // Currency 1 is RC and 0 is PC; the balance is truncated to int before formatCount.
            setText(GameUtils.formatCount((int) Currency.getBalance(1)));}
        else if(dataKey.equals("PC")) {
            setText(GameUtils.formatCount((int) Currency.getBalance(0)));
        }
        else if(dataKey.equals("airstrikeCount") ||
                dataKey.equals("adrenalineCount") ) {

        }
        else if(dataKey.equals("gameMode")) {
            setText(LevelManager.currentMission.name);
        }
        else if(dataKey.equals("lifes")) {
            setText("x"+PlayerSettings.getLives());
        }
        else if(dataKey.equals("currentRankName")) {

        }
        else if(dataKey.equals("currentLevel")) {
            // Null mission or canvas, or viewId 508, blanks the label and returns before
            // currentMission is dereferenced below.
            if(LevelManager.currentMission == null ||
                    GameManager.currentCanvas == null ||
                    GameManager.currentCanvas.viewId == 508 ){
                setText("");
                return;
            }
            // Mission id 1001 shows "MISSION " plus the level index, for example "MISSION 3"; with
            // no current level the previous text stays. Other missions show their name in upper
            // case.
            if(LevelManager.currentMission.id == 1001){
                if(LevelManager.getCurrentLevel()!=null)setText("MISSION "+LevelManager.getCurrentLevel().getIndex());
            }else{
                setText(LevelManager.currentMission.name.toUpperCase());
            }

        }else if(dataKey.contains("goldRank")){

            // show this entity and all of its children
            hide = false;
            // Only direct children are unhidden, each cast to GameEntity.
            if(childrenList != null){
                for(int i = 0; i < childrenList.size(); i++){
                    ((GameEntity)childrenList.get(i)).hide = hide;
                }
            }
        }
    }

    public boolean isDeallocating3 = false;

    @Override
    public void _deallocateClass() {
        // Re-entry guard around the base deallocation.
        if (isDeallocating3) return;
        isDeallocating3 = true;
        super._deallocateClass();
        isDeallocating3 = false;
    }


    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Events 8000 and 8001 force an immediate refresh, independent of the per-frame one in
        // update.
        if(dataKey!=null&&(id==8001 || id==8000)){
            updateText(dataKey);
        }
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        super.update();
        // Runs after the base update on every frame, so setText is called each frame even when the
        // values are unchanged.
        if(dataKey!=null) updateText(dataKey);
    }
}
