/*
 * Shows the splash layout for one second, then starts MainActivity with extra "from" set to 1 and
 * finishes, so Back does not return here.
 */
package com.garbera.iweather.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smart.iweather.R;

public final class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View headerView = findViewById(R.id.splash_img);
        // Posting on the image view runs the switch on the main thread after 1000 ms.
        headerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
                finish();
            }
        }, 1000);
    }

    void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", 1);
        SplashActivity.this.startActivity(intent);
    }
}
