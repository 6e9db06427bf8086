/*
 * Shows only the archived threads, conversations and groups, as rows of a RecyclerView list. Each
 * list given to the constructor or to setThreads goes through loadArchivedThreads, so the adapter
 * holds its own list of just the archived entries. onBindViewHolder fills a row with the name,
 * avatar, latest message preview, sender, unread badge and time. It also sets a tap that opens the
 * chat or ticket screen and a long press that opens a dialog to restore or delete the thread. Both
 * dialog actions end by calling setThreads with the thread manager's list again, which filters it
 * anew and posts notifyDataSetChanged to the UI thread through notifyChanged.
 */
package it.wind.windtalk.UI.Activity.Archived.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketActivity;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class ThreadsArchivedAdapter extends RecyclerView.Adapter<ThreadsArchivedAdapter.ViewHolder> {


    /**
     * Holds only threads whose isArchived was true at the last filtering. It is replaced, not
     * edited, on each setThreads, and stays unset if the constructor gets null.
     */
    private List<Thread> threads;

    /**
     * Looks up every row widget once when the row is created, so binding a recycled row only sets
     * values instead of searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nicknameTextView;
        public TextView senderGroupTextView;
        public TextView messageTextView;
        public ImageView avatarImageView;
        public RelativeLayout circleRelativeLayout;
        public TextView badgeTextView;
        public TextView hourTextView;

        /**
         * The whole row is kept so binding can attach the tap and long-press listeners to it.
         */
        public View rowView;

        public ViewHolder(View v) {
            super(v);
            this.nicknameTextView = (TextView) v.findViewById(R.id.nicknameTextView);
            this.senderGroupTextView = (TextView) v.findViewById(R.id.senderGroupTextView);
            this.messageTextView = (TextView) v.findViewById(R.id.messageTextView);
            this.avatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
            this.circleRelativeLayout = (RelativeLayout) v.findViewById(R.id.circleRelativeLayout);
            this.badgeTextView = (TextView) v.findViewById(R.id.badgeTextView);
            this.hourTextView = (TextView) v.findViewById(R.id.hourTextView);

            this.rowView = v;
        }

    }

    /**
     * One dialog per adapter; a long press on any row first dismisses this one if it is still
     * showing, so at most one restore/delete dialog from this adapter is on screen.
     */
    private HookedListChoiceDialog hookedListChoiceDialog;

    /**
     * The given list is filtered, not kept: only its archived threads are copied into a new list.
     */
    public ThreadsArchivedAdapter(List<Thread> threads) {
        if (ErrorManager.check((threads != null))) {
            List<Thread> list = loadArchivedThreads(threads);
            this.threads = list;
        }
    }

    @Override
    public ThreadsArchivedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (!ErrorManager.check((parent != null))) {
            return null;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_threads_list, parent, false);

        // This empty listener makes the row clickable from creation; onBindViewHolder sets a new
        // listener on the same view, which replaces it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (!ErrorManager.check((holder != null))) {
            return;
        }

        // position comes from RecyclerView and stays below getItemCount, which is the size of this
        // same list.
        final Thread thread = this.threads.get(position);
        if (!ErrorManager.check((thread != null))) {
            return;
        }


        String nickname = "";
        String message = "";
        File fileAvatar = null;
        Date hour = null;

        // A recycled row may still show the sender of a group it displayed before, so the field is
        // hidden up front. It is made visible again only for a group whose last sender is found in
        // the contact book.
        if (holder.senderGroupTextView != null) {
            holder.senderGroupTextView.setVisibility(View.GONE);
        }

        if (thread instanceof Conversation) {
            Conversation conversation = (Conversation) thread;
            Contact contact = conversation.getContact();

            nickname = contact.getAddressBookNickname();
            fileAvatar = contact.getThumbAvatarFile();

            // With no messages, the preview stays empty and hour stays null, which later blanks
            // the time field.
            if (conversation.existMessages()) {
                // The range is passed as the message count and one less, e.g. 12 and 11 for twelve
                // messages. Only element 0 of the returned list is read, for the preview text and
                // the send time.
                int toIndex = conversation.getMessagesCount();
                int fromIndex = toIndex - 1;

                List<Message> messages = conversation.getMessages(toIndex, fromIndex);
                // Text and generic messages show their own text; each other listed kind gets a
                // fixed label, and any kind not listed leaves the preview empty.
                if (messages.get(0) instanceof TextMessage) {
                    message = ((TextMessage) messages.get(0)).getTextMessage();
                } else if (messages.get(0) instanceof ImageMessage) {
                    message = "Immagine";
                } else if (messages.get(0) instanceof ContactsMessage) {
                    message = "Contatto";
                } else if (messages.get(0) instanceof LocationMessage) {
                    message = "Posizione";
                } else if (messages.get(0) instanceof VideoMessage) {
                    message = "Video";
                } else if (messages.get(0) instanceof AttachmentMessage) {
                    message = "Allegato";
                } else if (messages.get(0) instanceof CreditTransferMessage) {
                    message = "Credito";
                } else if (messages.get(0) instanceof GenericMessage) {
                    message = ((GenericMessage) messages.get(0)).getDisplayMessage();
                }
                hour = messages.get(0).getSendDate();
            }
        } else if (thread instanceof Group) {
            Group group = (Group) thread;

            nickname = group.getSubject();
            // Group avatars are looked up by the thread identifier rather than taken from a
            // contact.
            fileAvatar = UtilsAvatar.getFile(thread.getIdentifier());

            if (group.existMessages()) {
                int toIndex = group.getMessagesCount();
                int fromIndex = toIndex - 1;

                List<Message> messages = group.getMessages(toIndex, fromIndex);
                // Groups handle fewer kinds than conversations: only text, image and attachment
                // produce a preview, so a location in a group leaves the preview empty while its
                // time is still shown.
                if (messages.get(0) instanceof TextMessage) {
                    message = ((TextMessage) messages.get(0)).getTextMessage();
                } else if (messages.get(0) instanceof ImageMessage) {
                    message = "immagine";
                } else if (messages.get(0) instanceof AttachmentMessage) {
                    message = "Allegato";
                }
                hour = messages.get(0).getSendDate();

                // The sender is resolved through the registered user's contact book; if no contact
                // matches, the sender line stays hidden from the reset above.
                Contact senderEntity = User.getRegisteredUser().getContactBook().getContact(messages.get(0).getSenderAccountIdentifier());
                if (senderEntity != null) {
                    String sender = senderEntity.getAddressBookNickname();
                    holder.senderGroupTextView.setVisibility(View.VISIBLE);
                    holder.senderGroupTextView.setText(sender);
                }
            }
        }

        holder.nicknameTextView.setText(nickname);
        holder.messageTextView.setText(message);

        // Picasso loads the file scaled to the avatar dimensions and center-cropped, with the
        // default picture shown while it loads. With no file the default picture is set directly,
        // so a recycled row does not keep an old avatar.
        if (fileAvatar != null) {
            Picasso.with(holder.avatarImageView.getContext()).load(fileAvatar).resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(holder.avatarImageView);
        } else {
            holder.avatarImageView.setImageResource(R.drawable.img_wizard_photo);
        }

        // thread is final so these listeners can use it; each bind sets new listeners, so a
        // recycled row always acts on the thread it now shows.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thread instanceof Conversation) {
                    Conversation conversation = ((Conversation) thread);

                    // A ticket conversation opens the ticket screen with its municipal name. Other
                    // conversations open the chat with the contact's account identifier, and
                    // groups open it with their server id.
                    if (conversation.isMyTicketThread()) {
                        Utils.goTo(Application.getInstance().getCurrentActivity(), TicketActivity.class, "MUNICIPAL", conversation.getMunicipal().getNome());

                    } else {
                        Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", ((Conversation) thread).getContact().getAccountIdentifier());
                    }
                } else if (thread instanceof Group) {
                    Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", ((Group) thread).getServerId());
                }
            }
        });

        holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The dialog needs a live activity and its fragment manager, so nothing happens if
                // the current activity is missing or finishing.
                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                    if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                        hookedListChoiceDialog.dismiss();
                    }
                    // The dialog is built with the restore and delete operations, the two cases
                    // handled in onOperationClicked.
                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true, Application.getInstance().getCurrentActivity(), new HookedListChoiceDialog.ListDialogOperationsCallback() {

                        @Override
                        public void dismissDialog() {

                        }

                        @Override
                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                            switch (operation) {
                                // Restore clears the archived flag through updateArchived and
                                // setArchived, has the thread manager update the thread, then
                                // reloads. The filter in setThreads then leaves this thread out,
                                // so its row disappears from this list.
                                case CHAT_RESTORE:
                                    try {
                                        thread.updateArchived(false);
                                        thread.setArchived(false);
                                        User.getRegisteredUser().getThreadManager().updateArchivedThread(thread);
                                        setThreads(User.getRegisteredUser().getThreadManager().getSingleChatThreads());

                                    } catch (Exception e) {
                                        Logger.hardLong(e.getMessage());
                                        ErrorManager.exception(e);
                                    }
                                    break;
                                case MESSAGE_DELETE:
                                    // The flag is cleared only once the deletion below succeeds.
                                    if (thread instanceof Group) {
                                        // For a group the exit call is asynchronous: the local
                                        // removal in onSuccess runs later, after this method has
                                        // already dismissed the dialog.
                                        try {
                                            final String serverId = ((Group) thread).getServerId();

                                            // Only a group with a known owner other than this user
                                            // is left. Local removal runs only after the exit
                                            // succeeds on the server. An
                                            // owner who is this user gets a toast and nothing is
                                            // removed.
                                            if (((Group) thread).getOwner() != null && !((Group) thread).getOwner().getAccountIdentifier().equals(User.getRegisteredUser().getAccountIdentifier())) {
                                                ((Group) thread).exit(new OperationResult() {
                                                    @Override
                                                    public void onSuccess(Object obj) {
                                                        // Order here: clear the flag, remove the group from
                                                        // the local database by server id, remove the thread
                                                        // from the manager, then reload the list without it.
                                                        try {
                                                            thread.updateArchived(false);
                                                            thread.setArchived(false);
                                                            LocalDatabaseFacade dbManager = LocalDatabaseFacade.getInstance();
                                                            dbManager.removeGroup(serverId);
                                                            User.getRegisteredUser().getThreadManager().removeThread(thread);
                                                            setThreads(User.getRegisteredUser().getThreadManager().getSingleChatThreads());
                                                        } catch (Exception e) {
                                                            ErrorManager.exception(e);
                                                        }
                                                    }

                                                    // On failure nothing changes, so the group stays
                                                    // archived and listed.
                                                    @Override
                                                    public void onFail(Object obj) {
                                                        // Do nothing
                                                    }
                                                });

                                            } else {
                                                Utils.showToast("Non puoi eliminare questo gruppo in quanto amministratore");
                                            }
                                        } catch (Exception e) {
                                            ErrorManager.exception(e);
                                        }

                                    }
                                    if (thread instanceof Conversation) {
                                        try {
                                            // For a conversation every step runs in line: the
                                            // server removal is requested first, then the flag,
                                            // the local data and the manager entry are cleared,
                                            // and the list is reloaded. An exception at any step
                                            // is logged and the remaining steps are skipped.
                                            ServerOperationsFactory.getChatServerService().removeChat(((Conversation) thread).getContact().getAccountIdentifier());
                                            thread.updateArchived(false);
                                            thread.setArchived(false);
                                            ((Conversation) thread).remove();
                                            User.getRegisteredUser().getThreadManager().removeThread(thread);
                                            setThreads(User.getRegisteredUser().getThreadManager().getSingleChatThreads());
                                        } catch (Exception e) {
                                            Logger.hardLong(e.getMessage());
                                            ErrorManager.exception(e);
                                        }
                                    }
                                    break;
                            }
                            // Runs after either operation, whether or not it succeeded, so the
                            // dialog closes once a choice is made.
                            hookedListChoiceDialog.dismiss();
                        }

                    }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHAT_RESTORE, HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_DELETE);
                    hookedListChoiceDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }
                // Returning true marks the long press as handled, so no tap is delivered for it
                // and the chat is not opened.
                return true;
            }
        });

        // The badge shows the unread count as text, e.g. 3 gives "3"; zero or a negative count
        // hides the whole circle.
        int count = thread.getMessageUnReadCount();
        if (count > 0) {
            holder.circleRelativeLayout.setVisibility(View.VISIBLE);
            holder.badgeTextView.setText(count + "");
        } else {
            holder.circleRelativeLayout.setVisibility(View.GONE);
        }

        if (hour != null) {
            // Only hours and minutes are shown, e.g. a message sent at 9:05 in the evening shows
            // "21:05", with no date whatever day it was sent. The empty text in the else branch
            // clears a recycled row.
            DateFormat fmt = new SimpleDateFormat("HH:mm");
            String finalDate = fmt.format(hour);
            holder.hourTextView.setText(finalDate);
        } else {
            holder.hourTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered archived list, not the list the caller passed in.
        return threads.size();
    }


    /**
     * Callers pass the full thread list; this method filters it and refreshes the whole list. A
     * null input is reported and leaves the current list and the screen untouched.
     */
    public void setThreads(List<Thread> threads) {

        if (!ErrorManager.check((threads != null))) {
            return;
        }

        List<Thread> list = loadArchivedThreads(threads);
        this.threads = list;

        notifyChanged();
    }


    /***
     * Load the list of the archived thread.
     */
    private List<Thread> loadArchivedThreads(List<Thread> threads) {
        // A null list yields null instead of an empty list.
        if (!ErrorManager.check((threads != null))) {
            return null;
        }

        List<Thread> _threads = new ArrayList<>();
        // Keeps input order and copies only archived threads, e.g. A archived, B not, C archived
        // gives [A, C]; the caller's list is not changed.
        for (Thread thread : threads) {
            if (thread.isArchived()) {
                _threads.add(thread);
            }
        }

        return _threads;
    }

    /**
     * notifyDataSetChanged has to run on the UI thread; posting through the current activity lets
     * callbacks such as the group exit result refresh the list from whatever thread they run on.
     */
    public void notifyChanged() {
        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
