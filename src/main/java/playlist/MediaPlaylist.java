/*
 * Passed with the multivariant playlist to PlaylistParserFactory.wrap.
 */
package playlist;

public class MediaPlaylist {
}
