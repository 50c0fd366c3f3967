/*
 * Holds one music track for the editor: where it comes from (assets path, local file or URL), its
 * name and author, the total length, the chosen range, the editor strip widths and a download
 * flag. Apart from clone and getMusicTime, each member only stores or returns a field. clone makes
 * a shallow copy through Object.clone, which is allowed because the class implements Cloneable, so
 * the copy shares the same String references.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * A music track: bundled (assets, copied to a local file before use), on the device, or online
 * (URL, downloaded to musicNativePath). startTime/endTime is the chosen range in ms; musicWidth and
 * mValidWidthScale are the strip widths in the editor as fractions of the video length.
 */
public class MusicRes extends WBRes implements Cloneable {

	private String musicId;
	private String musicName;
	private String musicAuthor;
	private String musicAssetsPath;
	private String musicNativePath;
	private String urLPath;
	private String imgURL;
	private long musicTotalTime;
	private long startTime;
	private long endTime;
	private float musicWidth;
	private float mValidWidthScale;
	private boolean downloadIng;

	@Override
	public MusicRes clone() throws CloneNotSupportedException {
		// Shallow copy: every field is copied as it is, and the strings are shared rather than
		// duplicated.
		return (MusicRes) super.clone();
	}

	/**
	 * Length of the chosen range in ms.
	 */
	public long getMusicTime() {
		// Nothing orders the two times, so the result is negative when endTime is before
		// startTime. For example, start 2000 and end 12000 give 10000, and an unset range (both 0)
		// gives 0.
		return endTime - startTime;
	}

	public String getMusicId() {
		return musicId;
	}

	/**
	 * Accepts any CharSequence and keeps its String form; null stays null.
	 */
	public void setMusicId(CharSequence musicId) {
		this.musicId = musicId == null ? null : musicId.toString();
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicAuthor() {
		return musicAuthor;
	}

	public void setMusicAuthor(String musicAuthor) {
		this.musicAuthor = musicAuthor;
	}

	public String getMusicAssetsPath() {
		return musicAssetsPath;
	}

	public void setMusicAssetsPath(String musicAssetsPath) {
		this.musicAssetsPath = musicAssetsPath;
	}

	public String getMusicNativePath() {
		return musicNativePath;
	}

	public void setMusicNativePath(String musicNativePath) {
		this.musicNativePath = musicNativePath;
	}

	public String getUrLPath() {
		return urLPath;
	}

	public void setUrLPath(String urLPath) {
		this.urLPath = urLPath;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public long getMusicTotalTime() {
		return musicTotalTime;
	}

	public void setMusicTotalTime(long musicTotalTime) {
		this.musicTotalTime = musicTotalTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getMusicWidth() {
		return musicWidth;
	}

	public void setMusicWidth(float musicWidth) {
		this.musicWidth = musicWidth;
	}

	public float getmValidWidthScale() {
		return mValidWidthScale;
	}

	public void setmValidWidthScale(float mValidWidthScale) {
		this.mValidWidthScale = mValidWidthScale;
	}

	public boolean isDownloadIng() {
		return downloadIng;
	}

	public void setDownloadIng(boolean downloadIng) {
		this.downloadIng = downloadIng;
	}
}
