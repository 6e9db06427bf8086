/*
 * Records a voice note while the user holds the record control. While recording, an audio panel
 * slides in from the right and the text-compose panel slides out to the left. init must run first,
 * since the display metrics and the views it looks up are used by every later call. showAudio
 * starts the timer and the recorder and stores the file name. hideAudio stops both and works out
 * the clip length. A clip longer than one second that was not cancelled is saved, added to the
 * chat adapter and sent on the thread; any other clip only produces a toast. The visibility flag
 * pairs each show with one hide and makes repeated calls no-ops.
 */
package it.wind.windtalk.UI.Activity.Chat.Helper;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Chronometer;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioManager {

    /**
     * Non-null only between a startRecording that created it and the stopRecording that releases
     * it.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Kept here only for the caller through its getter and setter; nothing in this class reads it.
     */
    private int slideStart;
    /**
     * Slide threshold in pixels, set by init.
     */
    private int SLIDE_LIMIT;
    private boolean isAudioVisible = false;
    private View audioContainer;
    private Chronometer audioTimer;
    private View audioSlide;
    private View messageContainer;
    private DisplayMetrics displayMetrics;
    private it.wind.windtalk.DataModel.Thread thread;
    /**
     * Bare file name of the current recording. hideAudio resolves it back to a storage file to
     * read and send it.
     */
    private String filename;
    private ChatFragment chatFragment;

    public AudioManager(it.wind.windtalk.DataModel.Thread thread, ChatFragment chatFragment) {
        this.thread = thread;
        this.chatFragment = chatFragment;
    }

    //================================================================================
    // Init layout objects
    //================================================================================

    public void init(View rootView) {
        this.audioContainer = rootView.findViewById(R.id.audioContainer);
        this.audioTimer = (Chronometer) rootView.findViewById(R.id.audioTimer);
        this.audioSlide = rootView.findViewById(R.id.audioSlide);
        this.messageContainer = rootView.findViewById(R.id.chatComposePanelLinearLayout);

        this.displayMetrics = chatFragment.getResources().getDisplayMetrics();

        // Converts 180 dp to pixels. For example, density 2.0 gives 360 px and density 1.5 gives
        // 270 px.
        this.SLIDE_LIMIT = (int) (180 * displayMetrics.density);

    }

    //================================================================================
    // MediaRecorder logic
    //================================================================================

    private void startRecording(String filenameAudio) {
        if (ErrorManager.check(filenameAudio != null)) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(filenameAudio);
            mRecorder.setAudioEncodingBitRate(90000);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (Exception ex) {
                ErrorManager.exception(ex);
            }
        }
    }

    /**
     * Returns true only if stop succeeds. MediaRecorder.stop throws when no valid audio was
     * captured, for example after an immediate release, or after a failed start. A null recorder
     * also ends up here and returns false. The finally block always releases and clears the
     * recorder, so the next recording gets a fresh instance.
     */
    private boolean stopRecording() {
        boolean success = false;

        try {
            mRecorder.stop();
            success = true;
        } catch (Exception ex) {
            ErrorManager.exception(ex);
        } finally {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
        return success;
    }

    //================================================================================
    // Audio UX Logic
    //================================================================================


    public void slideAudio(int x) {

        // Zero duration moves the slide hint at once. The view moves left by x pixels, following
        // the finger.
        ViewPropertyAnimator.animate(audioSlide).translationX(-x).setDuration(0).start();

    }

    public void showAudio() {

        // The flag blocks a second recorder from starting while one is active.
        if (!isAudioVisible) {
            isAudioVisible = true;
            String fileNameAudio = Utils.getFilename() + ".mp4";
            String fileNameParse = StorageUtility.getInstance().loadAudioFromStorage(fileNameAudio).getAbsolutePath();


            // Resetting the base to now lets hideAudio measure the elapsed time as now minus base.
            audioTimer.setBase(SystemClock.elapsedRealtime());
            audioTimer.start();
            startRecording(fileNameParse);
            this.filename = fileNameAudio;


            slideAudio(0);

            // First jumps the audio panel off-screen to the right with zero duration, making it
            // visible when that jump ends. The next call then animates it back to 0 over 160 ms.
            ViewPropertyAnimator.animate(audioContainer).translationX(displayMetrics.widthPixels).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {


                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    audioContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(0).start();

            ViewPropertyAnimator.animate(audioContainer).translationX(0).setInterpolator(new AccelerateInterpolator()).setDuration(160).start();


            // Same two-step pattern for the compose panel: snap to 0, then slide fully off to the
            // left.
            ViewPropertyAnimator.animate(messageContainer).translationX(0).setDuration(0).start();
            ViewPropertyAnimator.animate(messageContainer).translationX(-displayMetrics.widthPixels).setInterpolator(new AccelerateInterpolator()).setDuration(160).start();
        }

    }

    public void hideAudio(boolean isCanceled) {

        if (isAudioVisible) {
            isAudioVisible = false;
            boolean stopped = stopRecording();

            // Fallback length in milliseconds, used when the file's metadata gives no duration.
            long audioDuration = SystemClock.elapsedRealtime() - audioTimer.getBase();

            Logger.i("elapsedMillis", audioDuration + "*" + SystemClock.elapsedRealtime() + "+" + audioTimer.getBase());
            audioTimer.stop();

            final File audioFileSender = StorageUtility.getInstance().loadAudioFromStorage(filename);
            Uri uriPathAudio = Uri.fromFile(audioFileSender);
            String duration = null;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {

                // The duration is read from the written file itself, as a string of milliseconds.
                retriever.setDataSource(Application.getInstance().getCurrentActivity(), uriPathAudio);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            } catch (Exception ex) {

                ErrorManager.exception(ex);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    ErrorManager.exception(ex);
                }
            }

            if (duration == null) {
                duration = String.valueOf(audioDuration);
            }

            // A clip is sent only if it was not cancelled, stop succeeded, and it lasts over one
            // second. For example, a duration of "800" is discarded with the hold-to-record hint
            // toast, while "1500" is sent.
            if (isCanceled || !stopped || Integer.valueOf(duration) <= 1000) {

                if (isCanceled) {
                    Utils.showToast("Registrazione annullata");
                } else {
                    Utils.showToast("Tieni premuto per registrare, rilascia per inviare");
                }


            } else {
                // The bytes are read back from the recorded file and saved under the same name
                // before the message is shown in the adapter and sent. Sending reports failure
                // through sendMessageOperationResult.
                Message audioMessage = new AudioMessage(thread, Utils.getDatetime(), filename, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);

                try {
                    byte[] bytes = Utils.getBytes(new FileInputStream(audioFileSender));
                    ((AudioMessage) audioMessage).save(bytes, filename);

                    if (chatFragment.getChatAdapter() != null)
                        chatFragment.getChatAdapter().setMessageList(audioMessage, chatFragment.getActivity());

                    thread.sendMessage(audioMessage, sendMessageOperationResult, false);
                    TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.AUDIO.getActionName(), chatFragment.getActivity());
                } catch (IOException ex) {
                    ErrorManager.exception(ex);
                }
            }

            // Reverses the show animation: the audio panel snaps to 0 and slides right, becoming
            // GONE at the end, while the compose panel snaps off-left and slides back to 0.
            ViewPropertyAnimator.animate(audioContainer).translationX(0).setDuration(0).start();

            ViewPropertyAnimator.animate(audioContainer).translationX(displayMetrics.widthPixels).setInterpolator(new AccelerateInterpolator()).setDuration(160).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    audioContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            }).start();


            ViewPropertyAnimator.animate(messageContainer).translationX(-displayMetrics.widthPixels).setDuration(0).start();
            ViewPropertyAnimator.animate(messageContainer).translationX(0).setInterpolator(new AccelerateInterpolator()).setDuration(160).start();

        }

    }

    /**
     * Shared send callback: success does nothing and failure shows an error toast.
     */
    OperationResult sendMessageOperationResult = new OperationResult() {

        @Override
        protected void onSuccess(Object data) {

        }

        @Override
        protected void onFail(Object error) {

            Utils.showToast("Errore durante l'invio del messaggio.");

        }
    };


    //================================================================================
    // Getters
    //================================================================================

    public boolean isAudioVisible() {
        return isAudioVisible;
    }

    public int getSlideStart() {
        return slideStart;
    }

    public int getSLIDE_LIMIT() {
        return SLIDE_LIMIT;
    }

    //================================================================================
    // Setters
    //================================================================================
    public void setSlideStart(int slideStart) {
        this.slideStart = slideStart;
    }
}
