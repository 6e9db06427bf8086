package it.wind.windtalk.Foundations.Events;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Classe propria dell'owner che si occupa di gestire l'aggiunta/rimozione dei listeners e il dispatch dell'evento
 */
public class EventsDispatcher {

    /*  ------------------------------   SINGLETON  -----------------------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    private static final EventsDispatcher instance = new EventsDispatcher();

    /**
     * Shared instance, but the constructor is public, so other dispatchers can be created and each
     * keeps its own listener map.
     */
    public static EventsDispatcher getInstance(){
        return instance;
    }

    /*  ---------------------------------------------  FIELDs  -------------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    /*  Mappa degli eventId con i listeners associati  */
    private Map<String,Set<EventsDispatcherListener>> listeners = new HashMap<>();

    /*  -------------------------------------------  CONSTRUCTOR  ----------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    public EventsDispatcher() {

    }

    /*  ----------------------------------------------  METHODs  -----------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    /**
     * Register a new listener for the eventIdentifier (a listener can be associated to multiple events)
     */
    public void registerListener(String eventIdentifier, EventsDispatcherListener listener){
        // A null identifier or listener is reported through ErrorManager.check and nothing is
        // registered.
        if (!ErrorManager.check(eventIdentifier != null)) return;
        if (!ErrorManager.check(listener != null)) return;

        //add the mapping if necessary
        if (!listeners.containsKey(eventIdentifier))
        {
            // Each identifier has a set, so registering the same listener twice for one event
            // keeps one entry and it is called once per fire.
            listeners.put(eventIdentifier, new HashSet<EventsDispatcherListener>());
        }

        //get listener set
        Set<EventsDispatcherListener> aux = listeners.get(eventIdentifier);

        //add listener
        aux.add(listener);
    }


    /**
     * Unregister a listener for the specific event identifier
     */
    public void unregisterListener(String eventIdentifier, EventsDispatcherListener listener){
        try {
            //checks that parameters are not null
            if (!ErrorManager.check(eventIdentifier != null)) return;
            if (!ErrorManager.check(listener != null)) return;

            //checks if the event identifier mapping exists
            if (!listeners.containsKey(eventIdentifier)) return;

            //get listeners set
            Set<EventsDispatcherListener> aux = listeners.get(eventIdentifier);

            //remove the listener
            aux.remove(listener);

            //if the set is empty then remove the mapping
            if (aux.isEmpty()) {
                // Identifiers left with no listeners are dropped, so the map holds only events
                // that have at least one listener.
                listeners.remove(eventIdentifier);
            }
        }catch(Exception e){
            // Failures during removal are reported instead of propagated to the caller.
            ErrorManager.exception(e);
        }
    }

    /**
     * Fire an event to all listeners registered to eventIdentifier with an optional parameter
     */
    public void fireEvent(String eventIdentifier, Object param){
        //checks that the event identifier is not null
        if (!ErrorManager.check(eventIdentifier != null)) return;

        //checks that there are listeners registered for this event type
        if (!listeners.containsKey(eventIdentifier)) return;

        //iterate over all registered listeners and call them handlers
        for(EventsDispatcherListener aux : new HashSet<>(listeners.get(eventIdentifier)))
        {
            // Iterating a copy lets a listener register or unregister from inside onEvent without
            // a ConcurrentModificationException. Such changes apply from the next fire. An
            // exception from one listener is not caught here, so the remaining listeners are
            // skipped.
            aux.onEvent(eventIdentifier, param);
        }
    }
}
