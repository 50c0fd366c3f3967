/*
 * Wraps one MediaPlayer that plays a single file path at a time. A caller stores the path with
 * setCurrentMusicPath, then calls start or prepare. Each of these resets the player and loads that
 * path. The remaining methods pass straight through to the player for seeking, position, duration,
 * pause, resume and stop. release frees the player and clears the field, which ends use of the
 * instance.
 */
package com.fentalix.onlinemusic.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

public class MusicPlayService{


    /**
     * Stays null until set; start and prepare pass it straight to setDataSource.
     */
    private String currentMusicPath=null;
    private MediaPlayer player;
    private AssetManager assetManager;
    public MusicPlayService(Context context){

        player=new MediaPlayer();
        assetManager=context.getAssets();
    }

    public void setCurrentMusicPath(String currentMusicPath){
        this.currentMusicPath=currentMusicPath;
    }

    public String getCurrentMusicPath(){
        return currentMusicPath;
    }
    public void start(){
        // Reset returns the player to idle, so setDataSource is allowed even when a file is
        // already loaded or playing.
        player.reset();

        try{
            player.setDataSource(currentMusicPath);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                }
            });
        }catch(Exception e) {
            // Any failure in loading or preparing is only printed, and the player stays in
            // whatever state the failing call left it.
            e.printStackTrace();
        }
    }
    public void prepare(){
        player.reset();
        try {
            player.setDataSource(currentMusicPath);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void seekTo(long position){
        // The position is narrowed to int because MediaPlayer.seekTo takes an int.
        player.seekTo((int)position);
    }

    //获取当前播放时间
    public int getPlayTime(){
        return player.getCurrentPosition();
    }

    //获取音乐时间
    public int getDuration(){
        return player.getDuration();
    }

    //暂停
    public void pause(){
        if (player.isPlaying()) {
            player.pause();
        }
    }


    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void keepOn(){
        if(!player.isPlaying())
            player.start();
    }

    public void stop(){
        if(player.isPlaying())
            player.stop();
    }

    public void release(){
        if(player!=null){
            player.release();
            // With the field cleared, a second release call does nothing.
            player=null;
        }
    }



}
