package app.io;

import java.io.IOException;

/**
 * Reads and writes the game's own files on the running platform (GdxFileAccess does it through
 * libGDX).
 */
public interface FileAccess {
    void writeFile(String path, String content, boolean append);

    String readFile(String resourceFilePath) throws IOException;

    boolean fileExists(String filePath);

    String getPlatformName();

    void overwriteFile(String path, String content);
}
