/*
 * Moves SharedPreferences XML data between folders and the app's preferences. copyDirectory copies
 * a folder's non-XML files. loadXmlFiles parses each XML file in a folder into typed Entry lists
 * keyed by file name. saveAndWatch writes those lists into same-named SharedPreferences, then
 * registers change listeners that warn the user. Writes happen while holding the shared lock;
 * listeners are registered after the lock is released and are kept in watchListeners.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.engine.AnimationOption;
import app.engine.App;

public abstract class PrefsSync {
    /**
     * Held for the whole write loop of saveAndWatch.
     */
    public static final Object lock = new Object();
    /**
     * SharedPreferences keeps change listeners only weakly, so registered listeners are held here.
     */
    private static final List<SharedPreferences.OnSharedPreferenceChangeListener> watchListeners = new ArrayList<>();
    /**
     * One preference: its name, the type string from getValueType, and a value that is a String
     * or, for stringSet, a Set of strings.
     */
    public static class Entry {
        public String key;
        public String type;
        public Object value;

        public Entry(String key, String type, Object value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "{ key: \"" + key + "\", type: \"" + type + "\", value: " + value + " }";
        }
    }

    /**
     * Streams in 4096-byte chunks until read returns a count that is not positive; both streams
     * close even on failure, and an existing destination file is overwritten.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Copies the top-level files whose names do not end in .xml and reports the result as a
     * message. "success" means every copy finished; the first copy error stops the loop and
     * returns its message, and files copied before it stay copied.
     */
    public static String copyDirectory(String folderPath1, String folderPath2) {
        File folder1 = new File(folderPath1);
        File folder2 = new File(folderPath2);
        if (!folder1.exists() || !folder1.isDirectory()) {
            return "Source folder does not exist: " + folderPath1;
        }
        if (!folder2.exists()) {
            if (!folder2.mkdirs()) {
                return "Failed to create destination folder: " + folderPath2;
            }
        }
        File[] files = folder1.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".xml")) {
                    continue;
                }
                File destFile = new File(folder2, file.getName());
                try {
                    copyFile(file, destFile);
                } catch (IOException e) {
                    return "Error copying file: " + file.getName() + " - " + e.getMessage();
                }
            }
        }
        return "success";
    }

    /**
     * Maps the element tag to a type name: set, int and boolean keep their own names, and any
     * other tag is treated as string.
     */
    public static String getValueType(Element element) {
        String tag = element.getTagName();
        switch (tag) {
            case "set":
                return "stringSet";
            case "int":
                return "int";
            case "boolean":
                return "boolean";
            default:
                return "string";
        }
    }

    /**
     * Collects the trimmed text of every string descendant; duplicates collapse because the result
     * is a HashSet.
     */
    public static Set<String> readStringSet(Element element) {
        Set<String> chars = new HashSet<>();
        NodeList items = element.getElementsByTagName("string");
        for (int i = 0; i < items.getLength(); i++) {
            chars.add(items.item(i).getTextContent().trim());
        }
        return chars;
    }

    /**
     * Scalar values come from the value attribute when present, else from the element text, and
     * are trimmed; for example an int element with value " 7 " gives "7".
     */
    public static Object readValue(Element element, String type) {
        if (type.equals("stringSet")) {
            return readStringSet(element);
        }
        String value = (element.hasAttribute("value")) ? element.getAttribute("value") : element.getTextContent();
        value = value.trim();
        return (value == null || value.isEmpty()) ? "" : value;
    }

    public static Map<String, List<Entry>> loadXmlFiles(String folderPath) {
        Map<String, List<Entry>> allEntries = new HashMap<>();
        File folder = new File(folderPath);
        // Matches names ending in .xml regardless of case; a missing folder gives null here, and
        // the method returns an empty map.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
        if (files == null) {
            return allEntries;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject DOCTYPE declarations; a parser without the feature
                // throws ParserConfigurationException, which is ignored so that parsing goes on.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // not every parser supports this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();

            // One builder parses every file; an exception on any file ends the loop, and the files
            // parsed before it are still returned.
            for (File file : files) {
                Document doc = builder.parse(file);
                doc.getDocumentElement().normalize();

                List<Entry> fileEntries = new ArrayList<>();
                NodeList nodeList = doc.getDocumentElement().getChildNodes();

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    // Whitespace text and comments between elements are skipped.
                    if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                    Element element = (Element) node;
                    String key = element.getAttribute("name");
                    String type = getValueType(element);
                    Object value = readValue(element, type);

                    // An element without a name attribute gives an empty string here and is
                    // dropped.
                    if (key != null && !key.isEmpty()) {
                        fileEntries.add(new Entry(key, type, value));
                    }
                }

                // Keyed by the file name, still including its .xml suffix.
                allEntries.put(file.getName(), fileEntries);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return allEntries;
    }

    /**
     * Returns a map whose status is fail after the first commit that fails; by then earlier files
     * are already written and no listeners have been registered. On success the map also holds
     * fileNamesToCheckIntegrity, the suffix-free names stamped with integrityCheckID, which stays
     * empty when that ID is null.
     */
    public static HashMap saveAndWatch(Context context, Map<String, List<Entry>> data, String integrityCheckID) {
        HashMap returnMap = new HashMap();
        ArrayList fileNamesToCheckIntegrity= new ArrayList();
        ArrayList<SharedPreferences> sharedPreferencesList = new ArrayList<>();
        synchronized (lock) {
            for (String fileName : data.keySet()) {
                List<Entry> entries = data.get(fileName);
                // A null list skips the file, while an empty list still clears it.
                if (entries == null) {
                    SyncLog.log("Warning: No data found for file: " + fileName, PrefsSync.class);
                    continue;
                }
                if (entries.isEmpty()) {
                    SyncLog.log("Warning: File has no valid entries: " + fileName, PrefsSync.class);
                }
                // A name such as progress.xml opens the preferences file named progress.
                fileName = fileName.replace(".xml", "");
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                SyncLog.log("sharedPreferences "+sharedPreferences+" fileName "+fileName, PrefsSync.class);
                sharedPreferencesList.add(sharedPreferences);
                // Clearing first means that keys absent from the entries are removed when the edit
                // commits.
                editor.clear();

                for (Entry entry : entries) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // int and boolean keep their types; every other type, including string sets, is
                    // stored as a string.
                    if ("int".equals(entry.type)) {
                        // A value that is not an integer string throws NumberFormatException out
                        // of this method.
                        editor.putInt(key, Integer.parseInt(String.valueOf(value)));
                    } else if ("boolean".equals(entry.type)) {
                        editor.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
                    } else {
                        editor.putString(key, value != null ? value.toString() : "");
                    }
                }


                // The ID is written as an extra string key in each file, so it becomes part of
                // that file's stored data.
                if(integrityCheckID!=null) {
                    editor.putString("integrityCheckID",integrityCheckID);
                    fileNamesToCheckIntegrity.add(fileName);
                }

                if (!editor.commit()) {
                    SyncLog.log("Failed to save SharedPreferences for file: " + fileName, PrefsSync.class);
                    returnMap.put("status", "fail");
                    return returnMap;
                }
                SyncLog.log("Successfully saved SharedPreferences for file: " + fileName, PrefsSync.class);

            }
        }
        // Listeners are registered only after all commits, so this save's own writes do not
        // trigger the warning; each listener goes into watchListeners before registration.
        for (int i=0;i<sharedPreferencesList.size();i++) {
            SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public  void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {
                    SyncLog.log("onSharedPreferenceChanged detected in " + sharedPreferences + " key "+key, PrefsSync.class);
                    // The warning appears only while CloudSyncClient has watching enabled and no
                    // other dialog is showing, so repeated changes do not stack dialogs.
                    if (CloudSyncClient.prefsWatchEnabled && !App.platform.isDialogShowing()) {
                        App.platform.showDialog("WARNING", "change detected in shared_prefs: " + key, false, new AnimationOption("ok"));
                    }
                }
            };
            synchronized (watchListeners) {
                watchListeners.add(listener);
            }
            sharedPreferencesList.get(i).registerOnSharedPreferenceChangeListener(listener);
        }
        returnMap.put("status", "success");
        returnMap.put("fileNamesToCheckIntegrity",fileNamesToCheckIntegrity);
        return returnMap;
    }
}
