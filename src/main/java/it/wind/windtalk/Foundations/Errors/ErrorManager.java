/*
 * Reports errors and failed runtime assertions by building a multi-line text report with
 * timestamp, severity, message and stack frames. Each report is logged at debug level and handed
 * to every registered handler. When termination is enabled and the severity reaches the configured
 * threshold, the process then exits. Reporting never throws to the caller, and check returns its
 * condition so callers can branch on it. Handlers, the termination switch and the threshold are
 * static and shared by the whole process.
 */
package it.wind.windtalk.Foundations.Errors;

import it.wind.windtalk.Foundations.Utils.Logger;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Gestore degli errori dell'applicazione
 */

public final class ErrorManager {

    public enum Severity{

        WARNING,
        RECOVERABLE,
        SEVERE,
        CRITICAL;

        /**
         * Supplies the label written on the report's ERROR line, for example "Severe".
         */
        @Override
        public String toString() {
            String s = "";
            switch(this){

                case WARNING :
                    s = "Warning";
                    break;
                case RECOVERABLE:
                    s = "Recoverable";
                    break;
                case SEVERE:
                    s = "Severe";
                    break;
                case CRITICAL:
                    s = "Critical";
                    break;

            }

            return s;
        }

    }

    public interface ErrorEventHandler{

        /**
         * error is the full formatted report, not the raw message. cause is null for reports from
         * error().
         */
        void onErrorEvent(String error, Severity severity, Throwable cause);
    }

    private static Set<ErrorEventHandler> eventHandlers = new HashSet<ErrorEventHandler>();
    /**
     * Off by default, so no report exits the process until enableAppTermination(true) is called.
     */
    private static boolean terminateOnError = false;
    /**
     * Threshold used by errorAction once termination is enabled.
     */
    private static Severity terminationSeverity = Severity.SEVERE;

    public static void addEventHandler(ErrorEventHandler manager){

        // A null handler is reported as a CRITICAL error rather than thrown, and execution
        // continues afterwards.
        if(manager == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        if(!eventHandlers.contains(manager))
            eventHandlers.add(manager);
    }

    public static void removeEventHandler(ErrorEventHandler manager){

        if(manager == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        if(eventHandlers.contains(manager))
            eventHandlers.remove(manager);
    }

    private static void fireErrorEvent(String error, Severity severity, Throwable cause){

        if(error == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        for (ErrorEventHandler handler : eventHandlers) {

            handler.onErrorEvent(error, severity, cause);
        }
    }

    /**
      * Aggiunge un'asserzione del tipo
     * @param condition Condizione su cui definire l'asserzione
     * @param message Messaggio di errore relativo al fallimento dell'asserzione
     */
    public class Assertion{

        private boolean condition;
        private String message;

        /**
         * Assertion is an inner, non-static class, so constructing one needs an enclosing
         * ErrorManager instance. A null message is reported as CRITICAL.
         */
        public Assertion(boolean condition, String message){

            if(message == null)
                exception(new IllegalArgumentException(), Severity.CRITICAL);

            this.condition = condition;
            this.message = message;
        }

        public boolean getCondition() {

            return condition;
        }

        public String getMessage() {

            return message;
        }
    }

    public static boolean check(Assertion[] assertions){

        return check(assertions, Severity.CRITICAL);
    }

    /**
     * Stops at the first failing assertion, so later ones are not reported. For example, [true,
     * false, false] reports only the second and returns false. An empty array returns true.
     */
    public static boolean check(Assertion[] assertions, Severity severity){

        boolean passedAssertions = false;

        if(assertions == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        for (Assertion assertion : assertions) {

            if(!check(assertion.getCondition(), assertion.getMessage(), severity))
                return false;
        }

        passedAssertions = true;
        return passedAssertions;
    }

    /**
     * Inserisce un'asserzione a runtime
     * @param condition Condizione booleana su cui definire l'asserzione
     */
    public static boolean check(boolean condition){

        return check(condition, "Assertion failed.");
    }

    public static boolean check(boolean condition, Severity severity){

        return check(condition, "Assertion failed.", severity);
    }

    /**
     * Inserisce un'asserzione in runtime
     * @param condition Condizione booleana su cui asserire
     * @param message Messaggio da mostrare in caso di errore
     */
    public static boolean check(boolean condition, String message){

        return check(condition, message, Severity.CRITICAL);
    }

    /**
     * A failed condition is reported as an AssertionError carrying the message at the given
     * severity, and the condition is returned unchanged.
     */
    public static boolean check(boolean condition, String message, Severity severity){

        if(message == null)
            exception(new IllegalArgumentException(), severity);

        if(!condition)
            exception(new AssertionError(message), severity);

        return condition;
    }

    /**
     * Genera un errore di tipo
     * @param message Messaggio che descrive l'errore
     */
    public static void error(String message){

        error(message, Severity.SEVERE);
    }

    public static void error(String message, Severity severity) {

        if (message == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        // A fresh Throwable captures the caller's stack at this point, with error() itself among
        // the frames.
        fireErrorEvent(formatMessage(message, new Throwable().getStackTrace(), severity), severity, null);
        errorAction(severity);
    }

    /**
     * Genera un errore a partire da un'eccezione
     * @param exception Eccezione causa del fallimento
     */
    public static void exception(Throwable exception){

        exception(exception, Severity.CRITICAL);
    }

    public static void exception(Throwable exception, Severity severity){

        String message;

        if(exception == null)
            exception(new IllegalArgumentException(), Severity.CRITICAL);

        // Uses the exception's own message and stack trace. A null message appears as "null" in
        // the report.
        message = formatMessage(exception.getMessage(), exception.getStackTrace(), severity);

        fireErrorEvent(message, severity, exception);
        errorAction(severity);
    }

    public static void terminateOnSeverity(Severity severity){
        terminationSeverity = severity;
    }

    public static void enableAppTermination(boolean enable){
        terminateOnError = enable;
    }

    /**
     * The report has a header, the timestamp, the severity label, the message and a frame count,
     * then one tab-indented line per stack frame. Each report is also written to the debug log.
     */
    private static String formatMessage(String message, StackTraceElement[] stackTrace, Severity severity){

        String msg = "\n***** ERROR MANAGER *****\n";
        msg += "TIMESTAMP\t\t: " + generateTimestamp() + "\n";
        msg += "ERROR\t\t: " + severity.toString() + "\n";
        msg += "MESSAGE\t\t: " + message + "\n";
        msg += "STACK\t\t: " + stackTrace.length + "\n";

        for(StackTraceElement s : stackTrace)
            msg += "\t\t\t" + s.toString() + "\n";

        Logger.d("formatMessage", msg);
        return msg;
    }

    private static String generateTimestamp(){

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
        // java.sql.Timestamp prints as yyyy-mm-dd hh:mm:ss.fffffffff in the device's default time
        // zone.
        return currentTimestamp.toString();
    }

    /**
     * Exits when the reported severity is at or above the threshold. With the default SEVERE
     * threshold, a SEVERE or CRITICAL report exits and a RECOVERABLE one does not. With a WARNING
     * threshold, every severity exits.
     */
    private static void errorAction(Severity severity){

        if(terminateOnError){

            switch (terminationSeverity){

                case WARNING:
                    if(severity == Severity.WARNING)
                        terminate();
                case RECOVERABLE:
                    if(severity == Severity.RECOVERABLE || severity == Severity.SEVERE || severity == Severity.CRITICAL)
                    terminate();
                case SEVERE:
                    if(severity == Severity.SEVERE || severity == Severity.CRITICAL)
                        terminate();
                case CRITICAL:
                    if(severity == Severity.CRITICAL)
                        terminate();
            }
        }
    }

    private static void terminate(){

        // Ends the whole process with status 0.
        System.exit(0);
    }
}
