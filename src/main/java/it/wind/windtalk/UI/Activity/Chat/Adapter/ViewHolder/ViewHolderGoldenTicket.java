/*
 * Fills a ticket card only when the message is non-null, is a GoldenTicketMessage and was not sent
 * by the user; in any other case the views keep whatever they last showed. A "platinum" ticket
 * type, compared without case, uses the platinum colours and image and hides the offer and expiry.
 * Any other type, including null, uses the golden colours, shows the offer as HTML and shows the
 * formatted expiry date.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.text.SimpleDateFormat;

public class ViewHolderGoldenTicket extends RecyclerView.ViewHolder {

	public View rowView;
	public TextView msisdnTextView;
	public TextView codeTextView;
	public TextView expiredDateTextView;
	public TextView offerTextView;
	public ImageView imageView2;
	public LinearLayout expiredDateLinearLayout;
	public TextView msisdnLabelTextView;
	public TextView codeLabelTextView;

	/**
	 * All child views are looked up once here, so init only sets their contents.
	 */
	public ViewHolderGoldenTicket(View view) {
		super(view);
		
		rowView = view;
		offerTextView = (TextView) view.findViewById(R.id.offerTextView);
		msisdnTextView = (TextView) view.findViewById(R.id.numberValueTextView);
		codeTextView = (TextView) view.findViewById(R.id.codeValueTextView);
		expiredDateTextView = (TextView) view.findViewById(R.id.expiredDateValueTextView);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		expiredDateLinearLayout = (LinearLayout) view.findViewById(R.id.expiredDateLinearLayout);
		msisdnLabelTextView = (TextView) view.findViewById(R.id.numberLabelTextView);
		codeLabelTextView = (TextView) view.findViewById(R.id.codeLabelTextView);
	}

	public void init(Message message, boolean isMine) {

		if (ErrorManager.check(message != null)) {
			
			boolean isGoldenTicketMessage = message instanceof GoldenTicketMessage;
			
			if (!isGoldenTicketMessage) {
				return;
			}

			// Own messages return without touching the views, so a reused holder keeps its
			// previous ticket.
			if(!isMine){			
				GoldenTicketMessage goldenTicketMessage = (GoldenTicketMessage)message;
				msisdnTextView.setText(goldenTicketMessage.getMsisdn());
				codeTextView.setText(goldenTicketMessage.getPin());
				if(goldenTicketMessage.getTicketType() != null && goldenTicketMessage.getTicketType().equalsIgnoreCase("platinum")){
					int COLOR = Application.getInstance().getResources().getColor(R.color.platinum_ticket_text);
					int COLOR_SHADOW = Application.getInstance().getResources().getColor(R.color.platinum_ticket_shadow_color);
					codeTextView.setTextColor(COLOR);
					codeLabelTextView.setTextColor(COLOR);
					// The shadow uses a radius of 1 with an offset of 2 to the right and 1 down,
					// applied only to the labels.
					codeLabelTextView.setShadowLayer(1, 2, 1, COLOR_SHADOW);
					msisdnTextView.setTextColor(COLOR);
					msisdnLabelTextView.setTextColor(COLOR);
					msisdnLabelTextView.setShadowLayer(1, 2, 1, COLOR_SHADOW);
					// INVISIBLE keeps the offer's space in the layout, while GONE below removes
					// the expiry row entirely.
					offerTextView.setVisibility(View.INVISIBLE);
					expiredDateLinearLayout.setVisibility(View.GONE);
					imageView2.setImageResource(R.drawable.platinum_ticket);
				}else{
					int COLOR = Application.getInstance().getResources().getColor(R.color.goldent_ticket_text);
					int COLOR_SHADOW = Application.getInstance().getResources().getColor(R.color.goldent_ticket_shadow_color);
					codeTextView.setTextColor(COLOR);
					codeLabelTextView.setTextColor(COLOR);
					codeLabelTextView.setShadowLayer(1, 2, 1, COLOR_SHADOW);
					msisdnTextView.setTextColor(COLOR);
					msisdnLabelTextView.setTextColor(COLOR);
					msisdnLabelTextView.setShadowLayer(1, 2, 1, COLOR_SHADOW);
					offerTextView.setVisibility(View.VISIBLE);
					expiredDateLinearLayout.setVisibility(View.VISIBLE);
					String offerText = goldenTicketMessage.getOffer();
					// Html.fromHtml treats raw newlines as spaces, so each one becomes <br>; for
					// example, "A\nB" shows as two lines.
					offerText =  offerText.replaceAll("\n", "<br>");
					offerTextView.setText(Html.fromHtml(offerText));
					// The pattern gives the day, the short month name in the default locale, then
					// the year.
					SimpleDateFormat format = new SimpleDateFormat("dd MMM y");
					expiredDateTextView.setText(format.format(goldenTicketMessage.getDataScadenza()));	
					imageView2.setImageResource(R.drawable.golden_ticket);
				}
			} 
		}
	}
}
