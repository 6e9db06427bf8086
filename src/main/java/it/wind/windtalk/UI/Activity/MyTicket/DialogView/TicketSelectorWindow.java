package it.wind.windtalk.UI.Activity.MyTicket.DialogView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.util.List;

/**
 * Popup with one row per ticket. It remembers the last chosen position and marks it with a flag
 * every time it is shown.
 */
public class TicketSelectorWindow {
    private LinearLayout mRootView;

    private LayoutInflater mLayoutInflater;

    private PopupWindow mPopupWindow;

    private MsgTypePopUpWindow.OnPopupItemClickListenerTicket mOnPopupItemClickListener;

    private List<Tickets> mTicketsList;

    /**
     * This is an index into both ticketsList and the container's children, which are added in the
     * same order. show needs at least one row, because it reads child mPositionSelected.
     */
    private int mPositionSelected = 0; //inizialmente il primo è preselezionato

    public TicketSelectorWindow(Context context, List<Tickets> ticketsList) {
        mTicketsList = ticketsList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView2 = (RelativeLayout) mLayoutInflater.inflate(R.layout.ticket_popup_window, null);
        mRootView = (LinearLayout) mRootView2.findViewById(R.id.container);

        //aggiungo tutti i ticket passati alla lista
        //verranno aggiunte delle view alla linear layout per ogni ticket
        int ticket_i = 0;
        for(Tickets ticket : ticketsList){

            LinearLayout child = (LinearLayout) mLayoutInflater.inflate(R.layout.ticket_popup_window_row, null);
            //setto il nome del ticket
            String durata = ticket.getDurata();
            String description = ticket.getDescrizione();

            String text;
            // The description must be non-null. For description "A", name "B" and durata "C" the
            // text is "A B C". An empty description gives "B C", with no leading space.
            if(description.isEmpty())
                text = "";
            else text = description + " ";

            text = text + ticket.getNome() + " " + durata;

            String costo = ticket.getSpecialPrice() + "€";
            // getCostoRichiesta must be non-null, because toString is called on it.
            String supplemento = " + " + ticket.getCostoRichiesta().toString() + " €";


            TextView textRow = (TextView) child.findViewById(R.id.ticket_popup_window_row_text);
            TextView textsubtitleRow = (TextView) child.findViewById(R.id.ticket_popup_window_row_tex_subtitle);  //per il prezzo
            TextView textsubtitlePlusRow = (TextView) child.findViewById(R.id.ticket_popup_window_row_tex_subtitle_plus); //per il supplemento

            textRow.setText(text);
            textsubtitleRow.setText(costo);
            textsubtitlePlusRow.setText(supplemento);

            mRootView.addView(child);

            //aggiungo un onClick per la singola view (riga)
            child.setTag(ticket_i);
            ticket_i++;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPositionSelected = (int) v.getTag();
                    Logger.hardLong("Selected ticket at position: " + mPositionSelected);
                    // setOnItemClickListener must have been called before a row can be tapped.
                    mOnPopupItemClickListener.onItemClick(mPositionSelected);
                    mPopupWindow.dismiss();

                }
            });
        }


        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setFocusable(true);

    }

    private RelativeLayout mRootView2;


    /**
     * In questo metodo va a calcolare la posizione del popup, ed il layout del root ( in base ai ticket ),
     * di seguito il calcolo ( xPos è la startX da cui partire a disegnare dall'activity)
     * e le righe di yPos
     * @param anchor view sopra la quale mostrare il popup
     */
    public void show(View anchor){

        //calcolo larghezza schermo
        Display display =  Application.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;

        mPopupWindow.setContentView(mRootView2);


        // The popup spans the screen width minus 20 px.
        mPopupWindow.setWidth(width - 20);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing every flag first leaves only the selected row flagged.
        cleanFlags();
        mRootView.getChildAt(mPositionSelected).findViewById(R.id.ticket_popup_window_row_flag).setVisibility(View.VISIBLE);


        // The popup starts at the anchor's right edge. The first y value comes from the measured
        // content and is corrected once layout has run.
        final int xPos = location[0] + anchor.getWidth(); //definisce x0 da cui partire
        // This is a one-element array so the layout listener below can overwrite it.
        final int[] yPos = {location[1] - mRootView.getMeasuredHeight()};
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos[0]);



        //dopo che la view è stata disegnata, definisco la posizione di yPos e l'altezza del rootview
        mRootView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FragmentActivity act = Application.getInstance().getCurrentActivity();
                int height= ViewGroup.LayoutParams.WRAP_CONTENT;

                if ( act != null ) {


                    Toolbar mToolbar = (Toolbar) act.findViewById(R.id.toolbar);

                    //spazio visibile sopra l'anchor, tolti toolbar, status bar e un margine di 20px
                    int minActivityHeight = location[1] - mToolbar.getHeight() - getStatusBarHeight() - 20;

                    if(mRootView2.getHeight() < minActivityHeight) {//se tutto si vede entro l'activity
                        yPos[0] = location[1] - mRootView2.getHeight();
                    }
                    else {
                        height = minActivityHeight;
                        yPos[0] = location[1] - minActivityHeight;
                    }
                    mRootView2.getViewTreeObserver().removeGlobalOnLayoutListener(this); //remove listener once used
                    mPopupWindow.update(xPos, yPos[0], width - 20, height,true);

                }
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform "status_bar_height" dimension. The result stays 0 if the id is not
        // found.
        int resourceId = Application.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Application.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Nasconde i flag di selezione visibili di tutte le righe,
     * invocato ad ogni show prima di mostrare il flag del ticket selezionato
     */
    private void cleanFlags(){



        View flagToClean;

        for(int i = 0; i < mRootView.getChildCount(); i++){

            flagToClean = mRootView.getChildAt(i).findViewById(R.id.ticket_popup_window_row_flag);
            if (flagToClean.getVisibility() == View.VISIBLE)
                flagToClean.setVisibility(View.INVISIBLE);
        }



    }
    /**
     * Close the popup window
     */
    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnItemClickListener(MsgTypePopUpWindow.OnPopupItemClickListenerTicket onPopupItemClickListener) {
        mOnPopupItemClickListener = onPopupItemClickListener;
    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

}
