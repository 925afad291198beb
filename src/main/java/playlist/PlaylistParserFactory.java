/*
 * Supplies content parsers, either wrapping given playlists or on their own through copy.
 */
package playlist;

import loading.ContentParser;

public interface PlaylistParserFactory {
   ContentParser wrap(MultivariantPlaylist multivariantPlaylist, MediaPlaylist mediaPlaylist);

   ContentParser copy();
}
