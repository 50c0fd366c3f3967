package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved form of a clip's photo animation; AnimBuilder.createBuilder / typeOf map it to and from
 * the AnimBuilder classes.
 */
public enum VideoAnimBuilderType {
	NONE,
	LEFT,
	RIGHT,
	LEFT_TOP,
	RIGHT_BOTTOM,
	ZOOM_BIG,
	ZOOM_MIN
}
