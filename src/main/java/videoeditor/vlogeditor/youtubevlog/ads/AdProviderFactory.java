/*
 * Every call to create builds a new DefaultAdProvider and returns it typed as AdProvider.
 */
package videoeditor.vlogeditor.youtubevlog.ads;

public class AdProviderFactory {

    public static AdProvider create() {
        return new DefaultAdProvider();
    }

}
