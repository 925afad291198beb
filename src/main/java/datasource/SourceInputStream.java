/*
 * An InputStream wrapper that passes every read straight through to its source stream.
 */
package datasource;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SourceInputStream extends FilterInputStream {
   public SourceInputStream(InputStream source) {
      super(source);
   }
}
