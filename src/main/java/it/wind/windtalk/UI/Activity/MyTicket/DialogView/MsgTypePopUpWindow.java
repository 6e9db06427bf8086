/*
 * Shows a small popup above an anchor view where the user picks between a chat row and an SMS row,
 * styled by which of the two modes is enabled. The constructor inflates the layout once and builds
 * one PopupWindow that every show() reuses. show() restyles the background, icons, text colours
 * and selection flags, then places the popup centred above the anchor. A tap on either row passes
 * that row's view id to the listener set with setOnItemClickListener and closes the popup, so the
 * listener has to be set before the user can tap. enableChat() can flip the selection flags later
 * without changing the rest of the styling.
 */
package it.wind.windtalk.UI.Activity.MyTicket.DialogView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.wind.windtalk.R;

public class MsgTypePopUpWindow implements View.OnClickListener{

    /**
     * Inflated once in the constructor and set as the popup content on every show().
     */
    private LinearLayout mRootView;

    private LayoutInflater mLayoutInflater;

    private PopupWindow mPopupWindow;
    private Context mContext;

    /**
     * Called by onClick for every row tap, with no null check.
     */
    private OnPopupItemClickListener mOnPopupItemClickListener;

    public interface OnPopupItemClickListener {
        /**
         * resId is the id of the tapped row view, so it is either R.id.type_sms_row or
         * R.id.type_chat_row, the only two views that have this class as click listener.
         */
        void onItemClick(int resId);
    }

    //onItemClickListener per i ticket
    public interface OnPopupItemClickListenerTicket{
        /**
         * x is the zero-based index of the tapped row, read from the tag that TicketSelectorWindow
         * stores on each row.
         */
        void onItemClick (int x);
    }

    private TextView mChatTxt;
    /**
     * Selection markers: whichever of the two flags is VISIBLE marks the active mode.
     */
    private ImageView mChatFlag;
    private TextView mSmsTxt;
    private ImageView mSmsFlag;


    public MsgTypePopUpWindow(Context context) {

        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (LinearLayout) mLayoutInflater.inflate(R.layout.msg_type_popup_window, null);
        // Both rows, here and below, send their clicks to onClick.
        mRootView.findViewById(R.id.type_sms_row).setOnClickListener(this);
        mSmsTxt = (TextView) mRootView.findViewById(R.id.sms_text);
        mChatTxt = (TextView) mRootView.findViewById(R.id.chat_text);
        mSmsFlag = (ImageView) mRootView.findViewById(R.id.sms_flag);
        mChatFlag = (ImageView) mRootView.findViewById(R.id.chat_flag);
        mRootView.findViewById(R.id.type_chat_row).setOnClickListener(this);

        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        // With a background set, outside-touchable plus focusable lets a touch outside the popup,
        // or the back key, close it.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setFocusable(true);

    }

    /**
     * Three cases: both enabled gives the white box with both icons active; only smsEnabled gives
     * the SMS box; anything else, including both false, falls to the chat styling.
     */
    public void show(View v, boolean chatEnabled, boolean smsEnabled) {

        //Definisco le view per lo stato chat, sms o entrambi
        if (chatEnabled && smsEnabled){
            //setto lo sfondo
            mRootView.setBackgroundResource(R.drawable.box_sms_white);

            // In this branch the flags are left as the last show() or enableChat() call set them.
            mSmsTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_sms_orange),null,null,null);
            mChatTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_chat_orange), null, null, null);

            mChatTxt.setTextColor(Color.parseColor("#000000"));
            mSmsTxt.setTextColor(Color.parseColor("#000000"));

        }else {

            // Reached only when at least one mode is disabled, so smsEnabled here means SMS alone.
            if (smsEnabled) {
                //definisco il background
                mRootView.setBackgroundResource(R.drawable.box_sms);

                //setto i drawable grigi a chat

                mChatTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_chat_grey), null, null, null);
                mSmsTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_sms_orange), null, null, null);


                //setto i flag
                mChatFlag.setVisibility(View.GONE);
                mSmsFlag.setVisibility(View.VISIBLE);

                //setto il font
                mChatTxt.setTextColor(Color.parseColor("#bababa"));
                mSmsTxt.setTextColor(Color.parseColor("#000000"));

            } else {
                //definisco i colori del testo e il background
                mSmsTxt.setTextColor(Color.parseColor("#bababa"));
                // Reached for chat-only and also when neither mode is enabled, so the chat styling
                // is the fallback.
                mChatTxt.setTextColor(Color.parseColor("#000000"));

                mRootView.setBackgroundResource(R.drawable.box_talk);

                //setto i drawable grigi a sms
                mSmsTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_sms_grey), null, null, null);
                mChatTxt.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ico_chat_orange), null, null, null);

                //setto i flag
                mChatFlag.setVisibility(View.VISIBLE);
                mSmsFlag.setVisibility(View.GONE);

            }
        }



        // The content and wrap-content size are set again on every call.
        mPopupWindow.setContentView(mRootView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The measured size is used only to work out the position below.
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Centres the popup over the anchor, e.g. anchor at x=100 with width 80 and popup width
        // 200 gives 100 + 40 - 100 = 40.
        int xPos = location[0] + (v.getWidth() / 2) - (mRootView.getMeasuredWidth() / 2);
        // Subtracting the popup height puts its bottom edge on the anchor's top edge.
        int yPos = location[1] - mRootView.getMeasuredHeight();

        // With NO_GRAVITY, xPos and yPos are offsets from the top-left corner.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);

    }

    /**
     * Close the popup window
     */
    public void dismiss() {
        // Checking first makes repeated dismiss() calls harmless.
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
        mOnPopupItemClickListener = onPopupItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Reports which row was tapped, then closes the popup whatever the listener did.
        mOnPopupItemClickListener.onItemClick(v.getId());
        mPopupWindow.dismiss();
    }


    /**
     * Cambia in runtime i flags di chat e sms
     * @param isChatActive stato attuale della chat, se true vuol dire che la chat è attiva
     */
    public void enableChat(boolean isChatActive){
            // Only the two flags change; background, icons and text colours stay as the last
            // show() left them.
            if(isChatActive){
                mSmsFlag.setVisibility(View.GONE);
                mChatFlag.setVisibility(View.VISIBLE);

            }else{
                mChatFlag.setVisibility(View.GONE);
                mSmsFlag.setVisibility(View.VISIBLE);
            }

    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

}
