/*
 * Supplies the single list of motion animations that can be applied to a photo. Each entry has a
 * normal and a pressed icon from the assets and the AnimBuilder subclass that produces the motion.
 * The first getInstance call builds the list with its context, and later calls reuse it.
 * getIndexOf maps an animation class back to its list position, and the WBManager methods serve
 * entries by index.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.anim.LeftTopAnimBuilder;
import mobi.alriro.ffplayerlib.anim.LeftAnimBuilder;
import mobi.alriro.ffplayerlib.anim.RightBottomAnimBuilder;
import mobi.alriro.ffplayerlib.anim.RightAnimBuilder;
import mobi.alriro.ffplayerlib.anim.AnimBuilder;
import mobi.alriro.ffplayerlib.anim.ZoomBigAnimBuilder;
import mobi.alriro.ffplayerlib.anim.ZoomMinAnimBuilder;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class PhotoAnimManager implements WBManager {

	private static PhotoAnimManager transManager;

	public static PhotoAnimManager getInstance(Context context) {
		if (transManager == null) {
			transManager = new PhotoAnimManager(context);
		}
		return transManager;
	}

	/**
	 * Six entries, in the order of their icon files: zoom in, zoom out, up right, up left, right,
	 * left. Entries are told apart by their animation class, not by the name string.
	 */
	private PhotoAnimManager(Context context) {
		transResList.add(initResItem(context, "zoomin", "videoanims/img_picedit_anim_zoomin.png","videoanims/img_picedit_anim_zoomin_pressed.png", ZoomBigAnimBuilder.class));
		transResList.add(initResItem(context, "zooout", "videoanims/img_picedit_anim_zoomout.png","videoanims/img_picedit_anim_zoomout_pressed.png", ZoomMinAnimBuilder.class));
		transResList.add(initResItem(context, "zooout", "videoanims/img_picedit_anim_upright.png","videoanims/img_picedit_anim_upright_pressed.png", RightBottomAnimBuilder.class));
		transResList.add(initResItem(context, "zooout", "videoanims/img_picedit_anim_upleft.png","videoanims/img_picedit_anim_upleft_pressed.png", LeftTopAnimBuilder.class));
		transResList.add(initResItem(context, "zooout", "videoanims/img_picedit_anim_right.png","videoanims/img_picedit_anim_right_pressed.png", RightAnimBuilder.class));
		transResList.add(initResItem(context, "zooout", "videoanims/img_picedit_anim_left.png","videoanims/img_picedit_anim_left_pressed.png", LeftAnimBuilder.class));
	}

	private List<VideoAnimRes> transResList = new ArrayList<VideoAnimRes>();

	private VideoAnimRes initResItem(Context context, String name, String iconPath,String selectedIconPath, Class<? extends AnimBuilder> animclass) {
		VideoAnimRes item = new VideoAnimRes();
		item.setContext(context);
		item.setName(name);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconPath);
		item.setSelectedIconPath(selectedIconPath);
		item.setAnimClass(animclass);
		return item;
	}

	/**
	 * Scans the list in order, comparing classes with equals, and the first match wins. A class
	 * that is not in the list, or null, falls back to 0, the zoom-in entry. Example:
	 * LeftAnimBuilder.class gives 5.
	 */
	public int getIndexOf(Class<? extends AnimBuilder> animclass){
		for(int i=0;i<transResList.size();i++){
			VideoAnimRes vaRes=transResList.get(i);
			if(vaRes.getAnimClass().equals(animclass)){
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getCount() {
		return transResList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return transResList.get(index);
	}

	/**
	 * Relies on the entries' equals through List.contains.
	 */
	public boolean contains(WBRes res) {
		return transResList.contains(res);
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
}
