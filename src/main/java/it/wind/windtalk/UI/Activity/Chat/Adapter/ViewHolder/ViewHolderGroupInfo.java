/*
 * Shows a group info message's text in one TextView; the message is cast to InfoGroupMessage
 * without a type check, and a null text leaves the previous text in place.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.InfoGroupMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class ViewHolderGroupInfo extends BaseViewHolder {

	public TextView messageInfoView;

	public ViewHolderGroupInfo(View viewHeader) {		
		super(viewHeader);
		
		messageInfoView = (TextView) viewHeader.findViewById(R.id.messageInfoGroupView);
	}

	public void init(Message message) {

		if(ErrorManager.check(message != null)) {

			InfoGroupMessage infoGroupMessage = (InfoGroupMessage) message;

			if(infoGroupMessage.getTextMessage() != null)
				messageInfoView.setText(infoGroupMessage.getTextMessage());
		}
	}
}
