package it.wind.windtalk.Services.Device.Timeline;

/***
 * A timeline element is an object that must expire after a certain amount of time,
 * the delay, so it must be inserted in a timeline with this delay value.
 * Once the delay has been exceeded the timeline manager will notify this by invoking the onCalled()
 * function that must be handled, somewhere else, by the client.
 * The onCalled() function will be called only if the timeline element is still valid.
 * If the element has been invalidate, indicating that the element is no longer useful,
 * the onCalled() function will not be called and the element must be disposed.
 * If the TimelineElement object has been obtained via 'new' instruction this must be garbaged.
 */
public abstract class TimelineElement {

	// Current element validity state
	private boolean valid = true;

	// The amount of time to wait before notifications
	private long delay = 0L;

	// The time of activation, created
	private long activation = 0L;

	/***
	 * Construttori
	 ***/

	/**
	 * Create a new expiring element and possess automatically its creation time.
	 *
	 * @param delayMillis The amount of time to wait for the element to expire since its creation.
	 */
	public TimelineElement(long delayMillis) {
		// A negative delay is refused. Zero is accepted and makes the element expired from the
		// start, so it fires on the first pass that sees it.
		if (delayMillis < 0L) {
			throw new IllegalArgumentException();
		} else {
			this.delay = delayMillis;
			// Activation is stamped at construction, not at registration, so time spent before
			// registerElement() counts toward the delay. Example: delay 5000 ms, registered 2000
			// ms after creation, expires 3000 ms after registration. Wall-clock time is used, so
			// changing the system clock moves expiry.
			this.activation = System.currentTimeMillis();
		}
	}

	/***
	 * Utilities
	 ***/

	/**
	 * Indicate that the element hasn't to be used any more.
	 */
	public synchronized void invalidate() {

		// Set invalid
		this.valid = false;
	}

	/**
	 * Get the current validity of the element.
	 *
	 * @return True if is valid, false in the other case.
	 */
	public synchronized boolean isValid() {

		// Check value
		return this.valid;
	}

	/**
	 * Check if this object has expired, that is,
	 * if the current time minus the time of activation of the object has reached or exceeded the related delay.
	 *
	 * @return True if the element has expired, otherwise false.
	 */
	public boolean isExpired() {

		// Check
		return ((System.currentTimeMillis() - this.activation) >= this.delay);
	}

	/**
	 * Get expiration delay.
	 *
	 * @return The expiration delay as milliseconds.
	 */
	public long getDelay() {

		// Return
		return this.delay;
	}

	/**
	 * Get the time of activation of the element.
	 *
	 * @return The creation time in milliseconds since the epoch.
	 */
	public long getActivationTime() {

		// Return
		return this.activation;
	}

	/***
	 * Callback di gestione
	 ***/

	/**
	 * Called once this element has reached expiration and is still valid.
	 *
	 * @param source The calling source element of the event.
	 */
	public abstract void onCalled(TimelineElement source);
}
