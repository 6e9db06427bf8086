/*
 * Dialog fragment base class that tracks in showing whether it has been put on screen. show and
 * showOnlyOnce set the flag, and onDismiss or a failed showOnlyOnce clears it. showOnlyOnce first
 * removes any fragment already registered under the tag and runs that removal at once, then adds
 * this one in a fresh transaction. A repeat call with the same tag therefore replaces the earlier
 * dialog instead of stacking a second one.
 */
package it.wind.windtalk.UI.Dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

public class BaseDialogFragment extends DialogFragment {

    /**
     * The flag is set before super.show, so isShowing already reports true while the transaction
     * is still pending.
     */
    boolean showing = false;

    protected Handler mHandler;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss also runs when code calls dismiss(), so the flag follows both the user closing
        // the dialog and code closing it.
        showing = false;
        super.onDismiss(dialog);
    }

    public void showOnlyOnce(FragmentManager fragmentManager, String tag){
        if(ErrorManager.check(fragmentManager != null))
            try {
                Fragment prevLoginDialog = fragmentManager.findFragmentByTag(tag);
                FragmentTransaction ft =
                        fragmentManager.beginTransaction();
                if (prevLoginDialog != null) {
                    // commitAllowingStateLoss lets this commit after state has been saved without
                    // throwing. executePendingTransactions applies the removal at once, before the
                    // add below.
                    ft.remove(prevLoginDialog)
                            .commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    // The removal transaction is already committed, so a new one is needed for the
                    // add.
                    ft = fragmentManager.beginTransaction();
                }

                // The add runs only while ft holds no operations. Any exception from the
                // transactions is caught and reported, and the showing flag is cleared.
                if(ft.isEmpty()){
                    showing = true;
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                }
            }catch (Exception ex){
                ErrorManager.exception(ex);
                showing = false;
            }
    }
}
