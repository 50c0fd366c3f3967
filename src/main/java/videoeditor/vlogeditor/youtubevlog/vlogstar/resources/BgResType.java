/*
 * Background kinds held by BgImageRes and saved in its mementos.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

public enum BgResType {
	IMAGE,
	TILE,
	COLOR,
	BLUR
}
