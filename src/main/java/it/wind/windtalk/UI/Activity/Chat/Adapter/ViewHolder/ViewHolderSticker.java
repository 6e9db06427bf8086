/*
 * Shows a sticker message by loading its PNG from the app's bundled assets with Picasso. If the
 * load fails, the emoji for the sticker text is shown as the fallback image.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import github.ankushsachdeva.emojicon.EmojiconHandler;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;

public class ViewHolderSticker extends BaseViewHolder {

    public ImageView messageImageView;
    public ProgressBar progressBar;

    public ViewHolderSticker(View view) {
        super(view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageImageView = (ImageView) view.findViewById(R.id.messageStickerImageView);
    }

    public void init(final Message message) {

        if (ErrorManager.check(message != null))

            if (message instanceof StickerMessage) {
                StickerMessage stickerMessage = (StickerMessage) message;

                try {
                    // Without a sticker text there is no emoji error image, but the sticker is
                    // still loaded.
                    String stickerText = stickerMessage.getStickerText();

                    Context context = messageImageView.getContext();
                    // Uses the first code point, so an emoji stored as a surrogate pair is read
                    // whole. The value is 0 for null or empty text, and a 0 from getEmojiResource
                    // is treated the same way: no error image.
                    int errorImageId = (stickerText != null && stickerText.length() > 0)
                            ? EmojiconHandler.getEmojiResource(context, Character.codePointAt(stickerText, 0)) : 0;

                    // The path is stickers/<set id>/<sticker id>.png inside the assets; for
                    // example, set 2 and sticker 7 give stickers/2/7.png.
                    RequestCreator requestCreator = Picasso.with(context).load("file:///android_asset/stickers/" + stickerMessage.getStickerSetId() + "/" + stickerMessage.getStickerId() + ".png");

                    if (errorImageId != 0)
                        requestCreator.error(errorImageId).into(messageImageView);
                    else
                        requestCreator.into(messageImageView);

                } catch (Exception e) {
                    // Exceptions are only printed, and the view stays as it was.
                    Logger.printStackTrace(e);
                }
            }
    }
}
