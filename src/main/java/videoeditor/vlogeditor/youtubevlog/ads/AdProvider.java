/*
 * An abstract base class with no members. AdProviderFactory returns it as its type.
 */
package videoeditor.vlogeditor.youtubevlog.ads;

public abstract class AdProvider {
}
