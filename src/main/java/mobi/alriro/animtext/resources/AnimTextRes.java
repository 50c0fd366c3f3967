package mobi.alriro.animtext.resources;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.resource.WBRes;

/**
 * One entry of the animation picker: name and icon (from WBRes) and the AnimText class it applies.
 */
public class AnimTextRes extends WBRes {
    private Class<? extends AnimText> animClass;

    public Class<? extends AnimText> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends AnimText> animClass) {
        this.animClass = animClass;
    }
}
