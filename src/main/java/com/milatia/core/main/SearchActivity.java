/*
 * Lists TVs found on the network and hands the chosen one to the communicator singleton before
 * opening CoreMainActivity. Detection is started in onResume and stopped in onPause, with this
 * activity registered as the detection listener in between. During detection, onTvDetectionStarted
 * clears the list, onTVFound adds entries, and onTvDetectionStopped hides the progress bar and may
 * report an empty result. A TV saved earlier is shown at the top. When the auto-connection
 * preference is on, that TV is connected to as soon as detection finds one with the same MAC
 * address. previousTV records the last TV the user chose, and its presence turns auto-connection
 * off on the next resume.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.milatia.core.ui.TVListAdapter;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;

public class SearchActivity extends Activity implements TVDetectionListener {
    private ListView tvListView;
    private ProgressBar refreshProgressBar;
    private TVListAdapter myAdapter;
    private final String TAG = "SearchActivity";
    /**
     * Passed to the adapter at creation; this class reads it to deselect entries on click and to
     * test for an empty result when detection stops.
     */
    private ArrayList<TV> tvList = new ArrayList<TV>();
    /**
     * Set when the user picks a TV or auto-connection fires; once set, each onResume forces
     * auto-connection off, and onTVFound marks a TV with the same MAC as selected.
     */
    protected TV previousTV = null;
    /**
     * Loaded by displaySavedTV and reloaded in onTVFound after the detected copy is saved.
     */
    protected TV savedTV = null;
    protected TV selectedTV;
    protected Intent intent;
    private AlertDialog.Builder builder;
    private AlertDialog wifiConnectionAlertDialog;
    /**
     * Reloaded from the preference on every resume and click, with a default of true. It is forced
     * false when previousTV is set or when refresh is pressed.
     */
    private boolean isAutoConnectionOn;
    /**
     *
     * onCreate of SearchActivity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("SearchActivity onCreate");

        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_search_with_demo);
        refreshProgressBar = (ProgressBar) findViewById(R.id.refreshProgressBar);
        tvListView = (ListView) SearchActivity.this
                .findViewById(R.id.tvSearchList);
        tvListView
                .setOnItemClickListener(listViewClickListener);
        myAdapter = new TVListAdapter(tvList, this);
        tvListView.setAdapter(myAdapter);
        findViewById(R.id.refreshButton).setOnClickListener(buttonListener);
        findViewById(R.id.demoButton).setOnClickListener(buttonListener);
        // This builder makes the "no TV" dialog; onTvDetectionStopped calls show on it, which
        // creates a fresh dialog each time.
        builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_tv))
                .setCancelable(false)
                .setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        removeDemoButton();
        // Without reachability, the Wi-Fi alert is shown and detection still starts in onResume.
        if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
            showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("SearchActivity onResume");
        // The preference is read first, and previousTV then overrides it, so returning from a TV
        // that was chosen earlier never auto-connects.
        checkSystemPreference();
        if (previousTV != null) {
            isAutoConnectionOn = false;
        }

        // The saved TV is shown before detection starts; onTvDetectionStarted clears the list and
        // adds it back under the same condition.
        if (VSSuperTVCommunicator.getSavedTV(this) != null && isAutoConnectionOn) {
            displaySavedTV();
        }
        // The order matters: init, then listener, then start, so detection callbacks reach this
        // activity from the start.
        VSSuperTVCommunicator.getInstance().init(this);
        VSSuperTVCommunicator.getInstance().setTVDetectionListener(this);
        VSSuperTVCommunicator.getInstance().startDetectTVs();
    }

    @Override
    protected void onPause(){
        super.onPause();
        System.out.println("SearchActivity onPause");
        // The listener is cleared after stopping, so late detection callbacks do not reach a
        // paused activity.
        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
        VSSuperTVCommunicator.getInstance().setTVDetectionListener(null);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        System.out.println("SearchActivity onDestroy");
    }

    /**
     * Displays the saved TV at the top of the list
     */
    private void displaySavedTV() {
        savedTV = VSSuperTVCommunicator.getSavedTV(this);
        // Position 0 keeps the saved TV first; onTVFound uses this when it picks the slot for
        // previousTV.
        myAdapter.addAtPosition(savedTV, 0);
        myAdapter.notifyDataSetChanged();
        removeDemoButton();
    }

    /**
     * Removes the demo button and the side bars, and restyles the refresh bar
     */
    private void removeDemoButton() {
        View demoButton = findViewById(R.id.demoButton);
        View refreshBarLeft = findViewById(R.id.refreshBarLeft);
        View refreshBarRight = findViewById(R.id.refreshBarRight);
        LinearLayout refreshBar = (LinearLayout) findViewById(R.id.refreshBar);
        // All four views must exist. After the first removal, findViewById returns null for the
        // removed views, so later calls, such as from displaySavedTV, change nothing.
        if(demoButton != null && refreshBarLeft != null && refreshBarRight != null && refreshBar != null){
            ((ViewGroup) demoButton.getParent()).removeView(demoButton);
            ((ViewGroup) refreshBarLeft.getParent()).removeView(refreshBarLeft);
            ((ViewGroup) refreshBarRight.getParent()).removeView(refreshBarRight);
            refreshBar.setBackgroundResource(R.drawable.tv_select_refresh_bar);
            refreshBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    public void checkSystemPreference(){
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true when it was never set.
        isAutoConnectionOn = myPref.getBoolean("autoconnection_pref", true);
    }

    /**
     * Performs click actions for tv list view
     */
    private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            for(TV tv : tvList){
                tv.setSelected(false);
            }
            // Reachability is checked before the selection changes, so an unreachable network
            // leaves every entry deselected.
            if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
                showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
            } else {
                // The clicked TV becomes both selectedTV and previousTV, so the next resume turns
                // auto-connection off.
                selectedTV = myAdapter.getItem(position);
                selectedTV.setSelected(true);
                previousTV = myAdapter.getItem(position);
                myAdapter.notifyDataSetChanged();
                // Detection stops before any dialog or navigation, and is not restarted here even
                // when the TV is rejected as incompatible; the next onResume starts it again.
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                final Intent intent = new Intent(SearchActivity.this, CoreMainActivity.class);
                if (!selectedTV.isMilaTiaCompatible()) {
                    new AlertDialog.Builder(SearchActivity.this)
                            .setMessage(R.string.select_not_compatible_tv)
                            .setCancelable(false)
                            .setTitle(R.string.select_not_compatible_tv_title)

                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
                    isAutoConnectionOn = myPref.getBoolean("autoconnection_pref", true);
                    // With auto-connection on, the user chooses: Yes saves the TV as the
                    // auto-connect target, No does not. Both set it on the communicator and open
                    // CoreMainActivity with request code 0.
                    if (VSSuperTVCommunicator.getInstance().checkReachability() && isAutoConnectionOn) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this).create();

                        alertDialog.setTitle(R.string.connect_to_tv);

                        alertDialog.setMessage(getString(R.string.alert_same_tv));

                        alertDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                selectedTV.saveTV(SearchActivity.this);
                                VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                                startActivityForResult(intent, 0);
                            }
                        });

                        alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                                startActivityForResult(intent, 0);
                            }
                        });
                        alertDialog.show();

                    } else {
                        // This branch runs when auto-connection is off or reachability was lost
                        // since the first check; the TV is set either way.
                        VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                        // When the network is unreachable and the TV reports being online, no
                        // activity is started.
                        if(!VSSuperTVCommunicator.getInstance().checkReachability() && selectedTV.isOnline()){
                        } else {
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Click listener for different UI elements of this class
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The demo path uses a fresh DemoTV and plain startActivity, not
            // startActivityForResult.
            if (id == R.id.demoButton) {
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                selectedTV = new DemoTV();
                VSSuperTVCommunicator.getInstance().setTV(selectedTV);
                Intent intent = new Intent(SearchActivity.this, CoreMainActivity.class);
                startActivity(intent);
            } else if (id == R.id.refreshButton) {
                // Auto-connection stays off until the next onResume rereads the preference, so a
                // manual refresh never jumps straight into the saved TV.
                isAutoConnectionOn = false;
                // Stopping before starting restarts detection, which runs onTvDetectionStarted
                // again and clears the list.
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                VSSuperTVCommunicator.getInstance().startDetectTVs();
                if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
                    showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
                }
            }
        }

    };

    /**
     * Shows an alert dialog to inform the user
     * @param message The message displayed on the alert dialog
     * @param title The title of the alert dialog
     */
    private void showAlertDialog(final int message, final int title) {
        // The dialog is built once and reused, so message and title take effect only on the first
        // call; every caller here passes the same pair. isShowing keeps repeated failures from
        // stacking dialogs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (wifiConnectionAlertDialog == null) {
                    wifiConnectionAlertDialog = new AlertDialog.Builder(SearchActivity.this).setMessage(message)
                            .setCancelable(false).setTitle(title)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setNegativeButton(R.string.openWifi, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The negative button opens the system Wi-Fi settings so the
                                    // user can join a network.
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }

                            }).create();
                }
                if (!wifiConnectionAlertDialog.isShowing()) {
                    wifiConnectionAlertDialog.show();
                }
            }

        });
    }

    /**
     * Called when TV detection has stopped
     * @param notifyUser Whether the user is told when no TV was found
     */
    public void onTvDetectionStopped(boolean notifyUser) {
        // The bar is hidden whatever the argument; the empty-list dialog appears only when
        // notifyUser is true and tvList holds no entries.
        refreshProgressBar.setVisibility(View.INVISIBLE);
        if(notifyUser){
            if (tvList.size() == 0) {
                builder.show();
            }
        }
    }

    /**
     * Called when TV detection starts
     */
    public void onTvDetectionStarted() {
        // The list is cleared on every start, and the saved TV is added back at position 0 when
        // auto-connection is on.
        myAdapter.clearItemList();
        if (VSSuperTVCommunicator.getSavedTV(this) != null && isAutoConnectionOn) {
            displaySavedTV();
        }
        refreshProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a TV is found
     * @param item The TV that was detected
     * @return Always 0
     */
    public int onTVFound(TV item) {
        String newTVMac = item.getMacAddress();

        // A TV matching previousTV is marked selected and inserted after the saved TV, if one is
        // shown, otherwise first: with a saved TV and auto-connection on, i is 1, otherwise 0.
        if ((previousTV != null && previousTV.getMacAddress().equalsIgnoreCase(newTVMac))) {
            item.setSelected(true);
            int i = (savedTV != null && isAutoConnectionOn) ? 1 : 0;
            myAdapter.addAtPosition(item, i);
        }

        // The saved TV's MAC is compared case-sensitively with equals, unlike the case-insensitive
        // previousTV match above.
        if(savedTV != null && newTVMac !=null && savedTV.getMacAddress().equals(newTVMac) && isAutoConnectionOn) {
            // The detected copy replaces the saved entry and is saved again as online and
            // auto-connecting. savedTV is then reloaded so later matches use the stored copy.
            myAdapter.updateSavedTV(item);
            item.setOnline(true);
            item.setAutoConnect(true);
            item.saveTV(SearchActivity.this);
            savedTV = VSSuperTVCommunicator.getSavedTV(this);
            if (isAutoConnectionOn) {
                previousTV = item;
                previousTV.setSelected(true);
                // Auto-connection stops detection, sets the TV on the communicator and opens
                // CoreMainActivity without the confirmation dialog that a manual pick shows.
                VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
                VSSuperTVCommunicator.getInstance().setTV(item);
                startActivity(new Intent(SearchActivity.this, CoreMainActivity.class));
            }
        }
        myAdapter.add(item);
        myAdapter.notifyDataSetChanged();

        return 0;
    }
}
