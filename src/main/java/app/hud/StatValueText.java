/*
 * Price label configured by refdata "name|level|currency". parseRefData resolves the parts,
 * replacing "current" with the selected item or active level from GameStateCache. updateValue then
 * builds the text once from ShopManager.getCost, and nothing here refreshes it later.
 */
package app.hud;

import app.economy.Currency;
import app.objects.TextEntity;
import app.shop2.ShopManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import app.entities.GameStateCache;
import com.taltavik.newgameproject.MapObjectData;

public class StatValueText extends TextEntity {

    public String refData;
    public String statName;
    public int level;
    public int prefixMode;

    public StatValueText(MapObjectData mapObjectData) {
        super(mapObjectData);
        text="";
        refData=(String) mapObjectData.attributes.get("refdata");
        parseRefData();
    }
    public void parseRefData(){
        if(refData==null)return;
        String[] parsed= GameUtils.splitString(refData,"\\|");
        // For example, "ammo|3|RC" gives statName "ammo", level 3 and prefixMode from
        // typeFromCode("RC"). Missing parts leave level and prefixMode at 0.
        if( parsed[0].contains("current") ){
            statName = GameStateCache.getSelectedItemId();
        }else{
            statName=parsed[0];
        }
        if(parsed.length>1) {
            if ( parsed[1].contains("current")) {
                level=GameStateCache.getActiveLevelId();
            }else{
                level= Integer.parseInt(parsed[1]);
            }
        }

        if(parsed.length>2) {

            if ( parsed[2].contains("current")) {

            }else{
                prefixMode = Currency.typeFromCode(parsed[2]);
            }
        }
        updateValue(statName,level,prefixMode);
    }

    public void updateValue(String statName, int levelId, int currencyMode){

        // The separator prefix follows the prefixMode field, not the currencyMode argument: mode 0
        // gets it, other modes just a space. The cost is truncated to int.
        text = ((prefixMode==0 ? BitmapFont.SEPARATOR : "") +" "+  (int)ShopManager.getCost(statName,levelId,currencyMode));
    }

    public boolean isDeallocating4 = false;

    @Override
    public void _deallocateClass() {
        if (isDeallocating4) return;
        isDeallocating4 = true;
        super._deallocateClass();
        isDeallocating4 = false;
    }

}
