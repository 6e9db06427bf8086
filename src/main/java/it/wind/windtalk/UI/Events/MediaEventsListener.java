/*
 * Callback contract for media retrieval: images report a path, videos a path plus a thumbnail
 * bitmap, and failures a message.
 */
package it.wind.windtalk.UI.Events;

import android.graphics.Bitmap;

public interface MediaEventsListener {

    void onImageRetrieved(String path);
    void onImageRetrievedError(String error);

    void onVideoRetrieved(String path, Bitmap thumbBitmap);
    void onVideoRetrievedError(String error);

}
