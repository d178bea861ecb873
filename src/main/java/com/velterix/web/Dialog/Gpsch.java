/*
 * Dims the screen behind a two-button layout and sends both buttons through onClick, which closes
 * the screen with a fade. okBtn first opens the system location settings and stores user_gps_state
 * as "N".
 */
package com.velterix.web.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.velterix.web.R;
import com.velterix.web.Utils.AL;

/**
 * Asks to turn GPS back on; MyLocationService opens it when the GPS provider goes off. OK opens
 * the location settings, cancel just closes.
 */
public class Gpsch extends Activity implements View.OnClickListener {

    private Button cancelBtn;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_gps);
        AL.gSing().AA(this);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
    }

    /**
     * Back closes the screen the same way cancel does, with no preference change.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AL.gSing().RA(Gpsch.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }

    @Override
    public void onClick(View v) {
        // Settings is started before finish, so the user lands in location settings while this
        // screen closes behind it.
        if (v == okBtn) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            // Read back by GroupDetailActivity.onResume, which checks GPS again.
            SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_gps_state", "N");
            editor.commit();
        }
        AL.gSing().RA(Gpsch.this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.fadel);
    }
}
