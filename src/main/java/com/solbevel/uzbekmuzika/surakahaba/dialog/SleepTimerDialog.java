/*
 * Reads and writes the three sleep-timer values in AppPrefs. refreshViews copies them into the
 * picker and the switch; the OK button copies them back and closes the dialog. Only the OK
 * listener writes anything.
 */
package com.solbevel.uzbekmuzika.surakahaba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;

import java.util.Calendar;

/**
 * Picks the sleep timer's minutes and switches it on or off. OK stores the choice, with now as
 * the start time in seconds.
 */
public class SleepTimerDialog extends Dialog {
    private final NumberPicker minutesPicker;
    private final CompoundButton enabledSwitch;

    public SleepTimerDialog(final Context context) {
        super(context);
        setContentView(R.layout.dialog_sleep_timer);
        setTitle(R.string.sleep_timer);
        minutesPicker = (NumberPicker) findViewById(R.id.minutesPicker);
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(240);
        enabledSwitch = (CompoundButton) findViewById(R.id.timerSwitch);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPrefs.setSleepTimerMinutes(context, minutesPicker.getValue());
                // This is whole seconds: the millisecond time divided by 1000, with the remainder
                // dropped. The start is written even when the switch is off.
                AppPrefs.setSleepTimerStart(context, Calendar.getInstance().getTimeInMillis() / 1000);
                AppPrefs.setSleepTimerEnabled(context, enabledSwitch.isChecked());
                dismiss();
            }
        });
    }

    /** Shows the stored choice; the dialog is reused, so this runs before each show. */
    public void refreshViews() {
        // The stored minutes default to 0 until the first OK, which is below the picker's minimum
        // of 1, so the value is raised to 1.
        minutesPicker.setValue(Math.max(1, AppPrefs.getSleepTimerMinutes(getContext())));
        enabledSwitch.setChecked(AppPrefs.isSleepTimerEnabled(getContext()));
    }
}
