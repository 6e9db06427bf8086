/*
 * Document row holder using only the shared base message views.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;

public class ViewHolderDocument extends BaseViewHolder {

    public ViewHolderDocument(View viewHeader) {
        super(viewHeader);
    }

}
