/*
 * Keeps one lazily created instance holding a MediaPlayer and the Uri of the file it plays. Every
 * audio row reads this shared state to tell whether the current player belongs to its own file.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerManager {

    private MediaPlayer player;
    private Uri filePlay;

    private static MediaPlayerManager instance = null;

    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    private MediaPlayerManager() {

    }

    public Uri getFilePlay() {
        return filePlay;
    }

    public void setFilePlay(Uri filePlay) {
        this.filePlay = filePlay;
    }


    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Returns false and does nothing when no player is held. Otherwise it stops a playing player,
     * resets and releases it, and clears both fields.
     */
    public boolean stopPlayer(){
        boolean isStop = false;
        if(player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            filePlay = null;
            player = null;
            isStop = true;
        }

        return isStop;
    }
}
