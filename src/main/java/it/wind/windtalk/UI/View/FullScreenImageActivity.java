/*
 * Shows one image file full screen in a zoomable PhotoView, with a title in the toolbar. onCreate
 * reads the title and file path from the launching intent. initializeElements then hides the
 * status bar, sets up the toolbar, decodes the file and attaches a tap listener; if the image
 * can't be shown, the activity closes with an error toast. Tapping the photo slides the toolbar
 * out of view or back, tracked by toolbarIsVisible, and the up button closes the activity.
 */
package it.wind.windtalk.UI.View;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * To manage a full screen image.
 */
public class FullScreenImageActivity extends BaseActivity {

    private Toolbar toolbar;
    private String title = "";
    private String path;
    private String[] strings;
    /** True only when the toolbar is shown. */
    private boolean toolbarIsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        Bundle bundle = getIntent().getExtras();

        // The extra is a string array holding the title at index 0 and the image path at index 1,
        // so it needs at least two elements.
        if(bundle != null && bundle.containsKey("FullScreenImageKey")) {
            String[] strings = bundle.getStringArray("FullScreenImageKey");
            if(strings != null) {
                title = strings[0];
                path = strings[1];
            }
        }

        initializeElements();
    }


    private void initializeElements() {

        // SYSTEM_UI_FLAG_FULLSCREEN exists from API 16; older devices fall back to the window
        // fullscreen flag.
        if(Build.VERSION.SDK_INT < 16)
        {
            //Set the flag as being a fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            //Call the newer API
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // When the layout has a toolbar, it becomes the action bar with an up arrow, which
        // onOptionsItemSelected handles.
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView titleTextView = (TextView) findViewById(R.id.contactProfileTextView);
        titleTextView.setText(title);

        PhotoView fullImageView = (PhotoView) findViewById(R.id.fullImageView);
        Bitmap bitmap = null;

        // decodeFile returns null for an unreadable or non-image file, which leads to the error
        // branch below.
        if(path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }

        if(fullImageView != null && bitmap != null) {

            fullImageView.setImageBitmap(bitmap);
            fullImageView.setOnPhotoTapListener(new PhotoTapListener());

        } else {
            // Both a missing PhotoView and a failed decode close the activity and show
            // error_open_image.
            finish();
            Utils.showToast(R.string.error_open_image);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistentState) {

        super.onSaveInstanceState(bundle, persistentState);

        if(strings != null) {
            bundle.putStringArray("FullScreenImageKey", strings);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        super.onRestoreInstanceState(bundle);

        // Keeps the saved array in the strings field; onSaveInstanceState writes that field back
        // under the same key.
        if(bundle != null && bundle.containsKey("FullScreenImageKey")) {
            strings = bundle.getStringArray("FullScreenImageKey");
        }

    }


    /**
     * To show or hide the toolbar.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

            if(toolbarIsVisible) {
                toolbarIsVisible = false;
                // Shifts the toolbar up by its bottom edge, so a toolbar whose bottom is at 168px
                // moves to -168 and leaves the screen. A translation of 0 restores it.
                toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            } else {
                toolbarIsVisible = true;
                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            }

        }
    }
}
