/*
 * Wraps a 24-hour TimePickerDialog in a DialogFragment, preset to the time given by setTime or
 * else the current time. The chosen time is passed on to the listener set through setSetListener,
 * if there is one.
 */
package it.wind.windtalk.UI.Dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    TimePickerDialog.OnTimeSetListener setListener;

    /**
     * -1 means no time was set, and onCreateDialog then replaces it with the current time.
     */
    private int hourOfDay = -1;
    private int minute = -1;


    public TimePickerDialog.OnTimeSetListener getSetListener() {
        return setListener;
    }

    /**
     * Must be called before the dialog is created to take effect. Only hourOfDay is tested, so
     * setTime(-1, 30) opens at the current hour and minute.
     */
    public void setTime(int hourOfDay, int minute)
    {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    public void setSetListener(TimePickerDialog.OnTimeSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // At 14:05 with no setTime call, the picker opens at 14:05.
        if(hourOfDay < 0) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // Create a new 24-hour TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hourOfDay, minute,
                true);

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Forward the chosen time to the listener

        if(setListener != null)
        {
            // The time and listener live only in fields, so after re-creation the choice is
            // dropped because the listener is null.
            setListener.onTimeSet(view, hourOfDay, minute);
        }
    }
}
