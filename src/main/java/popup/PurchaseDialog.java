/*
 * A MessageDialog variant that draws an image in the middle of the box, with the message text
 * below it and the close icon shown. The first result value is kept as packName. Dismissing while
 * the canvas view matches counts cancellations of certain small packs in stored preferences and
 * can announce a supply pack. clearListeners disposes the image before the shared cleanup.
 */
package popup;

import app.collections.PreferencesStore;
import app.entities.FloatingReward;
import app.shop2.PackManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.platform.Bitmap;

import autocomplete.DebugManager;

public class PurchaseDialog extends MessageDialog
{
    public Bitmap image;
    public boolean disposing6 = false;
    public String packName;
    public PurchaseDialog(int eventId, String title, String message, String[] lables, String[] values, boolean[] highlightIndices, Bitmap image)
    {
        super(eventId, title, message, lables, values, highlightIndices);

        this.image = image;

        // packName stays null for null or empty values, which turns off the counting in dismiss.
        if (values!=null&&values.length > 0)
            packName = values[0];

        for (FloatingReward button : buttons) {
            button.followTarget();
        }
        closeButton.visible = true;
    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {


        this.tint.a = this.alpha / 255;
        // Unlike the parent, no darkening rectangle is drawn and the overlay is not painted. The
        // image is drawn after the buttons, so it lies above them where they overlap.
        boxBackground.tint(this.tint).draw(spriteBatch, GameManager.screenWidth / 2 - contentWidth / 2, GameManager.screenHeight / 2 - contentHeight / 2, contentWidth, contentHeight);

        titleText.draw(spriteBatch, GameManager.screenWidth/2, GameManager.screenHeight / 2 - contentHeight / 2 + topPadding + titleText.boxHeight / 2, 1, 255, 201, 14, (int) alpha);

        for (FloatingReward button : buttons) {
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

            String timeTxt = "Close in: " + (int)(timer.getTotalSeconds() - timer.getRemainingSeconds()) + " seconds";
            DialogAssets.font.drawAt(timeTxt, spriteBatch, GameManager.screenWidth * 0.5f - (DialogAssets.font.getWidth(timeTxt))/2,
                    GameManager.screenHeight * 0.5f + (contentHeight) * 0.38f);
        }


        Bitmap.drawBitmap(spriteBatch, image, GameManager.screenWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
        // The message centre sits 0.7 image heights below screen centre, which is 0.2 heights
        // under the image's bottom edge.
        messageText.draw(spriteBatch, GameManager.screenWidth/2,GameManager.screenHeight / 2+image.getHeight()*0.7f ,1f, 255, 255, 255, (int) alpha);



    }

    @Override
    public void clearListeners() {

        // This flag is separate from the parent's disposing, so super.clearListeners still runs
        // its guarded body from here.
        if(disposing6==true)
            return;

        disposing6=true;

        if(image!=null)
            image.dispose();

        image=null;

        super.clearListeners();
        disposing6=false;
    }

    @Override
    public void dismiss() {
        // The parent runs first, so the result is reported and the observer removed before
        // anything is counted.
        super.dismiss();
        String packName1 = packName;
        // Counting happens only when the canvas viewId is exactly 500.
        if(packName1 != null && GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 500) {
            if (packName1.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("GoldPack1") || packName.equalsIgnoreCase("smallPackGold") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("CashPack1")) {
                // The counter is stored as a string, and a missing key starts at 0. Because of the
                // pre-increment, the value stored and compared is the new count, e.g. a stored 2
                // becomes 3.
                int cancelledFordSmallPack = Integer.parseInt(PreferencesStore.getString("key_cancelled_gold_cash_small_pack", "0"));
                PreferencesStore.putString("key_cancelled_gold_cash_small_pack", "" + ++cancelledFordSmallPack);
                // Only the third counted cancellation triggers the supply pack, and only while
                // pack offers are enabled. Later counts do not match 3.
                if (cancelledFordSmallPack == 3 && GameSettings.packOffersEnabled) {
                    PackManager.onPackReady("SUPPLY_PACK");
                }
            }
        }
    }
}
