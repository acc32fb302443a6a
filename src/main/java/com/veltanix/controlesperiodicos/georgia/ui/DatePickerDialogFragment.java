/*
 * Dialog fragment that shows a date picker opening on today's date and reports the chosen date to
 * the listener set beforehand.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mListener = null;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener oListener)
    {
        // Must be called before the dialog is created, since onCreateDialog hands the current
        // value to the picker once.
        this.mListener = oListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        Calendar maxCalendar = Calendar.getInstance();
        // The latest selectable day is 31 December five years ahead: if the current year is Y, the
        // limit is 31 December of Y+5.
        maxCalendar.set(year+5, Calendar.DECEMBER, 31);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), mListener,
                year, month, day);
        pickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());

        return pickerDialog;
    }
}
