/*
 * Stand-in for the calendar date picker that PedidosFragment calls: no served version has its
 * constructor and setTitle. A support DialogFragment that hands the work to the platform's
 * DatePickerDialog, opening on the preselected date, or on today while no date is set (zeros).
 */
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private String title;
    private int year, monthOfYear, dayOfMonth;
    private int themeResId;
    private OnDateSetListener listener;

    /** The callers tell nothing of this flag's meaning: it changes nothing here. */
    public CalendarDatePickerDialogFragment(boolean flag) {
    }

    public CalendarDatePickerDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /** monthOfYear is zero-based; all zeros mean no date. */
    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public CalendarDatePickerDialogFragment setThemeCustom(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar date = Calendar.getInstance();
        if (year != 0)
            date.set(year, monthOfYear, dayOfMonth);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null)
                    listener.onDateSet(CalendarDatePickerDialogFragment.this, year, monthOfYear, dayOfMonth);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        return dialog;
    }
}
