/*
 * Reads text files from the asset bundle and parses them into key/value PropertyMaps. readText
 * gathers the whole file through readChunk and decodes it as UTF-8. loadProperties splits the text
 * into key;value lines, skipping comment lines and trailing // comments. It returns the cached map
 * instead when cache already holds the path.
 */
package app.collections;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.BundleManager;
import autocomplete.DebugManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TextFileLoader {

    public static PropertyMap cache;

    /**
     * The leading slash is stripped as in readText, so both forms of a path check the same file.
     */
    public static boolean exists(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return BundleManager.getBundleFile(path).exists();
    }

    public static PropertyMap loadProperties(String path) {
        if (cache != null && cache.get(path) != null) {
            return (PropertyMap) cache.get(path);
        }

        PropertyMap data = new PropertyMap();

        String textData;
        try {
            textData = readText(path);
        } catch (IOException e) {
            DebugManager.logInfo("Crash on searching for " + path);
            e.printStackTrace();
            // A read failure gives an empty map rather than an exception.
            textData = "";
        }
        // Carriage returns are removed so that Windows line endings split the same way as Unix
        // ones.
        textData = textData.replace("\r", "");
        textData = textData.trim();
        String[] lines = GameUtils.splitByDelimiter(textData, "\n");

        for (String line : lines) {
            if (line.startsWith("//"))
                continue;

            String[] tokens = GameUtils.splitString(line, ";");
            // The first piece is the key and the second is the value; lines giving fewer than two
            // pieces are skipped, and any further pieces are ignored.
            if (tokens.length > 1) {
                String key = tokens[0].trim();

                String value = tokens[1].trim();
                // Everything from the first // onward is cut from the value before it is stored.
                if (value.contains("//"))
                    value = GameUtils.splitString(value, "//")[0].trim();

                data.put(key, value);
            }
        }

        return data;
    }
    public static String readText(String path) throws IOException {
        String entityData = "";

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // A true result from ensureBundleReady makes this method return null instead of text.
        if (BundleManager.ensureBundleReady(path)) {
            return null;
        }
        FileHandle fileHandle = BundleManager.getBundleFile(path);

        InputStream inputStream;

        DebugManager.logMessage("Loading..." + path, (short) 64);
        inputStream = fileHandle.read();
        byte[] buffer;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Chunks of up to 1000 bytes are collected first and then decoded together as UTF-8.
        try {
            // Chunks are joined before decoding so that a multi-byte UTF-8 character split across
            // two chunks still decodes correctly.
            while ((buffer = readChunk(inputStream)) != null) {
                bytes.write(buffer, 0, buffer.length);
            }
        } finally {
            // Closing in finally releases the stream even when a read throws.
            inputStream.close();
        }
        entityData = new String(bytes.toByteArray(), "UTF-8");

        return entityData;
    }

    public static byte[] readChunk(InputStream inputStream) throws IOException {
        int chunkSize = 1000;
        byte[] buffer = new byte[chunkSize];

        int bytesRead;
        bytesRead = inputStream.read(buffer, 0, chunkSize);

        // The end of the stream (-1) stops reading, and so does a read of 0 bytes.
        if (bytesRead == 0 || bytesRead == -1) {
            return null;
        }

        // The copy is trimmed to the bytes actually read, so the caller can write the whole array.
        byte[] actualBuffer = new byte[bytesRead];
        System.arraycopy(buffer, 0, actualBuffer, 0, bytesRead);
        return actualBuffer;
    }
}
