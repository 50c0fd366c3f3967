package mobi.alriro.lib.sysutillib;

/** PrefUtil under the name some callers use (same store, same members). */
public class SysConfigUtil extends PrefUtil {
}
