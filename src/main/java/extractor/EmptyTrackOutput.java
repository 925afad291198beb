package extractor;

// Stands in for a track nobody reads: it takes nothing and keeps nothing.
public final class EmptyTrackOutput implements TrackOutput {
}
