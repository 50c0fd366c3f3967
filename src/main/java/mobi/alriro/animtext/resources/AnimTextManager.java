/*
 * Builds a fixed, ordered catalogue of text animation effects for a picker. Each entry pairs a
 * display name and an asset icon path with the AnimText subclass that renders the effect. The list
 * is filled once in the constructor, and callers read it by position through the WBManager
 * methods. An entry's position is its index in the picker, so the order of the add calls defines
 * what each position selects.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.FallAnimText;
import mobi.alriro.animtext.HorTranAnimText;
import mobi.alriro.animtext.HypercolorAnimText;
import mobi.alriro.animtext.JumpAnimText;
import mobi.alriro.animtext.PopUpAnimText;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.ShakeAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class AnimTextManager implements WBManager {

    /**
     * Used only while entries are built, so each AnimTextRes gets the same context.
     */
    Context context;
    /**
     * Java runs the resList field initializer before this constructor body, so the list exists
     * before the adds. Entry 0 is the "none" choice. It takes its label from a string resource
     * instead of a fixed English name and maps to DefaultAnimText, so that class's position is 0.
     */
    public AnimTextManager(Context context){
        this.context = context;
        resList.add(iniAnimTextRes(context.getString(R.string.none),"animtext/anim_icons/img_text_effect_00.png",DefaultAnimText.class));

        //彩色
        resList.add(iniAnimTextRes("Color","animtext/anim_icons/img_text_effect_07.png",HypercolorAnimText.class));

        //缩放
        resList.add(iniAnimTextRes("Zoom","animtext/anim_icons/img_text_zoom.png",ZoomAnimText.class));

        //抖动
        resList.add(iniAnimTextRes("Shake","animtext/anim_icons/img_text_shake.png", ShakeAnimText.class));

        // "Pop Up" sits at position 4, after the commented entries for none, colour, zoom and
        // shake.
        resList.add(iniAnimTextRes("Pop Up","animtext/anim_icons/img_text_effect_08.png",PopUpAnimText.class));

        //从左到右侧滑出现
        resList.add(iniAnimTextRes("Skew","animtext/anim_icons/img_text_effect_09.png",SkewAnimText.class));

        resList.add(iniAnimTextRes("Fader","animtext/anim_icons/img_text_effect_01.png",FaderAnimText.class));

        resList.add(iniAnimTextRes("Fall", "animtext/anim_icons/img_text_effect_02.png",FallAnimText.class));

        resList.add(iniAnimTextRes("HorTran","animtext/anim_icons/img_text_effect_03.png",HorTranAnimText.class));

        resList.add(iniAnimTextRes("VerTran","animtext/anim_icons/img_text_effect_04.png",VerTranAnimText.class));

        resList.add(iniAnimTextRes("Jump","animtext/anim_icons/img_text_effect_05.png", JumpAnimText.class));

        resList.add(iniAnimTextRes("Reveal", "animtext/anim_icons/img_text_effect_06.png", RevealAnimText.class));
    }

    List<AnimTextRes> resList = new ArrayList<>();

    /**
     * Builds an entry like the three-argument overload, but also records a purchase name and asks
     * the shared BuyMaterialManager for a matching purchase material.
     */
    private AnimTextRes iniAnimTextRes(String name, String iconFile, Class<? extends AnimText> clazz,String buyName){
        AnimTextRes animTextRes = new AnimTextRes();
        animTextRes.setName(name);
        animTextRes.setContext(context);
        animTextRes.setAnimClass(clazz);
        animTextRes.setIconType(WBRes.LocationType.ASSERT);
        animTextRes.setIconFileName(iconFile);
        animTextRes.setBuyName(buyName);
        animTextRes.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
        return animTextRes;
    }

    /**
     * Creates an entry whose icon is read from the app's assets through the ASSERT location type,
     * with no purchase data.
     */
    private AnimTextRes iniAnimTextRes(String name, String iconFile, Class<? extends AnimText> clazz){
        AnimTextRes animTextRes = new AnimTextRes();
        animTextRes.setName(name);
        animTextRes.setContext(context);
        animTextRes.setAnimClass(clazz);
        animTextRes.setIconType(WBRes.LocationType.ASSERT);
        animTextRes.setIconFileName(iconFile);
        return animTextRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Positions follow the constructor's add order. An index outside 0 to getCount()-1 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int position) {
        return resList.get(position);
    }

    @Override
    public WBRes getRes(String nameEn) {
        return null;
    }

    @Override
    public boolean isRes(String nameEn) {
        return false;
    }
}
