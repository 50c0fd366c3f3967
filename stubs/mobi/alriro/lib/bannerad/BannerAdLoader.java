// Stand-in for the banner-ad loader interface of the ad SDK (no implementation is built).
package mobi.alriro.lib.bannerad;

public interface BannerAdLoader {
    void destroy();
}
