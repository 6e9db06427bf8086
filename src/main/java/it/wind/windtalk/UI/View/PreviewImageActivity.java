/*
 * Full-screen preview of a stored image before it is sent or used as a profile or group picture,
 * with an optional caption typed on the soft keyboard or an emoji popup. The image path, target
 * identifier, caption visibility and status come in as intent extras, and the image is always
 * decoded from the file at that path. Rotation is held as a pending angle that is only written
 * back to the file before sending or cropping. Cropping is handed to PreviewImageCropActivity,
 * which overwrites the same file; on its OK result the preview is reloaded. Sending returns the
 * trimmed caption and the path as the activity result.
 */
package it.wind.windtalk.UI.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView fullImageView;
    private ImageButton emoticonImageButton;
    private TextView previewButtonTextSend;

    private String identifier;

    private EditText captionEditText;

    private EmojiconsPopup popup;
    /**
     * Pending clockwise rotation in degrees, kept in 0, 90, 180 or 270 and relative to the file
     * currently stored at path; it is reset to 0 once written back by saveRotateImage.
     */
    private int angle = 0;

    /**
     * Read from the intent; in init, MODIFY_IMAGE on a group changes the send button label to the
     * profile-send text.
     */
    private StatusPreviewImage statusPreviewImage;

    public enum StatusPreviewImage
    {
        SEND_IMAGE,
        MODIFY_IMAGE
    }

    private String path = null;
    /**
     * When true, the caption field and emoji button are hidden and the title shows only the chat
     * label; it is also forwarded to the crop screen.
     */
    private boolean hideCaption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The business theme must be applied before super.onCreate and setContentView, otherwise
        // the inflated views would use the default theme.
        if(SharedPreferencesUtils.getInstance().isBusiness()){
            setTheme(R.style.AppTheme_MainBusiness);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        // getExtras is assumed non-null, so this screen must always be started with extras; the
        // extras are read before initializeElements and init because hideCaption and identifier
        // drive what they show.
        path = getIntent().getExtras().getString("PathImageKey");
        identifier = getIntent().getExtras().getString("IdentifierKey");
        hideCaption = getIntent().getExtras().getBoolean("HideCaptionKey", false);

        statusPreviewImage = (StatusPreviewImage) getIntent().getExtras().getSerializable("StatusPreviewKey");

        initializeElements();
        init();
        loadImageToPath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK)
        {
            // Request code used when starting the crop activity
            if(requestCode == 1)
            {
                // The crop screen has overwritten the file at path, and angle was reset to 0
                // before it was launched, so reloading the file gives the cropped image with no
                // rotation left to apply.
                loadImageToPath();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                // Any item whose id differs from R.id.home finishes the screen here; only
                // R.id.home goes on to the default handling.
                if(item.getItemId() !=  R.id.home)
                {
                    finish();
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stored under the same key as the intent extra, so onRestoreInstanceState can put the
        // value back after a recreate.
        outState.putBoolean("HideCaptionKey", hideCaption);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey("HideCaptionKey"))
                hideCaption = savedInstanceState.getBoolean("HideCaptionKey",false);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            // The emoji button toggles between the emoji popup and the text keyboard; its icon
            // shows the keyboard while the popup is up and the smiley again from the popup's
            // dismiss listener.
            case R.id.emoticonInclude:
            {
                //If popup is not showing => emoji keyboard is not visible
                if (!popup.isShowing())
                {
                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen())
                    {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard_previw);
                    }
                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else
                    {
                        // The caption field needs focus before the soft keyboard can open;
                        // showAtBottomPending lets the popup appear once the keyboard is reported
                        // open.
                        captionEditText.setFocusableInTouchMode(true);
                        captionEditText.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(captionEditText, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard_previw);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else
                {
                    popup.dismiss();
                }
                break;
            }
            case R.id.cropLinearLayout:
                if(path != null)
                {
                    // Pending rotation is written to the file first, so the crop screen, which
                    // reads the file, crops the rotated image.
                    saveRotateImage();
                    cropImage();
                }
                break;

            case R.id.rotateLinearLayout:
                if(path != null)
                    rotateImage();
                break;
            case R.id.cancelLinearLayout:
                Intent returnCancelIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnCancelIntent);
                finish();
                break;
            case R.id.sendLinearLayout:
                sendImage();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the file at path into the preview; a null path, a missing file or an undecodable
     * bitmap all end in errorOccured, which closes the screen.
     */
    private void loadImageToPath()
    {
        if(path != null)
        {
            StorageUtility storageUtility = StorageUtility.getInstance();
            File image = storageUtility.loadImageFromStorageByPath(path);
            if(image == null)
            {
               errorOccured();
            }
            else
            {
                Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                if(bitmap != null)
                {

                    fullImageView = (ImageView) findViewById(R.id.fullImageView);
                    if (fullImageView != null)
                        fullImageView.setImageBitmap(bitmap);
                }
                else
                {
                    errorOccured();
                }
            }
        }
        else
        {
            errorOccured();
        }
    }

    private void initializeElements()
    {
        final View emoticonInclude = findViewById(R.id.emoticonInclude);
        // The emoji ImageButton is looked up inside the included layout, and the click listener
        // sits on the include itself, which is why onClick matches R.id.emoticonInclude.
        emoticonImageButton = (ImageButton) emoticonInclude.findViewById(R.id.emoticonImageButton);
        emoticonInclude.setOnClickListener(this);

        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);

        captionEditText = (EditText) findViewById(R.id.captionEditText);
        previewButtonTextSend = (TextView) findViewById(R.id.previewButtonTextSend);

        LinearLayout sendLinearLayout = (LinearLayout) findViewById(R.id.sendLinearLayout);
        LinearLayout cancelLinearLayout = (LinearLayout) findViewById(R.id.cancelLinearLayout);
        LinearLayout cropLinearLayout = (LinearLayout) findViewById(R.id.cropLinearLayout);
        LinearLayout rotateLinearLayout = (LinearLayout) findViewById(R.id.rotateLinearLayout);

        sendLinearLayout.setOnClickListener(this);
        cancelLinearLayout.setOnClickListener(this);
        cropLinearLayout.setOnClickListener(this);
        rotateLinearLayout.setOnClickListener(this);

        // The popup is anchored to the root layout so it can sit where the soft keyboard is.
        popup = new EmojiconsPopup(findViewById(R.id.previewImageRelative), this);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(hideCaption)
        {
            captionEditText.setVisibility(View.GONE);
            emoticonInclude.setVisibility(View.GONE);
        }

        captionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the IME send action is handled; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    try
                    {
                        // A failure while hiding the keyboard is only logged, so sending still
                        // goes ahead.
                        Utils.hideSoftKeyboard(PreviewImageActivity.this);
                    }
                    catch (Exception e)
                    {
                        Logger.hardLong(e.getMessage());
                    }
                    sendImage();

                    handled = true;
                }
                return handled;
            }
        });

        if (progress != null)
            progress.setVisibility(View.GONE);
    }

    /**
     * Builds the title from identifier: the registered user's own identifier gives the profile
     * label and returns early, before initEmojicon runs; otherwise a conversation is looked up
     * first and a group second, and their nickname or subject becomes the label.
     */
    private void init()
    {
        String forChatLabel = "";

        if(identifier != null)
        {
            if(identifier.equals(User.getRegisteredUser().getAccountIdentifier()))
            {
                forChatLabel = getResources().getString(R.string.user_profile);
                previewButtonTextSend.setText(getString(R.string.send_media_profile_send_btn));

                setActionBar(forChatLabel);
                return;
            }

            it.wind.windtalk.DataModel.Thread contact = User.getRegisteredUser().getThreadManager().getConversation(identifier);

            if (contact == null)
                contact = User.getRegisteredUser().getThreadManager().getGroup(identifier);

            if (contact instanceof Conversation)
            {
                forChatLabel = ((Conversation) contact).getContact().getAddressBookNickname();
            }
            else if (contact instanceof Group)
            {
                forChatLabel = ((Group) contact).getSubject();
                if(statusPreviewImage == StatusPreviewImage.MODIFY_IMAGE)
                    previewButtonTextSend.setText(getString(R.string.send_media_profile_send_btn));
            }
        }

        // A contact with no nickname or a group with no subject can yield null, which is turned
        // into an empty label before formatting.
        if (forChatLabel == null)
            forChatLabel = "";

        String actionBarText;

        if(hideCaption)
        {
            actionBarText = forChatLabel;
        }
        else
        {
            String forChat = getResources().getString(R.string.share_media_with);
            // The label fills the format argument of share_media_with; with hideCaption the label
            // alone is shown.
            actionBarText = String.format(forChat, forChatLabel);
        }
        setActionBar(actionBarText);

        initEmojicon();
    }

    public void setActionBar(String text)
    {
        // The custom typeface span covers the whole title, from index 0 to its length.
        SpannableString spannableString = new SpannableString(text);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan();
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);
    }

    private void sendImage()
    {
        if(path != null)
        {
            // Pending rotation must reach the file before the path is handed back, since the
            // caller receives only the path and not the bitmap.
            saveRotateImage();

            Intent returnOkIntent = new Intent();
            // Leading and trailing whitespace is trimmed, so a caption made only of spaces comes
            // back as an empty string.
            returnOkIntent.putExtra("CaptionKey", captionEditText.getText().toString().trim());
            returnOkIntent.putExtra("PATH", path);
            setResult(Activity.RESULT_OK, returnOkIntent);
            finish();
        }
        else
            errorOccured();
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId)
    {
        // The icon is changed only when ErrorManager.check accepts the non-null condition.
        if(ErrorManager.check(iconToBeChanged != null))
            iconToBeChanged.setImageResource(drawableResourceId);
    }

    private void initEmojicon()
    {
        //Will automatically set size according to the soft keyboard size
        popup.setSizeForSoftKeyboard();

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener()
        {
            @Override
            public void onEmojiconClicked(Emojicon emojicon)
            {
                captionEditText.append(emojicon.getEmoji());
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener()
        {
            @Override
            public void onEmojiconBackspaceClicked(View v)
            {
                // Backspace in the emoji grid is turned into a key-down DEL event sent to the
                // caption field, so the field deletes as if the keyboard key was pressed.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                captionEditText.dispatchKeyEvent(event);
            }
        });

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_emoji_talk);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener()
        {

            @Override
            public void onKeyboardOpen(int keyBoardHeight)
            {
            }

            @Override
            public void onKeyboardClose()
            {

                // Closing the soft keyboard also closes the emoji popup, which takes the
                // keyboard's place on screen.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });
        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener()
        {
            @Override
            public void onEmojiconClicked(Emojicon emojicon)
            {
                captionEditText.append(emojicon.getEmoji());
            }
        });
        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener()
        {
            @Override
            public void onEmojiconBackspaceClicked(View v)
            {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                captionEditText.dispatchKeyEvent(event);
            }
        });

    }

    private void errorOccured()
    {
        // Posted to the UI thread so it can be called from any thread: it dismisses the shared
        // progress dialog, shows the open-image error toast and closes the screen.
        PreviewImageActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Utils.dismissProgressDialog();
                Utils.showToast(R.string.error_open_image);
                finish();
            }
        });
    }

    /**
     * Only the on-screen image turns; the file is untouched. Each tap adds 90 degrees, wrapping at
     * 360: three taps give 270, a fourth gives 0. The bitmap is decoded fresh from the file and
     * turned by the total angle, so rotations never stack on an already rotated bitmap.
     */
    private void rotateImage()
    {
        int baseStep = 90;
        angle = angle + baseStep;

        if(angle >= 360)
            angle -= 360;

        StorageUtility storageUtility = StorageUtility.getInstance();
        File image = storageUtility.loadImageFromStorageByPath(path);

        Bitmap selectedImageBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if(selectedImageBitmap != null)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            Bitmap rotatedBitmap = Bitmap.createBitmap(selectedImageBitmap, 0, 0, selectedImageBitmap.getWidth(), selectedImageBitmap.getHeight(), matrix, true);
            fullImageView = (ImageView) findViewById(R.id.fullImageView);
            fullImageView.setImageBitmap(rotatedBitmap);
        }
        else
        {
           errorOccured();
        }
    }

    /**
     * Writes the pending rotation over the file at path, using the same decode-and-rotate steps as
     * rotateImage; with angle 0 nothing is read or written.
     */
    private void saveRotateImage()
    {
        if(angle != 0)
        {
            StorageUtility storageUtility = StorageUtility.getInstance();
            File image = storageUtility.loadImageFromStorageByPath(path);

            Bitmap selectedImageBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            if(selectedImageBitmap != null)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);

                Bitmap rotatedBitmap = Bitmap.createBitmap(selectedImageBitmap, 0, 0, selectedImageBitmap.getWidth(), selectedImageBitmap.getHeight(), matrix, true);
                storageUtility.saveImageToStorageByBitmap(rotatedBitmap,path);
            }
            else
            {
                errorOccured();
            }
            // Reset even when decoding fails, so the next rotation starts again from the stored
            // file.
            angle = 0;
        }
    }


    private void cropImage()
    {
        if(path != null)
        {
            Intent intent = new Intent(this, PreviewImageCropActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FullScreenImageKey",path);
            bundle.putString("IdentifierKey",identifier);
            bundle.putBoolean("EDIT_GROUP_PREVIEW",hideCaption);

            intent.putExtras(bundle);
            // Request code 1 is the one onActivityResult checks to reload the cropped file.
            startActivityForResult(intent,1);
        }
    }
}
