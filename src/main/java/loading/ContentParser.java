/*
 * Parses loaded content from a uri and its stream; reading may throw IOException.
 */
package loading;

import android.net.Uri;

import datasource.SourceInputStream;

import java.io.IOException;

public interface ContentParser {
   Object resolve(Uri uri, SourceInputStream stream) throws IOException;
}
