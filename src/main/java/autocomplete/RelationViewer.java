/*
 * Debug window that, while open, draws the relation lines of every entity in the current game map,
 * along with a four-label legend. onOpen and onClose set the static relationsActive flag, which
 * render checks together with the inherited active flag. The input, reset and overlay hooks are
 * empty, so the window only draws.
 */
package autocomplete;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class RelationViewer extends DebugWindow {

    //Singleton
    public static RelationViewer instance = null;
    /**
     * Static, so every RelationViewer shares it; the constructor resets it to false.
     */
    public static boolean relationsActive=  false;

    public RelationViewer() {
        relationsActive = false;
    }

    /**
     * Lazily creates the single shared window that DebugManager registers under "Relation Viewer
     * (P)".
     */
    public static RelationViewer getInstance() {
        if (instance == null) {
            instance = new RelationViewer();
        }
        return instance;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        if (!active) {
            return;
        }
        // Both flags must be set: active from the base class and relationsActive from onOpen.
        if (relationsActive) {
            // Nothing is drawn, not even the legend, when there is no map or the map has no entity
            // list.
            if(GameMap.getInstance()!= null  && GameMap.getInstance().entityList !=null){
                for (int i = 0; i < GameMap.getInstance().entityList.size(); i++) {
                    GameEntity gameObject = (GameEntity) GameMap.getInstance().entityList.get(i);
                    gameObject.showRelations(polygonSpriteBatch, GameMap.cameraOffset);
                    // Switch_v2 entities also draw their connections after their relations.
                    if(gameObject instanceof Switch_v2){
                        ((Switch_v2) gameObject).paintConnections(polygonSpriteBatch, GameMap.cameraOffset);
                    }
                }
                // The legend labels sit at 60% and 72% of screen width on two rows, at 3% and 10%
                // of height. On a 1000 by 500 screen that gives x 600 and 720 and y 15 and 50.
                Bitmap.drawText(polygonSpriteBatch, "Child", GameManager.screenWidth*0.6f, GameManager.screenHeight*0.03f,255,165,0,255);
                Bitmap.drawText(polygonSpriteBatch, "Parent", GameManager.screenWidth*0.72f, GameManager.screenHeight*0.03f,0,255,0,255);
                Bitmap.drawText(polygonSpriteBatch, "Switch", GameManager.screenWidth*0.6f, GameManager.screenHeight*0.1f,0,255,255,255);
                Bitmap.drawText(polygonSpriteBatch, "Actor", GameManager.screenWidth*0.72f, GameManager.screenHeight*0.1f,0,153,255,255);
            }
        }

    }

    @Override
    public void onShutdown() {

    }

    @Override
    public void onResize() {
    }

    @Override
    public void onUpdate() {

    }
    public boolean updating = false;

    // guards against re-entrant updates
    @Override
    public void update(){
        if(updating){
            return;
        }
        updating = true;
        super.update();
        updating = false;
    }
    @Override
    public void onTouchDown(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDragged(int i, int i1, int i2) {

    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {

    }

    @Override
    public void onKeyDown(int i, int i1) {

    }

    @Override
    public void onKeyUp(int i, int i1) {

    }

    @Override
    public void onCharacter(int c, String value) {

    }

    @Override
    public void onPointerDown(int x, int y, String[] s) {

    }

    @Override
    public void onPointerMove(int i, int i1) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onOpen(String windowId) {
        relationsActive = true;
    }

    @Override
    public void onClose(String id) {
        relationsActive = false;
    }

    @Override
    public void deallocate() {

    }
}
