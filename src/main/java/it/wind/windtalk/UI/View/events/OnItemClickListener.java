/*
 * Callbacks for a tap and for a long press on a list item, given its view and position.
 */
package it.wind.windtalk.UI.View.events;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
        }
