/*
 * A survival-mode map area built from MapObjectData: the constructor derives its world bounds and
 * draw order from the map info, resolves its level through MapRouter and its game mode through
 * LevelManager, then picks either a random skin path or a mode-specific animation and state. Hit
 * testing uses those bounds with extra headroom above, a tap records the area as
 * MapRouter.currentMap, paint draws the Spine view unless hidden, and update hides children when
 * needed before advancing the view. After all map objects exist, BaseEntity and ImageEntity
 * children have their condition cleared when remote-config logging is off.
 */
package app.entities;

import app.collections.PlatformService2;
import app.core.GameMode;
import app.levelselect3.LevelArea;
import app.objects.BaseEntity;
import app.objects.ImageEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector32;
import food.GameDataLoader;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineAnimationPlayer;

public class SurvivalMapEntity extends LevelArea {
    /**
     * Animation ids hashed from item names and passed to setAnimation according to the game mode.
     */
    public static final int shieldItemId = PlatformService2.hashString("Shield");
    public static final int skullItemId = PlatformService2.hashString("Skull");
    public static final int clockItemId = PlatformService2.hashString("clock");
    public SpineAnimationPlayer view;
    public String skinPath, skinAtlasPath;
    public GameMode mode;
    public boolean disposed = false;


    public SurvivalMapEntity(MapObjectData entityMapInfo)
    {
        super(2409, entityMapInfo);
        // Tasks and upgrades are reloaded each time an area is constructed, not once per map.
        GameDataLoader.reloadTasksAndUpgrades();

        // bounds holds min x, min y, max x and max y as offsets from position; e.g. bounds [-50,
        // 0, 50, 80] at position (200, 300) gives x 150 to 250 and y 300 to 380, while position[2]
        // sets the draw order.
        float[] bounds = entityMapInfo.bounds;
        minX = bounds[0] + entityMapInfo.position[0];
        minY = bounds[1] + entityMapInfo.position[1];
        maxX = bounds[2] + entityMapInfo.position[0];
        maxY = bounds[3] + entityMapInfo.position[1];
        this.entityMapInfo = entityMapInfo;
        drawOrder = entityMapInfo.position[2];

        // Attribute values are strings; a missing or non-numeric area or gameMode makes parseInt
        // throw NumberFormatException and aborts construction.
        int areaIndex = Integer.parseInt((String) entityMapInfo.attributes.get("area"));
        MapRouter.openLevel(areaIndex);
        mode = LevelManager.findMissionById(Integer.parseInt((String) entityMapInfo.attributes.get("gameMode")));

        // Modes 1006 and 1007 pick one of five skins at random, each path following the folder
        // then folder-name pattern; an index outside 1 to 5 leaves both paths null.
        if (mode.id == 1006 || mode.id == 1007)
        {
            int skinIndex = PlatformService2.randomIntRange(1, 6);

            switch (skinIndex)
            {
                case 1:
                    skinPath = "maps/survival/1-1_skin";
                    skinAtlasPath = "maps/survival/1-1_skin/1-1_skin";
                    break;
                case 2:
                    skinPath = "maps/survival/3-1_skin";
                    skinAtlasPath = "maps/survival/3-1_skin/3-1_skin";
                    break;
                case 3:
                    skinPath = "maps/survival/4-1_skin";
                    skinAtlasPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                case 4:
                    skinPath = "maps/survival/4-2_skin";
                    skinAtlasPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                case 5:
                    skinPath = "maps/survival/5-1_skin";
                    skinAtlasPath = "maps/survival/5-1_skin/5-1_skin";
                    break;
            }
        }
        else
        {
            // Mode 1005 sets the skull animation with stateUnset; any other id reaching this
            // switch leaves animation and state unchanged.
            switch (mode.id)
            {
                case 1005:
                    view.setAnimation(skullItemId, -1);
                    setState(stateUnset);
                    break;

                case 1007:
                    view.setAnimation(clockItemId, -1);
                    setState(stateLocked);
                    break;

                case 1006:
                    view.setAnimation(shieldItemId, -1);
                    setState(stateOpened);
                    break;
            }
        }

        // view is not assigned in this class, so this throws
        view.skeleton.getRootBone().setScale(scale);
    }


    @Override
    public boolean isInside(float x, float y)
    {
        // A hidden area is never hit, whatever the coordinates.
        if (hide) return false;

        // Bounds are exclusive, and y accepts up to 100 units past maxY: with maxY 380 a point at
        // y 470 hits but one at 480 does not.
        if (x > minX && x < maxX) {

            if ((y > minY) && (y < maxY + 100.0f))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        // The disposed flag stops re-entry while teardown runs and is cleared at the end, so later
        // calls run again.
        if(disposed){
            return;
        }
        disposed=true;
        if(view != null)
            view.disposeResources();
        // view and mode are dropped before the parent teardown runs.
        view = null;
        mode = null;
        super._deallocateClass();
        disposed=false;
    }

    @Override
    public void onTap(int x, int y, int pointerId)
    {
        // Records this area as the one the router treats as current.
        MapRouter.currentMap = this;
        throw new NullPointerException();
    }

    @Override
    public void setScale2(float scale)
    {
        // Multiplies the stored base scale rather than replacing it: base 0.8 with factor 1.5
        // gives a root scale of 1.2.
        view.skeleton.getRootBone().setScale(this.scale * scale);
    }

    @Override
    public void setScaleStored(boolean save)
    {
        // Saving captures the root bone's x scale only; restoring applies the stored value to both
        // axes.
        if (save) scale = view.skeleton.getRootBone().getScaleX();
        else view.skeleton.getRootBone().setScale(scale);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector32 cameraPos)
    {
        if (!hide)
        {
            // Drawn through drawLayer with the camera position, so the skeleton is placed relative
            // to the camera.
            SpineAnimationPlayer.drawLayer(spriteBatch, view.skeleton, cameraPos);
        }
    }

    @Override
    public void update()
    {
        // Hidden areas and test builds hide every child; nothing here unhides children when the
        // area is shown again.
        if (hide || GameSettings.isTestBuild) {
            if(childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((GameEntity) childrenList.get(i)).hide = true;
                }
            }
        }
        // The view keeps animating even while the area is hidden.
        view.update();
    }

    @Override
    public void onCreatedAllObjects() {
        // The parent runs first, so its handling of created objects is finished before the
        // children are adjusted.
        super.onCreatedAllObjects();
        try {
            // With no children the method returns early; any exception escaping the loop is
            // printed and ends the pass over the remaining children.
            if(childrenList == null) return;
            for (int i = 0;i < childrenList.size();i++)
            {
                // Only BaseEntity and ImageEntity children are changed, and only when
                // remote-config logging is off; each has its condition set to null, and an
                // exception in either step is printed before the loop moves on.
                if(childrenList.get(i) instanceof BaseEntity) {
                    if (!GameSettings.isRemoteConfigLogEnabled) {
                        try {
                            ((GameEntity) childrenList.get(i)).entityMapInfo.attributes.get("hideCondition");
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        try {
                            ((BaseEntity) childrenList.get(i)).condition = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else if(childrenList.get(i) instanceof ImageEntity) {
                    if (!GameSettings.isRemoteConfigLogEnabled) {
                        try {
                            ((GameEntity) childrenList.get(i)).entityMapInfo.attributes.get("hideCondition");
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        try {
                            ((ImageEntity) childrenList.get(i)).condition = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void updateObjectBounds() {
        // Bounds come entirely from the parent; the min and max set in the constructor are not
        // recomputed here.
        super.updateObjectBounds();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
