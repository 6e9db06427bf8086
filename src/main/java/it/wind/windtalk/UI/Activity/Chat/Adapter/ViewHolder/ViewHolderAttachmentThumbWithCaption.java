/*
 * Thumbnail attachment holder plus a caption label; super runs first, so the image, GIF and resend
 * views are already bound.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderAttachmentThumbWithCaption extends ViewHolderAttachmentThumb {

    public TextView captionTextView;

    public ViewHolderAttachmentThumbWithCaption(View viewHeader) {
        super(viewHeader);
        captionTextView = (TextView) viewHeader.findViewById(R.id.captionTextView);
    }

}
