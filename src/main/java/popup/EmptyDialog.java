/*
 * A GameEvent that draws nothing and ignores every input and lifecycle callback. Its only
 * behaviour is checking whether any observer with its event id is on the current canvas and adding
 * itself when none is. getInstance hands out one shared instance with id 4.
 */
package popup;

import app.collections.ObjectArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameEvent;

public class EmptyDialog extends GameEvent
{
    public static EmptyDialog instance;

    public EmptyDialog(int eventId)
    {
        this.eventId=eventId;
    }

    public static EmptyDialog getInstance()
    {
        // Created on the first call and reused afterwards. The field is public, so code that
        // assigns it directly changes what later calls return.
        if(instance==null)
            instance  =new EmptyDialog(4);

        return  instance;
    }

    @Override
    public void onSizeChanged(int w, int h) {

    }

    @Override
    public void onTouchUp(int x, int y) {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void drawFrame(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch) {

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
    public void updateScreen() {

    }

    @Override
    public void onStringEvent(int eventID, String message) {

    }

    @Override
    public void onDataEvent(int eventID, int eventType, String[] data) {

    }

    @Override
    public boolean onKeyDown(int key) {
        return false;
    }

    @Override
    public boolean onKeyUp(int key) {
        return false;
    }

    @Override
    public void onKeyEvent(int specialKeyEnum, int keyCharID) {

    }

    @Override
    public void onMouseMoved(int mouseX, int mouseY) {

    }

    @Override
    public boolean onTouchPressed(int button, int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchReleased(int button, int x, int y) {
        return false;
    }

    @Override
    public void onResume() {

    }

    //Returns current state of dialog
    public boolean isOpen()
    {
        // With no canvas the dialog counts as open, which keeps showIfNotOpen from calling
        // addObserver on a null canvas.
        if(GameManager.currentCanvas == null)
            return true;

        ObjectArrayList gameEvents = GameManager.currentCanvas.getObservers();

        // Matches on eventId alone, so any other observer with the same id also makes this return
        // true.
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
