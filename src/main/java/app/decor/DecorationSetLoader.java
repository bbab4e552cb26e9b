/*
 * Base for decoration sets: subclasses supply loading, update and disposal, and share helpers that
 * read a folder tree and scatter decorations. loadSets reads each subfolder's settings.json into a
 * DecorationLayout and pairs it with that subfolder's decoration files. createDecorations uses up
 * a layout's collider points, placing randomly chosen files through
 * DecorationFactory.createDecoration. removeDecorations takes such entities back out of the map's
 * entity list.
 */
package app.decor;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.Vector32;

public abstract class DecorationSetLoader {

    public abstract void onLoad(String s);

    public abstract void onUpdate(int pid);

    public abstract void dispose();

    /**
     * Each child of folder s becomes one entry, except names containing "setting" in any case; a
     * child holding a png named after itself is replaced by its extensionless child, e.g. rock
     * with rock/rock.png adds rock/rock.
     */
    public static ObjectArrayList listDecorationFiles(String s) {
        ObjectArrayList l = new ObjectArrayList();

        FileHandle f = Gdx.files.internal(s);
        if (!f.exists()) return l;

        for (int i = 0; i < f.list().length; i++) {
            FileHandle fi = f.list()[i];
            if (fi.name().toLowerCase().contains("setting")) continue;
            if (fi.child(fi.name() + ".png").exists()) {
                l.add(fi.child(fi.name()));
            } else {
                l.add(fi);
            }
        }
        return l;
    }

    /**
     * Returns the top-level settings object; libGDX's get yields null when that key is absent.
     */
    public static JsonValue readSettings(String t) {
        FileHandle f = Gdx.files.internal(t);
        String json = f.readString();
        return new JsonReader().parse(json).get("settings");
    }

    public static DecorationLayout createSettingKey(String s, JsonValue j) {
        return new DecorationLayout(s, j);
    }

    /**
     * For each entity, scans the entity list backwards so removeAt does not shift entries still to
     * be visited, removing every match by name, flagging it and moving it far off the map.
     */
    public void removeDecorations(PropertyMap objects) {
        Object[] entities = objects.keyArray();

        for (Object obj : entities) {
            GameEntity remove = (GameEntity) objects.get((String) obj);

            for (int i = GameMap.getInstance().entityList.size() - 1; i >= 0; i--) {
                GameEntity other = (GameEntity) GameMap.getInstance().entityList.get(i);
                if (other.name.equals(remove.name)) {
                    GameMap.getInstance().entityList.removeAt(i);
                    other.setRemove(true);
                    other.position.x = -999999f;
                    other.position.y = -999999f;
                }
            }
        }
    }

    /**
     * Keys must be DecorationLayout objects. Collider points are walked from the end; each outer
     * step places a group on consecutive points, using up each point it visits.
     */
    public PropertyMap createDecorations(PropertyMap map) {
        PropertyMap sets = new PropertyMap();
        for (Object o : map.keyArray()) {
            DecorationLayout key = (DecorationLayout) o;
            for (int a = key.colliderPoints.size() - 1; a >= 0; a--) {
                ObjectArrayList list = (ObjectArrayList) map.get(key);
                float amt = key.attachGroupMin;

                // Groups above one vary in size: an attachGroupMin of 3 becomes 3 plus
                // randomIntRange(-1, 1).
                if (amt > 1) {
                    amt += PlatformService2.randomIntRange(-1, 1);
                }

                for (int i = 0; i < amt; i++) {
                    Vector32 p = null;

                    // Each pass removes the point at a, then steps a back to the next point for the group.
                    // Out of range, p stays null and the pass is skipped.
                    if (a < key.colliderPoints.size() && a >= 0) {
                        p = (Vector32) key.colliderPoints.get(a);
                    }

                    if (p == null) continue;
                    key.tempPoint = new Vector32(p.x, p.y, key.drawOrder);
                    // A random file from the layout's list is chosen for every decoration.
                    GameEntity e = DecorationFactory.createDecoration(((FileHandle) list.get(PlatformService2.randomIntBelow(list.size()))).path(), key);

                    if (e != null) {
                        sets.put(e.name, e);
                    }

                    // The point is removed even when no entity was made; a steps back only while
                    // the group has members left, and the outer a-- then moves past the last point
                    // used.
                    key.colliderPoints.removeAt(a);
                    if (i + 1 < amt) a--;
                }
            }
        }

        return sets;
    }

    /**
     * s is passed to every layout; p must be a folder whose subfolders each hold a settings.json.
     */
    public PropertyMap loadSets(String s, String p) {
        PropertyMap sets = new PropertyMap();

        FileHandle f = new FileHandle(p);

        if (!f.exists()) return sets;

        for (int i = 0; i < f.list().length; i++) {
            FileHandle fi = f.list()[i];
            JsonValue settings = readSettings(fi.path() + "/settings.json");
            ObjectArrayList items = listDecorationFiles(fi.path());
            sets.put(createSettingKey(s, settings), items);
        }

        return sets;
    }
}
