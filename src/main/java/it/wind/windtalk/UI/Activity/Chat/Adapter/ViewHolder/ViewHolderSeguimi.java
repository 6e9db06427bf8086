/*
 * Fills a location-sharing row with a static map image centred on the shared point and a status
 * line, and makes a tap on the map open a full map screen. Expiry is decided by comparing the
 * current time from Utils.getDatetime with the message's expiry date. Expiry selects the marker
 * icon, decides whether a tap on one's own message does anything, and sets the status text.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiMapActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.Date;

public class ViewHolderSeguimi extends BaseViewHolder {

    public TextView textTextView;
    public ImageView mapPreviewImage;


    public ViewHolderSeguimi(View viewHeader) {
        super(viewHeader);
        textTextView = (TextView) viewHeader.findViewById(R.id.textTextView);
        mapPreviewImage = (ImageView) viewHeader.findViewById(R.id.mapPreviewImage);

    }

    /**
     * Nothing is bound unless the message and the sender identifier are non-null and the message
     * is a SeguimiMessage. The sender check guards the instanceof block, since neither outer if
     * has braces.
     */
    public void init(final Message message, final boolean isMine, final String senderAccountIdentifier, final String contactAccountIdentifier) {


        if(ErrorManager.check(message != null))

            if (ErrorManager.check(senderAccountIdentifier != null))

            if(message instanceof SeguimiMessage) {
                final SeguimiMessage seguimiMessage =(SeguimiMessage) message;

                Date today = Utils.getDatetime();

                // Computed once here for the icon and the click rule. The status text below
                // compares against a fresh time.
                final boolean isExpired = today.after(seguimiMessage.getExpiredDate());

                {
                    String url = null;

                    if(isExpired) {

                        url = "https://assets.example/assets/ic_seguimi_me_expired.png";
                    } else{

                        url = "https://assets.example/assets/ic_seguimi_me.png";
                    }


                    // The icon URL is embedded as the marker style. %7C is the encoded '|' that
                    // separates style from location in the Static Maps markers parameter, so lat
                    // 45.0 and lng 9.0 end the URL with "icon:<icon>%7C45.0,9.0".
                    url = "https://maps.googleapis.com/maps/api/staticmap?size=300x300&" +
                            "maptype=roadmap&zoom=15&markers=icon:" + url +
                            "%7C" + seguimiMessage.getLat() + "," + seguimiMessage.getLng();

                    Picasso.with(mapPreviewImage.getContext())
                            .load(url)
                            .into(mapPreviewImage);

                    // Tagged as "lat;lng", for example "45.0;9.0".
                    mapPreviewImage.setTag(seguimiMessage.getLat() + ";" + seguimiMessage.getLng());
                    mapPreviewImage.setOnClickListener(
                            new View.OnClickListener() {
                                // Reads the current activity from Application at tap time, not at
                                // bind time. The six key names are followed by six values in the
                                // same order, so each key pairs with the value in its position.
                                @Override
                                public void onClick(View view) {

                                    // I miei messaggi scaduti non aprono la mappa
                                    if (!isMine || !isExpired)
                                        Utils.goToSeguimiMapActivity(Application.getInstance().getCurrentActivity(), SeguimiMapActivity.class,
                                                "SENDER_ACCOUNT_IDENTIFIER",
                                                "USER_ACCOUNT_IDENTIFIER",
                                                "LOCATION",
                                                "EXPIRED_DATE",
                                                "SEND_DATE",
                                                "SERVER_MESSAGE_ID",
                                                senderAccountIdentifier, contactAccountIdentifier, new LatLng(seguimiMessage.getLat(), seguimiMessage.getLng()), seguimiMessage.getExpiredDate(), seguimiMessage.getSendDate(), seguimiMessage.getServerMessageId()
                                        );

                                }
                            }
                    );
                }

                String status = seguimiMessage.getStatus();

                Logger.i("ADAPTER", "SEGUIMI " + Utils.getDatetime().after(seguimiMessage.getExpiredDate()) + "***" + seguimiMessage.getServerMessageId() + "*** status: "+status );

                // STOP wins over expiry. Otherwise an EXPIRED status, or a current time past the
                // expiry date, shows the expired text, and any other case shows the default title.
                if(status !=null && status.equals("STOP"))
                    textTextView.setText(Application.getInstance().getString(R.string.seguimi_stop));
                else if(status != null && (status.equals("EXPIRED") ) || Utils.getDatetime().after(seguimiMessage.getExpiredDate()))

                    textTextView.setText(Application.getInstance().getString(R.string.seguimi_expired));
                else
                    textTextView.setText(Application.getInstance().getString(R.string.title_activity_seguimi));

            }
    }
}
