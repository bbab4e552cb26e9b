/*
 * Holds one map object's parsed description: transform arrays, tint colors, attribute and property
 * maps, mesh geometry, bitmaps and an optional resource. A caller fills an instance from a
 * PropertyMap of string fields through parseBasicObject, parseMeshObject or parseSpriteObject.
 * Each parser splits comma, semicolon and bracket encoded strings with GameUtils, and some fetch
 * bitmaps from the GameMap under the object's mapPath. copyFrom overwrites an already filled
 * instance in place, reset restores default transforms, and dispose releases the resource and
 * drops references. parseBasicObject also records its mapPath in the static currentMapPath, which
 * all instances share.
 */
package com.taltavik.newgameproject;

import app.collections.PropertyMap;
import autocomplete.DebugManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.platform.Bitmap;

public class MapObjectData {

    public String name;
    public String type;
    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] bounds;
    public float[] tintColor;
    public PropertyMap properties;
    public PropertyMap attributes;
    /**
     * Mesh geometry per part: vertices[part][vertex] is the float list parsed from one
     * parenthesized group, uvs uses the same layout, and triangles[part] holds that part's
     * indices.
     */
    public float[][][] vertices;
    public int[][] triangles;
    public float[][][] uvs;
    public Bitmap[] textures;
    public BitmapFont resource;
    public String[] animationPaths;
    public String mapPath;
    /**
     * Written only by parseBasicObject, so it holds the mapPath of the last basic object parsed by
     * any instance.
     */
    public static String currentMapPath;
    public boolean disposed = false;
    public boolean lowEndDevice;
    /**
     * Set by parseMeshObject only when the tintColor attribute is grouped: groups hold one color
     * per vertex per part, rows one color per part. parseBasicObject clears both.
     */
    public float[][][] tintColorGroups;
    public float[][] tintColorRows;

    /**
     * Shares the source's arrays and attributes map instead of copying them, so later in-place
     * writes such as copyFrom show through both objects; type, properties, textures and mesh
     * fields stay null.
     */
    public MapObjectData(MapObjectData objectData){
        this.name= objectData.name;
        this.position =objectData.position;
        this.rotation = objectData.rotation;
        this.scale = objectData.scale;
        this.tintColor = objectData.tintColor;
        this.attributes= objectData.attributes;
        this.bounds = objectData.bounds;
    }

    public MapObjectData(){}

    /**
     * Only the first call has an effect. The resource is disposed, while bitmaps are only dropped;
     * name, type, mapPath, animationPaths and the tint groups and rows keep their values.
     */
    public void dispose(){
        if(disposed) return;
        disposed = true;
        position= null;
        rotation = null;
        bounds = null;
        scale= null;
        tintColor= null;
        textures = null;

        if(resource != null){
            resource.dispose();
        }
        resource = null;


        attributes= null;
        properties= null;

        vertices= null;
        triangles= null;
        uvs= null;
        disposed = true;
    }

    /**
     * Splits the texture field on commas and resolves each name through the map under mapPath, so
     * mapPath must already be set; "a,b" yields two bitmaps in that order.
     */
    public Bitmap[] loadTextures(GameMap map, PropertyMap data) {
        String[] texture = GameUtils.splitString((String) data.get("texture"), ",");
        Bitmap[] bitmaps = new Bitmap[texture.length];
        for (int i = 0; i < texture.length; i++) {
            bitmaps[i] = map.getBitmap(texture[i], mapPath);
        }
        return bitmaps;
    }

    /**
     * Parses into locals and assigns most fields only at the end, so a parse that throws leaves
     * earlier values in place, except mapPath, currentMapPath and resource, which are written
     * first.
     */
    public void parseBasicObject(GameMap map, PropertyMap data) {
        String name = (String) data.get("name");
        mapPath = (String) data.get("mapPath");
        currentMapPath = mapPath;
        float[] position = GameUtils.parseFloatList((String) data.get("position"));
        float[] rotation = data.containsKey("rotation") ? GameUtils.parseFloatList((String) data.get("rotation")) : null;
        float[] bounds = data.containsKey("bounds") ? GameUtils.parseFloatList((String) data.get("bounds")) : null;
        // Scale defaults to 1 on all three axes when the key is absent.
        float[] sizes = new float[]{1.0f, 1.0f, 1.0f};
        if(data.containsKey("scale")) {
           sizes =  GameUtils.parseFloatList((String) data.get("scale"));
        }
        PropertyMap attributes = GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String) data.get("attributes"), ";"), "=");
        // Without a tintColor attribute the color is opaque white on a 0 to 1 scale, unlike the
        // 255 used by reset.
        float[] colors = (attributes != null && attributes.get("tintColor") != null) ? GameUtils.parseFloatList((String) attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        Bitmap[] textures = null;
        if(data.containsKey("texture")){
            textures =  loadTextures(map, data);
        }
        // Stored trimmed and upper-cased, so " sprite " becomes "SPRITE".
        String type = ((String) data.get("type")).trim().toUpperCase();
        if(data.containsKey("font")){
            // The resource comes from the map's getSound with the font value; a null result is
            // only logged. Without a font key the previous resource is kept.
            resource =  map.getSound((String) data.get("font"), mapPath);
            if(resource == null){
                DebugManager.logInfo("TSOP");
            }
        }
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.tintColorGroups = null;
        this.tintColorRows = null;
        scale = sizes;
        this.tintColor = colors;
        this.attributes = attributes;
        properties = data;
        this.textures = textures;
        this.type = type;
        // Set by the key's presence alone, whatever its value.
        lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    /**
     * A value starting with "[" marks a multi-part mesh: parts are split on "],[" and vertices on
     * "),(", so "[(0,0,1),(1,0,1)],[(0,1,2)]" gives two parts of 2 and 1 vertices.
     */
    public void parseMeshObject(GameMap map, PropertyMap data) {
        String name = (String) data.get("name");
        mapPath = (String) data.get("mapPath");
        float[] position = GameUtils.parseFloatList((String) data.get("position"));
        float[] bounds = GameUtils.parseFloatList((String) data.get("bounds"));
        float[][][] vertices;
        if(((String) data.get("vertices")).startsWith("[")){
            String[] strings = GameUtils.splitByDelimiter((String) data.get("vertices"), "],[");
            vertices = new  float[strings.length][][];
            for (int j = 0; j < strings.length; j++) {
                vertices[j] = GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter(strings[j], "),("));
            }

        }else{
            vertices = new  float[][][] {GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter((String) data.get("vertices"), "),("))};
        }
        int[][] triangles;
        // The form of the vertices field, not of the triangles field, decides whether the flat
        // comma list of indices is sliced per part.
        if(((String) data.get("vertices")).startsWith("[")) {
            triangles = new int[vertices.length][];
            // The flat triangle list is sliced per part. Part i takes len entries following those
            // of the earlier parts, where len is part i's vertex count. With 4 vertices per part,
            // part 1 reads trs[4..7].
            int[] trs = GameUtils.parseIntArray(GameUtils.splitByDelimiter((String) data.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                // trs must hold at least the total vertex count of all parts, or reading past its
                // end throws ArrayIndexOutOfBoundsException.
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = trs[offset + j];
                }
                offset += triangles[i].length;
            }
        }else{
            triangles = new int[][]{GameUtils.parseIntArray(GameUtils.splitByDelimiter((String) data.get("triangles"), ","))};
        }
        float[][][] uvs;
        if(((String) data.get("uvs")).startsWith("[")){
            String[] strings = GameUtils.splitByDelimiter((String) data.get("uvs"), "],[");
            uvs = new  float[strings.length][][];
            for (int j = 0; j < strings.length; j++) {
                uvs[j] = GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter(strings[j], "),("));
            }
        }else {
            uvs = new  float[][][] {GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter((String) data.get("uvs"), "),("))};
        }
        Bitmap[] bitmaps = null;
        // Several comma-separated names give one bitmap each, in order; a single name is resolved
        // once and repeated for every part.
        if(((String) data.get("texture")).contains(",")){
            String[] strings= GameUtils.splitString((String)data.get("texture"),",");
            bitmaps = new Bitmap[strings.length];
            for(int i = 0;i<strings.length;i++){
                bitmaps[i] = map.getBitmap(strings[i], mapPath);
            }
        }else {
            Bitmap b = map.getBitmap((String) data.get("texture"), mapPath);
            bitmaps = new Bitmap[vertices.length];
            for(int i = 0;i<vertices.length;i++){
                bitmaps[i] = b;
            }
        }

        PropertyMap attributes = GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String) data.get("attributes"), ";"), "=");
        this.tintColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        if (attributes.containsKey("tintColor")){
            String r = (String) attributes.get("tintColor");
            // A value containing "),(" is read as per-vertex colors per part, one starting with
            // "[" as one color per part, and anything else as a single color; only the last case
            // replaces the white default in tintColor.
            if(r.contains("),(")) {
                String[] strings = GameUtils.splitByDelimiter((String) attributes.get("tintColor"), "],[");
                float[][][] cols = new float[strings.length][][];
                for (int j = 0; j < strings.length; j++) {
                    cols[j] = GameUtils.parseFloatMatrix(GameUtils.splitByDelimiter(strings[j], "),("));
                }
                tintColorGroups =cols;
            }else if(r.startsWith("[")){
                String[] strings = GameUtils.splitByDelimiter((String) attributes.get("tintColor"), "],[");
                float[][] cols = new float[strings.length][];
                for (int j = 0; j < strings.length; j++) {
                    cols[j] = GameUtils.parseFloatList(strings[j]);
                }
                tintColorRows = cols;

            } else {
                this.tintColor = GameUtils.parseFloatList((String) attributes.get("tintColor"));
            }
        }
        // Order the mesh parts by the z of their first vertex
        if (vertices.length > 1) {
            // Swap sort, ascending by the first vertex's z. uvs, triangles and bitmaps are swapped
            // with vertices so each index keeps its part together; first z values 3, 1, 2 end as
            // 1, 2, 3.
            for (int i = 0; i < vertices.length - 1; i++) {
                for (int j = i + 1; j < vertices.length; j++) {
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        float[][] v = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = v;

                        float[][] uv = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = uv;

                        int[] tr = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = tr;

                        Bitmap b = bitmaps[i];
                        bitmaps[i] = bitmaps[j];
                        bitmaps[j] = b;

                    }
                }
            }
        }
        this.name = name;
        this.position = position;
        // Meshes always get zero rotation and unit scale; rotation and scale keys in data are not
        // read.
        this.rotation = new float[]{0.0f, 0.0f, 0.0f};
        this.scale = new float[]{1.0f, 1.0f, 1.0f};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.attributes = attributes;
        properties = data;
        this.textures = bitmaps;
        lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    /**
     * Unlike parseBasicObject, rotation and scale are read unconditionally, and textures and
     * resource are left as they were. Texture names are kept as path strings rather than loaded as
     * bitmaps.
     */
    public void parseSpriteObject(GameMap map, PropertyMap data) {
        String name = (String) data.get("name");
        mapPath = (String) data.get("mapPath");
        float[] position = GameUtils.parseFloatList((String) data.get("position"));
        float[] rotation = GameUtils.parseFloatList((String) data.get("rotation"));
        float[] bounds = data.containsKey("bounds") ? GameUtils.parseFloatList((String) data.get("bounds")) : null;
        float[] scale = GameUtils.parseFloatList((String) data.get("scale"));
        PropertyMap attributes = GameUtils.parseKeyValues(GameUtils.splitByDelimiter((String) data.get("attributes"), ";"), "=");
        float[] color = (attributes != null && attributes.get("tintColor") != null) ? GameUtils.parseFloatList((String) attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};

        String[] animationPaths = data.containsKey("texture") ? ((String) data.get("texture")).split(",") : null;

        // This attribute, when present, replaces the texture list entirely.
        if(attributes.containsKey("attached_spine_animation_path")){
            animationPaths = ((String) attributes.get("attached_spine_animation_path")).split(",");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = color;
        this.attributes = attributes;
        properties = data;
        this.animationPaths = animationPaths;
    }
    /**
     * Creates fresh arrays, so copyFrom can write into them even after dispose nulled them. Tint
     * uses 255 per channel here, against 1.0 in the parsers; fields not listed keep their values.
     */
    public void reset(){
        name = "";
        position =new float[]{0.0f, 0.0f, 0.0f};
        rotation =new float[]{0.0f, 0.0f, 0.0f};
        scale =new float[]{1.0f, 1.0f, 1.0f};
        tintColor =new float[]{255.0f, 255.0f, 255.0f,255.0f};
        attributes = new PropertyMap();
    }
    /**
     * Copies numbers into this object's existing arrays, which must be at least as long as the
     * source's. Bounds and properties are copied only when the source has them, and then this
     * object's must already exist. Textures, resource and animationPaths are shared references.
     */
    public  void copyFrom(MapObjectData objectData){
        name = objectData.name;
        // Lengths stay those of this object's arrays: copying a 3-entry tint into a 4-entry array
        // keeps the old fourth value.
        System.arraycopy(objectData.position,0,position,0,objectData.position.length);
        System.arraycopy(objectData.rotation,0,rotation,0,objectData.rotation.length);
        if(objectData.bounds != null) {
            System.arraycopy(objectData.bounds, 0, bounds , 0, objectData.bounds.length);
        }
        System.arraycopy(objectData.scale,0,scale,0,objectData.scale.length);
        System.arraycopy(objectData.tintColor,0,this.tintColor,0,objectData.tintColor.length);
        textures= objectData.textures;
        resource = objectData.resource;
        animationPaths= objectData.animationPaths;
        GameUtils.copyMap(objectData.attributes, attributes);
        if(objectData.properties != null) {
            GameUtils.copyMap(objectData.properties, properties);
        }
        // type and mapPath are shared; disposed, lowEndDevice, mesh fields and tint groups and
        // rows are not copied.
        type = objectData.type;
        mapPath = objectData.mapPath;
    }



    @Override
    public String toString() {
        // Gives Object's default form until a parse has set properties; copyFrom only fills an
        // existing map.
        if (properties == null)
            return super.toString();
        return properties.toString();
    }
}
