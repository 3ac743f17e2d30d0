/*
 * Writes the date picked in a DatePickerDialog into the given EditText as day-month-year joined by
 * hyphens, without zero padding.
 */
package com.galrelix.tndplus.deposit.history;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final  EditText target;

    DateSetListener(EditText editText) {
        this.target = editText;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        EditText editText = this.target;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dayOfMonth);
        stringBuilder.append('-');
        // DatePicker months count from 0, so month index 2 is written as 3.
        stringBuilder.append(month+1);
        stringBuilder.append('-');
        stringBuilder.append(year);
        editText.setText((CharSequence) stringBuilder.toString());
    }
}
