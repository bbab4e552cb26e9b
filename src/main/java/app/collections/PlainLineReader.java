/*
 * Reads a bundle file line by line through a BufferedReader, adding a newline to each line it
 * returns.
 */
package app.collections;

import com.taltavik.newgameproject.BundleManager;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Line reader over plain text content.
 *
 * Yields newline-terminated lines.
 */
public class PlainLineReader extends LineReader {
  public BufferedReader reader;

  public boolean closed = false;

  public PlainLineReader (String target) {
    // A reader is opened only when ensureBundleReady returns false; when it returns true, reader
    // stays null.
    if (BundleManager.ensureBundleReady(target)) {

    } else {
      reader = new BufferedReader(BundleManager.getBundleFile(target).reader());
    }
  }

  @Override
  public void close () throws IOException {
    reader.close();
  }

  @Override
  public String readLine () throws IOException {
    String line = reader.readLine();

    // The newline is added even to a final line that had none in the file; null marks the end.
    if (line != null)
      return line + "\n";
    else
      return line;
  }
}
