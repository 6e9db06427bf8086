package it.wind.windtalk.Services.Server.Events;

/**
 * Observer lifecycle. start and stop bracket observation, and listeners are added and removed
 * separately from that.
 */
public interface ServerObservingServiceInterface {

    /**
     * Start observing service
     */
    void start();

    /**
     * Stop observing service
     */
    void stop();

    /**
     * Add event listener
     *
     * @param eventListener reference to listener
     */
    void addEventListener(ObservingServiceListener eventListener);

    /**
     * Remove event listener
     *
     * @param eventListener reference to listener
     */
    void removeEventListener(ObservingServiceListener eventListener);
}
