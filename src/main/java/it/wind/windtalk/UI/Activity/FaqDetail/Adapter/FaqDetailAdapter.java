package it.wind.windtalk.UI.Activity.FaqDetail.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import it.wind.windtalk.DataModel.FaqModel;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.BaseViewHolder;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderText;
import it.wind.windtalk.UI.Activity.FaqDetail.Adapter.ViewHolder.ViewHolderFaqSection;
import it.wind.windtalk.Utilities.Application;

import java.util.List;

/**
 * Shows each FAQ as two chat-style rows, question then answer, grouped under sticky section
 * headers.
 */
public class FaqDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private List<FaqModel> faqModels;
    private static final int FAQ = 0;


    public FaqDetailAdapter(List<FaqModel> faqModels) {
        this.faqModels = faqModels;
    }

    public int getItemViewType(int position) {

        // Only one view type exists, so onCreateViewHolder always inflates a text row.
        return FAQ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderText holder = null;

        if(viewType == FAQ) {
            int resId                                  = R.layout.row_messages_text;
            View view                                  = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            holder                                     = new ViewHolderText(view);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof BaseViewHolder) {

            // Row position maps to model position / 2, and parity picks the half: position 5 is
            // the answer of faqModels[2].
            FaqModel faqModel = faqModels.get(position / 2);
            boolean isQuestion = position % 2 == 0;

            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;

            if(baseViewHolder instanceof ViewHolderText) {

                ViewHolderText viewHolderText = (ViewHolderText) holder;
                viewHolderText.messageTextView.setText(isQuestion ? faqModel.getQuestion().toString() : faqModel.getAnswer().toString());
            }

            // Converts 40dp to pixels for the current display density. This is the indent on the
            // side opposite the bubble.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Application.getInstance().getResources().getDisplayMetrics());
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) baseViewHolder.layoutMessage.getLayoutParams();
            // Questions are indented on the left and sit right-aligned in the right-side bubble.
            // Answers are the mirror image.
            if(isQuestion)
                layoutParams.setMargins(dp, 0, 0, 0);
            else
                layoutParams.setMargins(0, 0, dp, 0);
            baseViewHolder.layoutMessage.setLayoutParams(layoutParams);

            baseViewHolder.wrapperLayout.setBackgroundResource(isQuestion ? R.drawable.chat_dx2 : R.drawable.chat_sx2);
            baseViewHolder.layoutMessage.setGravity(isQuestion ? Gravity.RIGHT : Gravity.LEFT);

            // FAQ rows reuse the chat message layout but show no timestamp.
            baseViewHolder.dateTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public long getHeaderId(int position) {

       // Both rows of a model return its section id, so a question and its answer always sit under
       // the same header. Adjacent models with the same section id share one header.
       return faqModels.get(position/2).getSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {

        View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_faq_section_header, viewGroup, false);
        return new ViewHolderFaqSection(headerView) {

        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolderFaqSection) {

            ViewHolderFaqSection viewHolderFaqSection = (ViewHolderFaqSection) holder;
            viewHolderFaqSection.sectionTextView.setText(faqModels.get(position/2).getSectionName().toString());

        }

    }


    @Override
    public int getItemCount() {
        // Two rows per model, so an empty list gives zero rows.
        return faqModels.size() * 2; //domanda e risoposta
    }
}
