// Stand-in for the time picker with seconds, which no registry here serves: hour (0-23), minute
// and second pickers side by side.
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {
    final NumberPicker hour, minute, second;

    public TimePicker(Context context, int hourOfDay, int minute, int seconds) {
        super(context);
        setGravity(Gravity.CENTER);
        this.hour = addPicker(23, hourOfDay);
        this.minute = addPicker(59, minute);
        this.second = addPicker(59, seconds);
    }

    private NumberPicker addPicker(int maxValue, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        addView(picker);
        return picker;
    }
}
