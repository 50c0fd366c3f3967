package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/** A list of resources, reached by position or by name. */
public interface WBManager {
    int getCount();

    WBRes getRes(int index);

    /** The first resource of that name, or null. */
    default WBRes getRes(String name) {
        for (int i = 0; i < getCount(); i++) {
            if (getRes(i).getName().equals(name)) {
                return getRes(i);
            }
        }
        return null;
    }

    default boolean isRes(String name) {
        return getRes(name) != null;
    }
}
