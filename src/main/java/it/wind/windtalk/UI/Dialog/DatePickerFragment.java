/*
 * Date picker dialog that keeps the chosen date at or after a minimum and passes the result to a
 * listener set by the caller. setDateMin and setDate store year, month and day, with -1 meaning
 * unset. onCreateDialog fills an unset minimum with today and an unset start date with the
 * minimum. onDateChanged snaps the picker back to the minimum, and onDateSet replaces an earlier
 * date with the minimum before the listener sees it. The picker's own setMinDate limit is the
 * start of today.
 */
package it.wind.windtalk.UI.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DatePickerDialog.OnDateSetListener setListener;
    /**
     * Months are 0-based, as with Calendar.MONTH and DatePickerDialog.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;


    private int yearMin = -1;
    private int monthMin = -1;
    private int dayMin = -1;

    public DatePickerDialog.OnDateSetListener getSetListener() {
        return setListener;
    }

    public void setDateMin(int year, int month, int day){
        yearMin = year;
        monthMin = month;
        dayMin = day;
    }

    public void setDate(int year, int month, int day) {

        this.year = year;
        this.month = month;
        this.day = day;
    }


    public void setSetListener(DatePickerDialog.OnDateSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();

        // Only yearMin is tested, so any minimum whose year is 0 or above counts as set.
        if (yearMin < 0){
            yearMin = c.get(Calendar.YEAR);
            monthMin = c.get(Calendar.MONTH);
            dayMin = c.get(Calendar.DAY_OF_MONTH);
        }
        // Milliseconds are not cleared, so this is close to the start of today, and today stays
        // selectable.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        // Create a new instance of DatePickerDialog and return it
        if(year < 0){
            year = yearMin;
            month = monthMin;
            day = dayMin;
        }

        DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(getActivity(), this, year, month, day) {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // For a minimum of year Y, month 5, day 10: picking Y/4 resets the date, Y/5/8
                // resets it, and Y/6/1 is kept, because the day test applies only in the minimum
                // month.
                if(year < yearMin)
                    view.updateDate(yearMin,monthMin,dayMin);
                if(monthOfYear < monthMin && year == yearMin)
                    view.updateDate(yearMin,monthMin,dayMin);
                if(dayOfMonth < dayMin && year == yearMin && monthOfYear == monthMin)
                    view.updateDate(yearMin,monthMin,dayMin);
            }
        };

        // c still holds today rather than the stored minimum, so with a later minimum the picker
        // allows earlier days and the checks above and in onDateSet catch them.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // These are the same comparisons as in onDateChanged. Without a listener nothing is
        // reported.
        if(setListener != null)
            if(year < yearMin || (month < monthMin && year == yearMin) || (day < dayMin && year == yearMin && month == monthMin))
                setListener.onDateSet(view,yearMin,monthMin,dayMin);
            else
                setListener.onDateSet(view, year, month, day);
    }
}
