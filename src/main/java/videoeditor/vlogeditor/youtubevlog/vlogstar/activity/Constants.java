/*
 * Holds two public static string constants, named as an app ID and an app key.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

public class Constants {

    /** QQ的APP_ID */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** WEIBO 的APP_KEY */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

}
