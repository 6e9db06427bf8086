/*
 * Scratch-card dialog in which a WScratchView covers a win or lose image chosen by the dialog
 * type. When the user lifts a finger with a scratched ratio above 70, the cover is cleared. About
 * a second later the listener's onAnimationEnd is called if the dialog is still showing. The
 * three-argument constructor stores the context, type and listener. The no-argument constructor
 * sets type NONE, which makes buildDialog dismiss the dialog at once. setDismiss marks the
 * fragment for dismissal at the end of buildDialog and again in onStart. Both cancel flags are
 * false, so the back key and outside touches never close it.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.View.CustomScratchPath;
import it.wind.windtalk.UI.View.WScratchView;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Profiler;

public class GoldenTicketScratch extends BaseDialogFragment {

    public final static String TAG = GoldenTicketScratch.class.getSimpleName();
    /**
     * Delay in milliseconds between scratch completion and the onAnimationEnd call.
     */
    private final int DELAY_MILLIS_END_ANIMATION = 1000;
    Context context;
    boolean canceledOnTouchOutside;
    boolean cancellable;
    private View.OnClickListener cancelListener;
    private GoldenTicketListener listener;
    private WScratchView animImageView;
    /**
     * The scratched ratio read when a finger lifts.
     */
    private float mPercentage;
    /**
     * The dialog is kept in a field so the delayed runnable can test isShowing and the completion
     * code can set its dismiss listener. onDestroy clears it.
     */
    private Dialog dialog;
    private ImageView backImage;
    /**
     * Set by setDismiss, and read at the end of buildDialog and in onStart.
     */
    private boolean dismiss = false;

    /**
     * The framework uses this constructor when it re-creates the fragment. NONE makes that
     * instance dismiss itself instead of showing without a listener.
     */
    public GoldenTicketScratch() {
        canceledOnTouchOutside = false;
        cancellable = false;
        cancelListener = null;
        dialogType = DIALOG_TYPE.NONE;
    }

    @SuppressLint("ValidFragment")
    public GoldenTicketScratch(Context context, DIALOG_TYPE dialogType, GoldenTicketListener listener)
    {

        this.canceledOnTouchOutside = false;
        this.cancellable = false;
        this.cancelListener = null;
        this.context = context;
        this.dialogType = dialogType;
        this.listener = listener;
    }
    private DIALOG_TYPE dialogType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.golden_ticket_scratch_dialog);
        // The window attributes are changed in place: full width and height, with the content
        // behind dimmed by half.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().dimAmount = 0.5f;
        buildDialog(dialog);
        return dialog;
    }

    private void buildDialog(Dialog dialog) {
        if(ErrorManager.check(dialog != null)) {
            Logger.i("ScratchView", "buildDialog");
            // The Profiler times the build from start to stop and logs it under "ScratchView".
            Profiler p = new Profiler();
            p.start();
            RelativeLayout animContainer = (RelativeLayout) dialog.findViewById(R.id.animContainer);
            animImageView = (WScratchView) dialog.findViewById(R.id.scratch_view);
            backImage = (ImageView) dialog.findViewById(R.id.backImage);

            Resources resources = Application.getInstance().getResources();
            // The cover drawable is set before the type switch, so it is in place for both
            // outcomes.
            animImageView.setScratchDrawable(resources.getDrawable(R.drawable.golden_ticket_scratch));

            // dialogType must not be null, because a switch on a null enum throws
            // NullPointerException.
            switch (dialogType) {
                case GOLDEN:
                    backImage.setBackgroundResource(R.drawable.golden_ticket_win);
                    break;
                case LOSE:
                    backImage.setBackgroundResource(R.drawable.golden_ticket_lose);
                    break;
                case NONE:
                    dismiss();
                    // The return skips the flags and the scratch callback, so a dismissed NONE
                    // instance never gets them.
                    return;
            }
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setCancelable(this.cancellable);
            setCancelable(this.cancellable);

            animImageView.setOnScratchCallback(new WScratchView.OnScratchCallback() {
                @Override
                public void onScratch(float percentage) {
                }

                @Override
                public void onDetach(boolean fingerDetach) {
                    mPercentage = animImageView.getScratchedRatio();
                    // A ratio of 75 passes and finishes the card. A ratio of exactly 70 does
                    // nothing until a later lift reads above it.
                    if (mPercentage > 70) {
                        animImageView.setScratchAll(true);

                        onScratchCompleted(animImageView);
                    }
                }


                public void onScratchCompleted(WScratchView scratchView) {
                    // new Handler() binds to the looper of the thread running this callback, so
                    // the runnable runs on that thread.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            Logger.d(TAG, "run");
                            // The isShowing test keeps onAnimationEnd from firing after the dialog
                            // is hidden. listener is called without a null check, and only the
                            // three-argument constructor sets it.
                            if (dialog.isShowing()) {
                                Logger.d(TAG, "dismiss");
                                listener.onAnimationEnd();
                            }
                        }
                    };

                    //on dismiss remove the pending callback
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                        }
                    });
                    // The runnable runs once, DELAY_MILLIS_END_ANIMATION (1000 ms) after the card
                    // is completed, unless the dismiss listener removes it first.
                    handler.postDelayed(runnable, DELAY_MILLIS_END_ANIMATION);

                }

            });
            p.stop();
            p.log("ScratchView");
            // This covers a setDismiss call made before the dialog was built: the new dialog is
            // dismissed right after setup.
            if(dismiss)
                dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        getDialog().setCancelable(this.cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The second check covers setDismiss calls made between onCreateDialog and onStart.
        if(dismiss)
            dismiss();
        else if(Utils.isShowWindDialog())
            Utils.dismissLoadingWindDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view and dialog references are dropped so the fragment does not hold them after
        // destruction.
        animImageView = null;
        dialog = null;
    }

    public static enum DIALOG_TYPE {
        GOLDEN, LOSE, NONE
    }

    private CustomScratchPath getCustomScratchPath() {

        // The path covers a fixed 1080 by 636 area. The margins leave a 480 by 136 rectangle (1080
        // − 600, 636 − 500) running from (300, 250) to (780, 386), drawn clockwise.
        float animImageViewWidth = 1080f;
        float animImageViewHeight = 636f;
        CustomScratchPath p1 = new CustomScratchPath(animImageViewWidth, animImageViewHeight);
        float marginO = 300f;
        float marginV = 250f;
        float areaWidth = animImageViewWidth - (marginO * 2f);
        float areaHeight = animImageViewHeight - (marginV * 2f);
        p1.addRect(marginO, marginV, areaWidth + marginO, areaHeight + marginV, Path.Direction.CW);
        return p1;
    }

    /**
     * onAnimationEnd is called from the delayed runnable after a card is completed.
     */
    public static interface GoldenTicketListener {
        void onAnimationEnd();
    }

    /**
     * This only sets the flag. It takes effect at the next buildDialog or onStart, so it has no
     * effect once both have already run.
     */
    public void setDismiss() {
        dismiss = true;
    }
}
