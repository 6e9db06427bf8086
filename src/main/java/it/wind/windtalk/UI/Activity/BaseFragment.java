/*
 * Base fragment that gets a photo or video from the camera or the gallery and hands its local file
 * path to mediaEventsListener. takePicture and takeVideo create the target file first and keep its
 * path in filePath, which onSaveInstanceState and onActivityCreated carry across recreation so
 * onActivityResult can still find it. chooseImage and chooseVideo instead let the gallery return a
 * content URI. onActivityResult resolves a picked item to a stored file, copying it when no stored
 * file is found, grabs the first video frame as a thumbnail and reports success or an error. The
 * fragment can also show a dialog that leads to the location settings.
 */
package it.wind.windtalk.UI.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.Events.MediaEventsListener;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.IOException;

public abstract class BaseFragment extends Fragment implements MediaEventsListener {

    /**
     * Bundle key under which filePath is saved and restored.
     */
    private static final String FILE_PATH_PARAM = "FILE_PATH_PARAM";

    protected BaseActivity baseActivity;

    /**
     * Path of the file the current capture writes into, or of the resolved pick. It must be set
     * before a TAKE_ result arrives, since that branch reports it as it is.
     */
    protected String filePath;

    /**
     * Receiver of results; while it is null, results are dropped without any callback.
     */
    protected MediaEventsListener mediaEventsListener;

    /**
     * Thumbnail of the last video result, kept between calls.
     */
    private Bitmap thumbRealVideo;

    private AddContactDialog addContactDialog = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the capture path after the fragment was recreated while the camera app ran.
        // Without this step the TAKE_ branch of a new instance would report a null path.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILE_PATH_PARAM)) {
            filePath = savedInstanceState.getString(FILE_PATH_PARAM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (((requestCode == WindTalkCommon.PICK_PHOTO_CODE || requestCode == WindTalkCommon.PICK_VIDEO_CODE) && resultCode == Activity.RESULT_OK)
                && result != null) {
            Uri selectedImage = result.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // The MediaStore DATA column gives the picked item's file path; only the first row is
            // read.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (ErrorManager.check(cursor != null)) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String pickedImagePath = cursor.getString(columnIndex);
                cursor.close();
                if (pickedImagePath != null) {
                    File sourceFile = new File(pickedImagePath);
                    String media;
                    boolean isCopied = true;
                    if (requestCode == WindTalkCommon.PICK_PHOTO_CODE) {
                        media = "IMAGE_MEDIA";
                        // Looks up a stored file by the picked file's name; for example, a pick of
                        // /sdcard/DCIM/a.jpg looks up a.jpg. A hit is used as it is, and isCopied
                        // stays true.
                        File file = StorageUtility.getInstance().loadFileImageFromStorage(sourceFile.getName());

                        if (file != null)
                            filePath = file.getAbsolutePath();
                        else filePath = null;
                    } else {
                        media = "VIDEO_MEDIA";
                        File file = StorageUtility.getInstance().loadFileVideoFromStorage(sourceFile.getName());

                        if (file != null)
                            filePath = file.getAbsolutePath();
                        else filePath = null;
                    }
                    // When no stored file is found, a new IMAGE_MEDIA or VIDEO_MEDIA file is
                    // created and the pick is copied into it. A failed copy turns the result into
                    // an error callback with an empty message.
                    if (filePath == null) {
                        filePath = StorageUtility.getInstance().createFile(media).getAbsolutePath();
                        isCopied = StorageUtility.getInstance().copyFile(pickedImagePath, filePath);
                    }

                    if (requestCode == WindTalkCommon.PICK_VIDEO_CODE && isCopied) {
                        // The thumbnail is taken only from a file that was found or copied
                        // successfully.
                        thumbRealVideo = frameAtStart(filePath);
                    }
                    if (mediaEventsListener != null && isCopied) {
                        if (requestCode == WindTalkCommon.PICK_PHOTO_CODE) mediaEventsListener.onImageRetrieved(filePath);
                        else mediaEventsListener.onVideoRetrieved(filePath, thumbRealVideo);
                    } else if(mediaEventsListener != null){
                        if (requestCode == WindTalkCommon.PICK_PHOTO_CODE) mediaEventsListener.onImageRetrievedError("");
                        else mediaEventsListener.onVideoRetrievedError("");
                    }
                }
            }
        } else if ((requestCode == WindTalkCommon.TAKE_PHOTO_CODE || requestCode == WindTalkCommon.TAKE_VIDEO_CODE) && resultCode == Activity.RESULT_OK) {
            // Camera results carry no data, because the output went to the file prepared in
            // takePicture or takeVideo, so filePath itself is the result.
            if (requestCode == WindTalkCommon.TAKE_VIDEO_CODE) {
                thumbRealVideo = frameAtStart(filePath);
            }
            if (mediaEventsListener != null) {
                if (requestCode == WindTalkCommon.TAKE_PHOTO_CODE) mediaEventsListener.onImageRetrieved(filePath);
                else mediaEventsListener.onVideoRetrieved(filePath, thumbRealVideo);
            }
        }
    }

    /**
     * The frame at time 0 of the video at path. The retriever is released afterwards.
     */
    private static Bitmap frameAtStart(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                ErrorManager.error(e.getMessage());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // baseActivity stays null when the host is not a BaseActivity.
        if (context instanceof BaseActivity)
            baseActivity = (BaseActivity) context;
    }

    public void takePicture() {
        if (isAdded()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = StorageUtility.getInstance().createFile("IMAGE_MEDIA");
            filePath = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera write into the prepared file, which is why
            // onActivityResult reads filePath rather than the returned intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(cameraIntent, WindTalkCommon.TAKE_PHOTO_CODE);
        }
    }

    public void chooseImage() {
        if (isAdded()) {
            // Launches the gallery picker. Its result arrives as PICK_PHOTO_CODE and is resolved
            // to a file path in onActivityResult.
            Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(cameraIntent, WindTalkCommon.PICK_PHOTO_CODE);
        }
    }

    public void takeVideo() {
        if (isAdded()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            File file = StorageUtility.getInstance().createFile("VIDEO_MEDIA");
            filePath = file.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(cameraIntent, WindTalkCommon.TAKE_VIDEO_CODE);
        }
    }

    public void chooseVideo() {
        if (isAdded()) {
            Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(cameraIntent, WindTalkCommon.PICK_VIDEO_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!ErrorManager.check(outState != null))
            return;

        // Nothing is saved when no path is set, so a restore finds no key and leaves filePath as
        // it is.
        if (filePath != null)
            outState.putString(FILE_PATH_PARAM, filePath);
    }

    /**
     * No-op defaults for the MediaEventsListener methods.
     */
    @Override
    public void onImageRetrieved(String path) {
    }

    @Override
    public void onVideoRetrieved(String path, Bitmap thumbRealVideo) {
    }

    @Override
    public void onImageRetrievedError(String message) {
    }

    @Override
    public void onVideoRetrievedError(String message) {
    }

    public void buildAlertMessageNoGps() {
        // Skipped while the fragment is detached or the activity is finishing, since the dialog
        // needs the activity's fragment manager.
        if(getActivity() != null && !getActivity().isFinishing()) {
            // Any dialog still on screen is dismissed first, so only one no-GPS dialog is shown.
            if(addContactDialog!= null  && addContactDialog.isShowing()){
                addContactDialog.dismiss();
            }
            addContactDialog = new AddContactDialog(true, true,"",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           // Confirm opens the system location settings and then dismisses the
                           // dialog. getActivity is checked again because the fragment may have
                           // been detached while the dialog was up.
                           if(getActivity() != null) {
                               getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                           }
                            if(addContactDialog != null) {
                                addContactDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second listener only dismisses the dialog.
                    if(addContactDialog != null) {
                        addContactDialog.dismiss();
                    }
                }
            }, Application.getInstance().getCurrentActivity(), AddContactDialog.DIALOG_TYPE.NO_GPS);
            addContactDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "AddContactDialog");
        }
    }


}
