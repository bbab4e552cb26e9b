/*
 * A tutorial overlay that guides the player through the entities named in targetNames one step at
 * a time, with messages[stepIndex] as the hint for each step. Each frame, update places the hint
 * box and the Spine finger next to the current target. paintOnGUI dims the screen, redraws the
 * target above the dimming, and draws the finger and the hint. Touches reach the target only when
 * they land on it, and a release that counts moves to the next step. A separate awaitingButton
 * mode shows a modal intro message with a collect button, and releasing that button ends the mode.
 * As a Cutscene, getX, getY and getZ look up the current target again, and press and release send
 * a touch at those coordinates.
 */
package app.entities;

import app.camera.CameraController;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.BoneAnimationController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimationPlayer;
import app.collections.PlatformService2;
import app.entity.ActionButton;
import app.entity.LockableEntity;
import app.levelselect3.LevelArea;
import app.objects.SkeletonHolder;

import java.io.IOException;

public class TutorialFinger extends AnimatedGameObject implements Cutscene {
    /**
     * When true, paintOnGUI dims the whole screen. When false, paint dims in world space and has
     * the target draw itself there.
     */
    public boolean dimBackground = true;
    /**
     * Passed to drawBitmapRotated for the text box, and it picks the hint text's x offset: 17% of
     * the box width for 1, 85% for -1.
     */
    public int arrowDirection = 1;
    public Vector32 targetPosition;
    public Vector32 textPosition = new Vector32();
    public int stepIndex; //index of the step through which player has completed
    public GameEntity targetEntity;
    public String[] targetNames;
    public TextBlock introText;
    public String[] messages;
    public BitmapFont font;
    public TextBlock hintText;
    public boolean deallocating = false;
    public Bitmap textBaseImage;
    public Bitmap messageBaseImage;
    /**
     * While true, all touches go to the collect button and only the intro message is drawn.
     */
    public boolean awaitingButton;
    public SpriteNode collectButton;
    public Bitmap collectButtonImage;
    public Bitmap collectButtonPressedImage;
    /**
     * Flips on each finished animation so the click animation alternates between the arguments 5
     * and 3.
     */
    public boolean pulseFlip;


    /**
     * targetNames and messages must each have at least one entry, because both are read at index 0
     * here.
     */
    public TutorialFinger(int entityID, String[] targetNames, String[] messages, String[] keywordStrings, Color[] colors){
        super(entityID);
        this.targetNames = targetNames;

        targetPosition = new Vector32(GameManager.screenWidth / 2, GameManager.screenHeight/2);
        textBaseImage = new Bitmap("Images/GUI/tutorialFinger/textBase");
        messageBaseImage = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        collectButtonImage = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressedImage = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");

        // The first target may not exist yet, so the position update runs only if it was found.
        targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[0]);
        if (targetEntity != null) {
            updateTargetPosition();
        }
        try {
            font = new BitmapFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.messages = messages;
        SkeletonHolder skeletonHolder = new SkeletonHolder("Images/GUI/tutorialFinger", 0.3f);
        animation = new BoneAnimationController(this, skeletonHolder);
        // The finger starts with the looped "click" animation, selected by its hashed name.
        animation.select(PlatformService2.hashString("click"), true, 5);
        // The hint wraps at 60% of the text box width, with a spacing of 20% of the font's line
        // height.
        hintText = new TextBlock(font, (int) (textBaseImage.getWidth() * 0.6f), messages[0], 1, 4, 1f, (int) (font.lineHeight * 0.2f), keywordStrings, colors);

        introText = new TextBlock(font, (int) (messageBaseImage.getWidth() * 0.5f), "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n Let me show how you can buy new weapon and equip it for the battle.", 1, 4, 1.7f, (int) (font.lineHeight * 0.2f), keywordStrings, colors);
        // The collect button has two frames, normal and pressed, and sits at 51% of the screen
        // width and 75% of the screen height.
        collectButton = SpriteNode.createAnimation(222,(int)(GameManager.screenWidth *0.51f),(int)(GameManager.screenHeight *0.75f),new Bitmap[]{collectButtonImage,collectButtonPressedImage});
        try {
            // Sending event 8000 is wrapped so that an exception from the map is printed and
            // construction still finishes.
            GameMap.getInstance().notifyGuiEvent(8000);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void drawFinger(PolygonSpriteBatch polygonSpriteBatch) {
        // Fixed screen fractions: on a 1280x720 screen the finger is drawn at (563.2, 489.6).
        position.x = GameManager.screenWidth * 0.44f ;
        position.y = GameManager.screenHeight * 0.68f;
        SpineAnimationPlayer.draw(polygonSpriteBatch,animation.skeletonBridge.skeleton);
    }

    public void advanceStep(){
        // Nothing happens while hidden or while the collect button is pending. Past the last name
        // the old target is kept, and it is only placed again.
        if(hide || awaitingButton) return;
        stepIndex++;
        if(stepIndex < targetNames.length){
             targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        }
        updateTargetPosition();
    }

    public void hideTutorial(){
        hide = true;
        targetEntity = null;
    }

    public void handlePressed(int pointerID, int x, int y) {
        if (awaitingButton) {
            // A press on the button only moves it to its pressed frame, and the release is what
            // closes the modal.
            if(collectButton.containsPoint(x,y)){
                collectButton.nextFrame();
            }
            return;
        }
        if (targetEntity == null)return;

        if (targetEntity instanceof LockableEntity) {
            if (GameMap.getInstance() == null) return;
            // A press reaches a LockableEntity only if it is the top entity at that point, so
            // touches on anything covering it are dropped.
            LockableEntity topEntity = GameMap.getInstance().findTopEntityAt(x, y);
            if(topEntity != null && topEntity.equals(targetEntity))
                targetEntity.onPressedEventForTutorial(pointerID,x,y);
        } else {
            targetEntity.onPressedEventForTutorial(pointerID,x,y);
        }
    }

    public void handleReleased(int pointerID, int x, int y) {
        if (awaitingButton) {
            if(collectButton.containsPoint(x,y)){
                // Turns off looping for sound 157 before leaving the modal mode.
                SoundManager.setSoundLooping(157,false);
                awaitingButton = false;
            }
            return;
        }
        if (targetEntity == null) return;

        if (targetEntity instanceof LockableEntity) {
            LockableEntity topEntity = GameMap.getInstance().findTopEntityAt(x, y);
            if(topEntity != null && topEntity.equals(targetEntity)) {
                targetEntity.onReleasedEventForTutorial(pointerID,x,y);
                // A step moves forward only when the release lands on the target: the top-entity
                // test for a LockableEntity, or a world-space isInside test for a LevelArea. For
                // other target types a release does nothing.
                advanceStep();
            }
        } else if(targetEntity instanceof LevelArea){
            if(((LevelArea)targetEntity).isInside(GameUtils.toWorldX(x), GameUtils.toWorldY(y))){
                targetEntity.onReleasedEventForTutorial(pointerID,x,y);
                advanceStep();
            }
        }
    }

    @Override
    public boolean isComplete() {
        // Always false, so the tutorial never reports itself finished through the Cutscene
        // interface.
        return false;
    }


    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
    }

    public void showCurrentStep(){
        // Looks up the current step's target again and shows the tutorial, which undoes
        // hideTutorial.
        targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        updateTargetPosition();
        hide = false;
    }

    public void showNextStep(){
        // Unlike advanceStep this has no bounds check, so the caller must make sure another name
        // exists.
        stepIndex++;
        targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        updateTargetPosition();
        hide = false;
    }
    public final void updateTargetPosition(){

        // targetEntity must not be null here. The field is set to the entity's own position
        // object.
        targetPosition = targetEntity.position;
        // A LevelArea box sits at the camera-relative position, raised by the box height. An
        // ActionButton box sits at the target's screen point. Any other target gets the box
        // centred on the target.
        if(targetEntity instanceof LevelArea){
            textPosition.x = targetEntity.position.x - GameMap.cameraOffset.x ;
            textPosition.y = targetEntity.position.y - GameMap.cameraOffset.y - textBaseImage.getHeight();
        }
        else if(targetEntity instanceof ActionButton){
            textPosition.x = GameUtils.toScreenX(targetEntity.position.x);
            textPosition.y = GameUtils.toScreenY(targetPosition.y);
        } else {
            textPosition.y = GameUtils.toScreenY(targetEntity.position.y) - textBaseImage.getHeight()/2;
            textPosition.x = GameUtils.toScreenX(targetPosition.x) - textBaseImage.getWidth()/2;
        }
        // The hint changes only while a message exists for this step, so extra steps keep the last
        // text.
        if (hintText != null && stepIndex < messages.length) {
            hintText.setText(messages[stepIndex]);
        }
    }

    /**
     * The flag stops re-entry while members are being released. The target entity is only
     * dropped, as it belongs to the map. Own resources go before super. The flag is cleared at
     * the end, and the nulled fields make a later call skip them.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        if(textBaseImage != null)
            textBaseImage.dispose();
        textBaseImage = null;

        if(messageBaseImage != null)
            messageBaseImage.dispose();
        messageBaseImage = null;

        if(targetPosition != null)
            targetPosition.dispose();
        targetPosition = null;

        targetEntity = null;

        if(font != null)
            font.dispose();
        font = null;

        if(hintText != null)
            hintText.dispose();
        hintText = null;

        if(introText != null)
            introText.dispose();
        introText = null;

        if(textPosition != null)
            textPosition.dispose();
        textPosition = null;

        if(collectButtonImage != null)
            collectButtonImage.dispose();
        collectButtonImage = null;

        if(collectButtonPressedImage != null)
            collectButtonPressedImage.dispose();
        collectButtonPressedImage = null;

        if(collectButton != null)
            collectButton.dispose();
        collectButton = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Without a target, neither the box nor the finger is moved.
        if (targetEntity == null) return;
        // arrowDirection resets to 1 each frame unless viewId equals 0x20E. The branches below
        // may change it again.
        if(GameManager.currentCanvas.viewId != 0x20E){
            arrowDirection = 1;
        }

        targetPosition = targetEntity.position;
        if(targetEntity instanceof LevelArea){
            arrowDirection = -1;
            textPosition.x = GameUtils.toScreenX(targetEntity.position.x) - targetEntity.getTutorialWidthOffset();
            textPosition.y = GameUtils.toScreenY(targetPosition.y) - targetEntity.getTutorialHeightOffset() ;
            // The finger sits inside the text box, 30% across and 62% down from textPosition. A
            // new vector is made on each frame.
            position = new Vector32(textPosition.x + textBaseImage.getWidth() * 0.3f, textPosition.y + textBaseImage.getHeight() * 0.62f);
        } else{
            if (targetEntity.isGUIEntity){
                 // GUI entities subtract the camera offset directly instead of using toScreenX and
                 // toScreenY, and the box is centred by half its size.
                 textPosition.x =( targetEntity.position.x - targetEntity.getTutorialWidthOffset() - GameMap.cameraOffset.x - textBaseImage.getWidth() / 2);
                 textPosition.y =( targetPosition.y - targetEntity.getTutorialHeightOffset() - GameMap.cameraOffset.y - textBaseImage.getHeight() / 2);
            }
            else {
                textPosition.x = GameUtils.toScreenX(targetEntity.position.x);
                textPosition.y = GameUtils.toScreenY(targetPosition.y);
            }
            if (targetEntity !=null && targetEntity.name.contains("GUI_MultiStateButton.009")){
                // For this button the finger is moved 20 pixels right and stays level with the
                // target. Other targets put it 1.7 times their tutorial height away.
                position = new Vector32(targetPosition.x -  GameMap.cameraOffset.x + 20 , targetPosition.y   - GameMap.cameraOffset.y + targetEntity.getHeightForTutorial() * 0f);
            }else {
                position = new Vector32(targetPosition.x -  GameMap.cameraOffset.x  , targetPosition.y   - GameMap.cameraOffset.y + targetEntity.getHeightForTutorial() * 1.7f );
            }
        }

        // layout overrides for specific buttons
        if (targetEntity !=null && targetEntity.name!=null && targetEntity.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")){
            textPosition.x = GameUtils.toScreenX(targetPosition.x) - targetEntity.getTutorialWidthOffset()  +  textBaseImage.getWidth() * 0.20f ;
            textPosition.y = textPosition.y - (textBaseImage.getHeight() / 2);
            arrowDirection = -1;
        }
        if (targetEntity !=null && targetEntity.name!=null && targetEntity.name.equalsIgnoreCase("upperPanel_GUI_Button.001")){
            textPosition.x = GameUtils.toScreenX(targetPosition.x)  + textBaseImage.getWidth() / 2;
            textPosition.y += textBaseImage.getHeight()*1.5f;
            arrowDirection = 1;
        }




    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public float getX() {
        if (awaitingButton) {
            // In modal mode the coordinates are the collect button's, so press and release hit the
            // button.
            return collectButton.getX();
        }
        if (stepIndex < targetNames.length) {
            // The target is looked up again on each call, so the field follows stepIndex even if
            // it was changed elsewhere.
            targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        }
        if (targetEntity == null) return 0;

        if(targetEntity instanceof Cutscene){
            if(targetEntity instanceof LevelArea){
                // A LevelArea target's x is moved 125 to the left of the value its own Cutscene
                // reports.
                return ((Cutscene) targetEntity).getX()  -125;
            }
            return ((Cutscene) targetEntity).getX();
        }else{
            if (targetEntity.isGUIEntity) {
                return targetEntity.position.x - GameMap.cameraOffset.x;
            } else {
                return GameUtils.toScreenX(targetEntity.position.x);
            }
        }
    }

    @Override
    public float getY() {
        if (awaitingButton) {
            return collectButton.getY();
        }
        if (stepIndex < targetNames.length) {
            targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        }
        if (targetEntity == null) return 0;
        if(targetEntity instanceof Cutscene){
            return ((Cutscene) targetEntity).getY();
        }else {
            if (targetEntity.isGUIEntity) {
                return targetEntity.position.y - GameMap.cameraOffset.y;
            } else {
                return GameUtils.toScreenY(targetEntity.position.y);
            }
        }
    }

    @Override
    public float getZ() {
        if (awaitingButton) {
            return 0;
        }
        if (stepIndex < targetNames.length) {
            targetEntity = (GameEntity) GameMap.namedEntities.get(targetNames[stepIndex]);
        }
        if (targetEntity == null) return 0;
        // Only a LockableEntity target gives a depth, and every other case gives 0.
        if(targetEntity instanceof LockableEntity){
            return targetEntity.position.z;
        }else {
            return 0;
        }
    }

    @Override
    public void setSpeed(float c) {

    }

    @Override
    public void setPaused(boolean b) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

        if (awaitingButton) {
            // Modal view: a full-screen black layer with alpha 200, the centred message box, the
            // intro text and the collect button. It returns early, so no finger or hint is drawn.
            Bitmap.drawPixelColored(polygonSpriteBatch, 0,0,GameManager.screenWidth,GameManager.screenHeight,0,0,0,200);
            Bitmap.drawBitmap(polygonSpriteBatch, messageBaseImage, GameManager.screenWidth /2 - messageBaseImage.getWidth() /2, GameManager.screenHeight / 2 - messageBaseImage.getHeight() / 2);
            introText.draw(polygonSpriteBatch, (GameManager.screenWidth / 2 + (messageBaseImage.getWidth() * 0.17f )) , GameManager.screenHeight/2, 1, 255, 255, 255, 255);
            collectButton.drawWithDebug(polygonSpriteBatch);
            return;
        }
        animation.refresh();
        super.paintOnGUI(polygonSpriteBatch);
        // The target is drawn after the dimming layer, so it shows above the dark layer.
        if(dimBackground)
            Bitmap.drawPixelColored(polygonSpriteBatch, 0,0,GameManager.screenWidth,GameManager.screenHeight,0,0,0,200);
        if(targetEntity == null) return;
        // An exception from the target's drawing is printed, so the finger and the hint are still
        // drawn.
        try {
            targetEntity.paintForTutorialGUI(polygonSpriteBatch, GameMap.cameraOffset);
        }catch (Exception e){
            e.printStackTrace();
        }
        SpineAnimationPlayer.draw(polygonSpriteBatch,animation.skeletonBridge.skeleton);
        // The box is centred on textPosition, with arrowDirection passed as one of the transform
        // arguments.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, textBaseImage, textPosition.x - textBaseImage.getWidth()/2, textPosition.y - textBaseImage.getHeight()/2, textBaseImage.getWidth(), textBaseImage.getHeight()/2, 0, arrowDirection, 1);
        if (arrowDirection == 1)
            hintText.draw(polygonSpriteBatch, (textPosition.x + (textBaseImage.getWidth() * 0.17f )) , textPosition.y, 1, 255, 255, 255, 255);
        else
            hintText.draw(polygonSpriteBatch, (textPosition.x + (textBaseImage.getWidth() * 0.85f )) , textPosition.y, 1, 255, 255, 255, 255);
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraOffset) {

        if(!dimBackground) {
            // In world space the dim layer starts at the camera offset and covers twice the camera
            // rectangle, so it covers the whole view.
            Bitmap.drawPixel(polygonSpriteBatch, GameMap.cameraOffset.x, GameMap.cameraOffset.y, CameraController.camRect.getWidth() * 2.0f, CameraController.camRect.getHeight() * 2.0f, 0,0,0,200);

            if (targetEntity == null) return;
            try {
                targetEntity.paintForTutorialGUIOnPaint(polygonSpriteBatch, cameraOffset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if(pulseFlip) {
            // Picks the "click" animation again with 5 or 3 in turn, following pulseFlip.
            animation.select(PlatformService2.hashString("click"),true,5);
        }else{
            animation.select(PlatformService2.hashString("click"),true,3);
        }
        pulseFlip = !pulseFlip;

    }


    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void press() {
        // Sends a touch with pointer 0 at the Cutscene coordinates, which are the collect button's
        // while awaitingButton is set.
        handlePressed(0,(int)getX(),(int)getY());
    }

    @Override
    public void release() {
        handleReleased(0,(int)getX(),(int)getY());
    }

    @Override
    public void delayedUpdate() {

    }

}
