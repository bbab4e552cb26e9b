/*
 * Implements FileAccess over libGDX local storage. It reads whole files in chunks of up to 1000
 * bytes and returns them as a string, writes or appends strings, checks whether a file exists and
 * reports the platform type. readFile and fileExists drop one leading slash from the path, while
 * writeFile and overwriteFile use the path as given.
 */
package app.collections;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.io.FileAccess;
import app.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GdxFileAccess implements FileAccess {
    /**
     * Returns a new array trimmed to the bytes actually read, or null when the read returns -1
     * (end of stream) or 0. For example, a 2500-byte file usually gives chunks of 1000, 1000 and
     * 500 bytes.
     */
    public static byte[] readChunk(InputStream stream) throws IOException {
        byte[] buffer = new byte[1000];

        int n = stream.read(buffer, 0, 1000);

        if (n == 0 || n == -1) return null;

        byte[] chunk = new byte[n];

        System.arraycopy(buffer, 0, chunk, 0, n);

        return chunk;
    }

    @Override
    public void writeFile(String path, String content, boolean append) {
        FileHandle file = Gdx.files.local(path);
        file.writeString(content, append);
    }

    @Override
    public String readFile(String resourceFilePath) throws IOException {
        if (resourceFilePath.startsWith("/")) {
            resourceFilePath = resourceFilePath.substring(1);
        }

        FileHandle fileHandle = Gdx.files.local(resourceFilePath);

        Logger.log("Loading..." + resourceFilePath);

        InputStream stream = fileHandle.read();
        StringBuilder contentBuf = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] buf;

        try {
            // Chunks are collected as raw bytes and decoded once after the loop, so a multi-byte
            // character split across two chunks stays whole.
            while ((buf = readChunk(stream)) != null) {
                bytes.write(buf, 0, buf.length);
            }
        } finally {
            stream.close();
        }

        // Decodes with the platform's default charset.
        String data = new String(bytes.toByteArray());
        contentBuf.append(data);

        return contentBuf.toString();
    }

    @Override
    public boolean fileExists(String filePath) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }

        FileHandle fileHandle = Gdx.files.local(filePath);

        return fileHandle.exists();
    }

    @Override
    public String getPlatformName() {
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void overwriteFile(String path, String content) {
        FileHandle file = Gdx.files.local(path);
        file.writeString(content, false);
    }
}
