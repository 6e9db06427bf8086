/*
 * Image row holder with an added caption label, looked up after the parent constructor runs.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderCaptionImage extends ViewHolderImage {

    public TextView captionTextView;

    public ViewHolderCaptionImage(View viewHeader) {
        super(viewHeader);
        captionTextView = (TextView) viewHeader.findViewById(R.id.captionTextView);
    }

}
