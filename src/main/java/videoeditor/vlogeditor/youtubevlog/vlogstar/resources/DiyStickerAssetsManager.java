/*
 * Builds the list of user-made stickers from a diySticker folder in external storage, one
 * ImgStickerRes per non-empty file, sorted newest first by a time read from each file name. The
 * list is filled once, in the constructor, for the DIY type. Afterwards addRes puts the first
 * sticker from StickerSwap.resList at the front, and removeRes deletes a sticker's file, asks the
 * media scanner to rescan that path and drops the entry.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StickerSwap;

public class DiyStickerAssetsManager implements WBManager {

	private Context mContext;
	private List<ImgStickerRes> resList;

	@Override
	public boolean isRes(String name) {
		return false;
	}

	/**
	 * Orders by addTime descending, so time 200 comes before time 100; equal times keep their
	 * order, since Collections.sort is stable.
	 */
	private class SortComparator implements Comparator<ImgStickerRes> {
		@Override
		public int compare(ImgStickerRes lhs, ImgStickerRes rhs) {
			long lhsTime = lhs.getAddTime();
			long rhsTime = rhs.getAddTime();
			//倒序
			if (lhsTime > rhsTime) {
				return -1;
			} else if (lhsTime < rhsTime) {
				return 1;
			}
			return 0;
		}
	}

	public DiyStickerAssetsManager(Context context, StickerTypeEnum type) {
		this.mContext = context;
		// A null type returns before resList is created, leaving it null; any type other than DIY
		// gets an empty list.
		if(type==null){
			return;
		}
		resList = new ArrayList<ImgStickerRes>();
		if (type == StickerTypeEnum.DIY) {
			initListFromNative();
		}

	}


	@Override
	public int getCount() {
		Log.i("DiyStickerAssetsManager", "getCount: " + resList.size());
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		WBRes res;
		for (int i = 0; i < resList.size(); i++) {
			res = resList.get(i);
			if (res.getName().compareTo(name) == 0)
				return res;
		}
		return null;
	}

	private void initListFromNative() {
		String aPPName = PlayerSettings.appName;
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getPath();
		// The folder is <external storage>/<PlayerSettings.appName>/diySticker; if that path is
		// not a directory the list stays empty.
		String path = sdCardPath + "/" + aPPName + "/diySticker";
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			// Each sticker is shown at half the screen width, rounded, so a 1080-pixel-wide screen
			// gives 540.
			int width= Math.round(0.5f * DensityUtil.getScreenWidth(mContext));
			ImgStickerRes imgRes=null;
			for (int i = 0; i < files.length; i++) {
				File file2 = files[i];
				// Zero-length files are deleted instead of listed.
				if (file2 != null&&file2.length()!=0) {
					String filePath = file2.getAbsolutePath();
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					long time;
					try {
						// Takes the text between the first underscore and the first dot, so
						// a_123.png gives 123, and 123.png with no underscore also gives 123.
						time=Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
					} catch (Exception e) {
						// A name without that time falls back to now, so that file sorts as newest.
						time=System.currentTimeMillis();
					}
					imgRes = new ImgStickerRes();

					imgRes.setContext(mContext);
					imgRes.setName(fileName);
					imgRes.setImageType(WBRes.LocationType.CACHE);
					imgRes.setIconType(WBRes.LocationType.CACHE);
					imgRes.setImageFileName(filePath);
					imgRes.setIconFileName(filePath);
					imgRes.setGroupName("diySticker");
					imgRes.setShowWidth(width);
					imgRes.setAddTime(time);
					resList.add(imgRes);
				} else {
					file2.delete();
				}

			}
			if (resList.size() > 1) {
				SortComparator comparator = new SortComparator();
				try {
					Collections.sort(resList, comparator);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("DiyStickerAssetsManager", "initData: " + resList.size());

	}



	/**
	 * Takes only the first entry of StickerSwap.resList, and only when it is non-null; inserting
	 * at index 0 keeps the newest-first order.
	 */
	public void addRes() {
		if (StickerSwap.resList != null) {
			int size = StickerSwap.resList.size();
			if (size > 0) {
				ImgStickerRes addRes= StickerSwap.resList.get(0);
				if(addRes!=null){
					resList.add(0, addRes);
				}
			}
		}
	}

	public void removeRes(int position) {
		// Positions at or past the end are ignored.
		if(position<resList.size()){
			ImgStickerRes imgStickerRes = resList.get(position);
			File file=new File(imgStickerRes.getImageFileName());
			if(file.exists()){
				file.delete();
			}
			// Asks the media scanner to rescan the deleted file's path; the entry is removed last,
			// which shifts every later position down by one.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			mContext.sendBroadcast(intent);
			resList.remove(position);
		}
	}

}
