/*
 * The one method posts URL-encoded form data as UTF-8, waits for the reply, and decodes the whole
 * body as UTF-8. Any exception in connecting, writing, reading or an error status, which makes
 * getInputStream throw, turns into a null result.
 */
package platform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A blocking form POST; the answer body, or null when the request fails or times out.
 */
public class HttpRequest {
    public String post(String url, String formData, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            // The same timeout covers connecting and each read; zero means no limit for either.
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(formData.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads up to 4096 bytes at a time and stops once read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
    }
}
