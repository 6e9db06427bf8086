/*
 * Maps a ticket image path to a drawable resource by the colour word it contains.
 */
package it.wind.windtalk.Foundations.Utils;

import it.wind.windtalk.R;

public class UtilsTicket {


    /**
     * Checks substrings in a fixed order, and the first hit wins, so a path containing both "blu"
     * and "verde" gets the blue drawable. Returns 0 when no colour word matches.
     */
    public static int getDrawableTicket(String path) {
        return (path.contains("arancio")) ? R.drawable.ticket_arancione : (path.contains("bianco"))
                ? R.drawable.ticket_bianco : (path.contains("blu"))
                ? R.drawable.ticket_blu : (path.contains("giallo"))
                ? R.drawable.ticket_giallo : (path.contains("rosa"))
                ? R.drawable.ticket_rosa : (path.contains("verde"))
                ? R.drawable.ticket_verde : 0;

    }

}
