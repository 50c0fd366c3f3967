package mobi.alriro.animtext.mementos;

/**
 * Saved name of a sticker's AnimText class.
 */
public enum AnimTextType {
    DEFAULT, FADER, FALL, HOR_TRAN, JUMP, REVEAL, SLIDE_ADMISSION, LEFT_RIGHT_SLIDE_ADMISSION, RIGHT_IN,
    VER_TRAN, POPUP, SKEW, COLOR, ZOOM, CAMERA_3D, LEFT_ENTRY, SHAKE
}
