/*
 * Info panel drawn beside a lockable shop entity, showing up to three text rows (price, unlock
 * level or build state) plus currency and time icons. The layout kind is parsed from the data
 * attribute, and the owner is the linked LockableEntity, bound in onCreatedAllObjects or later in
 * update. Each update re-runs parseInfoType, updateTexts and updatePositions in that order, so the
 * texts exist before positions are measured from their widths. paint then draws the labels and
 * icons at those positions.
 */
package app.hud;

import app.entities.GameStateCache;
import app.entity.LockableEntity;
import app.objects.TextEntity;
import app.shop2.BuildQueue;
import app.shop2.DurationFormat;
import app.shop2.ShopManager;
import app.unlockable.UnlockableEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class UnlockInfoPanel extends TextEntity {

    /**
     * Layout kinds stored in infoType; they are compared by equality, not combined as bit flags.
     */
    public static final int UNLOCK_RANK=1;
    public static final int DRAW_ITEM_DETAILS =2;
    public static final int UPGRADE_AND_RANK=4;
    public static final int BUILD_ITEMS=3;

    public Vector32 primaryPos;
    public Vector32 secondaryPos;
    public Vector32 buildPos;
    public Bitmap primaryIcon;
    public Bitmap secondaryIcon;
    public LockableEntity owner;
    public String primaryText;
    public String secondaryText;
    public String buildText;
    public int infoType;
    public int currency;
    /**
     * Extra multiplier for the secondary row's scale; updatePositions sets 2 for UPGRADE_AND_RANK
     * and 1 for UNLOCK_RANK.
     */
    public int rowScale=1;
    public float iconScale = 0.5F;
    public String infoKey;
    public UnlockInfoPanel(MapObjectData mapObjectData) {
        super(mapObjectData);
        // parseInfoType calls equals on this key, so the data attribute must be present. buildPos
        // stays null until a BUILD_ITEMS layout is computed.
        infoKey = (String) (mapObjectData.attributes.getOrDefault("data",null));
        primaryPos=new Vector32();
        secondaryPos=new Vector32();
        parseInfoType();
        refreshIcons(true);
        setScale(mapObjectData.scale[0], mapObjectData.scale[1]);
    }

    public Bitmap selectCurrencyIcon() {
        // Currency 0 uses the PC bitmap, and any other value, including 2, uses the RC one; both
        // are loaded on first use and cached in shared GameAssets fields.
        if(currency==0){
            if(GameAssets.currencyPcBitmap==null)
                GameAssets.currencyPcBitmap = GameStateCache.loadStoreBitmap("PC");
            return GameAssets.currencyPcBitmap;
        }else{
            if(GameAssets.currencyRcBitmap==null)
                GameAssets.currencyRcBitmap = GameStateCache.loadStoreBitmap("RC");
            return GameAssets.currencyRcBitmap;
        }
    }

    public void drawIcons(PolygonSpriteBatch spriteBatch,Vector32 cameraPoint){

        // Icons are drawn at the panel's x and vertically centred on their row by subtracting half
        // the scaled height.
        if(infoType==BUILD_ITEMS){
            if(secondaryIcon!=null)Bitmap.drawBitmapRotatedAlpha(spriteBatch,secondaryIcon,position.x-cameraPoint.x,secondaryPos.y-cameraPoint.y -secondaryIcon.getHeight()*iconScale/2,0,0,0, iconScale,iconScale,255);
            if(primaryIcon!=null && buildPos!=null)Bitmap.drawBitmapRotatedAlpha(spriteBatch,primaryIcon,position.x-cameraPoint.x,buildPos.y-cameraPoint.y -primaryIcon.getHeight()*iconScale/2,0,0,0, iconScale,iconScale,255);

        }else if(infoType == UNLOCK_RANK){

        }else if(infoType==DRAW_ITEM_DETAILS){
            if(currency==2) {// RC shows the buyable quantity instead of an icon
                // The quantity text is centred on the middle of the scaled time icon, so
                // secondaryIcon must be set here.
                font.drawAt("" + ShopManager.getBuyableQuantity(GameStateCache.getSelectedItemId()), spriteBatch, position.x - cameraPoint.x + iconScale * secondaryIcon.getWidth() / 2.0F - font.getWidth("" + ShopManager.getBuyableQuantity(GameStateCache.getSelectedItemId())) * 0.5F, primaryPos.y - cameraPoint.y - font.getHeight() / 2);

            }else{
                Bitmap.drawBitmapRotatedAlpha(spriteBatch,primaryIcon,position.x-cameraPoint.x,primaryPos.y-cameraPoint.y -primaryIcon.getHeight()*iconScale/2,0,0,0, iconScale,iconScale,255);

            }
            if(secondaryIcon!=null)Bitmap.drawBitmapRotatedAlpha(spriteBatch,secondaryIcon,position.x-cameraPoint.x,secondaryPos.y-cameraPoint.y -secondaryIcon.getHeight()*iconScale/2,0,0,0, iconScale,iconScale,255);




        }else if(infoType == UPGRADE_AND_RANK){

        }

    }
    public void drawLabel(PolygonSpriteBatch spriteBatch,Vector32 cameraPoint, String text, Vector32 textPosition, float givenScale){
        // Anchors text by xRatio of its scaled width and yRatio of its scaled height; with xRatio
        // 0.5, a 100-pixel label at scale 1 starts 50 pixels left of textPosition.x.
        font.drawStretched(text, spriteBatch,textPosition.x - (font.getWidth(text)*givenScale * xRatio) - cameraPoint.x, textPosition.y - (yRatio*font.getHeight()*givenScale) - cameraPoint.y,255, 255,255,255, givenScale,givenScale );
    }
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraPoint) {
        // Each row is drawn only once its text is set, and the secondary row is also scaled by
        // rowScale. The base paint is not called.
        if(primaryText!=null)drawLabel(spriteBatch,cameraPoint,primaryText, primaryPos, getScaleX());
        if(secondaryText!=null)drawLabel(spriteBatch,cameraPoint,secondaryText,secondaryPos,getScaleX() * rowScale);
        if(buildText!=null)drawLabel(spriteBatch,cameraPoint,buildText,buildPos, getScaleX() );
        drawIcons(spriteBatch,cameraPoint);
    }

    public void setCurrency(int type){
        currency=type;
        // Test builds turn type 2 into 1. The primary icon is then cleared, and a forced refresh
        // reloads both icons.
        if(GameSettings.isTestBuild && type==2){
            currency=1;
        }
        primaryIcon=null;
        refreshIcons(true);
    }

    public final void refreshIcons(boolean forced){
        // A forced refresh replaces both icons; otherwise only missing ones are filled.
        if(primaryIcon==null || forced)primaryIcon=selectCurrencyIcon();
        if(secondaryIcon==null || forced)secondaryIcon= GameAssets.currencyTimeBitmap;
    }

    public final void updatePositions () {
        refreshIcons(false);
        if(infoType == UPGRADE_AND_RANK) {
            if (primaryText == null) return;
            rowScale = 2;
            // The secondary row is centred under the primary: with primary width 80, secondary
            // width 20 and scale 1, it starts at position.x + 40 - 20. It sits two font heights
            // lower.
            primaryPos = new Vector32(position.x - 6, position.y);
            secondaryPos = new Vector32(position.x + (font.getWidth(primaryText) / 2 * getScaleX()) - (font.getWidth(secondaryText) * getScaleX() * rowScale / 2.0F), position.y + font.getHeight() * rowScale);
        }
        else if(infoType==UNLOCK_RANK) {

            if(owner==null || primaryText==null || secondaryText==null)return;
            if(owner.position==null)return;

            rowScale=1;
            // Both rows are centred on the owner's x, at a quarter and at half of its collider
            // height below the collider top.
            primaryPos=new Vector32(owner.position.x -  font.getWidth(primaryText)/2,owner.collider.top + owner.collider.getHeight()*0.25F);
            secondaryPos=new Vector32(owner.position.x -  font.getWidth(secondaryText)/2,owner.collider.top + owner.collider.getHeight()*0.5F);
        }
        else if(infoType== DRAW_ITEM_DETAILS){
            iconScale=0.6F;
            if(owner==null || owner.collider == null)return;
            // Text starts 1.3 scaled time-icon widths right of the panel, leaving room for the
            // icon drawn at position.x.
            primaryPos=new Vector32(position.x +secondaryIcon.getWidth()*1.3F*iconScale,owner.collider.top + owner.collider.getHeight()*0.25F);
            secondaryPos=new Vector32(position.x +secondaryIcon.getWidth()*1.3F*iconScale,owner.collider.top + owner.collider.getHeight()*0.5F);

            // Difficulty-1 unlockables lift both rows by 21% of the collider height.
            if(owner.difficulty == 1 && owner instanceof UnlockableEntity) {
                primaryPos.y -= owner.collider.getHeight()*0.21F;
                secondaryPos.y -= owner.collider.getHeight()*0.21F;
            }

        }
        else if(infoType==BUILD_ITEMS){
            if(owner==null){
                return;
            }
            if(owner.collider == null)return;

            // Three rows at 18%, 38% and 58% of the collider height; the last two are indented
            // past the time icon, as in the item-details layout.
            primaryPos=new Vector32(position.x ,owner.collider.top + owner.collider.getHeight()*0.18F);
            secondaryPos=new Vector32(position.x +secondaryIcon.getWidth()*1.3F*iconScale,owner.collider.top + owner.collider.getHeight()*0.38F);
            buildPos=new Vector32(position.x +secondaryIcon.getWidth()*1.3F*iconScale,owner.collider.top + owner.collider.getHeight()*0.58F);

        }
    }

    public void parseInfoType(){
        // An unknown key leaves infoType unchanged (0 at first), which matches no layout, so no
        // layout branch runs.
        if(infoKey.equals("itemPriceAndUnlockRank")){
            infoType = UNLOCK_RANK;
        }else if(infoKey.equals("itemPriceAndPurchaseInfo")){
            infoType = DRAW_ITEM_DETAILS;
        }else if(infoKey.equals("itemSpeedBuild")){
            infoType = BUILD_ITEMS;
        }else if(infoKey.equals("unlockRankInfo")){
            infoType = UPGRADE_AND_RANK;
        }
    }

    public final void updateTexts(){
        // Texts are built only for an owner with a non-empty scene name.
        if(owner==null || owner.sceneName==null ||  owner.sceneName.equals("")){
            return;
        }
        if(infoType==UPGRADE_AND_RANK){
            if(owner==null)return;
            primaryText="Unlocks at Level";
            secondaryText=ShopManager.getLevel(owner.sceneName)+"";
        }
        else if(infoType==UNLOCK_RANK) {
            // An active level id of -999 skips the update and keeps the previous texts.
            if(GameStateCache.getActiveLevelId()==-999)return;
            primaryText="Unlocks at";
            secondaryText="Level "+ ShopManager.getLevel(GameStateCache.getSelectedItemId());
        }
        else if(infoType== DRAW_ITEM_DETAILS){
            if(GameStateCache.getActiveLevelId()==-999)return;

            // Texts are set for levels 100 and 101, or unless the item has the active level yet
            // cannot use it. Currency 2 shows the raw cost, and other currencies its int-truncated
            // value.
            if(GameStateCache.getActiveLevelId()==101||GameStateCache.getActiveLevelId()==100 || !(ShopManager.getItem(GameStateCache.getSelectedItemId()).hasLevel(GameStateCache.getActiveLevelId())  && !ShopManager.canUseItem(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId()))) {
                primaryText = "" +(currency==2 ? ""+ShopManager.getCost(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId(),currency)+"" : ""+(int)ShopManager.getCost(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId(),currency));
                secondaryText =ShopManager.getDescriptionText(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId(),currency);

            }
        }
        else if(infoType==BUILD_ITEMS){
            primaryText="Building";
            // The remaining build time goes in the second row, and the build time for the currency
            // goes in the third.
            secondaryText= DurationFormat.formatCompact(BuildQueue.getRemainingTime(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId()));
            buildText = ShopManager.getBuildTime(GameStateCache.getSelectedItemId(),GameStateCache.getActiveLevelId(),currency) + "";
        }
    }
    public boolean isDeallocating6 = false;
    @Override
    public void _deallocateClass() {
        if (isDeallocating6) return;
        isDeallocating6 = true;
        // Releases the vectors and owner before super, and drops the icons, which are GameAssets'
        // shared bitmaps. The guard stops re-entry if the owner calls back into this entity.
        if(primaryPos!=null)primaryPos.dispose();
        primaryPos=null;
        if(secondaryPos!=null)secondaryPos.dispose();
        secondaryPos=null;
        if(buildPos!=null)buildPos.dispose();
        buildPos=null;
        if(owner!=null)owner._deallocateClass();
        owner=null;
        primaryIcon=null;
        secondaryIcon=null;
        super._deallocateClass();
        isDeallocating6 = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Binds the owner only if the linked entity is lockable, then builds the first texts.
        if(linkedEntity instanceof LockableEntity) {
            owner = (LockableEntity) linkedEntity;
        }
        updateTexts();
    }

    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Resets the scale from the first map scale component on every GUI event.
        setScale(entityMapInfo.scale[0]);
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        super.update();
        // Binds the owner late if it was not bound in onCreatedAllObjects.
        if(owner==null && linkedEntity instanceof LockableEntity)owner =(LockableEntity) linkedEntity;
        // Any exception from the three steps is printed and the frame continues; infoType is
        // re-parsed from infoKey each time.
        try {
            parseInfoType();
            updateTexts();
            updatePositions();
        }catch (Exception e){e.printStackTrace();}
    }
}
