/*
 * Shows the settings screen, where the user picks how many recent items to keep from a spinner and
 * switches and sets a sleep timer, all stored through AppPrefs. The remaining sleep time is worked
 * out from the stored start time and length, shown as HH:MM, and redrawn every half second by a
 * countdown timer started in onCreate and cancelled in onDestroy. The sleep timer dialog is built
 * once in initViews and reused, and when it is dismissed the switch and the remaining-time text
 * are read back from the preferences.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.lifecycle.LifecycleHooks;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.dialog.SleepTimerDialog;

import java.util.Calendar;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private Spinner quantitySpinner;
    private ArrayAdapter quantityAdapter;
    /**
     * Each option must parse as an integer, because the selection listener stores it with
     * Integer.parseInt.
     */
    private String quantityOptions[] = new String[] { "10","20","25","30","40","50"};
    private int selectedQuantityIndex = 0;

    private SwitchCompat sleepTimerSwitch;
    private TextView sleepTimerText;
    SleepTimerDialog sleepTimerDialog;

    private int remainingHours;
    private int remainingMinutes;
    Calendar calendar;

    CountDownTimer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LifecycleHooks.onCreate(this);
        setContentView(R.layout.activity_setting);

        // This has to run before updateSleepTimerText, which writes into the sleepTimerText view
        // that initViews looks up.
        initViews();

        updateSleepTimerText();

        startRefreshTimer();
    }

    public void updateSleepTimerText(){
        // This local hides the field and first holds elapsed seconds, not minutes; only its minute
        // part is copied to the field further down.
        int remainingMinutes = 0;
        calendar = Calendar.getInstance();

        if (AppPrefs.getSleepTimerStart(this) > 0 && AppPrefs.getSleepTimerMinutes(this) > 0) {
            // The stored start time is compared against the current epoch time in seconds, so the
            // difference is the number of seconds since the timer started.
            remainingMinutes = (int) (calendar.getTimeInMillis() / 1000 - AppPrefs.getSleepTimerStart(this));

            // For example, a 90 minute timer with 150 seconds elapsed gives 90 - 150/60 = 88
            // minutes, shown as 01:28. When nothing has elapsed yet, or the timer has run out, the
            // display is 00:00.
            if(remainingMinutes > 0 && remainingMinutes < (AppPrefs.getSleepTimerMinutes(this) * 60)){
                remainingMinutes = AppPrefs.getSleepTimerMinutes(this) - remainingMinutes / 60;
            } else {
                remainingMinutes = 0;
            }
        }

        remainingHours = remainingMinutes / 60;
        this.remainingMinutes = remainingMinutes % 60;

        String strHour = "";
        String strMinute = "";

        // Values of 9 or less get a leading zero, so every field shows at least two digits.
        if(remainingHours <= 9){
            strHour = "0"+remainingHours;
        } else {
            strHour = ""+remainingHours;
        }

        if(this.remainingMinutes <= 9){
            strMinute = "0"+this.remainingMinutes;
        } else {
            strMinute = ""+this.remainingMinutes;
        }

        sleepTimerText.setText(strHour+":"+strMinute);
    }

    private void startRefreshTimer(){
        // Ticks every 500 ms until 15552000 ms have passed. onFinish does nothing, so after that
        // the text stops refreshing.
        refreshTimer = new CountDownTimer(15552000L,500) {

            public void onTick(long millisUntilFinished) {
                updateSleepTimerText();
            }

            public void onFinish() {
            }
        };

        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.start();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        LifecycleHooks.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no tick updates the views of an activity that has
        // been destroyed.
        refreshTimer.cancel();
        super.onDestroy();

        LifecycleHooks.onDestroy(this);
    }

    protected void initViews(){

        sleepTimerDialog = new SleepTimerDialog(this);

        sleepTimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The dialog can change the enabled flag, so the switch is synced again here. The
                // switch's own listener then writes the same value back.
                sleepTimerSwitch.setChecked(AppPrefs.isSleepTimerEnabled(SettingActivity.this));

                updateSleepTimerText();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = (TextView) toolbar.findViewById(R.id.myTextViewTitle);
        titleView.setText(getString(R.string.settings));

        sleepTimerText = (TextView) findViewById(R.id.mytextViewSleepTimer);
        sleepTimerSwitch = (SwitchCompat) findViewById(R.id.mySwitchCompatTimer);

        // A tap on this row reaches onClick's default case and does nothing.
        findViewById(R.id.myLayoutQuantityRecently).setOnClickListener(this);
        findViewById(R.id.myLayoutSleepTimer).setOnClickListener(this);

        quantitySpinner = (Spinner) findViewById(R.id.mySpinner);

        quantityAdapter = new ArrayAdapter(this,R.layout.simple_text_adapter,R.id.myTextViewTitle,quantityOptions);

        quantitySpinner.setAdapter(quantityAdapter);

        // Finds the option that matches the stored quantity as text. If none matches, the index
        // stays 0 and the spinner shows the first option.
        for(int i = 0; i<quantityOptions.length; i++){
            if((""+AppPrefs.getRecentQuantity(this)).equals(quantityOptions[i])){
                selectedQuantityIndex = i;
                break;
            }
        }

        quantitySpinner.setSelection(selectedQuantityIndex,true);

        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppPrefs.setRecentQuantity(SettingActivity.this, Integer.parseInt(quantityOptions[i]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The checked state is set before the listener is attached, so the initial value is not
        // written back to the preferences.
        sleepTimerSwitch.setChecked(AppPrefs.isSleepTimerEnabled(this));

        sleepTimerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPrefs.setSleepTimerEnabled(SettingActivity.this, isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showSleepTimerDialog(){

        // The same dialog instance is reused, so its views are refreshed before each showing.
        sleepTimerDialog.refreshViews();

        sleepTimerDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.myLayoutSleepTimer: {
                showSleepTimerDialog();
                break;
            }

            default:

                break;
        }
    }
}
