/*
 * Lets the user build an event (subject, image, location, description, start and end date and
 * time) and hands it back to the host activity as a RESULT_OK intent before finishing it. When
 * created with both a group identifier and a message id, it prefills the fields from a stored
 * event message. Otherwise the event defaults to a one-hour slot starting at the next full hour.
 * Pickers and child activities write into the numeric date fields and the string fields, onResume
 * copies those into the widgets, and the saved-instance bundle carries them across recreation. The
 * done menu action validates the input, uploads a newly picked image through the auxiliary queue
 * if there is one, then returns the result.
 */
package it.wind.windtalk.UI.Activity.CreateEvent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.EventPosition.EventPositionActivity;
import it.wind.windtalk.UI.Dialog.DatePickerFragment;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.Dialog.TimePickerFragment;
import it.wind.windtalk.UI.View.PreviewImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CreateEventFragment extends BaseFragment implements View.OnClickListener {
    //Fields
    private View view;

    //Values shown in the event widgets
    private String description = "";
    private String location = "";
    /**
     * Formatted date and time labels, built from the numeric fields by the Utils formatters; empty
     * until initializeElements or a picker fills them.
     */
    private String dateEnd = "";
    private String dateStart = "";
    private String timeStart = "";
    private String timeEnd = "";
    private String subject = "";
    /**
     * Remote image of a prefilled event; when non-empty and no new file is picked, loadAvatar
     * reuses it without uploading.
     */
    private String imageUrl = "";
    /**
     * Local copy of the prefilled event image; setAvatarImageView prefers it over downloading
     * imageUrl when the file exists.
     */
    private File imageFile;

    //UI elemets
    ScrollView pageScroll;

    private ImageView avatarImageView;
    private EditText subjectEditText;
    private TextView locationTextView;
    private ImageView locationImageView;
    private ImageView descriptionImageView;
    private TextView descriptionTextView;
    private TextView dateStartTextView;
    private TextView dateEndTextView;
    private TextView timeStartTextView;
    private TextView timeEndTextView;

    /**
     * Kept so a second tap on the avatar can dismiss the open dialog before a new one is built.
     */
    private HookedListChoiceDialog hookedListChoiceDialog;

    /*Start date*/
    private int mYearStart;
    /**
     * Months follow Calendar numbering, which starts at zero for January, and are passed to
     * pickers and formatters unchanged.
     */
    private int mMonthStart;
    private int mDayStart;
    private int mHourStart;
    private int mMinuteStart;
    /*End date*/
    private int mYearEnd;
    private int mMonthEnd;
    private int mDayEnd;
    private int mHourEnd;
    private int mMinuteEnd;

    public static final String TAG = CreateEventFragment.class.getSimpleName();
    /*Picker request codes*/
    private static final int DIALOG_START_DATE = 101;
    private static final int DIALOG_START_TIME = 102;
    private static final int DIALOG_END_DATE = 103;
    private static final int DIALOG_END_TIME = 104;

    /**
     * Extra keys of the result intent built in resultEventMessage; LOCATION and DESCRIPTION are
     * also the keys read back from the location and description activities.
     */
    public static final String URL_IMAGE = "url_image";
    public static final String LOCATION = "location";
    public static final String DESCRIPTION = "description";
    public static final String SUBJECT = "subject";
    public static final String IMAGE_URL = "image_url";
    public static final String DATE_START = "dateStart";
    public static final String DATE_END = "dateEnd";

    /**
     * Both come from the arguments built by newInstance; only when both are non-null does onCreate
     * try to prefill from a stored message.
     */
    private String serverIdentifier;
    private String serverMessageId;

    /**
     * Request codes for the location and description activities, matched in onActivityResult; the
     * VALUE keys carry the current text to those activities.
     */
    public final static int EVENT_LOCATION_RESULT = 1008;
    public final static int EVENT_DESC_RESULT = 1009;
    public static final String EVENT_LOCATION_VALUE = "event_location_value";
    public static final String EVENT_DESC_VALUE = "event_desc_value";

    /**
     * Builds the fragment with the two ids in its arguments; either may be null, which skips the
     * prefill in onCreate.
     */
    public static CreateEventFragment newInstance(String serverMessageId, String serverIdentifier) {
        CreateEventFragment fragment = new CreateEventFragment();
        Bundle args = new Bundle();
        args.putString("ServerIdentifierKey", serverIdentifier);
        args.putString("SERVER_MESSAGE_ID", serverMessageId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            serverIdentifier = getArguments().getString("ServerIdentifierKey", null);
            serverMessageId = getArguments().getString("SERVER_MESSAGE_ID", null);
        }
        setHasOptionsMenu(true);
        // Default start is the next full hour and default end one hour later: at 14:35 the
        // calendar moves to 15:35, giving start 15:00, then to 16:35, giving end 16:00; at 23:20
        // both roll into the next day as 00:00 and 01:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);
        mHourStart = c.get(Calendar.HOUR_OF_DAY);
        // Minutes are forced to zero after reading the hour, so the defaults land on whole hours.
        mMinuteStart = 0;
        c.add(Calendar.HOUR_OF_DAY, 1);
        mYearEnd = c.get(Calendar.YEAR);
        mMonthEnd = c.get(Calendar.MONTH);
        mDayEnd = c.get(Calendar.DAY_OF_MONTH);
        mHourEnd = c.get(Calendar.HOUR_OF_DAY);
        mMinuteEnd = 0;
        // Prefill applies only when the loaded message is an EventMessage; any other message
        // leaves the defaults above in place.
        if (serverIdentifier != null && serverMessageId != null) {
            Group group = (Group) User.getRegisteredUser().getThreadManager().getGroup(serverIdentifier);
            Message message = User.getRegisteredUser().getThreadManager().loadForwardMessage(group.getThreadId(), serverMessageId);
            if (message instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) message;
                Calendar cal = Calendar.getInstance();
                cal.setTime(eventMessage.getStartDate());
                mYearStart = cal.get(Calendar.YEAR);
                mMonthStart = cal.get(Calendar.MONTH);
                mDayStart = cal.get(Calendar.DAY_OF_MONTH);
                mHourStart = cal.get(Calendar.HOUR_OF_DAY);
                mMinuteStart = cal.get(Calendar.MINUTE);
                cal.setTime(eventMessage.getEndDate());
                mYearEnd = cal.get(Calendar.YEAR);
                mMonthEnd = cal.get(Calendar.MONTH);
                mDayEnd = cal.get(Calendar.DAY_OF_MONTH);
                mHourEnd = cal.get(Calendar.HOUR_OF_DAY);
                mMinuteEnd = cal.get(Calendar.MINUTE);
                description = eventMessage.getDescription();
                location = eventMessage.getLocation();
                subject = eventMessage.getName();
                imageUrl = eventMessage.getImageUrl();
                // The local image file is looked up by the event's stored filename so the avatar
                // can show without a download.
                imageFile = StorageUtility.getInstance().loadFileAvatarFromStorage(eventMessage.getImageFilename());
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DescriptionKey"))
                description = savedInstanceState.getString("DescriptionKey");
            if (savedInstanceState.containsKey("LocationKey"))
                location = savedInstanceState.getString("LocationKey");
            if (savedInstanceState.containsKey("DateEndKey"))
                dateEnd = savedInstanceState.getString("DateEndKey");
            if (savedInstanceState.containsKey("DateStartKey"))
                dateStart = savedInstanceState.getString("DateStartKey");
            if (savedInstanceState.containsKey("TimeEndKey"))
                timeEnd = savedInstanceState.getString("TimeEndKey");
            if (savedInstanceState.containsKey("TimeStartKey"))
                timeStart = savedInstanceState.getString("TimeStartKey");
            // Each numeric field falls back to its current value when its key is absent, so a
            // partial bundle keeps the defaults set in onCreate.
            mYearStart = savedInstanceState.getInt("DateStartYearKey", mYearStart);
            mMonthStart = savedInstanceState.getInt("DateStartMonthKey", mMonthStart);
            mDayStart = savedInstanceState.getInt("DateStartDayKey", mDayStart);
            mHourStart = savedInstanceState.getInt("TimeStartHourKey", mHourStart);
            mMinuteStart = savedInstanceState.getInt("TimeStartMinuteKey", mMinuteStart);
            mYearEnd = savedInstanceState.getInt("DateEndYearKey", mYearEnd);
            mMonthEnd = savedInstanceState.getInt("DateEndMonthKey", mMonthEnd);
            mDayEnd = savedInstanceState.getInt("DateEndDayKey", mDayEnd);
            mHourEnd = savedInstanceState.getInt("TimeEndHourKey", mHourEnd);
            mMinuteEnd = savedInstanceState.getInt("TimeEndMinuteKey", mMinuteEnd);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (descriptionTextView != null)
            outState.putString("DescriptionKey", descriptionTextView.getText().toString());
        if (locationTextView != null)
            outState.putString("LocationKey", locationTextView.getText().toString());
        if (dateEndTextView != null)
            outState.putString("DateEndKey", dateEndTextView.getText().toString());
        if (dateStartTextView != null)
            outState.putString("DateStartKey", dateStartTextView.getText().toString());
        if (timeEndTextView != null)
            outState.putString("TimeEndKey", timeEndTextView.getText().toString());
        if (timeStartTextView != null)
            outState.putString("TimeStartKey", timeStartTextView.getText().toString());
        // Numeric date parts are saved unconditionally because the pickers and the final Calendar
        // both depend on them.
        outState.putInt("DateStartYearKey", mYearStart);
        outState.putInt("DateStartMonthKey", mMonthStart);
        outState.putInt("DateStartDayKey", mDayStart);
        outState.putInt("TimeStartHourKey", mHourStart);
        outState.putInt("TimeStartMinuteKey", mMinuteStart);
        outState.putInt("DateEndYearKey", mYearEnd);
        outState.putInt("DateEndMonthKey", mMonthEnd);
        outState.putInt("DateEndDayKey", mDayEnd);
        outState.putInt("TimeEndHourKey", mHourEnd);
        outState.putInt("TimeEndMinuteKey", mMinuteEnd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ErrorManager.check returns false on a failed condition; no view is created in that case.
        if (!ErrorManager.check(inflater != null))
            return null;
        view = inflater.inflate(R.layout.fragment_create_event, container, false);
        initializeElements();
        // The subject is set only on first creation; after recreation the EditText restores its
        // own typed text, which would otherwise be overwritten by the value from onCreate.
        if (savedInstanceState == null)
            subjectEditText.setText(subject);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the contacts menu, whose done item is the only action handled below.
        inflater.inflate(R.menu.menu_choose_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!ErrorManager.check(item != null))
            return false;
        switch (item.getItemId()) {
            case R.id.action_done:

                // Everything is read from the widgets at tap time, so typed subject text and
                // labels from the pickers are what get validated.
                String eventSubject = subjectEditText.getText().toString();
                String eventLocation = locationTextView.getText().toString();
                String eventDescription = descriptionTextView.getText().toString();
                String dateStart = dateStartTextView.getText().toString();
                String dateEnd = dateEndTextView.getText().toString();
                String timeStart = timeStartTextView.getText().toString();
                String timeEnd = timeEndTextView.getText().toString();
                // Calendar.getInstance keeps the current seconds and milliseconds; only year,
                // month, day, hour and minute are replaced.
                Calendar calendarDateStart = Calendar.getInstance();
                calendarDateStart.set(Calendar.YEAR, mYearStart);
                calendarDateStart.set(Calendar.MONTH, mMonthStart);
                calendarDateStart.set(Calendar.DAY_OF_MONTH, mDayStart);
                calendarDateStart.set(Calendar.HOUR_OF_DAY, mHourStart);
                calendarDateStart.set(Calendar.MINUTE, mMinuteStart);
                Calendar calendarDateEnd = Calendar.getInstance();
                calendarDateEnd.set(Calendar.YEAR, mYearEnd);
                calendarDateEnd.set(Calendar.MONTH, mMonthEnd);
                calendarDateEnd.set(Calendar.DAY_OF_MONTH, mDayEnd);
                calendarDateEnd.set(Calendar.HOUR_OF_DAY, mHourEnd);
                calendarDateEnd.set(Calendar.MINUTE, mMinuteEnd);
                // Checks run in this order and only the first failing one shows a toast; the start
                // must not be earlier than now, and an end equal to the start passes because after
                // is strict.
                if (eventSubject.equals("")) {
                    Utils.showToast(R.string.event_subject_empty);
                } else if (calendarDateStart.before(Calendar.getInstance())) {
                    Utils.showToast(R.string.event_date_start_after);
                } else if (calendarDateStart.after(calendarDateEnd)) {
                    Utils.showToast(R.string.event_date_after);
                } else if (dateStart.equals("")) {
                    Utils.showToast(R.string.event_date_start_empty);
                } else if (dateEnd.equals("")) {
                    Utils.showToast(R.string.event_date_end_empty);
                } else if (timeStart.equals("")) {
                    Utils.showToast(R.string.event_time_start_empty);
                } else if (timeEnd.equals("")) {
                    Utils.showToast(R.string.event_time_end_empty);
                } else if (eventLocation.equals("")) {
                    Utils.showToast(R.string.event_location_empty);
                } else {
                    // All checks passed: loadAvatar finishes the activity, directly or once an
                    // upload completes.
                    loadAvatar(eventSubject, eventLocation, eventDescription, calendarDateStart, calendarDateEnd);
                }

                // The done item is consumed even when validation fails, so nothing else handles
                // it.
                return true;
            default:
                // Not handled here (home included)
                return false;
        }
    }

    private void loadAvatar(final String eventSubject, final String eventLocation, final String eventDescription,
                            final Calendar calStart, final Calendar calEnd) {
        // The progress dialog is dismissed in resultEventMessage or in the upload failure
        // callback.
        Utils.showProgressDialog(R.string.loading, getActivity());
        Logger.i("loadAvatar", "onReadyToSent imageUrl:" + imageUrl);
        // Three cases: a picked file (filePath, not declared in this file) is uploaded first;
        // otherwise an existing imageUrl is returned as is; otherwise the image extras are empty.
        if (filePath != null && !filePath.isEmpty()) {

            // The upload goes through the auxiliary queue with a CountedRetry of 5, and its
            // callbacks below decide the outcome.
            QueueCenter.auxQueue.enqueue(ServerOperationsFactory.getChatServerService().createUploadAvatarEvent(filePath),
                    new OperationResult() {
                        @Override
                        public void onSuccess(Object result) {
                            Logger.i("loadAvatar", "onSuccess");
                            if (result != null) {
                                // The upload result is cast to String and used as the public URL;
                                // the previous imageUrl is passed along as the separate IMAGE_URL
                                // extra.
                                String publicUrl = (String) result;
                                resultEventMessage(publicUrl, eventSubject,
                                        eventLocation, eventDescription, calStart, calEnd, imageUrl);
                            }
                        }

                        @Override
                        public void onFail(Object error) {
                            Logger.i("loadAvatar", "onFail");
                            // On failure the user stays on the form with their input, so done can
                            // be tapped again.
                            Utils.showToast("Errore creazione evento");
                            Utils.dismissProgressDialog();
                        }
                    }, new CountedRetry(5));
        } else if (imageUrl != null && !imageUrl.isEmpty()) {
            // Reusing an existing image sends it as the public URL and leaves IMAGE_URL empty.
            resultEventMessage(imageUrl, eventSubject,
                    eventLocation, eventDescription, calStart, calEnd, "");
        } else {
            resultEventMessage("", eventSubject,
                    eventLocation, eventDescription, calStart, calEnd, "");
        }
    }

    /**
     * Dismisses the progress dialog first so it is closed even when the activity is already
     * finishing and nothing is returned.
     */
    private void resultEventMessage(String publicUrl, String eventSubject,
                                    String eventLocation, String eventDescription,
                                    Calendar calStart, Calendar calEnd, String imageUrl) {
        Utils.dismissProgressDialog();
        if (getActivity() == null || getActivity().isFinishing())
            return;
        Intent returnIntent = new Intent();
        returnIntent.putExtra(URL_IMAGE, publicUrl);
        returnIntent.putExtra(IMAGE_URL, imageUrl);
        returnIntent.putExtra(SUBJECT, eventSubject);
        returnIntent.putExtra(LOCATION, eventLocation);
        returnIntent.putExtra(DESCRIPTION, eventDescription);
        // Start and end are stored as Date objects, which Intent carries as Serializable extras.
        returnIntent.putExtra(DATE_START, calStart.getTime());
        returnIntent.putExtra(DATE_END, calEnd.getTime());
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Binds the widgets and routes every tappable one to onClick; the texts are not set here but
     * in onResume.
     */
    private void initializeElements() {
        pageScroll = (ScrollView) view.findViewById(R.id.pageScroll);
        view.findViewById(R.id.rootView);
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);

        LinearLayout locationLinearLayout = (LinearLayout) view.findViewById(R.id.locationLinearLayout);
        subjectEditText = (EditText) view.findViewById(R.id.subjectEditText);

        locationTextView = (TextView) view.findViewById(R.id.locationTextView);
        locationImageView = (ImageView) view.findViewById(R.id.locationImageView);
        LinearLayout descriptionLinearLayout = (LinearLayout) view.findViewById(R.id.descriptionLinearLayout);
        descriptionImageView = (ImageView) view.findViewById(R.id.descriptionImageView);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        dateStartTextView = (TextView) view.findViewById(R.id.dateStartTextView);
        dateEndTextView = (TextView) view.findViewById(R.id.dateEndTextView);
        timeStartTextView = (TextView) view.findViewById(R.id.timeStartTextView);
        timeEndTextView = (TextView) view.findViewById(R.id.timeEndTextView);
        avatarImageView.setOnClickListener(this);
        locationLinearLayout.setOnClickListener(this);
        descriptionLinearLayout.setOnClickListener(this);
        dateStartTextView.setOnClickListener(this);
        dateEndTextView.setOnClickListener(this);
        timeStartTextView.setOnClickListener(this);
        timeEndTextView.setOnClickListener(this);
        //Initial date and time labels
        dateStart = Utils.dateFormat_dd_MMM_yyyy(mYearStart, mMonthStart, mDayStart);
        dateEnd = Utils.dateFormat_dd_MMM_yyyy(mYearEnd, mMonthEnd, mDayEnd);

        timeStart = Utils.hourFormat_HH_mm(mHourStart, mMinuteStart);
        timeEnd = Utils.hourFormat_HH_mm(mHourEnd, mMinuteEnd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current field values into the widgets each time the fragment resumes, which
        // is how results from the child activities become visible.
        try {
            setAvatarImageView();
            locationTextView.setText(location);
            // A grey icon marks an empty location or description and a coloured one a filled
            // value.
            locationImageView.setImageResource(location.isEmpty() ?
                    R.drawable.ic_posizione_allegati_grey : R.drawable.ic_posizione_allegati);
            descriptionTextView.setText(description);
            descriptionImageView.setImageResource(description.isEmpty() ?
                    R.drawable.ic_new_chat_grey : R.drawable.ic_new_chat_orange);
            dateStartTextView.setText(dateStart);
            dateEndTextView.setText(dateEnd);
            timeStartTextView.setText(timeStart);
            timeEndTextView.setText(timeEnd);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }


    @Override
    public void onClick(View v) {
        if (!ErrorManager.check(v != null))
            return;
        if (v.getId() == R.id.avatarImageView) {
            // The image chooser opens only with external storage permission and while the fragment
            // is attached to an activity that is still running.
            if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null &&
                    !getActivity().isFinishing()) {
                if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                    hookedListChoiceDialog.dismiss();
                }
                // Offers gallery and camera; takePicture and chooseImage come from BaseFragment,
                // and the dialog closes after either choice.
                hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                        new HookedListChoiceDialog.ListDialogOperationsCallback() {
                            @Override
                            public void onOperationClicked(
                                    HookedListChoiceDialog.DIALOG_OPERATIONS dialogOperations) {
                                switch (dialogOperations) {
                                    case TAKE_PICTURE:
                                        takePicture();
                                        break;
                                    case CHOOSE_GALLERY:
                                        chooseImage();
                                        break;
                                }
                                hookedListChoiceDialog.dismiss();
                            }

                            @Override
                            public void dismissDialog() {

                            }
                        }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY, HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE);
                hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(),
                        HookedListChoiceDialog.TAG);
            }
        } else if (v.getId() == R.id.locationLinearLayout) {
            if (getActivity() == null || getActivity().isFinishing())
                return;
            Intent i = new Intent(getActivity(), EventPositionActivity.class);
            Bundle b = new Bundle();
            // Passes the current location text so the position screen can start from it; the
            // chosen value returns under LOCATION in onActivityResult.
            b.putString(EVENT_LOCATION_VALUE, locationTextView.getText().toString());
            i.putExtras(b);
            startActivityForResult(i, EVENT_LOCATION_RESULT);
        } else if (v.getId() == R.id.dateStartTextView) {
            // The start and end labels share two picker methods, with the flag choosing which
            // fields and listener are used.
            showDatePickerDialog(true);
        } else if (v.getId() == R.id.dateEndTextView) {
            showDatePickerDialog(false);
        } else if (v.getId() == R.id.timeStartTextView) {
            showTimePickerDialog(true);
        } else if (v.getId() == R.id.timeEndTextView) {
            showTimePickerDialog(false);
        } else if (v.getId() == R.id.descriptionLinearLayout) {
            if (getActivity() == null || getActivity().isFinishing())
                return;
            Intent i = new Intent(getActivity(), EventDescActivity.class);
            Bundle b = new Bundle();
            // Passes the current description; the edited value returns under DESCRIPTION.
            b.putString(EVENT_DESC_VALUE, descriptionTextView.getText().toString());
            i.putExtras(b);
            startActivityForResult(i, EVENT_DESC_RESULT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 5 is the image preview started by onImageRetrieved; on success the avatar
        // is redrawn from filePath.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            setAvatarImageView();
        } else if (requestCode == EVENT_LOCATION_RESULT) {
            // Results are read only on RESULT_OK, and a null extra leaves the old value; the new
            // value reaches the screen at the next onResume.
            if (resultCode == Activity.RESULT_OK) {
                String text = result.getStringExtra(LOCATION);
                if (text != null)
                    location = text;
            }
        } else if (requestCode == EVENT_DESC_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                String text = result.getStringExtra(DESCRIPTION);
                if (text != null)
                    description = text;
            }
        }
    }

    private void setAvatarImageView() {
        // Without a freshly picked file, the local copy of the prefilled image is preferred, then
        // the remote URL, then the placeholder.
        if (filePath == null) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                if (imageFile != null && imageFile.exists()) {
                    Picasso picasso = Picasso.with(avatarImageView.getContext());
                    picasso.load(imageFile)
                            .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                            .centerCrop()
                            .placeholder(R.drawable.img_wizard_photo)
                            .into(avatarImageView);
                } else {
                    Picasso picasso = Picasso.with(avatarImageView.getContext());
                    picasso.load(imageUrl)
                            .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                            .centerCrop()
                            .placeholder(R.drawable.img_wizard_photo)
                            .into(avatarImageView);
                }
            } else {
                avatarImageView.setImageResource(R.drawable.img_wizard_photo);
            }
        } else {
            // For a picked file, the path is turned into a file URI for the ImageView.
            Uri uri = Uri.parse(new File("file://" + filePath).toString());
            try {
                // The decoded bitmap is discarded; the call only makes an unreadable file throw
                // IOException, so the image is not set and the error is reported.
                MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(),
                        uri);
                // Clearing the drawable first makes the view reload even when the same URI is set
                // again after a new pick.
                avatarImageView.setImageDrawable(null);
                avatarImageView.setImageURI(uri);
            } catch (IOException e) {
                ErrorManager.exception(e);
            }
        }
    }

    /**
     * The end picker gets the start date as its minimum; the start picker has no minimum, so
     * dateResult pulls the end forward when needed.
     */
    public void showDatePickerDialog(boolean startDate) {
        DatePickerFragment newFragment = new DatePickerFragment();
        if (startDate) {
            newFragment.setDate(mYearStart, mMonthStart, mDayStart);
        } else {
            newFragment.setDate(mYearEnd, mMonthEnd, mDayEnd);
            newFragment.setDateMin(mYearStart, mMonthStart, mDayStart);
        }
        newFragment.setTargetFragment(this, startDate ? DIALOG_START_DATE : DIALOG_END_DATE);
        newFragment.setSetListener(startDate ? dateStartListener : dateEndListener);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Each field listener forwards to dateResult with a flag that tells start from end.
     */
    private DatePickerDialog.OnDateSetListener dateStartListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            dateResult(true, year, month, dayOfMonth);
        }

    };
    private DatePickerDialog.OnDateSetListener dateEndListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            dateResult(false, year, month, dayOfMonth);
        }

    };

    /**
     * Time pickers open on the stored hour and minute and have no minimum; ordering is checked
     * only when done is tapped.
     */
    public void showTimePickerDialog(boolean startTime) {
        TimePickerFragment newFragment = new TimePickerFragment();
        if (startTime) {
            newFragment.setTime(mHourStart, mMinuteStart);
        } else {
            newFragment.setTime(mHourEnd, mMinuteEnd);
        }
        newFragment.setTargetFragment(this, startTime ? DIALOG_START_TIME : DIALOG_END_TIME);
        newFragment.setSetListener(startTime ? timeStartListener : timeEndListener);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Each field listener forwards to timeResult with a flag that tells start from end.
     */
    private TimePickerDialog.OnTimeSetListener timeStartListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timeResult(true, hourOfDay, minute);
        }
    };
    private TimePickerDialog.OnTimeSetListener timeEndListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timeResult(false, hourOfDay, minute);
        }
    };

    /**
     * Stores the picked date and updates its label at once, without waiting for onResume.
     */
    public void dateResult(boolean startDate, int year, int month, int dayOfMonth) {
        if (startDate) {
            mYearStart = year;
            mMonthStart = month;
            mDayStart = dayOfMonth;
            dateStart = Utils.dateFormat_dd_MMM_yyyy(year, month, dayOfMonth);
            dateStartTextView.setText(dateStart);
            // If the new start date falls after the end date, comparing year, then month, then
            // day, the end date moves to the same day: with the end on day 10 and the start picked
            // as day 12 of the same month and year, the end becomes day 12; times are left
            // unchanged.
            if (mYearEnd < mYearStart || (mMonthEnd < mMonthStart && mYearEnd == mYearStart)
                    || (mDayEnd < mDayStart && mYearEnd == mYearStart && mMonthEnd == mMonthStart)) {
                mYearEnd = year;
                mMonthEnd = month;
                mDayEnd = dayOfMonth;
                dateEnd = Utils.dateFormat_dd_MMM_yyyy(year, month, dayOfMonth);
                dateEndTextView.setText(dateEnd);
            }
        } else {
            // A picked end date is taken as is, since the end picker's minimum already keeps it
            // from preceding the start date.
            mYearEnd = year;
            mMonthEnd = month;
            mDayEnd = dayOfMonth;
            dateEnd = Utils.dateFormat_dd_MMM_yyyy(year, month, dayOfMonth);
            dateEndTextView.setText(dateEnd);
        }
    }

    /**
     * Stores the picked hour and minute and refreshes the matching label right away.
     */
    public void timeResult(boolean startTime, int hourOfDay, int minute) {
        if (startTime) {
            mHourStart = hourOfDay;
            mMinuteStart = minute;
            timeStart = Utils.hourFormat_HH_mm(hourOfDay, minute);
            timeStartTextView.setText(timeStart);
        } else {
            mHourEnd = hourOfDay;
            mMinuteEnd = minute;
            timeEnd = Utils.hourFormat_HH_mm(hourOfDay, minute);
            timeEndTextView.setText(timeEnd);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment as mediaEventsListener while attached and clears it on detach.
        mediaEventsListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mediaEventsListener = null;
    }

    @Override
    public void onImageRetrieved(final String filePath) {
        // A null path or a detached fragment ends the callback without opening the preview.
        if (!ErrorManager.check(filePath != null) || getActivity() == null)
            return;
        // The rest runs on the UI thread, since it starts an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The picked image is compressed first; it then opens in the preview screen in
                    // modify mode with the caption hidden, under request code 5.
                    UtilsAvatar.getCompressed(filePath);
                    Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("PathImageKey", filePath);
                    bundle.putBoolean("HideCaptionKey", true);
                    bundle.putSerializable("StatusPreviewKey",
                            PreviewImageActivity.StatusPreviewImage.MODIFY_IMAGE);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 5);
                } catch (Exception ex) {
                    ErrorManager.exception(ex);
                }
            }
        });
    }

    @Override
    public void onImageRetrievedError(String error) {
        // Retrieval errors are logged as warnings and shown to the user as a toast; the form is
        // left unchanged.
        ErrorManager.error(error, ErrorManager.Severity.WARNING);
        Utils.showToast(error);
    }
}
