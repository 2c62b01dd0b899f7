/*
 * onCreate hands GetUpdate this activity, an inflated update-dialog view and a Handler bound to
 * the main thread. goHome is the way out to the main screen.
 */
package com.ixlavo.yanzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixlavo.yanzhi.utils.GetUpdate;

/**
 * The launcher screen: checks the app's server for an update, then GetUpdate either offers it or
 * calls goHome().
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        new GetUpdate(this, getLayoutInflater().inflate(R.layout.update_dialog, null), new Handler()).execute();
    }

    public void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }
}
