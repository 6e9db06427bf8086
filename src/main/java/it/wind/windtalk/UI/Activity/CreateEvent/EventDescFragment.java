/*
 * Lets the user edit an event's description, with an emoji popup as an alternative to the soft
 * keyboard, and returns the result to the hosting activity. On view creation the widgets and popup
 * are wired first, then the initial text is read from the activity's intent extra
 * "event_desc_value". OK returns the edited text under DESCRIPTION with RESULT_OK and finishes the
 * activity; cancel returns RESULT_CANCELED with no data. The emoji button toggles the popup, and
 * the popup's listeners keep the button icon and the keyboard in step.
 */
package it.wind.windtalk.UI.Activity.CreateEvent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.View.CustomButton;
import it.wind.windtalk.UI.View.CustomEditText;

public class EventDescFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = EventDescFragment.class.getSimpleName();

    public static final String DESCRIPTION = "description";

    private View view;

    private ImageButton emoticonImageButton;

    private EmojiconsPopup popup;

    /**
     * Holds the initial text from the intent, then the text captured when OK is pressed.
     */
    private String descriptionString = "";

    private CustomEditText descEditText;

    /**
     * The arguments bundle stays empty; the initial description comes from the activity's intent,
     * not from fragment arguments.
     */
    public static EventDescFragment newInstance() {
        EventDescFragment fragment = new EventDescFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // ---------------------------------
    //            LIFECYCLE
    // ---------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(!ErrorManager.check(inflater!=null))
            return null;

        view = inflater.inflate(R.layout.fragment_event_desc, container, false);

        // Must run before setText below, since it assigns descEditText.
        initializeElements();
        // Expects the activity to have been started with extras; if the key is absent, getString
        // returns null and the field shows empty text.
        descriptionString = getActivity().getIntent().getExtras().getString("event_desc_value");
        descEditText.setText(descriptionString);

        return view;
    }

    private void initializeElements(){

        descEditText = (CustomEditText)view.findViewById(R.id.descEditText);

        View emoticonInclude = view.findViewById(R.id.emoticonInclude);

        emoticonImageButton = (ImageButton) emoticonInclude.findViewById(R.id.emoticonImageButton);
        // The listener is on the whole include rather than the button, so onClick matches on the
        // include's id.
        emoticonInclude.setOnClickListener(this);

        CustomButton cancelButton = (CustomButton) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        CustomButton okButton = (CustomButton) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);

        // Built here, after inflation, because it is anchored to the inflated container view and
        // needs the activity.
        popup = new EmojiconsPopup(view.findViewById(R.id.container), getActivity());

        initEmojicon();
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){

        if(!ErrorManager.check(iconToBeChanged!=null))
            return;

        iconToBeChanged.setImageResource(drawableResourceId);
    }

    private void initEmojicon() {
        //*** Setting the height of the device-specific soft keyboard to the height of the Popup
        popup.setSizeForSoftKeyboard();

        //*** Emoji
        //*** Listeners
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                descEditText.append(emojicon.getEmoji());
            }
        });


        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key-down is dispatched so the edit text deletes the character
                // before the cursor, as a press of the keyboard's delete key would.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                descEditText.dispatchKeyEvent(event);
            }
        });


        //*** Listeners
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Whenever the popup closes, the button goes back to the emoji icon, undoing the
                // keyboard icon set when it opened.
                changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_emoji_talk);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {}

            @Override
            public void onKeyboardClose() {
                // The popup is sized to the soft keyboard's area, so it is dismissed along with
                // the keyboard.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                descEditText.append(emojicon.getEmoji());
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                descEditText.dispatchKeyEvent(event);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        if(!ErrorManager.check(v!=null))
            return;

        if(v.getId() == R.id.okButton){

            // Stops a result being set when the fragment is detached or the activity is already
            // closing.
            if(getActivity() == null || getActivity().isFinishing())
                return;

            // Text is read only on OK; edits are dropped on cancel.
            descriptionString = descEditText.getText().toString();

            // Dismissed before finishing so the popup window is not left showing over a closing
            // activity.
            if (popup.isShowing())
                popup.dismiss();
            Intent returnIntent = new Intent();
            returnIntent.putExtra(DESCRIPTION,descriptionString);
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();

        } else if(v.getId() == R.id.cancelButton){

            if(getActivity() == null || getActivity().isFinishing())
                return;

            if (popup.isShowing())
                popup.dismiss();
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED,returnIntent);
            getActivity().finish();

        } else if (v.getId() == R.id.emoticonInclude){

            if (!popup.isShowing()) {
                //*** If keyboard isn't open, open it first
                if (popup.isKeyBoardOpen()) {
                    // With the keyboard already up, the popup can be shown over it at once.
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard_previw);
                }
                else {
                    // Keyboard closed: focus the edit text, queue the popup with
                    // showAtBottomPending so it appears once the keyboard opens, then ask for the
                    // soft input.
                    descEditText.setFocusableInTouchMode(true);
                    descEditText.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(descEditText, InputMethodManager.SHOW_IMPLICIT);
                    // Both branches switch the button to the keyboard icon, so the next tap means
                    // going back to typing; onDismiss restores the emoji icon.
                    changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard_previw);
                }
            }
            //*** If popup is showing, simply dismiss it to show the undelying keyboard
            else {
                popup.dismiss();
            }
        }
    }
}
