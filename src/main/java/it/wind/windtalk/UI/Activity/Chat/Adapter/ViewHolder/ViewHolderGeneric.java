/*
 * Shows one step of a multi-step message, whose current item is chosen by the message's status
 * index, as either text or an image with an optional caption. setTrigger attaches a tap,
 * long-press or double-tap listener to the row, and that listener runs the item's action through
 * executeAction. An action can move to the next text item, move to the next image item while
 * adding its caption to the chat as a new text message, or send a server request that opens a
 * confirmation dialog; accepting that dialog sends a second request. The boundItem field is shared
 * by binding and the delayed image display, so an image result that arrives after the holder has
 * been rebound is dropped. initText or initImage must run before any action, because the actions
 * use the activity they store.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GoldenTicketResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ChatAdapter;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.UI.Dialog.InfoDialog;
import it.wind.windtalk.Utilities.Application;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderGeneric extends RecyclerView.ViewHolder {

    public static final String TAG = ViewHolderGeneric.class.getSimpleName();

    public TextView messageTextView;
    public ImageView messageImageView;
    public GifImageView gifImageView;
    public TextView captionTextView;
    public View resendView;
    /**
     * Stored by each init call; showImage needs it for runOnUiThread, and the image-change and
     * accept paths cast it to ChatActivity.
     */
    private Activity activity;
    /**
     * Holds the last dialog created here, whether confirmation or error, so a new confirmation can
     * first dismiss whichever one is still showing.
     */
    private InfoDialog infoDialog;
    private boolean showDialog = false;
    /**
     * The item most recently bound for display; showImage compares against it so a late download
     * or delay from an earlier bind cannot overwrite the row.
     */
    private GenericMessageItem boundItem;


    /**
     * The row root; child views are looked up from it on each bind, and it is the target of the
     * gesture listeners.
     */
    private final View view;

    public ViewHolderGeneric(View view) {
        super(view);

        this.view = view;
    }

    /**
     * The item shown is items.get(status), so the status must be a valid index; for example,
     * status 0 shows the first item's value.
     */
    public void initText(final GenericMessage message, FragmentActivity activity) {

        this.activity = activity;

        messageTextView = (TextView) view.findViewById(R.id.messageTextView);

        final GenericMessageItem genericMessageItem = message.getItems().get(message.getGenericMessageStatus());
        // Rebinding as text also moves boundItem, so an image load still pending from an earlier
        // bind of this holder is discarded.
        boundItem = genericMessageItem;
        messageTextView.setText(genericMessageItem.getValue());

        setTrigger(message, genericMessageItem);
    }

    /**
     * The caption, resend and spinner views are reset first because a recycled holder may still
     * show the state of a previous message.
     */
    public void initImage(final GenericMessage message, FragmentActivity activity) {

        this.activity = activity;

        messageImageView = (ImageView) view.findViewById(R.id.messageImageView);
        gifImageView = (GifImageView) view.findViewById(R.id.gifImageView);
        captionTextView = (TextView) view.findViewById(R.id.captionTextView);
        resendView = view.findViewById(R.id.resendView);

        captionTextView.setVisibility(View.GONE);
        resendView.setVisibility(View.INVISIBLE);
        gifImageView.setVisibility(View.INVISIBLE);

        final GenericMessageItem genericMessageItem = message.getItems().get(message.getGenericMessageStatus());

        String caption = genericMessageItem.getCaption();

        checkAndAddCaption(caption);

        checkAndShowImage(genericMessageItem);

        setTrigger(message, genericMessageItem);
    }

    /**
     * Makes the spinner visible, then after 1000 ms decides whether to show the stored file or
     * download it first. The Handler is created on the calling thread, which must have a Looper,
     * so the delayed work runs there and not on the new thread, which only posts it.
     */
    private void checkAndShowImage(final GenericMessageItem genericMessageItem) {

        // Set before the delay, so a rebind within the 1000 ms replaces it and the older load is
        // dropped in showImage.
        boundItem = genericMessageItem;

        gifImageView.setVisibility(View.VISIBLE);

        final Handler mHandler = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (genericMessageItem.isDownloaded()) {
                            showImage(genericMessageItem);
                        } else {
                            downloadAndShowImage(genericMessageItem);
                        }
                    }
                }, 1000);

            }
        }).start();
    }

    /**
     * A null or empty caption hides the caption view, so an earlier caption does not stay visible
     * on a reused row.
     */
    private void checkAndAddCaption(String caption) {

        if (caption != null && !caption.isEmpty()) {
            captionTextView.setVisibility(View.VISIBLE);
            captionTextView.setText(caption);
        } else {
            captionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Success and failure both call showImage, so the Picasso callback hides the spinner even
     * after a failed download.
     */
    private void downloadAndShowImage(final GenericMessageItem genericMessageItem) {

        genericMessageItem.download(new OperationResult() {

            @Override
            protected void onSuccess(Object responseObject) {
                showImage(genericMessageItem);
            }

            @Override
            protected void onFail(Object message) {
                showImage(genericMessageItem);
            }
        });
    }

    /**
     * Does nothing while no activity is stored or it is finishing. Otherwise runOnUiThread moves
     * the Picasso call onto the UI thread, whichever thread the caller is on.
     */
    private void showImage(final GenericMessageItem genericMessageItem) {

        if (activity != null && !activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Drops results for an item that is no longer bound, for example after the
                    // holder was reused for another message during the delay.
                    if (genericMessageItem != boundItem) {
                        return;
                    }

                    // The placeholder shows until loading ends; both callbacks hide the spinner,
                    // so it disappears whether the image loads or fails.
                    Picasso.with(messageImageView.getContext())
                            .load(genericMessageItem.load())
                            .placeholder(R.drawable.place_older_img)
                            .into(messageImageView, new Callback() {

                                @Override
                                public void onSuccess() {
                                    gifImageView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError() {
                                    gifImageView.setVisibility(View.INVISIBLE);
                                }
                            });
                }
            });
        }
    }

    /**
     * Wires only the gesture named by the item's trigger. With a null trigger, listeners from an
     * earlier bind are cleared and none is wired.
     */
    private void setTrigger(final GenericMessage message, final GenericMessageItem genericMessageItem) {

        final GenericMessageItem.ActionTrigger trigger = genericMessageItem.getTrigger();
        // The action is captured at bind time; after a step change setTrigger runs again, so the
        // new item's action replaces it.
        final GenericMessageItem.Action action = genericMessageItem.getAction();

        view.setOnLongClickListener(null);
        view.setOnClickListener(null);

        if (trigger != null) {

            switch (trigger) {
                case TAP:

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            executeAction(message, action);
                        }
                    });
                    break;
                case LONG_PRESS:

                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            executeAction(message, action);
                            // Returns false, so the long press is not marked as consumed.
                            return false;
                        }
                    });
                    break;
                case DOUBLE_TAP:

                    view.setOnClickListener(new View.OnClickListener() {

                        // Belongs to this listener instance only, so every setTrigger call starts
                        // with no earlier tap recorded.
                        private long lastClick;

                        @Override
                        public void onClick(View view) {
                            long now = SystemClock.uptimeMillis();
                            // For example, with a 300 ms timeout, taps at 1000 and 1200 ms fire
                            // the action, while taps at 1000 and 1500 ms make the second tap the
                            // new first tap.
                            if (lastClick != 0 && now - lastClick <= ViewConfiguration.getDoubleTapTimeout()) {
                                // Clearing the time means a third quick tap starts a new pair
                                // instead of firing again.
                                lastClick = 0;
                                executeAction(message, action);
                            } else {
                                lastClick = now;
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the action captured for the item that was bound when the gesture was wired, and works
     * on this holder's views.
     */
    private void executeAction(GenericMessage message, GenericMessageItem.Action action) {

        switch (action) {
            case TEXT_CHANGE:
                // Computes the next index without advancing; for example, with status 1 and three
                // items, item 2 is shown and the status is advanced once.
                int status = message.getGenericMessageStatus() + 1;
                // Past the last item nothing changes and the status is not advanced.
                if (status < message.getItems().size()) {
                    message.nextStatus();
                    GenericMessageItem genericMessageItem = message.getItems().get(status);
                    messageTextView.setText(genericMessageItem.getValue());
                    // Rewires the gestures for the new item, whose trigger and action may differ
                    // from the old one.
                    setTrigger(message, genericMessageItem);
                }
                break;
            case IMAGE_CHANGE:

                // Unlike TEXT_CHANGE, the status is advanced before the bounds check.
                message.nextStatus();

                status = message.getGenericMessageStatus();

                if (status < message.getItems().size()) {
                    GenericMessageItem genericMessageItem = message.getItems().get(status);

                    String caption = genericMessageItem.getCaption();

                    // The new text message carries the caption, the current time and an id made
                    // from the server message id plus the suffix "a", so it is tied to this
                    // message.
                    TextMessage newMessage = new TextMessage(message.getThread(), Utils.getDatetime(), caption, message.getSenderAccountIdentifier(), message.getServerMessageId() + "a", 7, null);

                    // Requires the stored activity to be a ChatActivity; any other activity makes
                    // this cast throw.
                    FragmentActivity activity1 = (ChatActivity) activity;

                    Fragment chatFragment = activity1.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);

                    // Without the chat fragment or its adapter, the message is only saved and does
                    // not appear until the list is reloaded.
                    if (chatFragment != null) {

                        ChatFragment chatFragment1 = ((ChatFragment) chatFragment);
                        ChatAdapter chatAdapter = chatFragment1.getChatAdapter();

                        if (chatAdapter != null) {
                            chatAdapter.setMessageList(newMessage, activity);
                        }
                    }

                    // A failed save is only logged, so the image and the trigger below still
                    // update.
                    try {
                        message.getThread().saveMessageOnDb(newMessage);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    // Shows the new image item through the same delayed path as a bind, then arms
                    // its trigger.
                    checkAndShowImage(genericMessageItem);

                    setTrigger(message, genericMessageItem);
                }
                break;
            case CHECKIN_ORDER:

                showDialog(message);
                break;
        }
    }

    /**
     * Shows a loading dialog, then requests the offer for the current item's target URL with the
     * message's ropz and the registered user's account identifier. A non-empty success text opens
     * the confirmation dialog; anything else shows an error dialog.
     */
    private void showDialog(final GenericMessage message) {

        Utils.showLoadingWindDialog(15000, Application.getInstance().getResources()
                .getString(R.string.popup_info_text_error));

        final String targetUrl = message.getItems().get(message.getGenericMessageStatus()).getActionTargetUrl();
        final String ropz = message.getRopz();

        ServerOperationsFactory.getHelperService().createGetRequestOfferOperation(User.getRegisteredUser().getAccountIdentifier(), targetUrl, ropz)
                .execute(new OperationResult() {

                    @Override
                    public void onSuccess(Object obj) {

                        showDialog = false;

                        Utils.dismissLoadingWindDialog();

                        // Any reply that is not a GoldenTicketResponseModel, including null, shows
                        // the generic error text.
                        if (!ErrorManager.check(obj != null && obj instanceof GoldenTicketResponseModel)) {
                            showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_info_text_error));
                            return;
                        }

                        final GoldenTicketResponseModel reply = (GoldenTicketResponseModel) obj;

                        final String success = reply.getSuccess();
                        final String error = reply.getError();

                        Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation <INFO> onSuccess obj: " + (success != null ? success : (error != null ? error : "")));

                        // An empty success string counts as no success, so the reply's error text
                        // is shown, even if that error is null.
                        if (success != null && !success.isEmpty()) {
                            showActivetionGoldenTicketDialog(message, success);
                        } else {
                            showActivetionGoldenTicketDialogError(error);
                        }
                    }

                    // A failed request closes the loading dialog and shows the generic error text.
                    @Override
                    public void onFail(Object message) {

                        showDialog = false;

                        Utils.dismissLoadingWindDialog();
                        Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation onFail");
                        showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_info_text_error));
                    }
                });
    }

    /**
     * Builds the confirmation dialog with the success text. Cancel records a tracking event and
     * closes it. Accept records a tracking event, sends a second request and, on success, adds the
     * reply's success text to the chat as a new message.
     */
    private void showActivetionGoldenTicketDialog(final GenericMessage message, String infoText) {

        // Only one dialog is kept; a confirmation or error dialog still on screen is closed before
        // the new one replaces the reference.
        if (infoDialog != null && infoDialog.isShowing())
            infoDialog.dismiss();

        infoDialog = InfoDialog.newInstance(false, true, null, infoText,
                1, true);

        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerHelper.sendTracker(TrackerHelper.ScreenName.OFFER.getScreenName(), message.getClassAction(),
                        TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS_ANNULLA.getLabelName(),
                        Application.getInstance().getApplicationContext());
                infoDialog.dismiss();
            }
        };

        final View.OnClickListener acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerHelper.sendTracker(TrackerHelper.ScreenName.OFFER.getScreenName(), message.getClassAction(),
                        TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS_ATTIVA.getLabelName(),
                        Application.getInstance().getApplicationContext());

                Utils.showLoadingWindDialog(15000, Application.getInstance().getResources()
                        .getString(R.string.popup_info_text_error));

                // Accept uses the target URL of the item after the current one, so the message
                // needs at least status + 2 items or this lookup throws.
                final String targetUrl = message.getItems().get(message.getGenericMessageStatus() + 1).getActionTargetUrl();
                final String ropz = message.getRopz();

                ServerOperationsFactory.getHelperService().createGetRequestOfferOperation(User.getRegisteredUser().getAccountIdentifier(), targetUrl, ropz)
                        .execute(new OperationResult() {

                            @Override
                            public void onSuccess(Object object) {

                                Utils.dismissLoadingWindDialog();

                                if (!ErrorManager.check(object != null && object instanceof GoldenTicketResponseModel)) {
                                    showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_accept_text_error));
                                    return;
                                }

                                final GoldenTicketResponseModel obj = (GoldenTicketResponseModel) object;

                                final String success = obj.getSuccess();
                                final String error = obj.getError();

                                Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation <ACCEPT> onSuccess obj: "
                                        + (success != null ? success : (error != null ? error : "")));

                                if (success != null && !success.isEmpty()) {

                                    // Same as the image-change path, but the id suffix is "b", so
                                    // it does not clash with the caption message.
                                    TextMessage newMessage = new TextMessage(message.getThread(), Utils.getDatetime(), success, message.getSenderAccountIdentifier(), message.getServerMessageId() + "b", 7, null);

                                    FragmentActivity activity1 = (ChatActivity) activity;

                                    Fragment chatFragment = activity1.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);

                                    if (chatFragment != null) {

                                        ChatFragment chatFragment1 = ((ChatFragment) chatFragment);
                                        ChatAdapter chatAdapter = chatFragment1.getChatAdapter();

                                        if (chatAdapter != null) {
                                            chatAdapter.setMessageList(newMessage, activity);
                                        }
                                    }

                                    try {
                                        // Saves through the thread looked up by identifier from
                                        // the registered user's thread manager, not through the
                                        // message's own thread reference.
                                        User.getRegisteredUser().getThreadManager().getThread(message.getThread().getIdentifier()).saveMessageOnDb(newMessage);
                                    } catch (Exception e1) {
                                        Logger.printStackTrace(e1);
                                    }

                                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.OFFER.getScreenName(), message.getClassAction(),
                                            TrackerHelper.ActionName.PRESA_IN_CARICO_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS.getLabelName(),
                                            Application.getInstance().getApplicationContext());

                                } else {
                                    // The error text from the accept reply is shown as HTML,
                                    // unlike the other error dialogs.
                                    showActivetionGoldenTicketDialogError(error, true);
                                }
                            }

                            @Override
                            public void onFail(Object message1) {
                                Utils.dismissLoadingWindDialog();
                                showActivetionGoldenTicketDialogError(Application
                                        .getInstance().getString(R.string.popup_accept_text_error));
                            }

                        });

                // Closes the confirmation as soon as the request is sent, without waiting for its
                // result.
                if (infoDialog != null)
                    infoDialog.dismiss();
            }
        };

        infoDialog.setAcceptListener(acceptListener);

        infoDialog.setCancelListener(cancelListener);
        // The dialog is shown on the application's current activity, not the stored one; if there
        // is none, it is built but never shown.
        FragmentActivity current = Application.getInstance().getCurrentActivity();
        if (current != null) {
            infoDialog.showOnlyOnce(current.getSupportFragmentManager(), InfoDialog.TAG);
        }
    }

    /**
     * Stores the error dialog in infoDialog, so the next confirmation dismisses it if it is still
     * showing.
     */
    private void showActivetionGoldenTicketDialogError(String textError) {

        infoDialog = Utils.showInfoDialog(null, textError, false, false);
    }

    private void showActivetionGoldenTicketDialogError(String textError, boolean isHTML) {

        infoDialog = Utils.showInfoDialog(null, textError, isHTML, false);
    }
}
