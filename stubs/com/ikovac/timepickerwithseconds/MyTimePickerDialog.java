// Stand-in for the time picker with seconds, which no registry here serves: a dialog around a
// TimePicker whose OK button reports the chosen hour, minute and second.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /** Only the 24-hour view is offered, so is24HourView changes nothing. */
    public MyTimePickerDialog(Context context, final OnTimeSetListener callBack, int hourOfDay,
                              int minute, int seconds, boolean is24HourView) {
        super(context);
        final TimePicker timePicker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onTimeSet(timePicker, timePicker.hour.getValue(),
                        timePicker.minute.getValue(), timePicker.second.getValue());
            }
        });
    }
}
