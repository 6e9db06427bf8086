/*
 * Attachment row holder without a thumbnail, adding only a caption label to the shared base views.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderAttachmentNoThumb extends BaseViewHolder {

    public TextView captionTextView;

    public ViewHolderAttachmentNoThumb(View viewHeader) {
        super(viewHeader);
        captionTextView = (TextView) viewHeader.findViewById(R.id.captionTextView);
    }

}
