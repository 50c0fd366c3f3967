package mobi.alriro.ffplayerlib.core;

/**
 * A clip's place on the project timeline (the RecordPart the part views draw).
 */
public class ClipPart extends RecordPart {
}
