package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved form of a frame animation part of the project (the BaseFramePart kinds).
 */
public enum TouchStickerAnimType {
	GIF,
	HAT,
	LIGHT,
	MOM,
	STAR,
	WATER
}
