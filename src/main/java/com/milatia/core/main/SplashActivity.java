/*
 * Shows a two-second splash screen while TV discovery runs, then routes the user to the main
 * screen, the TV search screen or demo mode. onCreate loads the previously saved TV, registers
 * this activity as the detection listener and starts detection, so onTVFound can replace savedTV
 * with a live instance before the timer fires. The timer's onFinish reads the network state, the
 * auto-connection preference, savedTV and the communicator's found list to pick the next activity,
 * then finishes this one.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity implements TVDetectionListener {

    private final String TAG = "SplashActivity";
    private boolean isAutoConnectionOn;
    protected TV savedTV = null;
    private CountDownTimer splashTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if(getApplication().getPackageName().equals("com.welderia.milatia")){
            // enable crashlytics only for this package name.
            CrashlyticsCore core = new CrashlyticsCore.Builder()
                                            .disabled(false)
                                            .build();
                Fabric.with(this, new Crashlytics.Builder().core(core).build());
        }

        // Auto-connection defaults to on when the user has never changed the preference.
        isAutoConnectionOn = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("autoconnection_pref", true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(R.layout.activity_splash);

        // Read before detection starts, so a saved TV is available even if no TV answers within
        // the splash time.
        savedTV = VSSuperTVCommunicator.getSavedTV(this);

        VSSuperTVCommunicator.getInstance().init(this);
        VSSuperTVCommunicator.getInstance().setTVDetectionListener(this);
        VSSuperTVCommunicator.getInstance().startDetectTVs();
        
        // Runs for 2000 ms; the 500 ms ticks do nothing and only onFinish matters.
        splashTimer = new CountDownTimer(2000, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if(!isFinishing()){
                    Intent i = new Intent();
                    // The order of choice is this. With no network the user goes to search. A
                    // saved TV with auto-connection on goes straight to the main screen. Otherwise
                    // any found TV sends the user to search to pick one, and with none found a
                    // DemoTV is installed so the main screen still has a TV. For example, network
                    // up, no saved TV and two found TVs lead to SearchActivity.
                    if (isNetworkAvailable()) {
                        if (savedTV != null && isAutoConnectionOn) {
                            Log.d(TAG, "go to main with saved TV(" + savedTV.getIpAddress() + ")");
                            Log.d(TAG, "saved tv is online : " + savedTV.isOnline());
                            VSSuperTVCommunicator.getInstance().setTV(savedTV);
                            i = new Intent(SplashActivity.this, CoreMainActivity.class);
                        } else {
                            if (VSSuperTVCommunicator.getInstance().getFoundTVList().size() > 0) {
                                Log.d(TAG, "Starting SearchActivity");
                                i = new Intent(SplashActivity.this, SearchActivity.class);
                            } else {
                                Log.d(TAG, "Starting demo mode");
                                VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
                                i = new Intent(SplashActivity.this, CoreMainActivity.class);
                            }
                        }
                    } else {
                        i = new Intent(SplashActivity.this, SearchActivity.class);
                    }
                    startActivity(i);
                    finish();
                }
            }
        }.start();
    }
    
    protected void onPause() {
        // Detection stops whenever the splash leaves the foreground, including when it hands over
        // to the next activity.
        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
        super.onPause();   
        System.out.println("SplashActivity onPause");
    };
    
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from firing after the activity is destroyed.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        super.onDestroy();
        System.out.println("SplashActivity onDestroy");
    };
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onTvDetectionStopped(boolean notifyUser) {

    }

    @Override
    public int onTVFound(TV tv) {
        if (tv.getMacAddress() != null) {
            Log.d(TAG, "found TV : " + tv.getIpAddress());
            // The stored MAC address is compared with the found TV's, and the default string is
            // used when none has been stored. TVs without a MAC address are skipped entirely.
            String macAddress = PreferenceManager.getDefaultSharedPreferences(this).getString("tvAddress", "empty");
            if (macAddress.equals(tv.getMacAddress())) {
                Log.d(TAG, "set saved TV to online  : " + tv.getIpAddress());
                // The live TV replaces the one read from storage and is saved again, so the timer
                // connects to the instance discovery just found.
                savedTV = tv;
                tv.saveTV(this);
            }
        }
        return 0;
    }

    @Override
    public void onTvDetectionStarted() {

    }
}
