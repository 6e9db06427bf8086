/*
 * Binds a location message to a row. It loads a Google Static Maps preview with a marker at the
 * message's coordinates and stores those coordinates on the preview's tag. A tap turns them into a
 * geo: URI opened through the current activity. Messages that are not LocationMessage leave the
 * row unchanged.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.util.Locale;

public class ViewHolderLocation extends BaseViewHolder{
    public TextView textTextView;
    public ImageView mapPreviewImage;


    public ViewHolderLocation(View viewHeader) {
        super(viewHeader);

        mapPreviewImage = (ImageView)viewHeader.findViewById(R.id.mapPreviewImage);
        textTextView = (TextView)viewHeader.findViewById(R.id.textTextView);

    }

    public void init(Message message){
        if(ErrorManager.check(message != null)){

            if (message instanceof LocationMessage) {

                LocationMessage locationMessage = (LocationMessage) message;

                // Size, map type and zoom are fixed; the marker is placed at the message's lat,lng
                // joined by a comma.
                String url = "https://maps.googleapis.com/maps/api/staticmap?size=300x300&maptype=roadmap&zoom=15&markers=" + locationMessage.getLat() + "," + locationMessage.getLng() ;
                Picasso.with(mapPreviewImage.getContext()).load(url).into(mapPreviewImage);

                // Coordinates are kept on the view as "lat;lng" for the click handler
                mapPreviewImage.setTag(locationMessage.getLat() + ";" + locationMessage.getLng());
                mapPreviewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ErrorManager.check(v != null)) {
                            // Splitting the tag on ";" reverses the concatenation above:
                            // "45.1;9.2" gives 45.1 and 9.2.
                            String[] location = ((String) v.getTag()).split(";");
                            openLocationInGoogleMaps(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
                        }
                    }
                });
                // The text is always set, cleared when null, so a recycled row does not keep a
                // previous caption.
                if (locationMessage.getText() != null) {
                    textTextView.setText(locationMessage.getText());
                } else {
                    textTextView.setText("");
                }
            }

        }
    }

    /**
     * Opens the coordinates in whichever app handles geo: URIs, started from the activity
     * currently tracked by Application.
     */
    private void openLocationInGoogleMaps(Double lat, Double lng) {
        Application application = Application.getInstance();

        try {
            // Locale.ENGLISH keeps a dot as the decimal separator, so 45.5 formats as "45.500000"
            // rather than "45,500000"; the query repeats the point with a fixed label.
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f (%s)", lat, lng,lat,lng, "Posizione");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // When either the application or its current activity is missing, the intent is not
            // started and the tap has no effect.
            if (application != null) {
                FragmentActivity activity = application.getCurrentActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, which is thrown when no installed app
            // handles the geo: intent.
            Toast.makeText(application, "Non hai google maps",Toast.LENGTH_LONG).show();
        }
    }
}
