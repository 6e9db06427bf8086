/*
 * Polls a sound meter's smoothed amplitude every 200 ms through a Handler and calls the listener
 * once the level goes above the threshold. init must run before onResume, which starts the meter
 * and schedules the first poll; onStop removes pending polls and stops the meter.
 */
package it.wind.windtalk.Utilities;

import android.os.Handler;

import it.wind.windtalk.Foundations.Utils.Logger;

public class NoiseAlert {

    private static final int POLL_INTERVAL = 200;

    private boolean mRunning = false;


    private SoundMeter mSensor;
    private Handler mHandler = new Handler();
    private int mThreshold;
    private NoiseAlertListener listener;

    public void init(NoiseAlertListener listener) {
        mSensor = new SoundMeter();
        mThreshold = 11;
        this.listener = listener;
    }


    /**
     * Reschedules itself only while the amplitude stays at or below the threshold; after a
     * detection polling ends, yet mRunning stays true until onStop.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitudeEMA();
            Logger.i("Noise", "runnable mPollTask amp:" + amp + "> mThreshold" + mThreshold);
            if ( amp > mThreshold ) {
                listener.onNoiseDetect();
            }
            else {
                mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            }

        }
    };


    /**
     * Returns false when already running or when the meter fails to start.
     */
    public boolean onResume() {
        if ( !mRunning ) {
            return start();
        }
        return false;
    }

    public void onStop() {
        if ( mRunning ) {
            stop();
        }
    }


    private boolean start() {

        boolean isStart = mSensor.start();
        if (isStart) {
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            mRunning = true;
        }
        return isStart;
    }

    private void stop() {
        Logger.i("Noise", "==== Stop Noise Monitoring===");
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();

            mRunning = false;

    }

    public interface NoiseAlertListener {
        public void onNoiseDetect ();
    }
}
