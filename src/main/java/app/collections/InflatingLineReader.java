package app.collections;

import com.taltavik.newgameproject.BundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Line reader over compressed content.
 *
 * Skips the first 15 bytes and decompresses the rest with a streaming
 * {@link Inflater}, yielding newline-terminated lines.
 */
public class InflatingLineReader extends LineReader {
  public final int bufferSize = 2048;
  public Inflater inflater = new Inflater();
  public InputStream fileReader;
  public String pending = "";

  public InflatingLineReader (String target) throws IOException {
    if (BundleManager.ensureBundleReady(target)) {

    } else {
      this.fileReader = BundleManager.getBundleFile(target).read();

      this.fileReader.read(new byte[15]);
    }
  }

  @Override
  public void close () throws IOException {

    if (inflater != null) {
      try {
        inflater.end();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    fileReader.close();
  }

  @Override
  public String readLine () throws IOException, DataFormatException {
    int idx;

    while (pending != null && pending.indexOf('\n') == -1) {
      fillBuffer(fileReader);
    }

    if (pending == null) return null;

    idx = pending.indexOf('\n');

    String line = pending.substring(0, idx);

    pending = pending.substring(pending.indexOf('\n') + 1);

    if (line != null)
      return line + "\n";
    else
      return line;
  }

  public final void fillBuffer (InputStream in) throws IOException, DataFormatException {
    if (!inflater.finished()) {
      if (inflater.needsInput()) {
        byte[] input = new byte[bufferSize];
        in.read(input);
        inflater.setInput(input);
      }

      byte[] buffer = new byte[bufferSize];

      int n = inflater.inflate(buffer);
      pending += new String(buffer, 0, n, "utf-8");
    } else {
      if (pending.trim().equals("")) {
        pending = null;
      }
    }
  }
}
