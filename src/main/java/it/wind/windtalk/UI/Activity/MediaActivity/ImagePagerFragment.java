/*
 * Shows a swipeable pager of images and video thumbnails, each described by a map with
 * "IMAGE_MEDIA", "VIDEO_THUMB_MEDIA" or "VIDEO_MEDIA" entries. newInstance packs the list and the
 * starting index into arguments, and onCreate unpacks them and builds the image loading options.
 * onCreateView then wires the pager, its adapter and toolbar views owned by the host activity.
 * Page changes keep mediaPosition and the counter text in step, and the share button uses that
 * index to pick the file to send.
 */
package it.wind.windtalk.UI.Activity.MediaActivity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.View.CustomViewPager;
import it.wind.windtalk.UI.View.FullScreenVideoActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each instance holds its own list. onCreate with arguments sets it, and onDestroy clears it.
     */
    private ArrayList<HashMap<String, Object>> mediaList;
    /**
     * Argument keys shared by newInstance, onCreate and onSaveInstanceState.
     */
    private static final String ARG_LIST = "MEDIA_LIST";
    private static final String ARG_LIST_POSITION = "MEDIA_LIST_POSITION";
    private TextView counterTextView;
    private ImageView shareImageView;
    private String mediaTitle;
    /**
     * This is the index of the page on screen. It starts from the argument, follows every page
     * selection and is written back into the arguments on save.
     */
    private int mediaPosition;
    public static final String TAG = "PAGER_FRAGMENT";
    private Toolbar toolbar;
    /**
     * Starts true, and each photo tap flips it to choose the direction of the next toolbar
     * animation; all pages share this one flag.
     */
    private boolean toolbarIsVisible = true;

    DisplayImageOptions options;

    /**
     * The list travels as a Serializable argument, so the values inside its maps must also be
     * serializable when the bundle is saved.
     */
    public static ImagePagerFragment newInstance(ArrayList<HashMap<String, Object>> mediaList, int position) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, mediaList);
        args.putInt(ARG_LIST_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops the references to the list, options and activity views so the destroyed fragment no
     * longer holds them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaList = null;
        mediaTitle = null;
        options = null;
        toolbar = null;
        counterTextView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments, the list stays null and mediaPosition stays 0.
        if (getArguments() != null) {
            // A missing list becomes an empty one, so the adapter shows no pages instead of
            // reading null.
            mediaList = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(ARG_LIST);
            if (mediaList == null)
                mediaList = new ArrayList<>();
            mediaPosition = getArguments().getInt(ARG_LIST_POSITION, 0);
        }

        // DisplayImageOptions is a loading options for Android Universal Image Loader.
        // These options also include disk caching
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_foto_nuovogruppo)
                .showImageOnFail(R.drawable.ic_foto_nuovogruppo)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When this check fails, no view is created.
        if (!ErrorManager.check(inflater != null))
            return null;

        View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        CustomViewPager pager = (CustomViewPager) rootView.findViewById(R.id.pager);
        // The toolbar, counter and share button are looked up in the activity, not in rootView, so
        // the host activity's layout must contain all three.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        counterTextView = (TextView) getActivity().findViewById(R.id.counterTextView);
        shareImageView = (ImageView) getActivity().findViewById(R.id.shareImageView);
        // This is a format string that takes two integers, the current page and the total, as used
        // by updateTitleMedia.
        mediaTitle = getActivity().getResources().getString(R.string.media_of_media);
        shareImageView.setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // do Nothing
            }

            @Override
            public void onPageSelected(int i) {
                // This stores the new index before the counter is refreshed, so sharing always
                // targets the visible page.
                mediaPosition = i;
                updateTitleMedia(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // do Nothing
            }
        });

        ImageAdapter imageAdapter = new ImageAdapter();

        pager.setAdapter(imageAdapter);
        // This only works after setAdapter, because the pager needs the page count to reach this
        // index.
        pager.setCurrentItem(mediaPosition);

        // Selecting index 0 on a new pager is no change, so onPageSelected does not fire and the
        // counter is set here. Any other start index reaches updateTitleMedia through that
        // callback.
        if (mediaPosition == 0)
            updateTitleMedia(0);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current index back into the arguments, so a recreated fragment's onCreate
        // reopens on the same page.
        getArguments().putInt(ARG_LIST_POSITION, mediaPosition);
    }

    /**
     * This converts the zero-based index for display. For example, index 2 in a list of 5 formats
     * as 3 and 5. With no list, the counter is left unchanged.
     */
    private void updateTitleMedia(int i) {
        i += 1;
        String title;
        if (mediaList != null) {
            title = String.format(mediaTitle, i, mediaList.size());
            counterTextView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shareImageView) {
            // The image path wins when present; otherwise the "VIDEO_MEDIA" string of the entry is
            // shared.
            boolean isImage = (mediaList.get(mediaPosition).get("IMAGE_MEDIA") != null);
            String filePath = isImage ? (String) mediaList.get(mediaPosition).get("IMAGE_MEDIA") : (String) mediaList.get(mediaPosition).get("VIDEO_MEDIA");

            if (ErrorManager.check(filePath != null)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                Resources res = Application.getInstance().getResources();
                // The MIME type comes from string resources, and the path string is parsed
                // directly into the stream Uri.
                String shareType = isImage ? res.getString(R.string.pager_image_type) : res.getString(R.string.pager_video_type);
                shareIntent.setType(shareType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));

                // The same image-or-video choice picks the word inserted into the chooser title's
                // format string.
                String mediaType = shareType.equals(res.getString(R.string.pager_image_type)) ? res.getString(R.string.pager_image) : res.getString(R.string.pager_video);
                String chooserText = res.getString(R.string.pager_share_media);
                chooserText = String.format(chooserText, mediaType);

                startActivity(Intent.createChooser(shareIntent, chooserText));
            }

        }
    }
    /**
     * Returns the URI the loader displays for a page: the image path, otherwise the video
     * thumbnail, otherwise null. A null URI makes the loader show the empty-URI placeholder set in
     * onCreate.
     */
    private String getPath(HashMap<String, Object> mediaObject) {
        if (!ErrorManager.check(mediaObject != null))
            return null;
        else
            if (mediaObject.get("IMAGE_MEDIA") != null)
                return (String) mediaObject.get("IMAGE_MEDIA");
            else if (mediaObject.get("VIDEO_THUMB_MEDIA") != null ) {
                return (String) mediaObject.get("VIDEO_THUMB_MEDIA");
            } else
                return null;
    }

    /**
     * Hiding moves the toolbar up by its bottom coordinate, which takes it fully off the top;
     * showing moves it back to zero offset with a decelerating curve.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float v, float v2) {
            // Toggle toolbar visibility
            if (toolbarIsVisible) {
                toolbarIsVisible = false;
                toolbar.animate()
                        .translationY(-toolbar.getBottom())
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
            } else {
                toolbarIsVisible = true;
                toolbar.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    /**
     * Each page's root view is its own key object: instantiateItem returns it, isViewFromObject
     * compares against it and destroyItem removes it.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            // The inflater comes from the host activity, so this adapter must be built while the
            // fragment is attached.
            inflater = LayoutInflater.from(ImagePagerFragment.this.getActivity());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count is 0 before onCreate sets a list or after onDestroy clears it.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
            ImageView playImageView = (ImageView) imageLayout.findViewById(R.id.playImageView);

            // Only entries with a thumbnail are treated as video and get a visible play button;
            // other pages hide it.
            if (mediaList.get(position).get("VIDEO_THUMB_MEDIA") != null) {
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The video URL is passed as a one-element array under the
                        // "FullScreenVideoKey" extra.
                        String videoUrl[] = {(String) mediaList.get(position).get("VIDEO_MEDIA")};
                        Utils.goTo(Application.getInstance().getCurrentActivity(), FullScreenVideoActivity.class, "FullScreenVideoKey", videoUrl);
                    }
                });
            } else {
                playImageView.setOnClickListener(null);
                playImageView.setVisibility(View.GONE);
            }

            // The spinner shows while loading and is hidden on both success and failure, so a
            // failed page shows the fallback drawable with no spinner.
            ImageLoader.getInstance().displayImage(getPath(mediaList.get(position)), photoView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            photoView.setOnPhotoTapListener(new PhotoTapListener());

            // Adding the page to the container is this method's job; the pager only keeps the
            // returned object.
            view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page matches only its own root view, because instantiateItem returns that view as
            // the key.
            return ErrorManager.check(view != null) && view.equals(obj);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
