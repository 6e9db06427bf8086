/*
 * Shows the details of one event message in a group chat and records the registered user's answer
 * on whether they will take part. newInstance stores the group identifier and message id as
 * arguments, and onCreate reads them back. onCreateView then inflates the layout and calls
 * initializeElements, which looks up the group and message, fills in the event fields and builds
 * the two participant lists. Clicking one of the answer buttons moves the user's own row between
 * the lists and sends an EventParticipationMessage to the group. The options dialog opens
 * CreateEventActivity for editing, and its result comes back through onActivityResult, which sends
 * a rebuilt EventMessage and redraws the details.
 */
package it.wind.windtalk.UI.Activity.EventDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.EventParticipationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreateEvent.CreateEventActivity;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use the {@link EventDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventDetailFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = EventDetailFragment.class.getSimpleName();

	/**
	 * Root view inflated in onCreateView; initializeElements looks up every child widget through
	 * it, so it must be set first.
	 */
	private View view;

	private User registeredUser;

	/**
	 * Backing lists for the two participant counters; an entry can be null when the contact book
	 * has no match, and it still counts toward the size.
	 */
	private List<Contact> contactsConf;
	private List<Contact> contactsNotConf;

	private ImageView avatarImageView;
	private TextView subjectTextView;

	private LinearLayout participantsNotConfContainer;
	private LinearLayout participantsConfContainer;
	private LinearLayout expairedEventLinearLayout;
	private LinearLayout eventButtonContainer;
	
	private TextView participantsConfTextView;
	private TextView participantsNotTextView;

	private TextView dateStartTextView;
	private TextView dateEndTextView;
	private TextView locationStartTextView;
	private TextView textDayEvent;
	private TextView textMonthEvent;
	private TextView textDescEvent;
	private TextView textNotPartEvent;
	private TextView textPartEvent;

	private RelativeLayout relativeNotPartEvent;
	private RelativeLayout relativePartEvent;
	private RelativeLayout addEventCalRelativeLayout;
	private String participantsConfTextFormat;
	private String participantsNotTextFormat;

	/**
	 * Request code passed when opening CreateEventActivity from showDialogOptionGroup;
	 * onActivityResult only acts on results carrying this code.
	 */
	private final static int CREATE_EVENT_RESULT = 1007;

	/**
	 * One dialog instance is shared by the participant rows and the options menu; each opener
	 * dismisses a showing dialog before replacing it, so at most one is on screen.
	 */
	private HookedListChoiceDialog hookedListChoiceDialog;

	/**
	 * Empty until onCreate copies them from the arguments; initializeElements uses both to find
	 * the group and the message.
	 */
	private String serverIdentifier = "";
	private String serverMessageId = "";

	private Group group;
	private EventMessage eventMessage;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment EventDetailFragment.
	 */
	public static EventDetailFragment newInstance(String serverMessageId, String serverIdentifier)
	{
		// The two argument keys must match the keys read in onCreate, or both ids stay empty.
		EventDetailFragment fragment = new EventDetailFragment();
		Bundle args                  = new Bundle();
		args.putString("ServerIdentifierKey", serverIdentifier);
		args.putString("SERVER_MESSAGE_ID", serverMessageId);
		fragment.setArguments(args);
		
		return fragment;
	}

	public EventDetailFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments both ids keep their empty defaults.
		if (getArguments() != null)
		{
			serverIdentifier = getArguments().getString("ServerIdentifierKey");
			serverMessageId 		= getArguments().getString("SERVER_MESSAGE_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
	{
		// When the inflater is missing no view is built, so initializeElements never runs and the
		// fields stay unset.
		if(!ErrorManager.check(_inflater != null))
		{
			return null;
		}
		else
		{
			//inflating the layout for this fragment
			view = _inflater.inflate(R.layout.fragment_event_detail, _container, false);

			// The lists are rebuilt on each view creation before initializeElements fills them, so
			// rows from an earlier view are not counted twice.
			contactsConf = new ArrayList<Contact>();
			contactsNotConf = new ArrayList<Contact>();

			initializeElements();

			return view;
		}
	}

	@Override
	public void onViewCreated(View _view, @Nullable Bundle _savedInstanceState)
	{
		super.onViewCreated(_view, _savedInstanceState);
	}
	
	public void setParticipantsConfNumber()
	{
		// The list size is the only format argument; for example, two confirmed entries, one of
		// them null, still give 2.
		String participantsConfText = String.format(participantsConfTextFormat, contactsConf.size());
		participantsConfTextView.setText(participantsConfText);
	}

	public void setParticipantsNotConfNumber()
	{
		String participantsNotConfText = String.format(participantsNotTextFormat, contactsNotConf.size());
		participantsNotTextView.setText(participantsNotConfText);
	}

	@Override
	public void onClick(View _view)
	{
		if(ErrorManager.check(_view != null))
		{
			// The calendar button only gets this fragment as its listener in updateEventDetail
			// when the event is not expired.
			if(_view.getId() == R.id.addEventCalRelativeLayout)
			{
				if(eventMessage != null)
				{
					Utils.createEventToCalendar(eventMessage.getStartDate(), eventMessage.getEndDate(), eventMessage.getName(), eventMessage.getDescription(), eventMessage.getLocation());
				}
			}
			else if(_view.getId() == R.id.relativePartEvent)
			{
				Logger.d(TAG,"onClick Send part");
				// The answer is sent against the server id of the loaded event, with the
				// registered user's identifier as the one answering.
				Message partecipantEvent = new EventParticipationMessage(group, Utils.getDatetime(), eventMessage.getServerMessageId(), "PARTICIPANT", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

				// Both buttons lose their listeners here, so a second tap cannot send again while
				// this send is pending; the callbacks re-arm only the opposite button, because the
				// chosen one already shows the current answer.
				relativePartEvent.setBackgroundColor(getResources().getColor(R.color.green_select_contact));
				textPartEvent.setTextColor(getResources().getColor(android.R.color.white));
				relativePartEvent.setOnClickListener(null);

				relativeNotPartEvent.setBackgroundColor(getResources().getColor(android.R.color.white));
				textNotPartEvent.setTextColor(getResources().getColor(R.color.black));
				relativeNotPartEvent.setOnClickListener(null);

				// Removal from the not-participating container is posted to the UI thread, so it
				// runs after this method returns. The local list and the counter are updated
				// inside that posted work.
				removeFromUI(User.getRegisteredUser().getAccountIdentifier(), false);

				//add to UI
				Contact myContact 		  		= new StandardContact(registeredUser.getAccountIdentifier(), "Tu", "Tu", registeredUser.getAccountStatus(), true, 0, false, false, "default");
				// The contact is added to contactsConf before addContacts posts the row, so the
				// counter that the posted work refreshes already includes it.
				List<Contact> myContactList 	= new ArrayList<>();
				myContactList.add(myContact);
				contactsConf.add(myContact);
				addContacts(myContactList, true);

				//send message
				group.sendMessage(partecipantEvent, new OperationResult() {
					@Override
					public void onSuccess(Object _object) {

						Utils.showToast("Parteciperò inviato");
						//re-enable the relativeNotPartEvent button once the operation is OK
						relativeNotPartEvent.setOnClickListener(EventDetailFragment.this);
					}

					@Override
					public void onFail(Object _object) {
						Utils.showToast("Errore: Invio scelta non riuscito, riprova.");
						//re-enable the relativeNotPartEvent button if the operation fails
						relativeNotPartEvent.setOnClickListener(EventDetailFragment.this);
					}
				}, false);

			}
			else if(_view.getId() == R.id.relativeNotPartEvent)
			{
				Logger.d(TAG,"onClick Send not part");
				// Mirrors the participate branch with the lists swapped: the user is removed from
				// the confirmed container and added to the not-participating one.
				Message notPartecipantEvent = new EventParticipationMessage(group, Utils.getDatetime(), eventMessage.getServerMessageId(), "NOT_PARTICIPANT", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

				relativePartEvent.setBackgroundColor(getResources().getColor(android.R.color.white));
				textPartEvent.setTextColor(getResources().getColor(R.color.black));
				relativePartEvent.setOnClickListener(null);

				relativeNotPartEvent.setBackgroundColor(getResources().getColor(R.color.red));
				textNotPartEvent.setTextColor(getResources().getColor(android.R.color.white));
				relativeNotPartEvent.setOnClickListener(null);

				removeFromUI(User.getRegisteredUser().getAccountIdentifier(), true);

				//add to UI
				Contact myContact = new StandardContact(registeredUser.getAccountIdentifier(), "Tu", "Tu", registeredUser.getAccountStatus(), true, 0, false, false, "default");
				List<Contact> myContactList = new ArrayList<>();
				myContactList.add(myContact);
				contactsNotConf.add(myContact);
				addContacts(myContactList, false);

				//send message
				group.sendMessage(notPartecipantEvent, new OperationResult() {
					@Override
					public void onSuccess(Object _object) {
						Utils.showToast("Non parteciperò inviato");
						//re-enable the relativePartEvent button once the operation is OK
						relativePartEvent.setOnClickListener(EventDetailFragment.this);
					}

					@Override
					public void onFail(Object _object) {
						Utils.showToast("Errore: Invio scelta non riuscito, riprova.");
						//re-enable the relativePartEvent button if the operation fails
						relativePartEvent.setOnClickListener(EventDetailFragment.this);
					}
				}, false);



			}
		}
	}

	/**
	 * Hide the softkeyboard currently shown
	 */
	public void hideSoftKeyboard()
	{
		// Only hides the keyboard when some view has focus, because the window token comes from
		// that view.
		if(getActivity().getCurrentFocus() != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void initializeElements()
	{
		avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
		subjectTextView = (TextView) view.findViewById(R.id.subjectTextView);
		participantsConfContainer = (LinearLayout) view.findViewById(R.id.participantsConfContainer);
		participantsNotConfContainer = (LinearLayout) view.findViewById(R.id.participantsNotConfContainer);
		participantsConfTextView = (TextView) view.findViewById(R.id.participantsConfTextView);
		participantsNotTextView = (TextView) view.findViewById(R.id.participantsNotTextView);
		// onClick has no branch for the avatar id, so a tap on it does nothing.
		avatarImageView.setOnClickListener(this);

		textDayEvent = (TextView) view.findViewById(R.id.textDayEvent);
		textMonthEvent = (TextView) view.findViewById(R.id.textMonthEvent);
		textDescEvent = (TextView) view.findViewById(R.id.textDescEvent);
		locationStartTextView = (TextView) view.findViewById(R.id.locationStartTextView);
		dateStartTextView = (TextView) view.findViewById(R.id.dateStartTextView);
		dateEndTextView = (TextView) view.findViewById(R.id.dateEndTextView);
		textPartEvent = (TextView) view.findViewById(R.id.textPartEvent);
		textNotPartEvent = (TextView) view.findViewById(R.id.textNotPartEvent);
		relativeNotPartEvent = (RelativeLayout) view.findViewById(R.id.relativeNotPartEvent);
		relativePartEvent = (RelativeLayout) view.findViewById(R.id.relativePartEvent);
		addEventCalRelativeLayout = (RelativeLayout) view.findViewById(R.id.addEventCalRelativeLayout);
		eventButtonContainer = (LinearLayout) view.findViewById(R.id.eventButtonContainer);
		expairedEventLinearLayout = (LinearLayout) view.findViewById(R.id.expairedEventLinearLayout);

		// Format strings are read once here and reused each time a counter is refreshed.
		participantsConfTextFormat = getResources().getString(R.string.participants_conf);
		participantsNotTextFormat = getResources().getString(R.string.participants_not);

		// Both answer buttons start armed; the participant loops below disarm whichever one
		// matches the user's recorded answer.
		relativeNotPartEvent.setOnClickListener(this);
		relativePartEvent.setOnClickListener(this);

		// The group is resolved from serverIdentifier and then used to load the message by its
		// thread id and serverMessageId, so onCreate must have run first.
		group = (Group) User.getRegisteredUser().getThreadManager().getGroup(serverIdentifier);
		registeredUser = User.getRegisteredUser();

		Message message = User.getRegisteredUser().getThreadManager().loadForwardMessage(group.getThreadId(), serverMessageId);

		// When the loaded message is not an event, the details and lists stay empty and both
		// counters show 0.
		if (message instanceof EventMessage)
		{
			eventMessage = (EventMessage) message;
			updateEventDetail(eventMessage);

			ContactBook contactBook = User.getRegisteredUser().getContactBook();

			// Each identifier is resolved through the contact book, except the registered user's
			// own, which gets the same locally built contact that onClick creates.
			for(String identifier : eventMessage.getParticipants())
			{
				Contact participant;
				if(identifier.equals(registeredUser.getAccountIdentifier())) //the registered user gets a locally built contact so they show up in the list
				{
					participant = new StandardContact(registeredUser.getAccountIdentifier(), "Tu", "Tu", registeredUser.getAccountStatus(), true, 0, false, false, "default");
					// The user is already in the confirmed list, so the participate button is
					// shown as selected and disarmed. Only the opposite button stays clickable.
					relativePartEvent.setBackgroundColor(getResources().getColor(R.color.green_select_contact));
					textPartEvent.setTextColor(getResources().getColor(android.R.color.white));
					relativePartEvent.setOnClickListener(null);

					relativeNotPartEvent.setOnClickListener(this);

				}
				else
				{
					participant = contactBook.getContact(identifier);
				}
				// A null entry here is still counted by the counters, but addContacts builds no
				// row for it.
				contactsConf.add(participant);

			}

			for(String identifier : eventMessage.getNotParticipants())
			{
				Contact participant;
				if(identifier.equals(registeredUser.getAccountIdentifier())) //the registered user gets a locally built contact so they show up in the list
				{
					participant = new StandardContact(registeredUser.getAccountIdentifier(), "Tu", "Tu", registeredUser.getAccountStatus(), true, 0, false, false, "default");
					relativeNotPartEvent.setBackgroundColor(getResources().getColor(R.color.red));
					textNotPartEvent.setTextColor(getResources().getColor(android.R.color.white));
					relativeNotPartEvent.setOnClickListener(null);

					// When the user is also in the confirmed list, this re-arms the participate
					// button after the earlier loop disarmed it.
					relativePartEvent.setOnClickListener(this);

				}
				else
				{
					participant = contactBook.getContact(identifier);
				}
				contactsNotConf.add(participant);
			}

			// The lists are complete before the rows are posted, so each counter refresh done with
			// a row shows the final size.
			addContacts(contactsConf, true);
			addContacts(contactsNotConf, false);

		}

		// Counters are also set here at once, because rows are attached later through posted work
		// and an empty list posts nothing.
		setParticipantsConfNumber();
		setParticipantsNotConfNumber();
	}

	private void updateEventDetail(EventMessage _message)
	{
		// Also called from createEventMessagge, so every field is overwritten here, including
		// visibility.
		boolean expaired = _message.isExpired();
		// Pattern "d" gives the day of the month without padding (the 5th shows as 5), and "MMM"
		// gives the short month name in the default locale.
		SimpleDateFormat formatDay = new SimpleDateFormat("d");
		textDayEvent.setText(formatDay.format(_message.getStartDate()));
		SimpleDateFormat formatMont = new SimpleDateFormat("MMM");
		textMonthEvent.setText(formatMont.format(_message.getStartDate()));
		subjectTextView.setText(_message.getName());
		textDescEvent.setText(_message.getDescription());
		locationStartTextView.setText(_message.getLocation());
		dateStartTextView.setText(Utils.dateFormatEventDetail(true, _message.getStartDate()));
		dateEndTextView.setText(Utils.dateFormatEventDetail(false, _message.getEndDate()));
		// Expired events hide the answer buttons and show the expired notice instead; otherwise
		// the opposite holds.
		eventButtonContainer.setVisibility(expaired ? View.GONE: View.VISIBLE);
		expairedEventLinearLayout.setVisibility(expaired ? View.VISIBLE: View.GONE);

		// The calendar button is hidden on expired events. Otherwise it gets this fragment as its
		// listener; it is not made visible again here.
		if(expaired)
		{
			addEventCalRelativeLayout.setVisibility(View.GONE);
		}
		else
		{
			addEventCalRelativeLayout.setOnClickListener(this);
		}

		String imageUrl 											= _message.getImageUrl();

		// Without an image URL the placeholder drawable is shown directly. With one, Picasso shows
		// the same placeholder while it loads the resized, center-cropped image.
		if(imageUrl != null && !imageUrl.isEmpty())
		{
			Picasso picasso = Picasso.with(avatarImageView.getContext());
			picasso.load(imageUrl).resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(avatarImageView);
		}
		else
		{
			avatarImageView.setImageResource(R.drawable.img_wizard_photo);
		}
	}

	/**
	 * Builds one row per non-null contact and attaches it to the confirmed container when
	 * _participants is true, or to the other container otherwise. The attach is posted, so rows
	 * appear after this method returns.
	 */
	private void addContacts(List<Contact> _contacts, final boolean _participants)
	{
		if(ErrorManager.check(_contacts != null))
		{
			for (final Contact contact : _contacts)
			{
				// A null contact is skipped and the iteration goes on
				if(contact != null)
				{
					final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_group_detail_list, null, false);
					final TextView nicknameTextView = (TextView) view.findViewById(R.id.nicknameEditText);
					final ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
					final TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
					final TextView adminTextView = (TextView) view.findViewById(R.id.adminTextView);

					nicknameTextView.setText(contact.getAddressBookNickname());

					String status = contact.getPersonalStatus();
					// A non-empty status is shown in double quotes; an empty one hides its view.
					if(status.length() > 0)
					{
						statusTextView.setText("\""+status+"\"");
					}
					else
					{
						statusTextView.setVisibility(View.GONE);
					}

					final File fileAvatar = contact.getAvatarFile();
					if(fileAvatar != null)
					{
						try
						{
							// The avatar load is only scheduled while the activity exists and is
							// not finishing; any exception thrown is passed to ErrorManager and
							// the row is still built.
							if(getActivity() != null && !getActivity().isFinishing())
							{
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Picasso.with(avatarImageView.getContext()).load(fileAvatar).resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(avatarImageView);
									}
								});
							}
						}
						catch(Exception _exception)
						{
							ErrorManager.exception(_exception);
						}
					}
					else
					{
						avatarImageView.setImageResource(R.drawable.img_wizard_photo);
					}

					adminTextView.setVisibility(View.GONE);

					// The contact is kept as the row's tag so removeFromUI can find the row by
					// account identifier.
					view.setTag(contact);
					// The registered user's own row gets no click action. Other rows open the
					// contact options dialog, compared ignoring case.
					if(!contact.getAccountIdentifier().equalsIgnoreCase(registeredUser.getAccountIdentifier()))
					{
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view)
							{
								if(hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing())
								{
									hookedListChoiceDialog.dismiss();
								}

								// The add-to-address-book option is passed as null for persistent
								// contacts, so only call and send-message remain for them.
								hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(), contact.isPersistent(), new HookedListChoiceDialog.ListDialogOperationsCallback() {
									@Override
									public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS _operation) {
										switch (_operation) {
											case CALL_CONTACT:
												// The call intent is only started when the
												// CALL_PHONE permission check passes; otherwise the
												// dialog just closes.
												if (Utils.checkSelfPermission_CALL_PHONE()) {
													Intent callIntent = new Intent(Intent.ACTION_CALL);
													callIntent.setData(Uri.parse("tel:" + contact.getAccountIdentifier()));
													startActivity(callIntent);
												}
												break;
											case ADD_CONTACT_TO_ADDRESSBOOK:
												Utils.addContactToAddressBook(contact);
												Utils.showToast("utente aggiunto ai contatti.");
												break;
											case SEND_MESSAGE:
												Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", contact.getAccountIdentifier());
												break;
										}

										hookedListChoiceDialog.dismiss();
									}

									@Override
									public void dismissDialog() {
									}
								},
										contact.isPersistent() ? null : HookedListChoiceDialog.DIALOG_OPERATIONS.ADD_CONTACT_TO_ADDRESSBOOK,
										HookedListChoiceDialog.DIALOG_OPERATIONS.CALL_CONTACT,
										HookedListChoiceDialog.DIALOG_OPERATIONS.SEND_MESSAGE);
								hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
							}
						});
					}

					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The Handler is created on the UI thread inside runOnUiThread, so it
							// posts to the main looper. That defers the attach until the current
							// UI work has finished.
							Handler handler = new Handler();
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (_participants)
									{
										if (participantsConfContainer != null)
										{
											participantsConfContainer.addView(view);
											participantsConfContainer.invalidate();
											// The counter reads the list size rather than the
											// number of child views, so it shows the list contents
											// at the time of this attach.
											setParticipantsConfNumber();
										}
									}
									else
									{
										if (participantsNotConfContainer != null)
										{
											participantsNotConfContainer.addView(view);
											participantsNotConfContainer.invalidate();
											setParticipantsNotConfNumber();
										}
									}
								}
							});
						}
					});
				}
				else
				{
					continue;
				}
			}
		}
	}

	/**
	 * Finds rows whose tagged contact matches the identifier, ignoring case, in the confirmed
	 * container when _participants is true and in the other one otherwise. Each match is removed
	 * through a further posted step that also drops it from the list and refreshes the counter.
	 */
	private void removeFromUI(final String _ToBeRemoved, final boolean _participants)
	{
		if(ErrorManager.check(_ToBeRemoved != null))
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Handler handler = new Handler();
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							LinearLayout contactsContainer;
							if (_participants)
							{
								contactsContainer = participantsConfContainer;
							}
							else
							{
								contactsContainer = participantsNotConfContainer;
							}

							for (int i = 0; i < contactsContainer.getChildCount(); i++)
							{
								// The index is captured when the match is found and is used later
								// by the posted removal.
								final int position = i;
								if (contactsContainer.getChildAt(i) != null && contactsContainer.getChildAt(i).getTag() != null && contactsContainer.getChildAt(i).getTag() instanceof Contact)
								{
									final Contact contact = (Contact)contactsContainer.getChildAt(i).getTag();
									if(_ToBeRemoved.equalsIgnoreCase(contact.getAccountIdentifier()))
									{
										Handler handler = new Handler();
										final LinearLayout layout = contactsContainer;
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												layout.removeViewAt(position);
												layout.invalidate();
												if (_participants)
												{
													contactsConf.remove(contact);
													setParticipantsConfNumber();
												}
												else
												{
													contactsNotConf.remove(contact);
													setParticipantsNotConfNumber();
												}
											}
										});
									}
								}
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {

		Logger.i("requestCode", _requestCode + "+" + _resultCode);

		// Only results from CreateEventActivity started with CREATE_EVENT_RESULT are handled; the
		// extras carry the edited event fields.
		if (_resultCode == Activity.RESULT_OK && _requestCode == CREATE_EVENT_RESULT) {

			String avatarUri = (String)_data.getExtras().get("image_url");
			String serverUrlImage = (String) _data.getExtras().get("url_image");
			String subjectValue = (String) _data.getExtras().get("subject");
			String locationValue = (String) _data.getExtras().get("location");
			String messageValue = (String) _data.getExtras().get("description");
			Date dateFrom = (Date) _data.getExtras().get("dateStart");
			Date dateTo = (Date) _data.getExtras().get("dateEnd");

			// The image arguments are passed in the order the method expects: the server URL
			// first, then the local image URI last.
			createEventMessagge(serverUrlImage, subjectValue, dateFrom,dateTo, locationValue, messageValue, avatarUri );
		}
	}

	private void createEventMessagge(String _urlImage, String _subjectValue, Date _dateFrom, Date _dateTo, String _locationValue, String _messageValue, String _avatarUri)
	{
		String serverFilename = "";
		try
		{
			// Captures the last path segment without its final extension: "images/photo.jpg" gives
			// "photo", and "x/archive.tar.gz" gives "archive.tar". An input with no slash or no
			// dot does not match, so serverFilename stays empty.
			Pattern p = Pattern.compile(".*/([^/]+)\\.[^\\.]+$");
			Matcher m = p.matcher(_urlImage);
			if (m.find())
			{
				serverFilename = m.group(1);
			}
		}
		catch (Exception _exception)
		{
			ErrorManager.exception(_exception);
		}

		// The rebuilt event keeps the original send date, sender and server message id, so it
		// replaces the same event, but it starts with empty participant and non-participant sets.
		EventMessage eventMessageNew = new EventMessage(group, eventMessage.getSendDate(), serverFilename, _urlImage, _subjectValue, _dateFrom, _dateTo, _locationValue, _messageValue, eventMessage.getSenderAccountIdentifier(), eventMessage.getServerMessageId(), 0, null, new HashSet<>(), new HashSet<>());

		// The local image is saved under the server filename only when both a local URI and a
		// parsed filename exist.
		if(_avatarUri != null && !_avatarUri.isEmpty())
		{
			if(serverFilename != null && !serverFilename.isEmpty()) eventMessageNew.save(_avatarUri, serverFilename);
		}

		// The send result is ignored, so the screen updates below whether or not the send
		// succeeds.
		group.sendMessage(eventMessageNew, new OperationResult()
		{
			@Override
			protected void onSuccess(Object _object)
			{}

			@Override
			protected void onFail(Object _object)
			{}
		}, false);

		// The details are redrawn before the field is replaced, so later answer clicks reference
		// the edited event.
		updateEventDetail(eventMessageNew);
		eventMessage = eventMessageNew;
	}

	/**
	 * Show the options dialog for the desired group
	 */
	public void showDialogOptionGroup()
	{
		// The dialog is only built while the fragment is attached and its activity is alive,
		// because the dialog needs the activity and its fragment manager.
		if(isAdded() && getActivity() != null && !getActivity().isFinishing())
		{
			if(hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing())
			{
				hookedListChoiceDialog.dismiss();
			}

			hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(), new HookedListChoiceDialog.ListDialogOperationsCallback()
			{
				@Override
				public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS _operation)
				{
					switch(_operation)
					{
						case EDIT_EVENT:
							// Both ids travel as one array under the SERVER_MESSAGE_ID key, with
							// the message id first and the group identifier second.
							String serverMessageIdAndIdentifier [] = {serverMessageId, serverIdentifier};
							// The request code lets onActivityResult recognise the edit result and
							// rebuild the event from it.
							Utils.goToForResult(Application.getInstance().getCurrentActivity(), CreateEventActivity.class, "SERVER_MESSAGE_ID", serverMessageIdAndIdentifier, CREATE_EVENT_RESULT);
							break;
					}

					hookedListChoiceDialog.dismiss();

				}

				@Override
				public void dismissDialog()
				{

				}
			}, HookedListChoiceDialog.DIALOG_OPERATIONS.EDIT_EVENT);

			hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
		}
	}
}
