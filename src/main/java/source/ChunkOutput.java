/*
 * A TrackOutput; a kind 14 ResourceHolder returns one for each matched track type.
 */
package source;

import extractor.TrackOutput;

public class ChunkOutput implements TrackOutput {
}
