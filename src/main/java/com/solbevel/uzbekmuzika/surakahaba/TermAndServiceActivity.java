/*
 * Shows the terms screen. Tapping Next records that the terms were accepted and opens the main
 * activity, so later launches from the splash screen go straight to the main screen.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;

public class TermAndServiceActivity extends AppCompatActivity {

    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_term);

        nextButton = (TextView) findViewById(R.id.mytextViewNext);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before navigating so that SplashActivity's next check sends
                // the user past this screen.
                AppPrefs.setTermsAccepted(TermAndServiceActivity.this,true);

                openMainActivity();
            }
        });
    }

    private void openMainActivity(){
        startActivity(new Intent(this, MainActivity.class));
        // The activity is finished so that Back from the main screen does not return here.
        this.finish();
    }

}
