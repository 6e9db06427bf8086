/*
 * Binds a voice message row and drives its playback through the shared MediaPlayerManager. init
 * builds the row at once when the audio file is stored, and otherwise downloads it and builds the
 * row on completion. createAudioRow reads the duration, resets the controls unless this file is
 * the one the shared player holds, and wires the play button. startPlayer creates the player, and
 * a Handler polls its position every 100 ms to move the seek bar tagged with the playing Uri.
 * Because one player serves all rows, a holder restores its seek listener and pause icon only when
 * the manager's Uri matches its file.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import it.wind.windtalk.Application.Foreground;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ChatAdapter;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ViewHolderAudio extends BaseViewHolder {

    public TextView durationTextView;
    public SeekBar audioSeekBar;
    public ProgressBar progressBar;
    public ImageView playImageView;
    /**
     * An "mm:ss" formatter in UTC, created in createAudioRow; setTimeZero and the seek listener
     * read it, so createAudioRow must have run first.
     */
    private SimpleDateFormat simpleDateFormat;
    private MediaPlayerManager mediaPlayerManager;
    private ChatAdapter chatAdapter;
    private Handler handler;
    /**
     * Duration in milliseconds taken from the file's metadata, then overwritten by the player's
     * duration once it is prepared.
     */
    private int total;
    /**
     * The bar that position updates go to, set in setSeekBar; the poll, play and the completion
     * listener all read it.
     */
    private SeekBar seekBar;
    /**
     * True only when a drag start paused playback, so the drag end resumes only in that case.
     */
    private boolean wasPlaying;
    /**
     * Message last bound to this holder, so a download finishing later only builds its own row.
     */
    private Message boundMessage;
    /**
     * Background listener added by this holder's last play, replaced on the next one.
     */
    private Foreground.Listener backgroundListener;

    public ViewHolderAudio(View viewHeader) {
        super(viewHeader);
        durationTextView = (TextView) viewHeader.findViewById(R.id.durationTextView);
        playImageView = (ImageView) viewHeader.findViewById(R.id.playImageView);
        audioSeekBar = (SeekBar) viewHeader.findViewById(R.id.audioSeekBar);
        progressBar = (ProgressBar) viewHeader.findViewById(R.id.progressBar);
        mediaPlayerManager = MediaPlayerManager.getInstance();
    }


    /**
     * Does nothing unless both arguments are non-null and the message is an AudioMessage. A
     * missing or zero-length file counts as not yet downloaded.
     */
    public void init(Message currentMessage, final ChatAdapter chatAdapter){

        if(ErrorManager.check(currentMessage != null) && ErrorManager.check(chatAdapter != null)) {
            this.chatAdapter = chatAdapter;
            this.boundMessage = currentMessage;
            if (currentMessage instanceof AudioMessage) {
                final AudioMessage audioMessage = (AudioMessage) currentMessage;
                File fileAudio = audioMessage.load();
                if (fileAudio != null && fileAudio.length() != 0) {
                    createAudioRow(fileAudio, chatAdapter);
                } else {
                    // Progress only shows the spinner; completion hides it and builds the row;
                    // failure hides it and shows a toast.
                    audioMessage.getDownloader().setListener(new AttachmentDownloader.EventsListener() {
                        @Override
                        public void onDownloadProgress(int amount, int total) {
                            progressBar.setVisibility(View.VISIBLE);
                            Logger.hardLong("Download in corso...");
                        }

                        @Override
                        public void onDownloadCompleted() {
                            if (boundMessage != audioMessage) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            try {
                                File fileAudio = audioMessage.load();
                                if (fileAudio != null && fileAudio.length() != 0) {
                                    createAudioRow(fileAudio, chatAdapter);
                                }
                            } catch (Exception ex) {
                                progressBar.setVisibility(View.GONE);
                                ErrorManager.exception(ex);
                            }
                            Logger.hardLong("Download completato");

                        }

                        @Override
                        public void onDownloadFailed() {
                            progressBar.setVisibility(View.GONE);
                            Utils.showToast("Errore durante il download dell'audio");
                            Logger.hardLong("Errore durante il download");
                        }
                    });
                    try {
                        // If startDownload throws FileNotFoundException, the error is reported and
                        // the row is left without playback controls.
                        audioMessage.getDownloader().startDownload();
                    } catch (FileNotFoundException e) {
                        ErrorManager.exception(e);
                    }
                }
            }
        }
    }
    /**
     * If the shared player holds no file or another file, the row is reset to a play icon, zero
     * progress, and no seek listener or tag, so a recycled holder shows no stale position. If the
     * player holds this file, the bar is re-tagged and re-hooked, the player's listeners are
     * pointed at this holder, and the pause icon shows while audio plays.
     */
    private void createAudioRow(final File audiofile, final ChatAdapter chatAdapter) {

        if(ErrorManager.check(audiofile != null) && ErrorManager.check(chatAdapter != null)) {
            final Uri uriFileAudio = Uri.fromFile(audiofile);
            if (mediaPlayerManager.getFilePlay() == null || !mediaPlayerManager.getFilePlay().equals(uriFileAudio)) {
                playImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.ic_media_play));
                audioSeekBar.setOnSeekBarChangeListener(null);
                audioSeekBar.setProgress(0);
                audioSeekBar.setTag(null);
            } else if (mediaPlayerManager.getFilePlay() != null && mediaPlayerManager.getFilePlay().equals(uriFileAudio)) {

                setSeekBar();

                initPlayerListener();

                if (mediaPlayerManager.getPlayer() != null && mediaPlayerManager.getPlayer().isPlaying()) {
                    playImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.ic_media_pause));
                }
            }

            // The duration stays "0" if extraction throws or returns null, which gives a max of 0
            // and a label of "00:00". For example, a duration string of "65000" gives a total of
            // 65000 and the label "01:05".
            String time = "0";
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(Application.getInstance().getCurrentActivity(), uriFileAudio);
                time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                ErrorManager.exception(e);
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
            }


            if (time == null) {
                time = "0";
            }

            total = Integer.valueOf(time);

            // The calendar is captured by the click listener and passed to startPlayer, which
            // zeroes it for the starting label.
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(total);
            simpleDateFormat = new SimpleDateFormat("mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            audioSeekBar.setMax(total);
            durationTextView.setText(simpleDateFormat.format(calendar.getTime()));

            // If nothing is claimed, this file claims the player and starts. If another file is
            // claimed, the whole list is refreshed so the old row resets, and then this file
            // starts. If this file is claimed, the tap toggles pause and play.
            playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uriFileAudio = Uri.fromFile(audiofile);
                    if(mediaPlayerManager.getFilePlay() == null){
                        mediaPlayerManager.setFilePlay(uriFileAudio);
                        startPlayer(uriFileAudio, calendar);
                    } else if (!mediaPlayerManager.getFilePlay().equals(uriFileAudio)) {
                        chatAdapter.notifyDataSetChanged();
                        mediaPlayerManager.setFilePlay(uriFileAudio);
                        startPlayer(uriFileAudio, calendar);
                    } else if (mediaPlayerManager.getPlayer() != null) {
                        if (mediaPlayerManager.getPlayer().isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                    }
                }
            });
        }
    }


    /**
     * Runs only while the shared player is playing and re-posts itself every 100 ms, so it ends by
     * itself after a pause or stop. It moves the bar only when the bar's tag equals the playing
     * Uri, so a recycled holder never shows another file's progress.
     */
    private Runnable moveSeekBarThread = new Runnable() {

        public void run() {
            if(mediaPlayerManager.getPlayer() != null && mediaPlayerManager.getPlayer().isPlaying()){
                Logger.i("ViewHolderAudio", "moveSeekBarThread");
                int mediaPos_new = mediaPlayerManager.getPlayer().getCurrentPosition();
                int mediaMax_new = mediaPlayerManager.getPlayer().getDuration();

                if(seekBar != null && seekBar.getTag() != null) {
                    if(seekBar.getTag().equals(mediaPlayerManager.getFilePlay())) {
                        seekBar.setMax(mediaMax_new);
                        seekBar.setProgress(mediaPos_new);
                    }
                }

                handler.postDelayed(this, 100); //Looping the thread after 0.1 second
            }
        }
    };
    /**
     * Creates a Handler on the calling thread's looper and schedules the first position poll 100
     * ms later.
     */
    private void startHandler(){
        handler = new Handler();
        handler.removeCallbacks(moveSeekBarThread);
        handler.postDelayed(moveSeekBarThread, 100);
    }

    /**
     * Callers check that the player is non-null. The position is kept, so play resumes from the
     * seek bar.
     */
    private void pause() {
        mediaPlayerManager.getPlayer().pause();
        playImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.ic_media_play));
    }

    /**
     * Stops and resets any playing player, sets the label to 00:00, and tags and hooks the bar
     * before creating the new player, because the tag must carry the Uri just claimed.
     * MediaPlayer.create returns null on failure, and initPlayerListener then does nothing.
     */
    private void startPlayer(final Uri uriFileAudio, Calendar calendar) {

        if(ErrorManager.check(uriFileAudio != null)) {

            if (mediaPlayerManager.getPlayer() != null && mediaPlayerManager.getPlayer().isPlaying()) {
                mediaPlayerManager.getPlayer().stop();
                mediaPlayerManager.getPlayer().reset();
            }

            setTimeZero(calendar);
            setSeekBar();

            //init
            mediaPlayerManager.setPlayer(MediaPlayer.create(Application.getInstance().getCurrentActivity(), uriFileAudio));
            initPlayerListener();

            // Stops playback when the app goes to the background. Each listener removes itself
            // after firing once, and every call replaces the one this holder added before.
            if (backgroundListener != null) {
                Foreground.get().removeListener(backgroundListener);
            }
            backgroundListener = new Foreground.Listener() {
                @Override
                public void onBecameForeground() {
                }

                @Override
                public void onBecameBackground() {
                    stopPlayer();
                    Foreground.get().removeListener(this);
                }

            };
            Foreground.get().addListener(backgroundListener);
        }
    }

    /**
     * Does nothing without a player. MediaPlayer keeps only one listener of each kind, so a
     * rebound holder that calls this takes over the UI updates from the previous one.
     */
    private void initPlayerListener(){
        if(mediaPlayerManager.getPlayer() != null) {
            mediaPlayerManager.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Takes the duration from the player and starts playback from the bar's
                    // position.
                    total = mediaPlayerManager.getPlayer().getDuration();
                    play();
                }
            });

            mediaPlayerManager.getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.i("", mp + "*" + what + "*" + extra);
                    ErrorManager.error(mp + "*" + what + "*" + extra, ErrorManager.Severity.WARNING);
                    // Returning false makes MediaPlayer also call the completion listener after an
                    // error.
                    return false;
                }
            });

            mediaPlayerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Shows the full duration (for example, 65000 ms as "01:05"), moves the bar
                    // back to 0, and restores the play icon. The file stays claimed, so the next
                    // tap restarts through play().
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mediaPlayerManager.getPlayer().getDuration());
                    simpleDateFormat = new SimpleDateFormat("mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    durationTextView.setText(simpleDateFormat.format(calendar.getTime()));
                    seekBar.setProgress(0);
                    playImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.ic_media_play));
                }
            });
        }
    }

    /**
     * Tags the bar with the Uri the manager currently holds, which the poll matches against; it
     * therefore needs filePlay to be set first.
     */
    private void setSeekBar(){
        audioSeekBar.setTag(mediaPlayerManager.getFilePlay());
        seekBar = audioSeekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(mediaPlayerManager.getPlayer() != null) {
                    if (fromUser) {
                        mediaPlayerManager.getPlayer().seekTo(progress);
                        seekBar.setProgress(progress);
                    }
                    if (progress != 0 ) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(0);
                        // The lenient Calendar rolls extra milliseconds into seconds and minutes
                        // from the epoch, so a position of 65000 formats as "01:05".
                        calendar.set(Calendar.MILLISECOND, mediaPlayerManager.getPlayer().getCurrentPosition());
                        durationTextView.setText(simpleDateFormat.format(calendar.getTime()));
                        calendar.clear();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(mediaPlayerManager.getPlayer() != null && mediaPlayerManager.getPlayer().isPlaying()) {
                    wasPlaying = true;
                    pause();
                } else {
                    wasPlaying = false;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(mediaPlayerManager.getPlayer() != null && wasPlaying) {
                    play();
                    wasPlaying = false;
                }
            }
        });

        startHandler();
    }

    /**
     * Seeks to the bar's progress before starting, so playback resumes wherever the thumb was
     * left; it needs setSeekBar to have run, since it reads seekBar.
     */
    private void play() {
        mediaPlayerManager.getPlayer().seekTo(seekBar.getProgress());
        mediaPlayerManager.getPlayer().start();
        startHandler();
        playImageView.setImageDrawable(Application.getInstance().getResources().getDrawable(R.drawable.ic_media_pause));
    }

    /**
     * Called from the background listener. It stops and resets a playing player and clears the
     * claimed Uri, then refreshes the list so audio rows rebind to the idle state. The refresh
     * runs even when nothing was playing.
     */
    public void stopPlayer() {
        if(mediaPlayerManager.getPlayer() != null && mediaPlayerManager.getPlayer().isPlaying()){
            mediaPlayerManager.getPlayer().stop();
            mediaPlayerManager.getPlayer().reset();
            mediaPlayerManager.setFilePlay(null);
        }
        try {
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }



    /**
     * Zeroes the minutes and seconds and shows the result, so the label reads "00:00" at the start
     * of playback; leftover milliseconds do not appear in mm:ss.
     */
    private void setTimeZero(Calendar calendar) {
        if(ErrorManager.check(calendar != null)) {
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            durationTextView.setText(simpleDateFormat.format(calendar.getTime()));
        }
    }


}
