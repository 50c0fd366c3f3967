package com.fentalix.onlinemusic.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Hand-over box between the online list and the Downloads tab: after each finished download it
 * holds just the new track, which OnlineMusicManager.addListdata appends.
 */
public class OnlineMusicSwap {
    public static List<MusicRes> resList = new ArrayList<>();
}
