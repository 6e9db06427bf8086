/*
 * Declares an empty interface, so implementers take on no methods at all.
 */
package it.wind.windtalk.DataModel;

public interface GroupEventsListener {

}
