/*
 * Holds an elapsed time in nanoseconds; getElapsedSeconds divides it by 1,000,000,000, so
 * 1,500,000,000 gives 1.5 seconds.
 */
package it.wind.windtalk.Utilities;

public class Profiler {
    private long startTime = 0;
    private long elapsedTime = 0;

    public void start ()
        {
        }

    public void stop ()
        {
        }

    public long getElapsedTime ()
        {
        return elapsedTime;
        }

    public double getElapsedSeconds()
        {
        return (double)elapsedTime / 1000000000.0;
        }

    public void log ( )
        {
        }

    public void log ( String text )
        {
        }
}
