/*
 * Shows a text message as a single image when StickersManager maps its text to a special emoji
 * resource.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.StickersManager;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class ViewHolderTextEmoji extends BaseViewHolder {

    public ImageView messageEmojiImageView;


    public ViewHolderTextEmoji(View viewHeader) {
        super(viewHeader);

        messageEmojiImageView = (ImageView) viewHeader.findViewById(R.id.messageEmojiImageView);

    }

    public void init(final Message message) {


        if (ErrorManager.check(message != null))

            if (message instanceof TextMessage) {

                TextMessage textMessage = (TextMessage) message;

                // A null result means the text has no special emoji, and the image view is left as
                // it was. A message that is not a TextMessage is ignored in the same way.
                final Integer icon = StickersManager.getInstance().getSpecialEmoji(textMessage.getTextMessage());

                if (icon != null)
                    messageEmojiImageView.setImageResource(icon);
            }
    }
}
