/*
 * Shop text label driven by a key taken from the map object's data attribute. updateText maps that
 * key to a string from ShopManager, Config or GameStateCache for the currently selected item. The
 * text is refreshed on GUI events 8000 and 8001, and every frame while GameIds.isDisabledEvent
 * holds for the current canvas. Only price keys are filled at construction.
 */
package app.hud;

import app.entities.GameStateCache;
import app.objects.TextEntity;
import app.shop2.Config;
import app.shop2.ShopManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameIds;
import com.taltavik.newgameproject.MapObjectData;

public class ItemInfoText extends TextEntity {

    public String dataKey;
    public ItemInfoText(MapObjectData mapObjectData) {
        super(mapObjectData);
        dataKey= (String)mapObjectData.attributes.get("data");
        // Keeps the second '>'-separated part, so a data value of "shop>priceRC|medkit" leaves
        // dataKey "priceRC|medkit".
        if(dataKey!=null)dataKey= GameUtils.splitString(dataKey,">")[1];
        if(dataKey!=null&&dataKey.contains("price")){
            updateText();
        }
    }

    public void updateText(){
        if(dataKey==null)return;
        // Branches are tested in order and the first match wins. Keys compared with equals need a
        // selected item, while gunTryCost and priceRC match by substring even with none selected.
        if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("itemSelected")) {

            setText(ShopManager.getStatus(GameStateCache.getSelectedItemId()) + "");
        }
        else if(dataKey.contains("gunTryCost")) {
            setText(((int)ShopManager.getCost("enterGunTryMap", 100,1)) + "");
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("typeOfCrate")) {
            String rarity=ShopManager.getItem(GameStateCache.getSelectedItemId()).rarity;
            // Rarity becomes a single font glyph; epic and legendary share one, and any other
            // rarity leaves the text unchanged.
            if(rarity.toLowerCase().equals("common")) {
                setText(";");
            }
            else if(rarity.toLowerCase().equals("rare")) {
                setText("[");
            }
            else if(rarity.toLowerCase().equals("epic")) {
                setText("_");
            }
            else if(rarity.toLowerCase().equals("legendary")) {
                setText("_");
            }
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("itemSelectedWithClass")) {
            setText(ShopManager.getLabel(GameStateCache.getSelectedItemId()).toUpperCase() + "");
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("gunClassType")) {
            setText("");


        }
        else if(dataKey.contains("priceRC")){
            // Splits on the escaped '|'; for "priceRC|medkit" the cost of "medkit" is fetched with
            // 100 and 1 and truncated to int.
            String[]parsedString=GameUtils.splitString(dataKey,"\\|");
            setText((" "+(int)ShopManager.getCost(parsedString[1],100,1)));
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("unlockInfo")){

            setText(ShopManager.getStatus(GameStateCache.getSelectedItemId())+"");
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("description")){
            if(ShopManager.getCategory(GameStateCache.getSelectedItemId())==9){
                setText(ShopManager.getDescription(GameStateCache.getSelectedItemId())+"");
            }else {
                setText("");

            }
        }
        else if(GameStateCache.getSelectedItemId()!=null&&dataKey.contains("attributeName")){

            int category=ShopManager.getCategory(GameStateCache.getSelectedItemId());
            // For "attributeName|2" the index is 2. The string-table key prefix comes from the
            // category, or otherwise from the selected id before its first 'X', so id "ARMORX3"
            // gives key "ARMOR_2".
            String[]parsedString=GameUtils.splitString(dataKey,"\\|");
            String pastString="";
            int index=Integer.parseInt(parsedString[1]);

            if(category==7 || category==1)pastString="GUN_";
            else if(category==8)pastString="MELEE_";
            else if(category==0)pastString="CHARACTER_";
            else pastString=GameUtils.splitString(GameStateCache.getSelectedItemId(),"X")[0]+"_";

            // Unavailable attributes are blanked and hidden; available ones are unhidden again.
            if(ShopManager.isAvailable(GameStateCache.getSelectedItemId(),index)){
                setText(Config.stringTable.get(pastString+index)+"");
                setHidden(false);
            }else{
                setText("");
                setHidden(true);
            }

        }
    }

    public boolean isDeallocating2 = false;

    @Override
    public void _deallocateClass() {
        if (isDeallocating2) return;
        isDeallocating2 = true;
        super._deallocateClass();
        isDeallocating2 = false;
    }


    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Events 8000 and 8001 refresh the text. The power and itemSelected keys also snap y back
        // to the map position, and power is cleared.
        if(id==8001 || id==8000  ){
            updateText();
        }
        if(GameStateCache.getSelectedItemId()!=null&&dataKey!=null){
            if(dataKey.equals("power")) {
                position.y = entityMapInfo.position[1];
                setText("");
            }else if(GameStateCache.getSelectedItemId()!=null&&dataKey.equals("itemSelected")) {
                position.y=entityMapInfo.position[1];
            }
        }
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        super.update();
        // The per-frame refresh runs only while isDisabledEvent holds for the canvas viewId.
        if (GameIds.isDisabledEvent(GameManager.currentCanvas.viewId)) {
            updateText();
        }
    }
}
