/*
 * Grabs a MINI_KIND frame from a video file, centre-crops it to the requested size and recycles
 * the intermediate frame. Returns null when no usable frame is obtained.
 */
package mobi.alriro.ffplayerlib.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoThumbnailer {
	public static Bitmap createThumbnail(String videoPath, int thumbW, int thumbH){
		Bitmap frame= ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if(frame!=null&&!frame.isRecycled()){
			return ThumbnailUtils.extractThumbnail(frame, thumbW, thumbH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
        return null;
	}
}
