package mobi.alriro.lib.sysutillib;

/** NetUtil under the name some callers use (same check). */
public class NetworkUtils extends NetUtil {
}
