// Stand-in for the reward-ad unlock state of a paid item: no ad is ever watched here, so every
// material stays locked.
package mobi.alriro.lib.resource.buy;

public class BuyMaterial {
    private final String buyName;

    public BuyMaterial(String buyName) {
        this.buyName = buyName;
    }

    /** True while the item is locked (its ad not yet watched). Always true in this stand-in. */
    public boolean isLook() {
        return true;
    }
}
