/*
 * Event row holder adding a title label, a subject label, a container and an icon to the base
 * message views. Each is looked up once by id in the constructor, so binding code fills them
 * without further lookups.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderEvent extends BaseViewHolder {

    public TextView textMessageTitle;
    public TextView textSubjectEvent;
    public ViewGroup messageContainer;
    public ImageView imageViewIcon;

    public ViewHolderEvent(View viewHeader) {
        super(viewHeader);
        textMessageTitle = (TextView) viewHeader.findViewById(R.id.textMessageTitle);
        textSubjectEvent = (TextView) viewHeader.findViewById(R.id.textSubjectEvent);
        messageContainer = (ViewGroup) viewHeader.findViewById(R.id.messageContainer);
        imageViewIcon = (ImageView) viewHeader.findViewById(R.id.imageViewIcon);
    }

}
