/*
 * A modal message box drawn over a darkened screen, with a title, wrapped message text, a row of
 * labelled buttons and a close icon, all centred and sized around the message. The constructor
 * measures the text, derives contentHeight, lays out the buttons from it, and gives buttons and
 * icon to a ScreenOverlay for keyboard and mouse focus. Each frame, updateScreen fades and scales
 * the dialog in and ticks an optional timer, and drawSprites paints it. The close icon, a key
 * release on it, or timer expiry call dismiss, which reports resultValues under eventId and leaves
 * the canvas.
 */
package popup;

import app.engine.AnimationOption;
import app.selection.EntitySelector;

import app.collections.ObjectArrayList;
import app.entities.FloatingReward;
import app.entities.Selectable;
import app.entities.ScreenOverlay;

import autocomplete.DebugManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEvent;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class MessageDialog extends GameEvent implements EntitySelector, app.engine.Playback
{
    //Vars related to designing
    public final int maxWidth;
    /**
     * Also derived from screen width, so it always equals maxWidth: both are 60% of the width,
     * e.g. 768 on a 1280-wide screen.
     */
    public final int maxHeight;


    public final int buttonHeight;
    public final int buttonWidth;

    public final int buttonGap;

    public final int topPadding;
    public final int bottomPadding;
    public final int sidePadding;
    public final int sectionGap;

    public final float secondaryTextScale;
    public final int lineSpacing;//Line spacing for  message text
    public final float titleTextScale;
    public final float messageTextScale;
    //Vars related to design

    public float openProgress = 0;
    public float alpha = 0;

    public boolean disposing = false;

    public String[] labels;
    public String[] resultValues;
    public Color tint;

    //Visual assets
    public NinePatchDrawable boxBackground;
    public NinePatchDrawable buttonBackground;
    public NinePatchDrawable buttonHighlightBackground;


    //Asset specific to instance
    public TextBlock titleText;
    public TextBlock messageText;

    public int contentWidth;
    public int contentHeight;

    public SpriteNode closeButton;


    public FloatingReward[] buttons;

    public ScreenOverlay uiController;

    /**
     * The touch target the overlay had before this dialog's buttons were given to it. removeFocus
     * hands focus back to it.
     */
    public Selectable focus;

    // optional timer
    public FrameTimer timer;
    public AnimationOption[] options;
    public boolean detached;

    public MessageDialog(int eventId, String title, String message, String[] labels, String[] resultValues, boolean[] highlightIndices) {
        this.eventId = eventId;
        this.labels = labels;
        this.resultValues = resultValues;
        this.tint = new Color(Color.WHITE);
        // createButtons reads these backgrounds, so they are set before it runs. They come from
        // DialogAssets, so its load must have run.
        this.boxBackground = DialogAssets.boxDrawable;
        this.buttonBackground = DialogAssets.buttonDrawable;
        this.buttonHighlightBackground = DialogAssets.buttonHighlightDrawable;
        //Define sizes
        maxWidth = (int) (GameManager.screenWidth * 0.6f);
        maxHeight = (int) (GameManager.screenWidth * 0.6f);

        buttonHeight = 70;
        buttonWidth = 180;

        buttonGap = 50;

        topPadding = 40;
        bottomPadding = 50;
        sidePadding = 40;

        sectionGap = 40;

        secondaryTextScale = 0.85f;
        lineSpacing = 8;//Line spacing for  message text
        titleTextScale = 1.5f;
        messageTextScale = 1.2f;

        //Define content

        float messageWidth = GameUtils.clamp(maxWidth, maxHeight, DialogAssets.font.getWidth(message));//Clamp how wide message text is

        // Truncated to whole pixels. The title block uses the full width and the message block
        // uses 85% of it, e.g. a width of 700 gives a 595-pixel message block.
        contentWidth = (int) messageWidth;

        titleText = new TextBlock(DialogAssets.font, contentWidth, title.toUpperCase(), 1, 4, titleTextScale, 5, null, null);

        messageText = new TextBlock(DialogAssets.messageFont, (int) (contentWidth * secondaryTextScale), message, 1, 4, messageTextScale, lineSpacing, null, null);

        // Fixed margins of 90 and 150 pixels are added around the two text blocks, e.g. a 40-pixel
        // title and a 100-pixel message give 380.
        contentHeight = (int) titleText.boxHeight + 90 + (int) messageText.boxHeight + 150;

        // Button y positions use titleText, messageText and contentHeight, so this call must stay
        // after they are computed.
        createButtons(labels, highlightIndices);

        // Placed inside the box's top-right corner: x is the right edge less 65% of the icon
        // width, and y is the top edge plus 60% of the icon height.
        closeButton = SpriteNode.createFromBitmap(
                444,
                GameManager.screenWidth / 2 + contentWidth / 2 - DialogAssets.closeImage.getWidth() * 0.65f,
                GameManager.screenHeight / 2 - contentHeight / 2 + DialogAssets.closeImage.getHeight() * 0.60f,
                DialogAssets.closeImage);

        closeButton.visible=false;

        uiController=new ScreenOverlay();

        focus=uiController.getTouchTarget();

        uiController.setButtons(buttons);

        uiController.setCloseButton(closeButton);
    }


    public MessageDialog(int eventId, String title, String message, boolean detached, AnimationOption[] options)
    {
        // The label array is built by a static helper because arguments to this(...) cannot use
        // the instance. No result values or highlights are passed, so every button gets the plain
        // background.
        this(eventId,title,message,extractLabels(options), null, null);
        this.options = options;
        this.detached = detached;
    }

    public static String[] extractLabels(AnimationOption[] options)
    {
        String[] labels = new String[options.length];
        // Gives one label per option in the same order, so button i stands for options[i]. A null
        // options array throws NullPointerException.
        for(int i = 0; i < labels.length; i++)
        {
            labels[i] = options[i].name;
        }
        return labels;
    }

    //Methods
    @Override
    public void onSizeChanged(int w, int h) {

    }

    @Override
    public void onTouchUp(int x, int y) {

    }

    @Override
    public void onStart2()
    {
        if(detached) return;

        if(GameManager.currentCanvas!=null)
            GameManager.currentCanvas.addObserver(this);
    }

    @Override
    public void drawFrame(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {
        // Darkens the whole screen under the dialog: the rectangle reaches 500 pixels past every
        // edge and has alpha 130.
        Bitmap.drawPixelColored(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 130);

        this.tint.a = this.alpha / 255;
        boxBackground.tint(this.tint).draw(spriteBatch, GameManager.screenWidth / 2 - contentWidth / 2, GameManager.screenHeight / 2 - contentHeight / 2, contentWidth, contentHeight);

        // Positions are centres: the title sits topPadding below the box's top edge, plus half its
        // own height.
        titleText.draw(spriteBatch, GameManager.screenWidth/2, GameManager.screenHeight / 2f - contentHeight / 2f + topPadding + titleText.boxHeight / 2f, 1, 255, 201, 14, (int) alpha);

        // The message centre is 50 pixels below the title block, plus half the message height.
        messageText.draw(spriteBatch, GameManager.screenWidth/2, GameManager.screenHeight / 2f - contentHeight / 2f + topPadding + titleText.boxHeight + 50 + messageText.boxHeight / 2f, 1, 255, 255, 255, (int) alpha);
        for (FloatingReward button : buttons){
            button.render(spriteBatch);
        }

        if(DebugManager.showCollisionsAndPaths)
        {
            Bitmap.drawPixelColored(spriteBatch, GameManager.screenWidth / 2 - contentWidth / 2, GameManager.screenHeight / 2 - contentHeight / 2, contentWidth, contentHeight, 195, 0, 195, 150);
            Bitmap.drawTextRed(spriteBatch, "DialogBoxView", GameManager.screenWidth / 2 - contentWidth / 2, GameManager.screenHeight / 2 - contentHeight / 2);
        }
        if (closeButton != null) closeButton.drawWithDebug(spriteBatch);

        // render optional timer text
        if (timer != null){

            // Shows the seconds left, total minus the seconds counted up so far, truncated to a whole
            // number.
            String timeTxt = "Close in: " + (int)(timer.getTotalSeconds() - timer.getRemainingSeconds()) + " seconds";
            DialogAssets.font.drawAt(timeTxt, spriteBatch, GameManager.screenWidth * 0.5f - (DialogAssets.font.getWidth(timeTxt))/2,
                    GameManager.screenHeight * 0.5f + (contentHeight) * 0.38f);
        }

        if(uiController!=null)
        {
            uiController.draw(spriteBatch);
        }



    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchMoved(int x, int y, int pointer) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

        if(GameManager.currentCanvas!=null)
            GameManager.currentCanvas.addObserver(this);
    }

    @Override
    public void updateScreen() {


        if (openProgress < 1f){
            // The lerp arguments are constants, so the same step is added each frame until
            // progress reaches 1. The last step can carry it past 1. The close icon's horizontal
            // scale follows this value.
            openProgress += GameUtils.lerp(0f, 1f - 0.05f, 0.09f);
        }
        if (closeButton != null) closeButton.scaleX = openProgress;

        if (alpha < 255f){
            // Starting from 0 in steps of 15, alpha lands exactly on 255 after 17 frames and stops
            // there.
            alpha += 15;
        }

        // When tickOnce reports true, the timer is stopped first and then onCountdownEnd dismisses
        // the dialog, including any dismiss override in a subclass.
        if (timer != null && timer.tickOnce()){
            timer.stopTimer();
            onCountdownEnd();
        }

        if(uiController!=null)
        {
            uiController.update();
        }
    }



    @Override
    public void onStringEvent(int eventID, String message) {

    }

    @Override
    public void onDataEvent(int eventID, int eventType, String[] data) {

    }

    @Override
    public void clearListeners() {

        if(disposing==true)
            return;

        // The flag is cleared again at the end, so a later call runs the releases again and the
        // null checks skip what is already gone.
        disposing=true;

        if(closeButton!=null)
            closeButton.dispose();

        closeButton=null;
        labels = null;
        resultValues = null;
        buttons = null;


        buttonBackground = null;
        buttonHighlightBackground = null;
        boxBackground = null;

        if(titleText!=null)
            titleText.dispose();

        titleText = null;


        if(messageText!=null)
            messageText.dispose();

        messageText = null;

        tint = null;

        if(timer!=null)
            timer.release();

        timer = null;

        if(uiController!=null)
            uiController.dispose();

        uiController=null;


        disposing=false;
    }

    @Override
    public boolean onKeyDown(int key) {
        if (uiController != null) uiController.keyDown(key);
        return false;
    }

    @Override
    public boolean onKeyUp(int key) {
        if (uiController != null){
            uiController.keyUp(key);
            // Releasing key code 118 while the overlay has the close icon focused dismisses the
            // dialog, after the overlay has already seen the key.
            if(key== 118&&uiController.isFocused(closeButton))
            {
                dismiss();

            }
        }

        return false;
    }

    @Override
    public void onKeyEvent(int specialKeyEnum, int keyCharID) {

    }

    @Override
    public void onMouseMoved(int mouseX, int mouseY) {
        if (uiController != null) uiController.onMouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean onTouchPressed(int button, int x, int y) {

        return false;

    }


    @Override
    public boolean onTouchReleased(int button, int x, int y) {

        // While any button reports itself active, every release is consumed without hit-testing.
        for (FloatingReward button1 : buttons) {
            if(button1.isActive())
            {
                return true;
            }
        }

        // Only the first button whose target contains the point is handled: it plays sound 157 and
        // starts its release, and the later buttons are not tested.
        for (FloatingReward button1 : buttons) {
            SpriteNode target = button1.target;

            if(target.containsPoint(x,y))
            {
                SoundManager.applySoundLooping(157,false);
                button1.startRelease();
                return true;
            }
        }
        // Buttons are tested before the close icon, so a point inside both counts as a button tap.
        // False is returned when nothing was hit.
        if(this.closeButton!=null&&this.closeButton.containsPoint(x,y))
        {

            this.dismiss();
            return  true;
        }

        return false;
    }

    public final void createButtons(String[] lables, boolean[] highlightIndices) {
        buttons = new FloatingReward[lables.length];

        int lablesCount = lables.length;
        // The row width is n buttons plus n-1 gaps, centred on screen. With 2 labels it is 2*180 +
        // 50 = 410, so on a 1280-wide screen startCenterX is 435 and the centres land at 525 and
        // 755. With no labels the array is empty and the loop never runs.
        int totalButtonsWidth = (buttonWidth * lablesCount + (lablesCount - 1) * buttonGap);
        int startCenterX = GameManager.screenWidth/2 - totalButtonsWidth/2;
        int buttonTextOffset = buttonWidth/2;

        for (int i=0;i<buttons.length;i++){
            NinePatchDrawable selectedButtonBackground = null;

            // Without highlightIndices every button uses the plain background. When it is given,
            // it must be at least as long as the labels array, since index i is read for each
            // label.
            if (highlightIndices == null){
                selectedButtonBackground = buttonBackground;
            } else {
                if (highlightIndices[i]) {
                    selectedButtonBackground = buttonHighlightBackground;
                } else {
                    selectedButtonBackground = buttonBackground;
                }
            }
            // The button centre y stacks the box top, topPadding, title height, sectionGap,
            // message height, buttonGap and half a button height, so the row sits below the
            // message text.
            buttons[i] = new FloatingReward(i, lables[i].toUpperCase(), SpriteNode.createText(i, lables[i], (startCenterX + (buttonWidth + buttonGap)*i + buttonTextOffset), (int) (GameManager.screenHeight/2 - contentHeight/2 + topPadding + titleText.boxHeight + sectionGap + messageText.boxHeight + buttonGap + buttonHeight / 2), buttonWidth, buttonHeight), selectedButtonBackground, this);

        }
    }

    @Override
    public void onResume() {

    }

    public void createCloseButton() {

        closeButton = SpriteNode.createFromBitmap(444, GameManager.screenWidth / 2 + contentWidth / 2 - DialogAssets.closeImage.getWidth() * 0.65f, GameManager.screenHeight / 2 - contentHeight / 2 + DialogAssets.closeImage.getHeight() * 0.60f, DialogAssets.closeImage);

        closeButton.visible = true;
    }

    public void onCountdownEnd()
    {
        dismiss();
    }

    public void dismiss()
    {
        // Reports the result values with code -111 under this dialog's eventId before leaving the
        // canvas. currentCanvas must be non-null here, since removeObserver is called on it
        // directly.
        GameGDX.instance.handleResult(eventId,-111,resultValues);
        GameManager.currentCanvas.removeObserver(this);
        removeFocus();
    }


    public void removeFocus()
    {
        if(GameManager.currentCanvas!=null)
        {
            uiController.setFocus(focus);
        }


    }

    //Returns current state of dialog
    public boolean isOpen()
    {
        // With no canvas the dialog counts as open, so showIfNotOpen never reaches addObserver on
        // a null canvas. Otherwise any observer with the same eventId counts, not only this
        // object.
        if(GameManager.currentCanvas == null)
            return true;

        ObjectArrayList gameEvents = GameManager.currentCanvas.getObservers();

        for(int i = 0; i < gameEvents.size(); i++)
            if(((GameEvent)gameEvents.get(i)).eventId == eventId)
                return true;

        return false;//false only if no observer has this dialog's event id
    }

    public void showIfNotOpen()
    {
        if(isOpen() == false)
        {
            GameManager.currentCanvas.addObserver(this);
        }
    }
}
