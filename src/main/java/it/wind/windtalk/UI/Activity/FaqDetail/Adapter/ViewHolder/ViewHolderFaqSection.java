package it.wind.windtalk.UI.Activity.FaqDetail.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

/**
 * Holder for a sticky section header. sectionTextView comes from row_faq_section_header.
 */
public class ViewHolderFaqSection extends RecyclerView.ViewHolder {

    public TextView sectionTextView;

    public ViewHolderFaqSection(View viewHeader) {
        super(viewHeader);
        sectionTextView = (TextView) viewHeader.findViewById(R.id.sectionTextView);
    }
}
