package com.lorneza.app.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date choice in a DatePickerDialog; dates are "yyyy-MM-dd" text.
 */
public class DateTimePicker {

    /** Told the chosen date as "yyyy-MM-dd". */
    public interface OnDateSetListener {
        void OnDateSet(String date);
    }

    /** Opens the picker on date (today when it does not parse). */
    public static void setDate(Context context, String date, final OnDateSetListener listener) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(format.parse(date));
            } catch (ParseException e) {
                // keeps today
            }
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.OnDateSet(format.format(calendar.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
