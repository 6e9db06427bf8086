/*
 * Sends Google Analytics screen views and events through one lazily created Tracker held in a
 * static field. Each send method first calls getTracker(Context), which builds the tracker from
 * the tracker_id resource if needed, then sets a screen name and sends a hit. When the business
 * flag in SharedPreferencesUtils is set, every send method except the value overload appends
 * BUSINESS to the category or screen name. The nested enums hold the Italian strings for screen,
 * category, action and label names.
 */
package it.wind.windtalk.Foundations;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;

public class TrackerHelper {
    /**
     * Shared by all send methods. setTracker can replace it, and getTracker() returns it without
     * creating one, so it may be null.
     */
    public static Tracker tracker = null;
    public static final String BUSINESS = " - Business";

    /**
     * Creates the tracker only on the first call; later calls return the same instance, even when
     * given a different context.
     */
    public static Tracker getTracker(Context mContext) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        if (tracker == null){
            tracker = analytics.newTracker(mContext.getResources().getString(R.string.tracker_id));
        }
        return tracker;
    }

    public static Tracker getTracker(){
        return tracker;
    }

    public static void setTracker(Tracker tracker) {
        TrackerHelper.tracker = tracker;
    }

    /**
     * A null context skips creation, so nothing is sent unless a tracker already exists. The
     * strings must not be null because isEmpty is called on them. The screen name stays set on the
     * shared tracker for later hits, and an empty screenName leaves the previous one in place. The
     * event needs non-empty category and action; for example, category "Inviti" in business mode
     * is sent as "Inviti - Business".
     */
    public static void sendTracker(String screenName , String category, String action, Context mContext) {
        if (mContext != null){
            getTracker(mContext);
        }
        if (tracker != null) {
            if (!screenName.isEmpty()) {
                tracker.setScreenName(screenName);
            }

            if (!category.isEmpty() && !action.isEmpty()) {
                if (SharedPreferencesUtils.getInstance().isBusiness()) {
                    category = category + BUSINESS;
                }
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
            }
        }
    }

    /**
     * Works like the three-string overload but also sets a label, and the event is sent only when
     * the label is non-empty too.
     */
    public static void sendTracker(String screenName , String category, String action , String label, Context mContext) {
        if (mContext != null){
            getTracker(mContext);
        }
        if (tracker != null) {
            if (!screenName.isEmpty()) {
                tracker.setScreenName(screenName);
            }

            if (!category.isEmpty() && !action.isEmpty() && !label.isEmpty()) {
                if (SharedPreferencesUtils.getInstance().isBusiness()) {
                    category = category + BUSINESS;
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        }
    }

    /**
     * Unlike the other sendTracker overloads, this one passes the context to getTracker without a
     * null check and never appends the business suffix.
     */
    public static void sendTracker(String screenName , String category, String action , String label, long value, Context mContext) {
        getTracker(mContext);
        if (tracker != null) {
            if (!screenName.isEmpty()) {
                tracker.setScreenName(screenName);
            }

            if (!category.isEmpty() && !action.isEmpty() && !label.isEmpty()) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }

    /**
     * A screen view is sent even when screenName is empty; it then carries whatever screen name
     * the tracker last held. In business mode the suffix goes on the screen name itself.
     */
    public static void sendScreen(String screenName, Context mContext){
        getTracker(mContext);
        if (tracker != null) {
            if (!TextUtils.isEmpty(screenName))  {
                if (SharedPreferencesUtils.getInstance().isBusiness()){
                    screenName = screenName + BUSINESS;
                }
                tracker.setScreenName(screenName);
            }
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Each enum here has a setter, and enum constants are single instances, so a change applies to
     * every later use of that constant.
     */
    public static enum ActionName {
        INVITA_AMICI("Invita Amici"),
        MESSAGGIO("Messaggio"),
        AUDIO("Audio"),
        CHIAMATA("Chiamata"),
        FOTO("Foto"),
        VIDEO("Video"),
        CONTATTO("Contatto"),
        POSIZIONE("Posizione"),
        FILE("File"),
        STICKER("Sticker"),
        CREDITO("Credito"),
        APP("App"),
        STORE("Store"),
        CHIEDI_SALDO("Chiedi Saldo"),
        MYWIND("MyWind"),
        ULTIMA_FATTURA("Ultima Fattura"),
        GIOCA_ORA("Gioca Ora"),
        KO_ELABORAZIONE("KO elaborazione"),
        SOFFIO("Soffio"),
        ESITO_SOFFIO("Esito Soffio"),
        MESSAGGIO_GIÀ_VINTO("Messaggio già vinto"),
        LONG_PRESS("Long Press"),
        RICHIESTA_ATTIVAZIONE("Richiesta Attivazione"),
        PRESA_IN_CARICO_ATTIVAZIONE("Presa in carico Attivazione");

        private String actionName;

        ActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

    }

    public static enum CategoryName {
        INVITI("Inviti"),
        SHARE("Share"),
        AZIONI_ASSISTENZA("Azioni Assistenza"),
        GOLDEN_TICKET("Golden Ticket"),
        MYTICKET("MyTicket");

        private String categoryName;

        CategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }

    public static enum ScreenName {
        SPLASH("Splash"),
        LISTA_CONVERSAZIONI("Lista conversazioni"),
        LISTA_CONTATTI("Lista contatti"),
        IMPOSTAZIONI("Impostazioni"),
        ASSISTENZA("Assistenza"),
        INVITA_AMICI("Invita amici"),
        BLOCCA_CONTATTI("Blocca contatti"),
        DETTAGLIO_PROFILO("Dettaglio profilo"),
        NOTIFICHE_SUONI("Notifiche e suoni"),
        AIUTO("Aiuto"),
        PRIVACY("Privacy"),
        LOCATION("Localizzazione"),
        INFO("Info"),
        FAQ("FAQ"),
        FEEDBACK("Feedback"),
        GIOCA_E_VINCI("Gioca e Vinci"),
        APERTURA_CONVERSAZIONE_SINGOLA("Apertura conversazione - Singola"),
        APERTURA_CONVERSAZIONE_GRUPPO("Apertura conversazione - Gruppo"),
        TRASFERIMENTO_CREDITO("Schermata trasferimento credito"),
        CONDIVISIONE_POSIZIONE("Schermata condivisione posizione"),
        SEGUIMI_MAPPA("Schermata mappa seguimi"),
        INSERIMENTO_NUMERO("Schermata registrazione - inserimento numero"),
        CONTROLLO_CODICE("Schermata registrazione - controllo codice"),
        FINALIZZAZIONE_PROFILO("Schermata registrazione - finalizzazione profilo"),
        SHOP_LOCATION("Trova Negozi"),
        SHOP_WIND("Negozi Wind"),
        WELCOME("Schermata registrazione - welcome"),
        MYTICKET("MyTicket - "),
        MYTICKET_LISTA("MyTicket - lista"),
        MYTICKET_DETTAGLIO("MyTicket - dettaglio - "),
        MYTICKET_TICKET_PAGE("MyTicket - thk page - "),
        INVIO_CREDITO("Invio Credito"),
        OFFER("Offer");

        private String screenName;

        ScreenName(String screenName) {
            this.screenName = screenName;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

    }

    public static enum LabelName {
        /**
         * The value holds the positional placeholder %1$s, which String.format fills before use.
         */
        NUM_FRIENDS("numero amici invitati: %1$s"),
        RIPROVA("Riprova"),
        VITTORIA_PRE_CNS("Vittoria PRE CNS"),
        VITTORIA_ALTRO("Vittoria Altro"),
        GIÀ_VINTO_PRE_CNS("Già vinto PRE CNS"),
        GIÀ_VINTO_ALTRO("Già vinto Altro"),
        PRE_CNS("PRE CNS"),
        PRE_CNS_ATTIVA("PRE CNS Attiva"),
        PRE_CNS_ANNULLA("PRE CNS Annulla"),
        ALTRO_TROVA_NEGOZIO("Altro Trova negozio"),
        MESSAGGIO_INVIATO_AL_CLIENTE("Messaggio inviato al cliente"),
        ALTRO_ANNULLA("Altro Annulla");

        private String labelName;

        LabelName(String labelName) {
            this.labelName = labelName;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
