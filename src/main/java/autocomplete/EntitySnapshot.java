/*
 * Records an entity's transform and tint when created, so an editor can tell whether the entity
 * changed, restore it, and write its edited values as a text line. The constructor fills in a
 * missing name, map data and attribute map on the entity itself, which the later getters rely on.
 * The start getters prefer a pipe-separated "scene_0_values" attribute over the captured values.
 * serialize and toString add the live change since capture onto those bases, and multiply scale by
 * its ratio. A second, independent saved state is stored and restored by saveSavedState and
 * restoreSavedState.
 */
package autocomplete;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.MapObjectData;
import app.collections.PropertyMap;

public class EntitySnapshot {
    /**
     * Captured once in the constructor; the four tint fields receive the r, g, b and a channels in
     * that order, and restoreStart writes them back in the same order.
     */
    public float startX, startY, startZ, startRotation, startScaleX, startScaleY, startTintA, startTintR, startTintG, startTintB;
    public GameEntity owner;
    /**
     * Appended right after customProp in serialize; empty by default, so nothing extra is written.
     */
    public String customPropSuffix = "";
    /**
     * Any non-null value makes isUnchanged return false.
     */
    public String tagProp = null;
    public String customProp = null;
    public EntitySnapshot(GameEntity gameObject) {
        // These null fills change the entity itself so that the getStart methods can call
        // entityMapInfo.attributes.get without a null check.
        if(gameObject.name==null)
        {
            gameObject.name = "null";
        }
        if(gameObject.entityMapInfo==null)
        {
            gameObject.entityMapInfo = new MapObjectData();
        }
        if(gameObject.entityMapInfo.attributes==null)
        {
            gameObject.entityMapInfo.attributes = new PropertyMap();
        }

        startX = gameObject.position.x;
        startY = gameObject.position.y;
        startZ = gameObject.position.z;
        startRotation = gameObject.rotation;
        startScaleX = gameObject.getScaleX();
        startScaleY = gameObject.getScaleY();
        startTintA = gameObject.tintColor.r;
        startTintR = gameObject.tintColor.g;
        startTintG = gameObject.tintColor.b;
        startTintB = gameObject.tintColor.a;
         owner = gameObject;
    }

    public void restoreStart() {
        owner.position.x = startX;
        owner.position.y = startY;
        // drawOrder is kept equal to z, and SceneEditor.updateDrawOrder is called with the entity
        // only after both are set.
        owner.drawOrder = owner.position.z = startZ;
        SceneEditor.updateDrawOrder(owner);
        owner.rotation = startRotation;
        owner.setScale(startScaleX, startScaleY);
        owner.tintColor.r = startTintA;
        owner.tintColor.g = startTintR;
        owner.tintColor.b = startTintG;
        owner.tintColor.a = startTintB;
        // Clearing customProp lets isUnchanged report true again once the restored values match.
        customProp = null;
    }

    public float getStartX() {
        // Fields of scene_0_values by index are 0 x, 1 y, 2 z, 3 rotation, 4 scaleX and 5 scaleY;
        // a non-numeric field makes Float.parseFloat throw NumberFormatException.
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[0]);
        }
        return startX;
    }
    public float getStartY(){
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[1]);
        }
        return startY;
    }
    public float getStartZ(){
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[2]);
        }
        return startZ;
    }
    public float getStartRotation(){
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[3]);
        }
        return startRotation;
    }
    public float getStartScaleX(){
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[4]);
        }
        return startScaleX;
    }
    public float getStartScaleY(){
        if(owner.entityMapInfo.attributes.get("scene_0_values")!=null) {
            return Float.parseFloat(GameUtils.splitByDelimiter((String) owner.entityMapInfo.attributes.get("scene_0_values"), "|")[5]);
        }
        return startScaleY;
    }
    public String serialize() {
        // Position, rotation and z are the base plus the offset since capture; scales are the base
        // times the ratio. Example: base x 100, captured x 40, current x 55 gives positionX=115.0;
        // base scaleX 2, captured 1, current 1.5 gives scaleX=3.0.
        return "positionX=" + (getStartX() + owner.position.x - startX) + ",positionY=" + (getStartY() + owner.position.y - startY) + ",rotation=" + (getStartRotation() + owner.rotation - startRotation) + ",scaleX=" + (getStartScaleX()*(owner.getScaleX() / startScaleX)) + ",scaleY=" + (getStartScaleY()*(owner.getScaleY() / startScaleY)) + ",positionZ=" + (getStartZ() + owner.position.z - startZ)+ ",tintColor="+owner.tintColor.r + "|"+ owner.tintColor.g+"|"+ owner.tintColor.b+"|"+ owner.tintColor.a+",customProp="+customProp+customPropSuffix;
    }

    public boolean isUnchanged() {

        // Transform differences are compared after rounding to two decimals, so a drift of 0.004
        // counts as unchanged; tint is compared exactly. A null position returns true before any
        // other field is read.
        return owner.position == null || (round2(owner.position.x-startX) == 0 && round2(owner.position.y-startY) == 0 && round2(owner.position.z-startZ) == 0 && round2(owner.rotation-startRotation) == 0 && round2(owner.getScaleX()-startScaleX) == 0 && round2(owner.getScaleY()-startScaleY) == 0 && owner.tintColor.r==startTintA  && owner.tintColor.g==startTintR && owner.tintColor.b==startTintG && owner.tintColor.a==startTintB && tagProp==null&& customProp==null);


    }

    /**
     * Separate from the start fields and without tint; only saveSavedState and restoreSavedState
     * read or write these.
     */
    public float savedX, savedY, savedRotation, savedScaleX, savedScaleY, savedZ;
    public void saveSavedState() {
        savedX = owner.position.x;
        savedY = owner.position.y;
        savedZ = owner.position.z;
        savedRotation = owner.rotation;
        savedScaleX = owner.getScaleX();
        savedScaleY = owner.getScaleY();
    }

    public void restoreSavedState() {
        owner.position.x = savedX;
        owner.position.y = savedY;
        owner.drawOrder = owner.position.z = savedZ;
        SceneEditor.updateDrawOrder(owner);
        owner.rotation = savedRotation;
        owner.setScale(savedScaleX, savedScaleY);
        customProp = null;
    }
    public float round2(float number) {
        // Rounds to two decimals: 1.234 times 100 is 123.4, Math.round gives 123, and dividing
        // gives 1.23.
        return Math.round(number * 100f) / 100f;
    }
    @Override
    public String toString() {
        // The same derived values as serialize, without tint or custom properties, each rounded to
        // two decimals for display.
        return "x = " + round2(getStartX() + owner.position.x - startX) + " y = " + round2(getStartY() + owner.position.y - startY) + " z = " + round2(getStartZ() + owner.position.z - startZ) + " rot = " + round2(getStartRotation() + owner.rotation - startRotation) + " sx = " + round2(getStartScaleX()*(owner.getScaleX() / startScaleX)) + " sy = " + round2(getStartScaleY()*(owner.getScaleY() / startScaleY));
    }
}
