/*
 * Watches the touches a RecyclerView passes through before its children and feeds them to a
 * GestureDetector. A single tap is reported as a click from onInterceptTouchEvent, and a long
 * press is reported from the detector's own callback. Both give the child view under the finger
 * and its adapter position. Interception always returns false, so scrolling and the items' own
 * handling go on.
 */
package it.wind.windtalk.UI.Events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import it.wind.windtalk.UI.View.events.OnItemClickListener;

/**
 * Tells the listener of taps and long presses on the items of a RecyclerView, with the item's
 * adapter position. The touches still reach the items.
 */
public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerViewTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the lifting
                // event of a tap, which the intercept check below turns into a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // The position can be RecyclerView.NO_POSITION when the child is not bound to
                    // adapter data, for example while it is being removed.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector only sees events that land on a child while a listener is set, because the
        // condition short-circuits before it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Never claiming the gesture keeps onTouchEvent below from ever being called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
