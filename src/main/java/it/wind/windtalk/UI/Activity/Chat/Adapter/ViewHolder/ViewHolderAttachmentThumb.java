/*
 * Attachment row holder adding a static image view, an animated GIF view and a resend view to the
 * base views; the caption variant builds on it.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import it.wind.windtalk.R;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderAttachmentThumb extends BaseViewHolder {

    public ImageView messageImageView;
    public GifImageView gifImageView;
    public View resendView;

    public ViewHolderAttachmentThumb(View viewHeader) {
        super(viewHeader);
        messageImageView = (ImageView) viewHeader.findViewById(R.id.messageImageView);
        gifImageView = (GifImageView)viewHeader.findViewById(R.id.gifImageView);
        resendView = viewHeader.findViewById(R.id.resendView);
    }

}
