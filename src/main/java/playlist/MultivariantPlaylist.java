/*
 * Passed to PlaylistParserFactory.wrap as the first of its two playlists.
 */
package playlist;

public class MultivariantPlaylist {
}
