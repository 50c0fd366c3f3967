/*
 * Decodes an image Uri into a downsampled bitmap and turns it upright. The EXIF orientation is
 * read first: by path for file Uris, or through BitmapUtils for content Uris with a path lookup as
 * fallback. The Uri is then opened once to read the bounds and again to decode at a sample size.
 * The result is rotated only when the angle is nonzero.
 */
package mobi.alriro.ffplayerlib.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class BitmapLoader {

	//根据指定的缩放比 对应thumbsize/width/height(要小于实际允许的大小)
	public static Bitmap decodeBitmap(Context context, Uri fUri, int targetSize){
		Bitmap rtmap=null;
		String scheme=fUri.getScheme();
		// -1 marks an orientation that could not be read; both -1 and 0 skip rotation.
		int degree=-1;
		//判断Uri是什么方式的Uri？
		if(scheme!=null){
			if(scheme.equalsIgnoreCase("file")){

				//通过文件方式来得到方向
				ExifInterface exif;
				try {
					exif = new ExifInterface(fUri.getPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					degree = (int) BitmapUtils.orientationToDegree(orientation);
				} catch (Exception e) {
				}
			}else if(scheme.equalsIgnoreCase("content")){
				//通过图库方式来得到方向
				try {
					degree=BitmapUtils.getOrientation(context, fUri);
				} catch (Exception e1) {
					try {
						String filepath= BitmapUtils.getPathFromUri(context, fUri);
						ExifInterface exif = new ExifInterface(filepath);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
						degree = (int) BitmapUtils.orientationToDegree(orientation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		try{
			InputStream sm = context.getContentResolver().openInputStream(fUri);
			// The bounds are read from a separate stream because a consumed stream cannot be
			// rewound for the real decode.
			BitmapFactory.Options opts=BitmapUtils.getImageOptions(context.getContentResolver().openInputStream(fUri));
			sm.close();

			sm = context.getContentResolver().openInputStream(fUri);
			// targetSize bounds both width and height.
			Bitmap decoded=decodeSampled(sm, opts, targetSize,targetSize);
			sm.close();
			if(degree!=-1&&degree!=0){
				Matrix matrix=new Matrix();
				matrix.setRotate(degree,decoded.getWidth(),decoded.getHeight());
				Bitmap nbitmap=Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
				// createBitmap can return its source unchanged, so the source is recycled only
				// when a distinct bitmap was produced.
				if(decoded!=nbitmap&&!decoded.isRecycled()){
					decoded.recycle();
				}
				rtmap=nbitmap;
			}else{
				rtmap=decoded;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rtmap;
	}

	/**
	 * Needs opts already filled with the image bounds, since calculateInSampleSize reads them.
	 * RGB_565 halves memory against ARGB_8888 and drops alpha.
	 */
	private static Bitmap decodeSampled(InputStream opens,BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		opts.inJustDecodeBounds=true;
		int sz=BitmapUtils.calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inSampleSize=sz;
		opts.inPurgeable=true;
		opts.inInputShareable=true;
		opts.inJustDecodeBounds=false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(opens, null, opts);
	}

}
