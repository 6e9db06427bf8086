/*
 * Measures microphone loudness by running a MediaRecorder that writes to /dev/null and polling its
 * peak amplitude, smoothed by an exponential moving average. start must succeed before
 * getAmplitude returns anything but 0. Without a recorder, getAmplitudeEMA only decays toward 0.
 * stop releases the recorder so that start can run again.
 */
package it.wind.windtalk.Utilities;

import android.media.MediaRecorder;

import com.crashlytics.android.Crashlytics;

import it.wind.windtalk.Foundations.Utils.Logger;

import java.io.IOException;

@SuppressWarnings("unused")
public class SoundMeter {
	public static final String TAG = SoundMeter.class.getSimpleName();

	/**
	 * This is the weight of the newest sample; the running average keeps the remaining 0.2.
	 */
	static final private double EMA_FILTER = 0.8;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	private double mEMABonus = 0.0;
	/**
	 * mEMABonus grows by this step on each getAmplitudeEMA call until it reaches mEMABonusMax,
	 * then stays.
	 */
	private double mEMAInc = 0.015;
	private double mEMABonusMax = 0.7;
	
	
	/**
	 * Returns false if a recorder is already running or if setup fails, and each failure path
	 * releases and clears the recorder so a later start can retry. Each start resets the average
	 * and the bonus.
	 */
	public boolean start() {
		boolean start = true;
		if (mRecorder == null) {
			
			Logger.d(TAG, "mRecorder == null");
			
			mEMA = 0.0;
			mEMABonus = 0.0;
			try { 
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile("/dev/null"); 
				mRecorder.prepare();
				
				Logger.d(TAG, "mRecorder.prepare()");
				
				mRecorder.start();
				
				Logger.d(TAG, "mRecorder.start()");
				
			} catch (IllegalStateException e1) { 
				Crashlytics.logException(e1);
				Logger.d(TAG, "mRecorder IllegalStateException"); 
				Logger.printStackTrace(e1); 
				if (mRecorder != null) mRecorder.release();
				mRecorder = null;
				start = false;
			} catch (IOException e1) { 
				Crashlytics.logException(e1);
				Logger.d(TAG, "mRecorder IOException");
				Logger.printStackTrace(e1);
				if (mRecorder != null) mRecorder.release();
				mRecorder = null;
				start = false;
			} catch (RuntimeException e) { 
				Crashlytics.logException(e);
				Logger.d(TAG, "mRecorder RuntimeException"); 
				Logger.printStackTrace(e); 
				if (mRecorder != null) mRecorder.release();
				mRecorder = null;
				start = false;
			} catch (Throwable e) { 
				Crashlytics.logException(e);
				Logger.d(TAG, "mRecorder Throwable"); 
				Logger.printStackTrace(e); 
				if (mRecorder != null) mRecorder.release();
				mRecorder = null;
				start = false;
			} 
		} else {
			start = false;
		}
		return start;
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				Logger.d(TAG, "mRecorder.stop()");
				
				mRecorder.release();
				Logger.d(TAG, "mRecorder.release()");
				
				mRecorder = null;
				
			} catch (Throwable e) { 
				Crashlytics.logException(e);
				Logger.e(TAG, "mRecorder Throwable"); 
				
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since its previous call, so the first reading after
			// start is 0; the result is divided by 2700.0.
			double amplitude = (double) mRecorder.getMaxAmplitude() / 2700.0;
	    	
			return amplitude;
		} else {
			return 0;
		}
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		
		Logger.i("Noise", "getAmplitudeEMA mEMA:" + mEMA 
		+ " mEMABonus: " + mEMABonus);
		
		// With a steady amp of 1.0, the first call gives 0.8 and raises the bonus to 0.015, and
		// the second gives 0.8 + 0.16 + 0.015 = 0.975. The bonus term lets the average exceed the
		// input, and the bonus stops growing at about 0.705 after 47 calls.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA
		+ mEMABonus * amp;
		
		if (mEMABonus < mEMABonusMax) {
			mEMABonus += mEMAInc;
		}
		
		return mEMA;
	}
	
}
