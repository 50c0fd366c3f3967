/*
 * Builds the single list of sticker groups shown in the sticker menu, one StickerGroupRes per
 * StickerTypeEnum value used here. Each group gets its own VideoStickerManager, created from the
 * same context and the group's type, so opening a group means reading the manager stored on its
 * entry. The first getInstance call builds everything with its context, and later calls reuse it.
 * Lookup by name gives null or false.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;

public class StickerMenuManager implements WBManager {

    private static StickerMenuManager stickerManager;

    public static StickerMenuManager getInstance(Context context) {
        if(stickerManager == null){
            stickerManager = new StickerMenuManager(context);
        }
        return stickerManager;
    }

    /**
     * Eleven groups in menu order, starting with GIPHY and then DIY. The group names are
     * identifiers only and do not follow list position, so groups should be selected by index. All
     * eleven sticker managers are built here at once, so any work their constructors do happens on
     * the first getInstance call.
     */
    private StickerMenuManager(Context context){
        groupResList.add(initResItem(context, "group0","stickers/img_giphy_icon.png", StickerTypeEnum.GIPHY));

        groupResList.add(initResItem(context, "group1","stickers/img_diysticker_icon.png", StickerTypeEnum.DIY));

        groupResList.add(initResItem(context, "group22","stickers/icon_group/img_icon_sticker01.webp", StickerTypeEnum.EMOJI));

        groupResList.add(initResItem(context, "group25","stickers/icon_group/img_summer.webp", StickerTypeEnum.SUMMER));
        groupResList.add(initResItem(context, "group23","stickers/icon_group/img_cartoon.webp", StickerTypeEnum.CARTOON));
        groupResList.add(initResItem(context, "group6","stickers/icon_group/img_beach.webp", StickerTypeEnum.BEACH));
        groupResList.add(initResItem(context, "group14","stickers/gif_cmoji/icon/09.webp", StickerTypeEnum.CMOJI_GIF));
        groupResList.add(initResItem(context, "group24","stickers/icon_group/img_icon_gif03.webp", StickerTypeEnum.FONT));
        groupResList.add(initResItem(context, "group15","stickers/icon_group/img_loveday_icon.webp", StickerTypeEnum.LOVEDAY_GIF));
        groupResList.add(initResItem(context, "group12","stickers/social_icon/04.webp", StickerTypeEnum.SOCIAL_ICON));
        groupResList.add(initResItem(context, "group13","stickers/icon_group/img_travel_icon.png", StickerTypeEnum.TRAVEL));
    }

    private List<StickerGroupRes> groupResList = new ArrayList<StickerGroupRes>();

    private StickerGroupRes initResItem(Context context, String name, String iconPath, StickerTypeEnum type) {
        StickerGroupRes item = new StickerGroupRes();
        item.setContext(context);
        item.setName(name); 
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconPath);
        VideoStickerManager manager = new VideoStickerManager(context, type);
        item.setStickerManager(manager);
        return item;
    }

    @Override
    public int getCount() {
        return groupResList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return groupResList.get(index);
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
