/*
 * Clickable text span that passes its stored URL to a listener when tapped; with a null listener a
 * tap does nothing.
 */
package it.wind.windtalk.Utilities;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    private OnClickListener onClickListener;

    private String url;

    public ClickSpan(OnClickListener onClickListener, String url) {
        this.onClickListener = onClickListener;
        this.url = url;
    }

    @Override
    public void onClick ( View widget ) {
        if ( onClickListener != null ) {
            onClickListener.onClick(url);
        }
    }

    public interface OnClickListener {
        public void onClick ( String url );
    }
}
