/*
 * Crop screen for a stored image: it decodes the file at the path given in the extras into a crop
 * view and, when confirmed, overwrites that same file with the cropped bitmap. It returns
 * RESULT_OK with an empty intent, so the caller must reload the file to see the result; cancelling
 * returns RESULT_CANCELED. The title is built from the identifier in the same way as the preview
 * screen, and the group-edit flag turns it blank.
 */
package it.wind.windtalk.UI.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;

import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;

public class PreviewImageCropActivity extends AppCompatActivity implements View.OnClickListener
{
    private CropImageView fullImageView;
    private StorageUtility storageUtility;
    private String path = null;
    private String identifier;
    private boolean editGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(SharedPreferencesUtils.getInstance().isBusiness()){
            setTheme(R.style.AppTheme_MainBusiness);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image_crop);

        Bundle extras = getIntent().getExtras();

        // Extras are optional here; without them path stays null and the screen closes with the
        // error toast.
        if(extras != null)
        {
            path = extras.getString("FullScreenImageKey");
            identifier = extras.getString("IdentifierKey");
            editGroup = extras.getBoolean("EDIT_GROUP_PREVIEW");
        }

        // The toolbar and title are set up before the image is loaded, and identifier must already
        // be read since the title depends on it.
        initializeElements();

        if (path != null)
        {
            StorageUtility storageUtility = StorageUtility.getInstance();
            File image = storageUtility.loadImageFromStorageByPath(path);
            if(image != null)
            {
                // fullImageView is assigned only on this path; the crop button handler relies on
                // it being set.
                fullImageView = (CropImageView) findViewById(R.id.fullImageView);
                Bitmap bit = BitmapFactory.decodeFile(image.getAbsolutePath());
                fullImageView.setImageBitmap(bit);
            }
            else
            {
                // finish only schedules closing, so the toast that follows is still shown.
                finish();
                Utils.showToast(R.string.error_open_image);
            }
        }
        else
        {
            finish();
            Utils.showToast(R.string.error_open_image);
        }
    }

    private void initializeElements()
    {
        storageUtility = StorageUtility.getInstance();

        LinearLayout cancelLinearLayout = (LinearLayout) findViewById(R.id.cancelLinearLayout);
        LinearLayout cropLinearLayout = (LinearLayout) findViewById(R.id.cropLinearLayout);
        cancelLinearLayout.setOnClickListener(this);
        cropLinearLayout.setOnClickListener(this);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String forChatLabel = "";



        if(identifier != null)
        {
            // The user's own identifier gives the profile title and returns before the group-edit
            // formatting below.
            if(identifier.equals(User.getRegisteredUser().getAccountIdentifier()))
            {
                forChatLabel = getResources().getString(R.string.user_profile);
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
            }

        }

        if (forChatLabel == null)
            forChatLabel = "";

        String forChat;
        if(editGroup)
        {
            // With an empty format string, String.format returns an empty string whatever the
            // label, so editing a group picture shows a blank title.
            forChat = "";
        }
        else
        {
            forChat = getResources().getString(R.string.share_media_with);
        }
        String actionBarText = String.format(forChat, forChatLabel);
        setActionBar(actionBarText);
    }

    public void setActionBar(String text)
    {
        SpannableString title = new SpannableString(text);
        title.setSpan(new CustomTypefaceSpan(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                // Any item whose id differs from R.id.home finishes the screen; only R.id.home
                // falls through to default handling.
                if(item.getItemId() !=  R.id.home)
                {
                    finish();
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.cancelLinearLayout:
                Intent returnCancelIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnCancelIntent);
                finish();
                break;
            case R.id.cropLinearLayout:
                // The cropped bitmap overwrites the original file at path, so the caller reads the
                // crop from the same path it passed in.
                Bitmap bit = fullImageView.getCroppedImage();
                storageUtility.saveImageToStorageByBitmap(bit,path);
                fullImageView.setImageBitmap(bit);
                Intent returnOkIntent = new Intent();
                setResult(Activity.RESULT_OK, returnOkIntent);
                this.finish();
                break;
            default:
                break;
        }
    }
}
