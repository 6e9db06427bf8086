/*
 * Plays one video file full screen with standard media controls. onCreate takes the path from the
 * intent, keeps only its file name and asks StorageUtility for the stored file; when the file is
 * found it calls playVideo, otherwise it closes with an error toast. playVideo sizes the VideoView
 * to the display and shows a spinner until the player is prepared, then starts playback. Playback
 * errors hide the spinner and show a toast. onResume reapplies full-screen mode each time the
 * activity returns.
 */
package it.wind.windtalk.UI.View;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.File;

/**
 * To manage a full screen video.
 */
public class FullScreenVideoActivity extends BaseActivity {

    public static final String TAG = FullScreenVideoActivity.class.getSimpleName();

    private VideoView fullVideoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_video);

        Bundle bundle = getIntent().getExtras();
        String path = null;

        if(bundle != null) {
            // The extra is a string array whose first element is the video path.
            String[] strings = bundle.getStringArray("FullScreenVideoKey");
            path = strings[0];
        }

        if(path != null) {

            StorageUtility storageUtility = StorageUtility.getInstance();
            // Only the part after the last '/' is used as the lookup name. For example,
            // 'media/v/clip.mp4' gives 'clip.mp4', and a path without '/' is used whole because
            // lastIndexOf returns -1.
            File videoFile = storageUtility.loadFileVideoFromStorage(path.substring(path.lastIndexOf('/') + 1));

            if(videoFile != null) {

                // The views are looked up only on this branch, so playVideo must not run before a
                // file has been found.
                progressBar = (ProgressBar)findViewById(R.id.progressBar);
                fullVideoView = (VideoView)findViewById(R.id.fullVideoView);

                playVideo(videoFile);

            } else {
                finish();
                Utils.showToast(R.string.error_open_video);
            }

        } else {
            finish();
            Utils.showToast(R.string.error_open_video);
        }

    }


    /**
     * Fills a new DisplayMetrics from the default display; playVideo uses its pixel width and
     * height as the video view's minimum size.
     */
    private DisplayMetrics getScale() {

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);

        return display;

    }


    private void playVideo(File videoFile) {

        if(ErrorManager.check(videoFile != null)) {

            // The spinner stays visible until onPrepared or an error hides it.
            progressBar.setVisibility(View.VISIBLE);

            try {

                MediaController mediaController = new MediaController(this);

                fullVideoView.setMinimumWidth(getScale().widthPixels);
                fullVideoView.setMinimumHeight(getScale().heightPixels);
                fullVideoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
                fullVideoView.setMediaController(mediaController);

                fullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Nothing to do when the video ends.
                    }
                });


                fullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Preparation is asynchronous, so playback can start only here, once the
                        // player reports that it is ready.
                        progressBar.setVisibility(View.GONE);
                        fullVideoView.start();

                    }
                });

                fullVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // UI work goes through the activity that Application reports as current.
                        // It is skipped when no activity is set or that activity is finishing.
                        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

                            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Utils.showToast(R.string.error_open_video);
                                }

                            });

                        }

                        // Returning true marks the error as handled, so the completion listener is
                        // not called for it.
                        return true;

                    }
                });

            } catch (Exception ex) {

                // A setup failure hides the spinner and closes the screen, again only through a
                // live current activity.
                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

                    Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }

                    });

                }

            }

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() != R.id.home) {

            // Errors from the playback state are logged rather than thrown, so finish still runs.
            try {

                if(fullVideoView.isPlaying()) {

                    fullVideoView.stopPlayback();
                }

            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }

            finish();

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume so full-screen mode comes back when the activity returns to
        // the foreground; the system UI flag needs API 16.
        if(Build.VERSION.SDK_INT < 16) {
            //Set the flag as being a fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //Call the newer API
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

}
