/*
 * Holds the views shared by chat message rows: the row root, the hour label, the check mark, the
 * wrapper and message layouts, and the sender label. Subclasses call this constructor first and
 * then look up their own extra views.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.wind.windtalk.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View rowMessage;

    public TextView dateTextView;
    public ImageView checkMarkImageView;
    public LinearLayout wrapperLayout;
    public RelativeLayout layoutMessage;
    public TextView senderTextView;

    /**
     * Each view is looked up once by id here. An id absent from the inflated layout leaves its
     * field null.
     */
    public BaseViewHolder(View viewHeader) {
        super(viewHeader);
        rowMessage = viewHeader;
        dateTextView = (TextView) viewHeader.findViewById(R.id.hourTextView);
        checkMarkImageView = (ImageView) viewHeader.findViewById(R.id.checkMarkImageView);
        wrapperLayout = (LinearLayout) viewHeader.findViewById(R.id.wrapperLinearLayout);
        layoutMessage = (RelativeLayout) viewHeader.findViewById(R.id.layout_message);
        senderTextView = (TextView) viewHeader.findViewById(R.id.senderTextView);
    }

}
