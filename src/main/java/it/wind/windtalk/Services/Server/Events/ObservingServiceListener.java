/*
 * Marker type that adds nothing to EventsDispatcherListener but is the type observing services
 * accept.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;

public interface ObservingServiceListener extends EventsDispatcherListener {

}
