package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;

/**
 * The stickers of one sticker group: every image file in the group's asset folder
 * (stickers/&lt;folder&gt;/), in file-name order. GIPHY and DIY have no asset folder (their stickers
 * come from GiphyAssetsManager and DiyStickerAssetsManager), so their lists are empty.
 */
public class VideoStickerManager implements WBManager {

    private List<ImgStickerRes> resList = new ArrayList<ImgStickerRes>();

    public VideoStickerManager(Context context, StickerTypeEnum type) {
        String folder = getFolder(type);
        if (folder == null) {
            return;
        }
        String[] files;
        try {
            files = context.getAssets().list("stickers/" + folder);
        } catch (IOException e) {
            return;
        }
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        // Stickers are placed at a third of the screen width.
        int width = Math.round(DensityUtil.getScreenWidth(context) / 3f);
        for (String file : files) {
            // Sub-folders (e.g. the group's "icon" folder) and their files are skipped: a folder
            // is listed by its name (no extension), some asset managers list its files as "dir/file".
            if (!file.contains(".") || file.contains("/")) {
                continue;
            }
            String path = "stickers/" + folder + "/" + file;
            ImgStickerRes res = new ImgStickerRes();
            res.setContext(context);
            res.setName(folder + "/" + file);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName(path);
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setImageFileName(path);
            res.setGroupName(folder);
            res.setShowWidth(width);
            resList.add(res);
        }
    }

    private static String getFolder(StickerTypeEnum type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case EMOJI:
                return "emoji";
            case SUMMER:
                return "summer";
            case CARTOON:
                return "cartoon";
            case BEACH:
                return "beach";
            case CMOJI_GIF:
                return "gif_cmoji";
            case FONT:
                return "font";
            case LOVEDAY_GIF:
                return "loveday_gif";
            case SOCIAL_ICON:
                return "social_icon";
            case TRAVEL:
                return "travel";
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }
}
