/*
 * Shows a full-screen preview of a stored video and lets the user accept or cancel it, reporting
 * the choice back to the calling activity. onCreate reads the video path and an account or server
 * identifier from the Intent extras, then builds the toolbar title from a contact nickname or
 * group subject. It resolves the path through StorageUtility and plays the file in a VideoView; a
 * missing path or file shows an error toast and closes the screen. The send and cancel buttons
 * return RESULT_OK or RESULT_CANCELED with an empty Intent, so the caller can tell them apart only
 * by the result code.
 */
package it.wind.windtalk.UI.View;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;

public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {
  private String path = null;
  private ProgressBar progressBar;
  private VideoView fullVideoView;
  private String accountIdentifier;
  private String serverIdentifier;

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
    // The key must match the one checked in onRestoreInstanceState below.
    outState.putString("PathVideoKey", path);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null && savedInstanceState.containsKey("PathVideoKey")) {
      path = savedInstanceState.getString("PathVideoKey");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_preview_video);
    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      // With no extras at all, path stays null and the else branch below closes the activity with
      // an error toast.
      this.path = extras.getString("FullScreenVideoKey");
      this.accountIdentifier = extras.getString("AccountIdentifierKey");
      this.serverIdentifier = extras.getString("ServerIdentifierKey");
    }
    // Runs before the path check, so the toolbar and button listeners are set up even when the
    // screen is about to finish.
    this.initializeElements();
    if (this.path != null) {
      StorageUtility storageUtility = StorageUtility.getInstance();
      File file = null;
      // A null result means the path could not be resolved to a file and is handled like a missing
      // path.
      file = storageUtility.loadVideoFromStorageByPath(this.path);
      if (file != null) {
        // Both views are looked up only on this branch, because playVideo is their only user here.
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        fullVideoView = (VideoView) this.findViewById(R.id.fullVideoView);
        this.playVideo(file);
      } else {
        this.finish();
        Utils.showToast(R.string.error_open_video);
      }
    } else {
      this.finish();
      Utils.showToast(R.string.error_open_video);
    }
  }

  /**
   * Inizializza tutti gli elementi del layout
   */
  private void initializeElements() {
    LinearLayout sendLinearLayout = (LinearLayout) findViewById(R.id.sendLinearLayout);
    LinearLayout cancelLinearLayout = (LinearLayout) findViewById(R.id.cancelLinearLayout);
    sendLinearLayout.setOnClickListener(this);
    cancelLinearLayout.setOnClickListener(this);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      this.setSupportActionBar(toolbar);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    String title = null;
    // The account identifier takes priority; the group subject is used only when no account
    // identifier was passed.
    if (this.accountIdentifier != null) {
      title = User.getRegisteredUser().getContactBook().getContact(this.accountIdentifier).getAddressBookNickname();
    } else if (this.serverIdentifier != null) {
      title = ((Group) User.getRegisteredUser().getThreadManager().getGroup(this.serverIdentifier)).getSubject();
    }
    // A missing name becomes an empty string, so the formatted title still shows the template text
    // without a name.
    if (title == null) {
      title = "";
    }
    String shareMedia = this.getResources().getString(R.string.share_media_with);
    String actionbarTitle = String.format(shareMedia, title);
    this.setActionBar(actionbarTitle);
  }

  public void setActionBar(String title) {
    SpannableString spannableTitle = new SpannableString(title);
    // The span covers the whole title from 0 to its length, and exclusive-exclusive means text
    // inserted at either end would not inherit the typeface.
    spannableTitle.setSpan(new CustomTypefaceSpan(), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.getSupportActionBar().setTitle(spannableTitle);
  }

  /**
   * Handler dell'evento del tocco sull'action bar
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle presses on the action bar items
    switch (item.getItemId()) {
      case R.id.home:

        return super.onOptionsItemSelected(item);
      default:
        // Any item other than home stops playback if it is running before closing; a failure while
        // stopping is only logged so the activity still finishes.
        try {
          if (this.fullVideoView.isPlaying()) {
            this.fullVideoView.stopPlayback();
          }
        } catch (Exception e) {
          Logger.hardLong(e.getMessage());
        }
        this.finish();
        return true;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sendLinearLayout:
        // The Intent carries no extras; the caller relies on the result code alone.
        Intent returnOkIntent = new Intent();
        this.setResult(RESULT_OK, returnOkIntent);
        this.finish();
        break;
      case R.id.cancelLinearLayout:
        Intent returnCancelIntent = new Intent();
        this.setResult(RESULT_CANCELED, returnCancelIntent);
        this.finish();
        break;
    }
  }

  /**
   * Fills a new DisplayMetrics from the default display on each call, so the width and height
   * below each query the display separately.
   */
  private DisplayMetrics getScale() {
    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  private void playVideo(final File file) {
    // The spinner stays visible until the player is prepared or reports an error.
    progressBar.setVisibility(View.VISIBLE);
    try {
      final MediaController mediaController = new MediaController(this);
      this.fullVideoView.setMinimumWidth(this.getScale().widthPixels);
      this.fullVideoView.setMinimumHeight(this.getScale().heightPixels);
      this.fullVideoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
      this.fullVideoView.setMediaController(mediaController);
      this.fullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
      });
      this.fullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
          // Starting, pausing and seeking to 10 ms renders an early frame without playing, and the
          // visible controller lets the user start playback.
          progressBar.setVisibility(View.GONE);
          fullVideoView.start();
          fullVideoView.pause();
          fullVideoView.seekTo(10);
          mediaController.show();
        }
      });
      this.fullVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // Skips UI work when the activity is already closing.
          if (!PreviewVideoActivity.this.isFinishing()) {
            PreviewVideoActivity.this.runOnUiThread(new Runnable() {

              @Override
              public void run() {
                progressBar.setVisibility(View.GONE);
                Utils.showToast(R.string.error_open_video);
              }
            });
          }
          // Returning true marks the error as handled, so MediaPlayer does not go on to call the
          // completion listener.
          return true;
        }
      });
    } catch (Exception e) {
      // A setup failure hides the spinner and closes the preview instead of leaving an empty
      // player on screen.
      if (!this.isFinishing()) {
        this.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            progressBar.setVisibility(View.GONE);
            PreviewVideoActivity.this.finish();
          }
        });
      }
    }
  }
}
