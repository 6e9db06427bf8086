package it.wind.windtalk.UI.Activity.MyTicket;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Dialog.InfoCostiTicketDialog;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

/**
 * Shows one municipal's tickets. The municipal is looked up by the name in the "MUNICIPAL" extra,
 * and TicketFragment receives that municipal's name.
 */
public class TicketActivity extends BaseActivity {

    private Municipals mMunicipal;
    
	private InfoCostiTicketDialog infoCostiTicketDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The municipal is loaded only when the intent has extras and no data URI. In any
            // other case mMunicipal stays null.
            if(getIntent().getData() == null) {
                final String name = getIntent().getStringExtra("MUNICIPAL");
                mMunicipal = Services.getInstance().loadMunicipalByName(name);
            }
        }

        if (mMunicipal != null) {
            final SpannableString titolo = new SpannableString(mMunicipal.getNome());
            titolo.setSpan(new CustomTypefaceSpan(), 0, titolo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The title goes into the toolbar's own titleToolbar view. The action bar title is
            // blanked so the default title does not show as well.
            getSupportActionBar().setTitle("");
            ((TextView) toolbar.findViewById(R.id.titleToolbar)).setText(titolo);
        }
        
		// Screen tracking runs on auxQueue rather than inline. The screen name is the
		// MYTICKET_DETTAGLIO prefix followed by "locality - name".
		QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
			@Override
			public void onExecute() {
				TrackerHelper.sendScreen(TrackerHelper.ScreenName.MYTICKET_DETTAGLIO.getScreenName() + mMunicipal.getLocalita() + " - " + mMunicipal.getNome(), TicketActivity.this);
			}
		});
        
        // Only the name is passed. The fragment loads the municipal again from Services.
        Utils.showNewFragment(TicketFragment.newInstance(mMunicipal.getNome()), false, TicketFragment.TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors are reported, not rethrown, so a failure here cannot interrupt pausing.
        try {
            resetUnreadMessages();
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * The Runnable is run directly, so this executes synchronously on the calling thread. It does
     * nothing when there is no municipal or no conversation keyed by the municipal's name.
     */
    private void resetUnreadMessages() {
        try {
            final Runnable runnable = new Runnable() {
                public void run() {
                    if (mMunicipal != null) {
                        it.wind.windtalk.DataModel.Thread thread = User.getRegisteredUser().getThreadManager().getConversation(mMunicipal.getNome());
                        if(thread != null) {
                            thread.resetUnreadMessages();
                        }
                    }
                }
            };

            runnable.run();
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.my_ticket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	// A null item is reported through ErrorManager.check and the event is treated as not
    	// handled.
    	if (!ErrorManager.check(item != null)) {
			return (false);
		}

		final boolean result;
		switch (item.getItemId()) {
			case android.R.id.home: {
				result = (true);
				finish();
				break;
			}
			
			case R.id.menu_info_price:{
				result = (true);
	        	// The dialog is attached to the application's current activity, which is not
	        	// necessarily this one. It is skipped when that activity is null or finishing.
	        	if(Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()){
	        		
	        		// A dialog still showing is dismissed before its reference is replaced.
	        		if(infoCostiTicketDialog != null && infoCostiTicketDialog.isShowing()){
	        			infoCostiTicketDialog.dismiss();
	        		}
	        		
	        		if(mMunicipal != null){
	        			infoCostiTicketDialog = new InfoCostiTicketDialog(true, true, mMunicipal.getInfo(), mMunicipal.getNome() + " " + mMunicipal.getLocalita(), new View.OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v){
	    						if(infoCostiTicketDialog != null)
	    							infoCostiTicketDialog.dismiss();
	    					}
	    				}, Application.getInstance().getCurrentActivity(), InfoCostiTicketDialog.DIALOG_TYPE.SHOW_INFO_E_COSTI);
	        			
	        			infoCostiTicketDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), InfoCostiTicketDialog.TAG);
	        		}
	        	}
	            break;
	        }

			default: {
				result = (super.onOptionsItemSelected(item));
				break;
			}
		}

		return (result);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
