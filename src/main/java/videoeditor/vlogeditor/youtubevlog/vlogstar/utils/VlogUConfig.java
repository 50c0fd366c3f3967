package videoeditor.vlogeditor.youtubevlog.vlogstar.utils;

/**
 * Which background list holds the chosen background: 1 the colour list, 2 the style list.
 */
public class VlogUConfig {

    public static int BACKGROUND_SELECT;
}
