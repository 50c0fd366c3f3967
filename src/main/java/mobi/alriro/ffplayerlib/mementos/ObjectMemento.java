package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Saved state of an originator (a background, a sticker, a whole project). Drafts keep mementos
 * on disk by Java serialization, so every memento is Serializable.
 */
public class ObjectMemento implements Serializable {

	private static final long serialVersionUID = 1L;
}
