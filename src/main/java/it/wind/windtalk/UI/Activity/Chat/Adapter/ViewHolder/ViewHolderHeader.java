/*
 * Wires the header button that loads older messages of a thread into the adapter. When the fetched
 * list covers the whole thread, the header row is removed once on the UI thread, guarded by the
 * adapter's removed flag.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.Button;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ChatAdapter;

import java.util.List;

public class ViewHolderHeader extends BaseViewHolder {

	public Button othersMessagesButton;
	
	public ViewHolderHeader(View viewHeader) {
		super(viewHeader);
		
		othersMessagesButton = (Button) viewHeader.findViewById(R.id.othersMessagesButton);
	}
	
	public void init(Message message, final ChatAdapter chatAdapter) {
		
		if(ErrorManager.check(message != null) && ErrorManager.check(chatAdapter != null)) {
			
			final it.wind.windtalk.DataModel.Thread thread = message.getThread();
			// Captured when the header is bound, so every click uses this count, not the count at
			// click time.
			final int currentMessagesCount = chatAdapter.getCurrentMessagesCount();
				
			othersMessagesButton.setOnClickListener(new View.OnClickListener() {
					
				public void onClick(View view) {
					
					if(thread != null) {
						
						int messagesCount = thread.getMessagesCount();
						// For example, 50 messages in the thread and 20 shown gives start 30; if
						// more are shown than exist, start is clamped to 0.
						int start = messagesCount - currentMessagesCount;
						
						if(start < 0) 
							start = 0;
						
						final List<Message> messages = thread.getMessages(messagesCount, start);

						// When the list holds the whole thread there is nothing older, so the
						// button row is taken away.
						if(messages.size() >= thread.getMessagesCount()) {
									
							if(!chatAdapter.isRemoved()) {
								
								chatAdapter.setShowButton(false);

								if (chatAdapter.getChatFragment().getActivity() != null) {

									chatAdapter.getChatFragment().getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												if (chatAdapter.getChatFragment().getChatRecyclerView() != null)
													chatAdapter.getChatFragment().getChatRecyclerView().removeViewAt(0);
											} catch (Exception e) {
												Logger.hardLong(e.getMessage());
												ErrorManager.exception(e);
											}
											// The removal is reported to the adapter even if the
											// view removal above failed; then every remaining
											// position is refreshed and the removed flag blocks a
											// second removal.
											chatAdapter.notifyItemRemoved(0);
											chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
											chatAdapter.setRemoved(true);
										}
									});
								}
							}
						}

						// The position starts at 21 and is reduced by any excess of shown over
						// stored messages; for example, 25 shown and 22 stored gives 18.
						int position = 21;
						if(currentMessagesCount > messagesCount)
							position -= (currentMessagesCount - messagesCount);

						chatAdapter.setMessagesList(messages, true, position);
					}
				}
			});	
		}
	}
}
