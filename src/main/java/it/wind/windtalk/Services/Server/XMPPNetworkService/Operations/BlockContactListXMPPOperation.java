package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

/**
 * Adds or removes deny items for the given contacts in a privacy list, then makes the list active
 * and default whenever it is non-empty.
 */
public class BlockContactListXMPPOperation extends AbstractXMPPOperation {

    public static final String TAG = BlockContactListXMPPOperation.class.getSimpleName();

    private ArrayList<String> contacts;
    private Boolean toBlock;
    private Context context;

    public BlockContactListXMPPOperation(XMPPEnvironment environment, ArrayList contacts, Boolean toBlock, Context context){

        super(environment);

        this.contacts = contacts;
        this.toBlock = toBlock;
        this.context = context;
    }

    @Override
    public void onExecute(OperationResult result) throws ServerException {

        // Any null input fails the result without contacting the server.
        if(environment == null || contacts == null || toBlock == null || context == null){
            if(result != null) result.failed(null);
            return;
        }

        final String listName = Application.getInstance().getResources().getString(R.string.block_list_name);

        if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
            result.failed(null);

        } else {
            PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
            try {
                List<PrivacyList> allLists = privacyManager.getPrivacyLists();
                List<PrivacyItem> privacyList = new ArrayList<>();

                // Only the first list returned by the server is edited, whatever its name, and it
                // is saved back under listName.
                if(allLists.size() > 0)
                    privacyList = allLists.get(0).getItems();

                String currentContact;
                PrivacyItem existUser;
                for(int i = 0; i < contacts.size(); i++) {

                    currentContact = contacts.get(i);
                    existUser = existInPrivacyList(privacyList, currentContact);

                    // Blocking skips contacts already present, so no duplicates are added. Each
                    // new deny item gets an order one above the highest order already in the list.
                    if(toBlock && existUser == null){
                        final PrivacyItem userBlocked = new PrivacyItem(PrivacyItem.Type.jid, currentContact + "@203.0.113.10", false, nextOrder(privacyList));
                        privacyList.add(userBlocked);

                    }else if(!toBlock && existUser != null){
                        privacyList.remove(existUser);
                    }
                }

                // If the server had no lists, a new list is created even when privacyList is
                // empty. If the edited list became empty, the active and default lists are
                // declined and the list is deleted, so no entry is left to be read back.
                if(allLists.isEmpty()) {

                    privacyManager.createPrivacyList(listName, privacyList);

                }else if(privacyList.isEmpty()){

                    //Rimuove ogni eventuale attivazione della lista delle regole
                    privacyManager.declineActiveList();
                    privacyManager.declineDefaultList();
                    privacyManager.deletePrivacyList(allLists.get(0).getName());

                }else{

                    //Esegue l'analisi sulle regole della lista
                    //e decide se permettere o bloccare l'utente in questione
                    privacyManager.updatePrivacyList(listName, privacyList);
                }

                //Se la lista non è vuota la imposta attivata e piu' come predefinita
                if(privacyList.size() != 0){

                    privacyManager.setActiveListName(listName);
                    privacyManager.setDefaultListName(listName);
                }

                // With a null result nothing is reported, and the method simply returns after the
                // privacy updates.
                if(result != null) {
                    result.succeded(null);
                    return;
                }

            } catch (SmackException.NoResponseException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            } catch (XMPPException.XMPPErrorException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            } catch (SmackException.NotConnectedException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            }
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    /**
     * Matching compares the part of the item's value before '@' with the whole number and returns
     * the first hit.
     */
    private PrivacyItem existInPrivacyList(List<PrivacyItem> list, String phoneNumber){

        for(PrivacyItem item : list){

            String value = item.getValue();
            int at = value.indexOf('@');
            String local = at >= 0 ? value.substring(0, at) : value;
            if(local.equals(phoneNumber)) return item;
        }
        return null;
    }

    private int nextOrder(List<PrivacyItem> list){

        int order = 0;
        for(PrivacyItem item : list){

            if(item.getOrder() >= order) order = (int) item.getOrder() + 1;
        }
        return order;
    }
}
