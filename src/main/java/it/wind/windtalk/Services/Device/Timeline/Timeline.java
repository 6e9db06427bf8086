package it.wind.windtalk.Services.Device.Timeline;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/***
 * The following class manages internally a list of timeline elements
 * associated to an handling callback function to pass once a registered amount of time has elapsed.
 * A timeline element is a generic time-chunk element that possess a particular amount of time to wait for elapsing and can be handled by the timeline manager allowing an easy access to the valuable content.
 * Timeline elements can be created by extending the TimelineElement class and registered using the corresponding Timeline's function.
 * All elements will be iterated each step of a constant amount of time.
 * Once an element is expired then it's onCalled() callback funtion will be automatically called and it will
 * be removed from the timeline manager. If a timeline element is not valid then it will be
 * removed from the list without calling the onCalled() handler function.
 * Timeline element that are valid and not expired wil be kept within the timeline list.
 * The timeline manager sleeps a fixed time between each step.
 */
public class Timeline {

	// Static instance of timeline manager
	private static final long DEFAULT_STEP_MILLIS = 10000L;
	/**
	 * Building the instance at class load starts the worker thread, so the first use of Timeline
	 * starts a loop that never ends.
	 */
	private static final Timeline instance = new Timeline(DEFAULT_STEP_MILLIS);

	// The configured step delay
	private volatile long stepMillis = DEFAULT_STEP_MILLIS;

	// Timeline working status
	private volatile boolean paused = false;

	// The timeline list access lock
	private Object lock = new Object();

	// The list of elements to iterate within the timeline
	private Set<TimelineElement> elements = new HashSet<>();

	/***
	 * The accessor
	 ***/

	public static Timeline getInstance() {
		// Every caller shares this one instance and its single worker thread.
		return instance;
	}

	/***
	 * Internal stuff
	 ***/

	/**
	 * Private constructor.
	 */
	private Timeline(long delayMillis) {

		// Store the first step delay then run() it
		this.setStepDelay(delayMillis);
		// The worker thread is already running before the constructor returns.
		this.run();
	}

	private void run() {

		// Allocate a thread that will iterate
		// over the elements list forever
		new Thread(new Runnable() {

			@Override
			public void run() {

				// While running
				while (true) {

					// If timeline is not paused
					if (!paused) {

						// Synchronized list access
						synchronized (lock) {

							// Iterate over the elements list
							HashSet<TimelineElement> localSet = new HashSet<>(elements);
							// The pass walks a copy, so removing from elements inside the loop
							// cannot break the iterator. Elements added during the pass, even from
							// onCalled() on this thread (the lock is reentrant), land only in
							// elements and are checked on the next step.
							Iterator<TimelineElement> iterator = localSet.iterator();
							while (iterator.hasNext()) {

								// Each element (valid, invalid)
								TimelineElement element = iterator.next();
								// onCalled() runs while the lock is held, so registerElement() and
								// clear() called from other threads wait until the whole pass
								// ends.
								if (element.isValid()) {

									// Valid element
									// Whether has expired or not the content
									// If expired then call delegate and remove
									if (element.isExpired()) {

										// Expired element notification
										// Call to be able to create a new timeline
										// event from within the callback
										element.onCalled(element);

										// Invalidate to notify client a destruction
										// Considering that the elements is meant to be disposed
										element.invalidate();

										// Remove from here since the client will not do this
										elements.remove(element);
									}
								} else {

									// Remove this from the list
									elements.remove(element);
								}
							}
						}
					}

					// Sleep a fixed time forever
					try {

						// Expiry is checked only once per pass, so onCalled() can run up to one
						// step late. Example: with the default 10000 ms step, a 15000 ms element registered just after a
						// pass is still unexpired at 10000 ms and fires at 20000 ms, 5000 ms late.
						// While paused, passes are skipped but sleeping goes on, so resume() takes
						// effect at the next wake-up.
						Thread.sleep(stepMillis);
					} catch (InterruptedException ignored) {
					}
				}
			}
		}).start();
	}

	/***
	 * Methods and others ...
	 ***/

	/**
	 * Register a new timeline element to the list.
	 *
	 * @param e The element to register.
	 */
	public void registerElement(TimelineElement e) {

		// Check value
		if (e != null) {

			// Synchronized list access
			synchronized (lock) {

				// Register
				this.elements.add(e);
			}
		} else {

			// Null elements are not allowed
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Set the step delay of the timeline.
	 *
	 * @param delayMs The step delay in milliseconds.
	 */
	public void setStepDelay(long delayMs) {

		// Check the new value
		if (delayMs < 1L) {

			// Invalid delay
			throw new IllegalArgumentException();
		} else {

			// Assign
			this.stepMillis = delayMs;
		}
	}

	/**
	 * Pause the timeline until we resume it.
	 */
	public synchronized void pause() {

		// Status pause
		this.paused = true;
	}

	/**
	 * Resume the timeline after it was paused.
	 */
	public synchronized void resume() {

		// Status running
		this.paused = false;
	}

	/**
	 * Get timeline executing status.
	 *
	 * @return True if paused, false in the other case.
	 */
	public synchronized boolean isPaused() {

		// Check status
		return this.paused;
	}

	/**
	 * Clear the inner list of the timeline.
	 */
	public void clear() {

		// Synchronized list access
		synchronized (lock) {

			// Empty working list
			this.elements.clear();
		}
	}
}
