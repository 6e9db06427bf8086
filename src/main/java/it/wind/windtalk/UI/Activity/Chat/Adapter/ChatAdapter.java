/*
 * Backs the chat screen's RecyclerView with a list of messages, turning each one into a row whose
 * layout and holder are picked from the message's runtime class. getItemViewType classifies a
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, then
 * sets bubble background, side, margins, delivery icon and sender name. As a sticky-header
 * adapter, it also groups rows into day headers: getHeaderId yields a day-of-year key and
 * onBindHeaderViewHolder writes the date. The showButton flag is recomputed during classification
 * and list updates, and it is read by header grouping. List-changing methods swap or edit the
 * shared list, then post notifyDataSetChanged and a scroll to the UI thread.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.DocumentMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.DataModel.StickersManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.AttachmentResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.InvoiceDownloader;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.BaseViewHolder;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderAttachmentNoThumb;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderAttachmentThumb;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderAttachmentThumbWithCaption;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderAudio;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderCaptionImage;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderContact;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderDate;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderDocument;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderEvent;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderGeneric;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderGoldenTicket;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderGroupInfo;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderHeader;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderImage;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderInvioCredito;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderLocation;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderPreviewUrl;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderSaldo;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderSeguimi;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderSticker;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderText;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderTextEmoji;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderVideo;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.View.events.OnItemClickListener;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds one live message list, which is shared by reference with callers of the setters and
 * getMessages. Every binding call and every update reads and edits that same list.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. HEADER
     * marks the "show more messages" row at position 0.
     */
    private static final int HEADER = 0;

    /**
     * TEXT is both the default code and the fallback: a position that matches no branch, or a
     * golden ticket that fails its test, is drawn as plain text.
     */
    private static final int TEXT = 1;
    private static final int VIDEO = 2;
    private static final int IMAGE = 3;
    private static final int AUDIO = 4;
    private static final int LOCATION = 5;
    private static final int SALDO = 6;
    private static final int CONTACT = 7;
    private static final int DOCUMENT = 8;
    private static final int INVIO_CREDITO = 9;
    private static final int CAPTION_IMAGE = 10;
    private static final int SEGUIMI = 11;
    private static final int STICKER = 12;
    private static final int TEXT_EMOJI = 13;
    private static final int GOLDEN_TICKET = 14;
    private static final int GROUP_INFO = 15;
    private static final int ATTACHMENT = 16;
    private static final int ATTACHMENT_THUMB = 17;
    private static final int ATTACHMENT_THUMB_CAPTION = 18;
    private static final int CREDIT_TRANSFER = 19;
    private static final int PREVIEW_URL = 20;
    private static final int GENERIC_IMAGE = 21;
    private static final int GENERIC_TEXT = 22;
    private static final int EVENT = 23;

    /**
     * The one resend dialog currently built by showResendMessageDialog, kept so that an open one
     * can be dismissed before a new one is shown.
     */
    private AddContactDialog addContactDialog;
    /**
     * Whether position 0 is the load-more header. It is rewritten as a side effect of
     * getItemViewType and setMessageList, and through setShowButton. getHeaderId reads it, so the
     * header ids follow the latest classification.
     */
    private boolean showButton = true;
    /**
     * Starts at 20 and grows by 20 on each setMessagesList call. Adding a single message does not
     * change it. Only its getter reads it here.
     */
    private int currentMessagesCount = 20;
    /**
     * Window for following new messages: an added message scrolls the list only when one of the
     * last 3 rows is visible.
     */
    private static final int NUM_LAST_MESSAGE_AUTO_SCROLL = 3;

    /**
     * The list that is bound, counted and edited in place. setMessageList adds to it directly, so
     * the caller's list changes too.
     */
    private List<Message> messages;
    private it.wind.windtalk.DataModel.Thread thread;
    private ChatFragment chatFragment;

    private OnItemClickListener onItemClickListener;

    /**
     * Flag with a getter and a setter that nothing in this class reads.
     */
    private boolean isRemoved = false;

    /**
     * Pixel offset used when scrolling to a given position, so the target row lands below the
     * header area. The default is replaced in the constructor.
     */
    private int heightHeader = 20;

    public ChatAdapter(List<Message> messages, it.wind.windtalk.DataModel.Thread thread, ChatFragment chatFragment, OnItemClickListener onItemClickListener) {
        this.messages = messages;
        this.thread = thread;
        this.chatFragment = chatFragment;
        this.onItemClickListener = onItemClickListener;
        // The offset is the row header height plus the date header height plus twice the date
        // header margin. All come from dimension resources in pixels and are truncated to int, so
        // 30.5 + 24 + 2×4 gives 62.
        heightHeader = (int) (chatFragment.getResources().getDimension(R.dimen.row_header_height) +
                chatFragment.getResources().getDimension(R.dimen.row_data_header_height) +
                (chatFragment.getResources().getDimension(R.dimen.row_data_header_margin) * 2));//ritorniamo la dimensione relativa al listview header
    }

    /**
     * Classifies a position. The instanceof tests run in the order written and the first match
     * wins, so a class that extends an earlier-listed one is drawn as that earlier type.
     */
    @Override
    public int getItemViewType(int position) {

        int viewType = TEXT;

        // The thread's total message count, compared with how many rows are loaded, decides
        // whether the load-more header is needed.
        int tot_messages = thread.getMessagesCount();

        // The button shows only when the thread has more than 20 messages and not all are loaded.
        // For example, 50 total with 20 loaded gives true, 50 loaded gives false, and 15 total
        // gives false.
        showButton = tot_messages > 20 && tot_messages != getItemCount();

        //if position 0 then potrebbe esserci il bottone mostra piu messaggi
        if (position == 0 && showButton)
            viewType = HEADER;
        else if (position < messages.size()) {

            Message message = messages.get(position);

            if (message instanceof TextMessage) {

                String txt = ((TextMessage) message).getTextMessage();

                // A text of 1 or 2 characters that the sticker manager flags as a special emoji
                // gets the large emoji row. A null, empty or longer text stays TEXT.
                if (txt != null && txt.length() <= 2 && txt.length() > 0 && StickersManager.getInstance().isSpecialEmoji(txt)) {
                    viewType = TEXT_EMOJI;
                } else {
                    viewType = TEXT;
                }
            } else if (message instanceof PreviewUrlMessage) {
                viewType = PREVIEW_URL;
            } else if (message instanceof VideoMessage) {
                viewType = VIDEO;
            } else if (message instanceof ImageMessage) {
                // An empty caption gives the bare image row, and any other caption gives the
                // captioned one. The caption is compared with equals, so it must be non-null here.
                viewType = ((ImageMessage) message).getCaption().equals("") ? IMAGE : CAPTION_IMAGE;
            } else if (message instanceof AudioMessage) {
                viewType = AUDIO;
            } else if (message instanceof LocationMessage) {
                viewType = LOCATION;
            } else if (message instanceof SaldoMessage) {
                viewType = SALDO;
            } else if (message instanceof ContactsMessage) {
                viewType = CONTACT;
            } else if (message instanceof DocumentMessage) {
                viewType = DOCUMENT;
            } else if (message instanceof InvioCreditoMessage) {
                viewType = INVIO_CREDITO;
            } else if (message instanceof CreditTransferMessage) {
                viewType = CREDIT_TRANSFER;
            } else if (message instanceof SeguimiMessage) {
                viewType = SEGUIMI;
            } else if (message instanceof StickerMessage) {
                viewType = STICKER;
            } else if (message instanceof GoldenTicketMessage) {
                // The ticket row is used only for tickets sent by someone else whose type is null
                // or not "loser" (case-insensitive). Own tickets and "loser" tickets keep the TEXT
                // default.
                if (!message.getSenderAccountIdentifier().equals(User.getRegisteredUser().getAccountIdentifier()) && (((GoldenTicketMessage) message).getTicketType() == null || !((GoldenTicketMessage) message).getTicketType().equalsIgnoreCase("loser"))) {
                    viewType = GOLDEN_TICKET;
                }
            } else if (message instanceof it.wind.windtalk.DataModel.Messaging.InfoGroupMessage) {
                viewType = GROUP_INFO;
            } else if (message instanceof AttachmentMessage) {

                AttachmentMessage attachmentMessage = (AttachmentMessage) message;

                // A non-empty thumbnail link picks a thumbnail row, and the caption variant is
                // chosen if the body is also non-empty. With no thumbnail, the body is ignored
                // here and the plain attachment row is used.
                if (attachmentMessage.getAttachmentThumb() != null && !attachmentMessage.getAttachmentThumb().isEmpty()) {

                    if (attachmentMessage.getBody() != null && !attachmentMessage.getBody().isEmpty()) {
                        viewType = ATTACHMENT_THUMB_CAPTION;
                    } else {
                        viewType = ATTACHMENT_THUMB;
                    }

                } else {
                    viewType = ATTACHMENT;
                }

            } else if (message instanceof GenericMessage) {

                int status = ((GenericMessage) message).getGenericMessageStatus();

                // The generic message's status is used as an index into its items, so it must lie
                // within the item list. The chosen item's type decides between the image and text
                // layouts.
                GenericMessageItem selectedItem = ((GenericMessage) message).getItems().get(status);

                if (selectedItem.getType() == GenericMessageItem.ItemType.IMAGE) {
                    viewType = GENERIC_IMAGE;
                } else {
                    viewType = GENERIC_TEXT;
                }

            } else if (message instanceof EventMessage) {
                viewType = EVENT;
            }
        }
        // Positions at or past the list size also return TEXT.
        return viewType;
    }

    /**
     * Maps a view-type code to a layout and its holder class. Views are inflated with attachToRoot
     * false, because the RecyclerView attaches them itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // A null parent is reported through ErrorManager, and null is returned with no inflation.
        if (!ErrorManager.check(parent != null)) return null;

        if (viewType == HEADER) {
            int layout = R.layout.other_messages_row;

            View headerView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            viewHolder = new ViewHolderHeader(headerView);

        } else if (viewType == PREVIEW_URL) {

            int layout = R.layout.row_messages_preview_url;

            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            viewHolder = new ViewHolderPreviewUrl(view);

        } else if (viewType == LOCATION) {

            int layout = R.layout.row_message_location;

            View view = LayoutInflater.from(parent
                    .getContext()).inflate(layout, parent, false);

            viewHolder = new ViewHolderLocation(view);

        } else if (viewType == IMAGE) {

            int layout = R.layout.row_messages_image;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderImage(view);

        } else if (viewType == CAPTION_IMAGE) {

            int layout = R.layout.row_messages_caption_image;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderCaptionImage(view);

        } else if (viewType == VIDEO) {

            int layout = R.layout.row_messages_video;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderVideo(view);

        } else if (viewType == AUDIO) {

            int layout = R.layout.row_messages_audio;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderAudio(view);

        } else if (viewType == SALDO) {

            int layout = R.layout.row_messages_saldo;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderSaldo(view);

        } else if (viewType == CONTACT) {

            int layout = R.layout.row_messages_contact;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderContact(view);

        } else if (viewType == DOCUMENT) {

            int layout = R.layout.row_messages_document;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderDocument(view);

        } else if (viewType == INVIO_CREDITO) {

            int layout = R.layout.row_messages_invio_credito;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderInvioCredito(view);

        } else if (viewType == CREDIT_TRANSFER) {

            // Credit-transfer rows reuse the credit-sending layout and holder, so both codes bind
            // through the same ViewHolderInvioCredito branch.
            int layout = R.layout.row_messages_invio_credito;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderInvioCredito(view);

        } else if (viewType == SEGUIMI) {

            int layout = R.layout.row_message_seguimi;

            View view = LayoutInflater.from(parent
                    .getContext()).inflate(layout, parent, false);

            viewHolder = new ViewHolderSeguimi(view);

        } else if (viewType == STICKER) {

            int layout = R.layout.row_messages_sticker;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderSticker(view);

        } else if (viewType == TEXT_EMOJI) {

            int layout = R.layout.row_messages_text_emoji;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderTextEmoji(view);

        } else if (viewType == GOLDEN_TICKET) {

            int layout = R.layout.row_messages_golden_ticket;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderGoldenTicket(view);

        } else if (viewType == GROUP_INFO) {

            int layout = R.layout.row_messages_group_info;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderGroupInfo(view);

        } else if (viewType == ATTACHMENT) {

            int layout = R.layout.row_messages_attachment_no_thumb;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderAttachmentNoThumb(view);

        } else if (viewType == ATTACHMENT_THUMB) {

            int layout = R.layout.row_messages_attachment_thumb;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderAttachmentThumb(view);

        } else if (viewType == ATTACHMENT_THUMB_CAPTION) {

            int layout = R.layout.row_messages_attachment_thumb_with_caption;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderAttachmentThumbWithCaption(view);

        } else if (viewType == GENERIC_IMAGE) {

            // Both generic codes build ViewHolderGeneric with different layouts. onBindViewHolder
            // then calls initImage or initText on the same item-type test.
            int layout = R.layout.row_messages_generic_caption_image;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderGeneric(view);

        } else if (viewType == GENERIC_TEXT) {

            int layout = R.layout.row_messages_text;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderGeneric(view);

        } else if (viewType == EVENT) {

            int layout = R.layout.row_messages_event;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderEvent(view);

        } else {

            // TEXT and any unrecognised code share the plain text layout.
            int layout = R.layout.row_messages_text;

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            viewHolder = new ViewHolderText(view);
        }

        return viewHolder;
    }

    /**
     * Fills a holder for one message. Rows that extend BaseViewHolder get per-type init, then
     * common bubble styling. Golden-ticket and generic holders are handled in their own branches
     * with no common styling.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Out-of-range positions and a null holder leave the row as it is, so a recycled view can
        // keep its previous contents.
        if (!ErrorManager.check(holder != null) || position < 0 || position >= messages.size()) return;

        final Message message = messages.get(position);

        final String senderAccountId = message.getSenderAccountIdentifier();

        final String myAccountId = User.getRegisteredUser().getAccountIdentifier();

        // Without both account ids the message's side cannot be known, so nothing is bound.
        if (myAccountId == null || senderAccountId == null) return;

        // Decides the side for the rest of binding: gravity, background, margins, and whether a
        // tick or a sender name is shown.
        final boolean isMine = senderAccountId.equals(myAccountId);

        if (holder instanceof BaseViewHolder) {

            final BaseViewHolder bvh = (BaseViewHolder) holder;

            // Every base row shows its send time, and the sender label is hidden first so that a
            // recycled row from a group chat does not keep an old name.
            bvh.dateTextView.setText(getDateString(position));

            bvh.senderTextView.setVisibility(View.GONE);

            if (bvh instanceof ViewHolderText) {

                ViewHolderText viewHolderText = (ViewHolderText) bvh;

                viewHolderText.init(message, isMine);

            } else if (bvh instanceof ViewHolderPreviewUrl) {

                ViewHolderPreviewUrl viewHolderPreviewUrl = (ViewHolderPreviewUrl) bvh;

                viewHolderPreviewUrl.init(message, chatFragment.getActivity());

            } else if (bvh instanceof ViewHolderTextEmoji) {
                ViewHolderTextEmoji viewHolderTextEmoji = (ViewHolderTextEmoji) bvh;
                viewHolderTextEmoji.init(message);

            } else if (bvh instanceof ViewHolderLocation) {

                ViewHolderLocation viewHolderLocation = (ViewHolderLocation) bvh;

                viewHolderLocation.init(message);

            } else if (bvh instanceof ViewHolderSeguimi) {

                ViewHolderSeguimi viewHolderSeguimi = (ViewHolderSeguimi) bvh;

                // The follow-me row is filled only in one-to-one conversations, where the other
                // party's account id comes from the conversation's contact. In other threads it
                // keeps whatever it showed before.
                if (thread instanceof Conversation) {

                    String datasbile = ((Conversation) thread).getContact().getAccountIdentifier();

                    viewHolderSeguimi.init(message, isMine, senderAccountId, datasbile);
                }

            } else if (bvh instanceof ViewHolderAudio) {

                ViewHolderAudio viewHolderAudio = (ViewHolderAudio) bvh;

                viewHolderAudio.init(message, this);

            } else if (bvh instanceof ViewHolderContact) {

                ViewHolderContact viewHolderContact = (ViewHolderContact) bvh;

                viewHolderContact.init(message, isMine);

            } else if (bvh instanceof ViewHolderImage) {

                ViewHolderImage viewHolderImage = (ViewHolderImage) bvh;

                TextView captionTextView = null;

                // Captioned-image holders also match the image check, so this picks out the
                // caption view. Plain image holders pass null for it.
                if (bvh instanceof ViewHolderCaptionImage) {
                    captionTextView = ((ViewHolderCaptionImage) bvh).captionTextView;
                }

                viewHolderImage.init(message, captionTextView, (BaseActivity) chatFragment.getActivity());

            } else if (bvh instanceof ViewHolderSaldo) {

                ViewHolderSaldo viewHolderSaldo = (ViewHolderSaldo) bvh;
                viewHolderSaldo.init(message);

            } else if (bvh instanceof ViewHolderVideo) {
                ViewHolderVideo viewHolderVideo = (ViewHolderVideo) bvh;
                viewHolderVideo.init(message);
            } else if (bvh instanceof ViewHolderInvioCredito) {
                ViewHolderInvioCredito viewHolderInvioCredito = (ViewHolderInvioCredito) bvh;
                viewHolderInvioCredito.init(message, isMine);
            } else if (bvh instanceof ViewHolderSticker) {
                ViewHolderSticker viewHolderSticker = (ViewHolderSticker) bvh;
                viewHolderSticker.init(message);
            } else if (bvh instanceof ViewHolderGroupInfo) {
                ViewHolderGroupInfo viewHolderGroupInfo = (ViewHolderGroupInfo) bvh;
                viewHolderGroupInfo.init(message);
            } else if (bvh instanceof ViewHolderEvent) {
                ((ViewHolderEvent) bvh).textSubjectEvent.setText(((EventMessage) message).getName());
            } else if (bvh instanceof ViewHolderHeader) {
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) bvh;
                viewHolderHeader.init(message, this);
            } else if (bvh instanceof ViewHolderAttachmentNoThumb || bvh instanceof ViewHolderAttachmentThumb) {

                // The message at this position must be an AttachmentMessage, because the cast is
                // unchecked.
                final AttachmentMessage attachmentMessage = (AttachmentMessage) message;

                TextView captionTextView = null;

                ImageView messageImageView = null;
                GifImageView gifImageView = null;

                // The three attachment holders expose different views. Each branch collects the
                // caption, thumbnail and gif views it has, and hides resend and gif on the
                // thumbnail variants.
                if (bvh instanceof ViewHolderAttachmentNoThumb) {

                    ViewHolderAttachmentNoThumb viewHolderAttachment = (ViewHolderAttachmentNoThumb) holder;

                    captionTextView = viewHolderAttachment.captionTextView;
                } else if (bvh instanceof ViewHolderAttachmentThumbWithCaption) {

                    // Tested before the plain thumbnail case, so a holder that matches both gets
                    // its caption view wired as well.
                    ViewHolderAttachmentThumbWithCaption viewHolderAttachment = (ViewHolderAttachmentThumbWithCaption) holder;

                    captionTextView = viewHolderAttachment.captionTextView;
                    viewHolderAttachment.resendView.setVisibility(View.INVISIBLE);
                    messageImageView = viewHolderAttachment.messageImageView;
                    gifImageView = viewHolderAttachment.gifImageView;
                    gifImageView.setVisibility(View.INVISIBLE);

                } else if (bvh instanceof ViewHolderAttachmentThumb) {

                    ViewHolderAttachmentThumb viewHolderAttachment = (ViewHolderAttachmentThumb) holder;

                    viewHolderAttachment.resendView.setVisibility(View.INVISIBLE);
                    messageImageView = viewHolderAttachment.messageImageView;
                    gifImageView = viewHolderAttachment.gifImageView;
                    gifImageView.setVisibility(View.INVISIBLE);
                }

                // A no-thumbnail row with a null or empty body shows a fixed placeholder string.
                // Any other row that has a caption view shows the body.
                if (bvh instanceof ViewHolderAttachmentNoThumb && (attachmentMessage.getBody() == null || attachmentMessage.getBody().isEmpty())) {
                    captionTextView.setText(R.string.message_attachment_no_body);
                } else if (captionTextView != null) {
                    captionTextView.setText(attachmentMessage.getBody().toString());
                }

                // Tapping anywhere on the bubble opens the attachment through onClickAttachment.
                bvh.wrapperLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAttachment(attachmentMessage);
                    }
                });

                // Only thumbnail rows load an image: the thumbnail URL is resized to the chat
                // media dimensions and center-cropped, with the same placeholder drawable shown
                // while loading and on error. Any exception thrown here is reported and does not
                // fail the bind.
                if (messageImageView != null) {
                    try {
                        String image_url = attachmentMessage.getAttachmentThumb();

                        if (image_url != null && !image_url.isEmpty()) {
                            Picasso.with(messageImageView.getContext())
                                    .load(image_url)
                                    .resizeDimen(R.dimen.media_image_chat_width, R.dimen.media_image_chat_height)
                                    .centerCrop()
                                    .placeholder(R.drawable.place_older_img)
                                    .error(R.drawable.place_older_img)
                                    .into(messageImageView);
                        }

                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            }

            // The load-more header and group-info rows keep their own look. Every other base row
            // is styled by side below.
            if (!(bvh instanceof ViewHolderHeader || bvh instanceof ViewHolderGroupInfo)) {

                // Golden-ticket and generic messages are always styled as incoming, even when sent
                // by this user, so the left bubble is used and the tick is hidden. Gravity still
                // follows isMine.
                boolean isGoldenTicket = (message instanceof GoldenTicketMessage || message instanceof GenericMessage);

                // Background per row kind: follow-me and location use one pair, credit rows
                // another, and media and attachments a third. Stickers and big emoji have no
                // bubble. All other rows use the standard right or left bubble.
                if (bvh instanceof ViewHolderLocation) {

                    bvh.wrapperLayout.setBackgroundResource(isMine ? R.drawable.chat_dx_seguimi : R.drawable.chat_sx_seguimi);
                } else if (bvh instanceof ViewHolderInvioCredito) {

                    bvh.wrapperLayout.setBackgroundResource(isMine ? R.drawable.chat_invio_credito_orange_dx2 : R.drawable.chat_invio_credito_orange_sx2);
                } else if (bvh instanceof ViewHolderImage || bvh instanceof ViewHolderVideo || bvh instanceof ViewHolderAttachmentNoThumb || bvh instanceof ViewHolderAttachmentThumb) {

                    bvh.wrapperLayout.setBackgroundResource(isMine ? R.drawable.chat_image_dx2 : R.drawable.chat_image_sx2);
                } else if (bvh instanceof ViewHolderSeguimi) {

                    bvh.wrapperLayout.setBackgroundResource(isMine ? R.drawable.chat_dx_seguimi : R.drawable.chat_sx_seguimi);
                } else if (bvh instanceof ViewHolderSticker || bvh instanceof ViewHolderTextEmoji) {

                    bvh.wrapperLayout.setBackgroundResource(android.R.color.transparent);

                } else {
                    bvh.wrapperLayout.setBackgroundResource(isMine && !isGoldenTicket ? R.drawable.chat_dx2 : R.drawable.chat_sx2);
                }

                // Text, balance and credit rows get a fixed side margin so the bubble does not
                // span the full width. The margin is 80dp for credit and 40dp otherwise, converted
                // with the display density; at density 2.0, 40dp becomes 80px.
                if (bvh instanceof ViewHolderText || bvh instanceof ViewHolderSaldo || bvh instanceof ViewHolderInvioCredito) {
                    //Predefined dimension for block left-right message
                    int px;
                    final Resources r = Application.getInstance().getResources();

                    if (bvh instanceof ViewHolderInvioCredito) {
                        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
                    } else {
                        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
                    }

                    RecyclerView.LayoutParams mess_params = (RecyclerView.LayoutParams) bvh.layoutMessage.getLayoutParams();

                    // Outgoing rows get the margin on the left, which pushes the bubble right.
                    // Incoming rows get it on the right.
                    if (isMine && !isGoldenTicket) {
                        mess_params.setMargins(px, 0, 0, 0);
                    } else {
                        mess_params.setMargins(0, 0, px, 0);
                    }

                    bvh.layoutMessage.setLayoutParams(mess_params);
                }

                // Aligns the content inside the row: right for messages sent by this user, left
                // for the rest.
                bvh.layoutMessage.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);

                // Outgoing rows show a status icon. Only status values 4, 0 and 6 set an icon. Any
                // other value keeps the icon and click listener left from the recycled row.
                if (isMine && !isGoldenTicket)//golden ticket is only for your counter part
                {
                    bvh.checkMarkImageView.setVisibility(View.VISIBLE);

                    if (message.getStatusMessage() == 4)
                    {
                        // Uncaptioned media, location and follow-me rows use the white icon set;
                        // captioned media and all other rows use the dark or orange set. The same
                        // test repeats for each status below.
                        if ((bvh instanceof ViewHolderLocation || bvh instanceof ViewHolderImage || bvh instanceof ViewHolderVideo || bvh instanceof ViewHolderSeguimi || bvh instanceof ViewHolderAttachmentThumb) && !(bvh instanceof ViewHolderCaptionImage) && !(bvh instanceof ViewHolderAttachmentThumbWithCaption)) {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_loading_media);
                        } else {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_loading_media_orange);
                        }
                        bvh.checkMarkImageView.setOnClickListener(null);
                    } else if (message.getStatusMessage() == 0) {
                        if ((bvh instanceof ViewHolderLocation || bvh instanceof ViewHolderImage || bvh instanceof ViewHolderVideo || bvh instanceof ViewHolderSeguimi || bvh instanceof ViewHolderAttachmentThumb) && !(bvh instanceof ViewHolderCaptionImage) && !(bvh instanceof ViewHolderAttachmentThumbWithCaption)) {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_done_white_1);
                        } else {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_done_black_1);
                        }
                        bvh.checkMarkImageView.setOnClickListener(null);
                    } else if (message.getStatusMessage() == 6) {
                        if ((bvh instanceof ViewHolderLocation || bvh instanceof ViewHolderImage || bvh instanceof ViewHolderVideo || bvh instanceof ViewHolderSeguimi || bvh instanceof ViewHolderAttachmentThumb) && !(bvh instanceof ViewHolderCaptionImage) && !(bvh instanceof ViewHolderAttachmentThumbWithCaption)) {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_done_all_white_2);
                        } else {
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_done_all_black_2);
                        }
                        bvh.checkMarkImageView.setOnClickListener(null);
                    }
                } else {

                    // In group threads, incoming rows show who sent them, because the bubble alone
                    // does not tell senders apart.
                    if (message.getThread() instanceof it.wind.windtalk.DataModel.Group) {

                        final Contact senderContact = User.getRegisteredUser().getContactBook().getContact(senderAccountId);

                        // The sender's address-book nickname is used when the contact is known.
                        // Otherwise the raw account identifier is shown.
                        String senderName = senderContact != null ? senderContact.getAddressBookNickname() : senderAccountId;

                        bvh.senderTextView.setVisibility(View.VISIBLE);
                        bvh.senderTextView.setText(senderName);

                    }

                    // Incoming rows never show a status icon.
                    bvh.checkMarkImageView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ViewHolderGoldenTicket) {
            // Ticket holders are bound on their own path, with no time, bubble or tick styling.
            ViewHolderGoldenTicket viewHolderGoldenTicket = (ViewHolderGoldenTicket) holder;
            viewHolderGoldenTicket.init(message, isMine);
            // A long press hands the adapter position to the click listener, if one is set, and
            // returns true so the press is consumed in every case.
            viewHolderGoldenTicket.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (onItemClickListener != null)
                        onItemClickListener.onItemLongClick(v, position);
                    return true;
                }
            });
        } else if (holder instanceof ViewHolderGeneric) {

            ViewHolderGeneric viewHolderGeneric = (ViewHolderGeneric) holder;

            // Repeats the item selection from getItemViewType: the status indexes the items, and
            // the chosen item's type selects the text or image init.
            int status = ((GenericMessage) message).getGenericMessageStatus();

            GenericMessageItem selectedItem = ((GenericMessage) message).getItems().get(status);

            if (selectedItem.getType() == GenericMessageItem.ItemType.TEXT) {

                viewHolderGeneric.initText((GenericMessage) message, chatFragment.getActivity());

            } else if (selectedItem.getType() == GenericMessageItem.ItemType.IMAGE) {

                viewHolderGeneric.initImage((GenericMessage) message, chatFragment.getActivity());
            }
        }
    }

    /**
     * One row per message. When showButton is true, position 0 still stands for messages.get(0),
     * so no extra row is added for the header.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Gives the sticky-header library a grouping key per row. Rows with equal ids share one date
     * header, and -1 means no header.
     */
    @Override
    public long getHeaderId(int position) {

        long result = -1;

        // NO_POSITION is itself -1, so it passes through as "no header".
        if (position == RecyclerView.NO_POSITION) {
            result = position;
        } else if (position == 0 && showButton) {
            result = -1;
        } else if (position < messages.size()) {

            Message message1 = messages.get(position);
            Date apiDate1 = message1.getSendDate();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(apiDate1);

            // The first message row, which is position 1 under the load-more header and 0
            // otherwise, opens a group with its own day of the year.
            if ((showButton && position == 1) || position == 0) {
                result = cal1.get(Calendar.DAY_OF_YEAR);
            } else {

                Message message2 = messages.get(position - 1);
                Date apiDate2 = message2.getSendDate();
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(apiDate2);

                // The two dates are compared by year first, then by day of the year within the
                // same year.
                boolean is_before = false;

                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                    is_before = cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
                } else {
                    is_before = cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR);
                }

                // A later row takes its own day only when it falls on a later day than the row
                // before; otherwise it inherits the previous row's day. Previous on
                // day 120 and this on day 121 gives 121. Both on day 120 gives 120. Previous in
                // an earlier year gives this row's day.
                result = is_before ? cal1.get(Calendar.DAY_OF_YEAR) : cal2.get(Calendar.DAY_OF_YEAR);
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        if (!ErrorManager.check(parent != null)) return null;

        View dateView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_data_header, parent, false);

        // Each date header is a plain ViewHolderDate over row_data_header, created through an
        // empty anonymous subclass.
        return new ViewHolderDate(dateView) {
        };
    }

    /**
     * Writes the date of the message at this position into a header. The text is a two-digit day,
     * the month name in upper case and a four-digit year, separated by spaces.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (!ErrorManager.check(viewHolder != null) || !(viewHolder instanceof ViewHolderDate)) return;

        TextView header = ((ViewHolderDate) viewHolder).dateTextView;

        // A holder of the wrong type or a position outside the list leaves the header text
        // unchanged.
        if (position < 0 || position >= messages.size()) return;

        Date message = messages.get(position).getSendDate();

        String stringDay = (String) DateFormat.format("dd", message);

        String stringMonth = (String) DateFormat.format("MMMM", message);

        String stringYear = (String) DateFormat.format("yyyy", message);

        // Only the month is upper-cased. The month name comes from DateFormat, so it follows the
        // device's language.
        String stringDate = stringDay + " " + stringMonth.toUpperCase() + " " + stringYear;

        header.setText(stringDate);
    }

    public ChatFragment getChatFragment() {
        return chatFragment;
    }

    /**
     * Grows by 20 per setMessagesList call, starting from 20.
     */
    public int getCurrentMessagesCount() {
        return currentMessagesCount;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    /**
     * Lets callers force the header flag. The next getItemViewType or setMessageList call
     * overwrites it again.
     */
    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * Send time of the message at this position in 24-hour hours:minutes, for example 14:05 or
     * 09:30. The position must be valid, because messages.get is not guarded here.
     */
    private String getDateString(int position) {

        Date apiDate = messages.get(position).getSendDate();

        Calendar cal = Calendar.getInstance();

        cal.setTime(apiDate);

        // A new formatter is built on each call. The pattern has no locale argument, so the
        // default locale is used.
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");

        return formatterTime.format(cal.getTime());
    }

    /**
     * Replaces the whole list and bumps the loaded count, then posts a refresh to the fragment's
     * activity. When asked, it also scrolls so the given position sits heightHeader pixels below
     * the top. Meant for showing older messages while keeping the reader's place.
     */
    public void setMessagesList(final List<Message> messages, final boolean isScroll, final int position) {

        currentMessagesCount += 20;

        this.messages = messages;

        // The list swap happens on the caller's thread, while notifyDataSetChanged and the scroll
        // run later on the UI thread.
        chatFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();

                if (isScroll && chatFragment.getChatRecyclerView() != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatFragment.getChatRecyclerView().getLayoutManager();

                    // The offset keeps the target row below the header area instead of at the very
                    // top.
                    linearLayoutManager.scrollToPositionWithOffset(position, heightHeader);
                }

            }
        });
    }

    /**
     * Replaces the list and scrolls to its last row.
     */
    public void setMessagesList(List<Message> messages) {

        setMessagesList(messages, true);
    }

    /**
     * Replaces the list and bumps the count on every call. The refresh, and the optional scroll to
     * the last row, are posted only when the fragment and its activity are available. Otherwise
     * the new list shows at the next redraw.
     */
    public void setMessagesList(final List<Message> messages, final boolean isScroll) {

        currentMessagesCount += 20;

        this.messages = messages;

        if (chatFragment != null && chatFragment.getActivity() != null) {

            chatFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Scrolls before the refresh. A null list skips the scroll, although the
                    // refresh is still posted.
                    if (chatFragment.getChatRecyclerView() != null && messages != null && isScroll) {
                        chatFragment.getChatRecyclerView().scrollToPosition(messages.size() - 1);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setMessageList(Message message, Activity activity) {

        setMessageList(message, activity, true);
    }

    /**
     * Appends one message to the shared list and refreshes. A forced call always jumps to the
     * newest row. An unforced call jumps only if the user is already looking at the end of the
     * list.
     */
    public void setMessageList(final Message message, Activity activity, final boolean forseScroll) {

        if (!ErrorManager.check(message != null)) return;

        if (!ErrorManager.check(activity != null)) return;

        // Added on the caller's thread, while the refresh follows on the UI thread.
        this.messages.add(message);

        // Same rule as in getItemViewType, now with the new row counted. For example, a thread of
        // 21 messages with 21 loaded gives false.
        this.showButton = thread.getMessagesCount() > 20 && thread.getMessagesCount() != getItemCount();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    RecyclerView recyclerView = chatFragment.getChatRecyclerView();

                    if (recyclerView != null) {
                        if (forseScroll) {
                            recyclerView.scrollToPosition(messages.size() - 1);
                        } else {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                            // Scrolls when the last visible row is within 3 of the end. With 30
                            // rows, last visible 27 gives 30 - 3 <= 27 and scrolls; last visible
                            // 26 does not.
                            if (layoutManager.getItemCount() - NUM_LAST_MESSAGE_AUTO_SCROLL <= layoutManager.findLastVisibleItemPosition()) {
                                recyclerView.scrollToPosition(messages.size() - 1);
                            }
                        }
                    }

                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Copies the status of m onto every loaded message with the same server id, then scrolls to
     * the bottom and refreshes. A null m skips the copy, but the scroll and refresh are still
     * posted.
     */
    public void updateMessage(Message m) {

        if (m != null) {
            // Iterates over a snapshot, so a concurrent add or remove on the shared list does not
            // break the loop. The messages themselves are still edited in place.
            List<Message> tmpList = new ArrayList<>(messages);
            for (Message message : tmpList) {

                // Messages without a server id are never matched. If m has no server id, nothing
                // matches either, because equals(null) is false.
                if (message != null && message.getServerMessageId() != null && message.getServerMessageId().equals(m.getServerMessageId())) {

                    message.setStatusMessage(m.getStatusMessage());
                }
            }

        }

        // The refresh needs a current activity. Without one, the status is still copied but the
        // screen does not refresh.
        if (Application.getInstance().getCurrentActivity() != null) {

            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {

                    if (chatFragment.getChatRecyclerView() != null) {
                        chatFragment.getChatRecyclerView().scrollToPosition(messages.size() - 1);
                    }
                    notifyDataSetChanged();

                }
            });
        }

    }

    /**
     * Like updateMessage, but it does not scroll, and it walks the live list instead of a copy.
     * Any exception, such as a concurrent change during the loop, is reported rather than thrown.
     */
    public void updateStatusMessage(Message message) {

        if (!ErrorManager.check(message != null)) return;

        try {
            for (Message m : messages) {
                if (m != null && m.getServerMessageId() != null && m.getServerMessageId().equals(message.getServerMessageId())) {
                    m.setStatusMessage(message.getStatusMessage());

                    // One refresh is posted per matching message, so duplicate server ids cause
                    // repeated refreshes.
                    if (Application.getInstance().getCurrentActivity() != null) {
                        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * Returns the message at currPos right away, but the removal itself is posted to the UI
     * thread. Callers see the list unchanged until that runs, and nothing is removed if there is
     * no current activity. An out-of-range position throws from the first get.
     */
    public Message removeMessage(final int currPos) {

        final Message m = messages.get(currPos);

        if (Application.getInstance().getCurrentActivity() != null) {
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // If earlier removals shift the list before this runs, currPos may point
                        // to a different message or fall out of range. The exception is then
                        // reported and not thrown.
                        messages.remove(currPos);

                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            });
        }

        return m;
    }

    /**
     * Exposes the live list, so changes made through it bypass the refresh logic in this adapter.
     */
    public List<Message> getMessages()
    {
        return messages;
    }


    /**
     * Copies the expiry date and status of a follow-me message onto the loaded one with the same
     * server id, then refreshes. The argument must be a SeguimiMessage; otherwise the cast throws
     * and the outer catch reports it.
     */
    public void updateSeguimiMessage(Message message) {

        if (!ErrorManager.check(message != null)) return;

        try {
            for (Message m : messages) {
                // The instanceof check applies only to the loaded message, so an id match on
                // another message type is skipped.
                if (m != null && m.getServerMessageId() != null && m.getServerMessageId().equals(message.getServerMessageId()) && m instanceof SeguimiMessage) {

                    ((SeguimiMessage) m).setExpiredDate(((SeguimiMessage) message).getExpiredDate());
                    ((SeguimiMessage) m).setStatus(((SeguimiMessage) message).getStatus());

                    if (Application.getInstance().getCurrentActivity() != null) {
                        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    ErrorManager.exception(e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * Asks whether to resend a message through a dialog, and only while the current activity
     * exists and is not finishing. On confirm, the message goes back through the thread with
     * sendMessageOperationResult and the row's icon switches to loading at once.
     */
    private void showResendMessageDialog(final Message message, final BaseViewHolder bvh) {
        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

            // At most one resend dialog is open at a time. A visible one is closed before the new
            // one is built.
            if (addContactDialog != null && addContactDialog.isShowing()) {
                addContactDialog.dismiss();
            }

            addContactDialog = new AddContactDialog(true, true, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Passes false as the last argument of sendMessage. A failure later shows
                        // the toast from sendMessageOperationResult, while an exception thrown
                        // here is logged and reported.
                        thread.sendMessage(message, sendMessageOperationResult, false);

                        // Media and location rows get the white loading icon, and others the
                        // orange one, to match their bubble style.
                        if (bvh instanceof ViewHolderLocation || bvh instanceof ViewHolderImage || bvh instanceof ViewHolderVideo)
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_loading_media);
                        else
                            bvh.checkMarkImageView.setImageResource(R.drawable.ic_loading_media_orange);

                        bvh.checkMarkImageView.setOnClickListener(null);

                    } catch (Exception e) {
                        Logger.hardLong(e.getMessage());
                        ErrorManager.exception(e);
                    }

                    if (addContactDialog != null) {
                        addContactDialog.dismiss();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel button only closes the dialog, and the message stays as it was.
                    addContactDialog.dismiss();
                }
            }, Application.getInstance().getCurrentActivity(), AddContactDialog.DIALOG_TYPE.RESEND_MESSAGE);

            // Shown under the tag "AddContactDialog" on the current activity's support fragment
            // manager.
            addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
        }
    }

    /**
     * Shared callback for resends: success does nothing, and failure shows a fixed error toast.
     */
    OperationResult sendMessageOperationResult = new OperationResult() {
        @Override
        protected void onSuccess(final Object object) {

        }

        @Override
        protected void onFail(final Object object) {
            Utils.showToast("Errore durante l'invio del messaggio.");
        }
    };


    /**
     * Opens an attachment file: from local storage if it is already there, otherwise by asking the
     * server for a download URL, downloading it, and then opening it. A loading dialog covers the
     * whole flow, and each exit path closes it.
     */
    private void onClickAttachment(final AttachmentMessage attachmentMessage) {

        // Without external storage permission, the tap does nothing and no dialog is shown.
        if (!Utils.checkSelfPermission_EXTERNAL_STORAGE()) {
            return;
        }

        // Shows the loading dialog with a text from resources. -1 is passed as its first argument.
        Utils.showLoadingWindDialog(-1, Application.getInstance().getResources().getString(
                R.string.popup_info_text_error));

        // The local name joins the case id and the attachment id with "_", then adds the extension
        // derived from the original file name. For case id C1 and attachment id 7, this gives C1_7
        // plus that extension. Two messages with the same ids share one cached file.
        final String fileName = attachmentMessage.getCaseid()+"_"+ attachmentMessage.getAttachmentId()+ Utils.getFileExt(attachmentMessage.getFilename());

        // A file found here is opened directly, with no network call.
        File attachmentFile = StorageUtility.getInstance().loadFileInvoiceFromStorage(fileName);

        if (attachmentFile == null) {

            // No link for the attachment means nothing can be fetched, so the same error dialog is
            // shown.
            String attachmentLink = Utils.getLinkAttachment(attachmentMessage);

            if (attachmentLink != null && !attachmentLink.isEmpty()) {
                ServerOperationsFactory.getHelperService().createGetRequestAttachmentOperation(attachmentLink)
                        .execute(new OperationResult() {
                    @Override
                    public void onSuccess(final Object object) {

                        // The response must be an AttachmentResponseModel with a non-empty URL, or
                        // the flow stops with the error dialog.
                        if (!ErrorManager.check(object != null && object instanceof AttachmentResponseModel)) {
                            Utils.dismissLoadingWindDialog();
                            Utils.showInfoDialog(R.string.error_fattura);
                            return;
                        }

                        AttachmentResponseModel attachmentResponseModel = (AttachmentResponseModel) object;

                        String urlObject = attachmentResponseModel.getUrl();

                        if (urlObject == null || urlObject.isEmpty()) {
                            Utils.dismissLoadingWindDialog();
                            Utils.showInfoDialog(R.string.error_fattura);
                            return;
                        }

                        // The downloader saves the file under the same name that was looked up
                        // earlier, so later taps find it in storage.
                        InvoiceDownloader invoiceDownloader = new InvoiceDownloader(fileName, urlObject);

                        try {

                            // Progress events are ignored. Completion reloads the saved file and
                            // opens it, while failure only closes the loading dialog and shows no
                            // message.
                            invoiceDownloader.setListener(new AttachmentDownloader.EventsListener() {
                                @Override
                                public void onDownloadProgress(int writtenSize, int totalSize) {

                                }

                                @Override
                                public void onDownloadCompleted() {
                                    Utils.dismissLoadingWindDialog();
                                    // Looked up again by name because the downloader writes the
                                    // file itself. If it is still missing, openInvoiceFile does
                                    // nothing.
                                    File attachmentFile = StorageUtility.getInstance().loadFileInvoiceFromStorage(fileName);
                                    openInvoiceFile(attachmentFile, attachmentMessage.getMimetype());
                                }

                                @Override
                                public void onDownloadFailed() {
                                    Utils.dismissLoadingWindDialog();
                                }
                            });

                            // Setting up the downloader or starting it may throw
                            // FileNotFoundException, which is logged and shown with the error
                            // dialog.
                            invoiceDownloader.startDownload();

                        } catch (FileNotFoundException e1) {
                            Logger.printStackTrace(e1);
                            Utils.dismissLoadingWindDialog();
                            Utils.showInfoDialog(R.string.error_fattura);
                        }

                    }

                    @Override
                    public void onFail(final Object object) {
                        // A failed URL request closes the loading dialog and shows the same error
                        // as the other failure paths.
                        Utils.dismissLoadingWindDialog();
                        Utils.showInfoDialog(R.string.error_fattura);
                    }
                });
            } else {
                Utils.dismissLoadingWindDialog();
                Utils.showInfoDialog(R.string.error_fattura);
            }
        } else {
            // Cached file: close the dialog first, then open.
            Utils.dismissLoadingWindDialog();
            openInvoiceFile(attachmentFile, attachmentMessage.getMimetype());
        }
    }

    /**
     * Opens a local file in another app with an ACTION_VIEW intent of the given MIME type. A null
     * file is ignored.
     */
    private void openInvoiceFile(final File attachmentFile, String minetype) {

        if (attachmentFile != null) {
            Intent invoiceIntent = new Intent(Intent.ACTION_VIEW);
            invoiceIntent.setDataAndType(Uri.fromFile(attachmentFile), minetype);

            try {
                // Started from the current activity, which must exist at this point.
                Application.getInstance().getCurrentActivity().startActivity(invoiceIntent);
            } catch (ActivityNotFoundException e1) {
                // When no app can handle the type, a dialog offers a store page for a PDF reader
                // app; "No" just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance().getCurrentActivity());
                builder.setTitle("Nessuna applicazione trovata");
                builder.setMessage("Desideri scaricare un'applicazione per leggere i pdf?");
                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        // Uses the store's market scheme, which needs an installed store app to
                        // resolve. It is launched from the application context.
                        pdfIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                        Application.getInstance().startActivity(pdfIntent);
                    }
                });
                builder.setNegativeButton("No, Grazie", null);
                builder.create().show();
            }
        }
    }

}
