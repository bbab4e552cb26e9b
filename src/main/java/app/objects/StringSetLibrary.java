/*
 * Builds a static registry of string sets from one internal JSON file. Each set maps its entry
 * names to a SpineTextAttachment built from that entry and then reset.
 */
package app.objects;

import app.collections.PropertyMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class StringSetLibrary {
    public static PropertyMap registry = new PropertyMap();
    public PropertyMap entries = new PropertyMap();

    public StringSetLibrary(JsonValue textSetValue) {
        for (int i = 0; i < textSetValue.size; ++i) {
            String stringSetName = textSetValue.get(i).name;
            SpineTextAttachment textAttachment = new SpineTextAttachment(textSetValue.get(i));
            textAttachment.reset();
            entries.put(stringSetName, textAttachment);
        }
    }

    public static void loadStringSets() {
        // Parses only while the registry is empty, so later calls reuse it. A file with no
        // top-level entries leaves the registry empty, so the file is parsed again on every call.
        if (registry.size() == 0) {

            JsonReader reader = new JsonReader();
            JsonValue root = reader.parse(Gdx.files.internal("jsonFiles/stringsOnSkeleton.json"));
            for (int i = 0; i < root.size; ++i) {
                StringSetLibrary set = new StringSetLibrary(root.get(i));
                registry.put(root.get(i).name, set);
            }
        }
    }

}
