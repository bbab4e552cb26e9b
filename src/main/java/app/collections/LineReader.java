package app.collections;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Abstract base for line readers, implemented by {@link InflatingLineReader}
 * and {@link PlainLineReader}.
 */
public abstract class LineReader {
  public abstract String readLine () throws IOException, DataFormatException;

  public abstract void close () throws IOException;
}
