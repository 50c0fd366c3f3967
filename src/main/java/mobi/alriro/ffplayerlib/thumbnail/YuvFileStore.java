/*
 * Stores bitmaps as raw I420 frames in a hidden directory under external storage and reads them
 * back. Each key names two files: the pixel data, and a companion with the ".yuvsize" suffix
 * holding "width:height". loadYuv reads the companion first to size its buffer, and deleteYuv
 * removes both.
 */
package mobi.alriro.ffplayerlib.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

public class YuvFileStore {
	
	public static String getTempDir(){
		// mkdir creates only the last level. The path is rebuilt on every call.
		String selectedOutputPath = Environment.getExternalStorageDirectory().getPath() +"/" + ".tmpb/";
		File f = new File(selectedOutputPath);
		if(!f.exists()) f.mkdir();
		return f.getAbsolutePath();
	}
	
	// Writes the bitmap as I420 data to the temp dir; its "width:height" goes to a ".yuvsize" file beside it
	public static String saveYuv(String key,Bitmap bm){
		try{
			// Holding the bitmap's monitor makes other code that synchronizes on the same bitmap
			// wait during the copy.
			synchronized (bm) {
				int w=bm.getWidth();
				int h=bm.getHeight();
				// getByteCount covers the whole pixel buffer, row padding included, which is why
				// the getRowBytes stride is passed to the converter.
				byte[] rgb=new byte[bm.getByteCount()];
				ByteBuffer pixelBuffer=ByteBuffer.wrap(rgb);
				pixelBuffer.position(0);
				bm.copyPixelsToBuffer(pixelBuffer);
				// I420 is a full Y plane plus quarter-size U and V planes, so w*h*3/2 bytes, e.g.
				// 640x480 gives 460800.
				byte[] yuv=new byte[Math.round(w*h*3.0f/2.0f)];
				// The converter reads 2-byte RGB_565 pixels, so the bitmap must use that config.
				YuvUtil.rgb565ToI420(rgb, yuv, bm.getRowBytes(), w, h);
				String pth=getTempDir() +"/" + key;
				FileOutputStream fos=new FileOutputStream(pth);
				try{
					fos.write(yuv);
				}finally{
					fos.close();
				}
				String szpath=getTempDir() +"/" + key + ".yuvsize";
				String sz=w+":"+h;
				fos=new FileOutputStream(szpath);
				try{
					fos.write(sz.getBytes());
				}finally{
					fos.close();
				}
				pixelBuffer.clear();
				// Returns the data path on success; any exception yields null.
				return pth;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static byte[] loadYuv(String key,Point track){
		String path=getTempDir() +"/" + key;
		String szpath=getTempDir() +"/" + key + ".yuvsize";
		try{
			FileReader fs=new FileReader(szpath);
			BufferedReader br=new BufferedReader(fs);
			try{
			String sz=br.readLine();
			String[] sts=sz.split(":");
			if(sts.length==2){
				int w=Integer.valueOf(sts[0]);
				int h=Integer.valueOf(sts[1]);
				// track, when given, receives the stored size so the caller can interpret the
				// buffer.
				if(track!=null){
					track.x=w;
					track.y=h;
				}
				// Same size formula as saveYuv, so the width and height must match what was
				// written.
				byte[] yuv=new byte[Math.round(w*h*3.0f/2.0f)];
				FileInputStream ps=new FileInputStream(path);
				try{
					ps.read(yuv);
				}finally{
					ps.close();
				}
				return yuv;
			}else{
				fs.close();
				br.close();
			}
			}finally{
				br.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the size file is missing, lacks exactly two fields, or reading fails.
		return null;
	}
	public static void deleteYuv(String key){
		// Each of the two files is deleted only if it exists, so missing files are ignored.
		String pth=getTempDir() +"/" + key;
		File yuv=new File(pth);
		if(yuv.exists()){
			yuv.delete();
		}
		pth=getTempDir() +"/" + key + ".yuvsize";
		yuv=new File(pth);
		if(yuv.exists())
			yuv.delete();
	}
}
