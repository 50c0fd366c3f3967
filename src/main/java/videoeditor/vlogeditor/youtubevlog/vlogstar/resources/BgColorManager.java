/*
 * Keeps one shared manager that fills colorList with 33 solid-colour backgrounds when it is
 * created, then serves them by position or by name. The initAssetItem overloads and
 * initAssetGalleryItem build different resource kinds (asset image or tile, blur, solid colour,
 * library gradient) with the manager's context, but the constructor calls only the single-colour
 * overload. No shown method changes the list after construction, so positions stay fixed for as
 * long as the instance lives.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgColorManager implements WBManager {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static BgColorManager bgImageManager = null;

	/**
	 * Context from the first getInstance call; every resource built here gets this same context.
	 */
	private Context context;

	private List<WBRes> styleList = new ArrayList<WBRes>();
	private List<WBRes> colorList = new ArrayList<WBRes>();
	/**
	 * Creates the manager only when none exists, so the context passed on later calls is ignored
	 * and the first caller's context stays in use.
	 */
	public static BgColorManager getInstance(Context context) {
		if (bgImageManager == null) {
			bgImageManager = new BgColorManager(context);
		}
		return bgImageManager;
	}

	private BgColorManager(Context context) {
		this.context = context;
		// Insertion order fixes positions: bg_1 is position 0 and bg_33 is position 32, and
		// getColorRes(int) and indexColorOf rely on this order.
		colorList.add(initAssetItem("bg_1","",Color.parseColor("#FFFFFF")));
		colorList.add(initAssetItem("bg_2","",Color.parseColor("#CCCCCC")));
		colorList.add(initAssetItem("bg_3","",Color.parseColor("#666666")));
		colorList.add(initAssetItem("bg_4","",Color.parseColor("#000000")));
		colorList.add(initAssetItem("bg_5","",Color.parseColor("#F5CEC4")));
		colorList.add(initAssetItem("bg_6","",Color.parseColor("#E89D8F")));
		colorList.add(initAssetItem("bg_7","",Color.parseColor("#D24F53")));
		colorList.add(initAssetItem("bg_8","",Color.parseColor("#B02324")));
		colorList.add(initAssetItem("bg_9","",Color.parseColor("#FFE985")));
		colorList.add(initAssetItem("bg_10","",Color.parseColor("#FBD735")));
		colorList.add(initAssetItem("bg_11","",Color.parseColor("#EFAF5E")));
		colorList.add(initAssetItem("bg_12","",Color.parseColor("#ED793A")));
		colorList.add(initAssetItem("bg_13","",Color.parseColor("#E83222")));
		colorList.add(initAssetItem("bg_14","",Color.parseColor("#F9DFE3")));
		colorList.add(initAssetItem("bg_15","",Color.parseColor("#F09BB4")));
		colorList.add(initAssetItem("bg_16","",Color.parseColor("#EA5098")));
		colorList.add(initAssetItem("bg_17","",Color.parseColor("#FB1362")));
		colorList.add(initAssetItem("bg_18","",Color.parseColor("#D39ED3")));
		colorList.add(initAssetItem("bg_19","",Color.parseColor("#B856AA")));
		colorList.add(initAssetItem("bg_20","",Color.parseColor("#A70086")));
		colorList.add(initAssetItem("bg_21","",Color.parseColor("#610384")));
		colorList.add(initAssetItem("bg_22","",Color.parseColor("#1498FF")));
		colorList.add(initAssetItem("bg_23","",Color.parseColor("#335AA6")));
		colorList.add(initAssetItem("bg_24","",Color.parseColor("#3734EE")));
		colorList.add(initAssetItem("bg_25","",Color.parseColor("#23027E")));
		colorList.add(initAssetItem("bg_26","",Color.parseColor("#3CD8FF")));
		colorList.add(initAssetItem("bg_27","",Color.parseColor("#00698B")));
		colorList.add(initAssetItem("bg_28","",Color.parseColor("#0A326F")));
		colorList.add(initAssetItem("bg_29","",Color.parseColor("#80CFB0")));
		colorList.add(initAssetItem("bg_30","",Color.parseColor("#3D8B7E")));
		colorList.add(initAssetItem("bg_31","",Color.parseColor("#0C6843")));
		colorList.add(initAssetItem("bg_32","",Color.parseColor("#3CAF3F")));
		colorList.add(initAssetItem("bg_33","",Color.parseColor("#4E8C00")));
	}

	/**
	 * IMAGE gives a plain BgImageRes, while TILE, COLOR or BLUR all give a BgTileImageRes, which
	 * tiles the asset image instead of loading it directly.
	 */
	protected BgImageRes initAssetItem(String name, String iconFileName, String imagePath, BgResType bgType) {
		BgImageRes item;

		if (bgType == BgResType.IMAGE) {
			item = new BgImageRes();
		} else {
			item = new BgTileImageRes();
		}

		item.setContext(context);
		item.setName(name);
		item.setIconFileName(iconFileName);
		item.setIconType(WBRes.LocationType.ASSERT);

		item.setBgType(bgType);
		item.setImageFileName(imagePath);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setCircle(true);
		return item;
	}

	/**
	 * Builds a blur background with only a name and an asset icon; no image file or bgType is set.
	 */
	protected BlurBackgroundRes initAssetItem(String name, String iconFileName) {
		BlurBackgroundRes item;
		item = new BlurBackgroundRes();

		item.setContext(context);
		item.setName(name);
		item.setIconFileName(iconFileName);
		item.setIconType(WBRes.LocationType.ASSERT);

		return item;
	}

	private BgGalleryImageRes initAssetGalleryItem(String name, String filename) {
		BgGalleryImageRes item;
		item = new BgGalleryImageRes();

		item.setContext(context);
		item.setIconFileName(filename);
		item.setIconType(WBRes.LocationType.ASSERT);
		return item;
	}

	/**
	 * Builds a solid-colour background with type COLOR, storing the colour through
	 * BgColorImageRes.setColor.
	 */
	protected BgImageRes initAssetItem(String name, String iconFileName, int color) {
		BgColorImageRes item = new BgColorImageRes();
		item.setContext(context);
		item.setName(name);
		item.setColor(color);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		item.setBgType(BgResType.COLOR);

		return item;
	}
	/**
	 * Returns the library's gradient class, not this package's BgShaderColorImageRes, with start,
	 * centre and end colours set.
	 */
	protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startcolor,int centerColor, int endColor) {
		mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes item = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
		item.setContext(context);
		item.setName(name);
		item.setStartColor(startcolor);
		item.setCenterColor(centerColor);
		item.setEndColor(endColor);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		return item;
	}
	/**
	 * Two-colour variant of the gradient overload; the centre colour is not set.
	 */
	protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startcolor, int endColor) {
		mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes item = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
		item.setContext(context);
		item.setName(name);
		item.setStartColor(startcolor);
		item.setEndColor(endColor);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		return item;
	}

	@Override
	public int getCount() {
		return styleList.size();
	}

	public int getColorCount() {
		return colorList.size();
	}

	@Override
	public WBRes getRes(int position) {
		return styleList.get(position);
	}

	/**
	 * Position must be in 0..getColorCount()-1 (0..32 after construction); outside that, List.get
	 * throws IndexOutOfBoundsException.
	 */
	public WBRes getColorRes(int position){
		return colorList.get(position);
	}
	@Override
	public WBRes getRes(String name) {
		WBRes res;
		for (int i = 0; i < styleList.size(); i++) {
			res = styleList.get(i);
			if (res.getName().compareTo(name) == 0)
				return res;
		}
		return null;
	}

	/**
	 * Linear search for an exact, case-sensitive name; the first match wins and null means no
	 * entry has that name.
	 */
	public WBRes getColorRes(String name){
		WBRes res;
		for (int i = 0; i < colorList.size(); i++) {
			res = colorList.get(i);
			if (res.getName().compareTo(name) == 0)
				return res;
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
	public int indexOf(BgImageRes res) {
		return styleList.indexOf(res);
	}

	/**
	 * Matches with equals and returns -1 for a resource that is not in the palette.
	 */
	public int indexColorOf(BgImageRes res) {
		return colorList.indexOf(res);
	}

}
