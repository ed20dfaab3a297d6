/*
 * Builds the settings screen from a preference resource, but first sends the user to
 * SearchActivity when the communicator has no TV. It fills the version preference with the
 * installed version name. It wires the channel-editing preference to one of two editors, picked
 * from the static satellite flag in ChannelSourceHandler and the current TV's capability. The same
 * two checks disable that preference when neither editor applies.
 */
package com.milatia.core.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.milatia.core.controller.ChannelSourceHandler;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

public class SettingsActivity extends PreferenceActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(VSSuperTVCommunicator.getInstance().getTV() == null){
            Intent myIntent = new Intent(this, SearchActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing SearchActivity in
            // the task instead of stacking another copy.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
        addPreferencesFromResource(R.xml.smartsettings);

        // Stays null if the package lookup fails, which leaves the version summary unset.
        String versionNumber = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Preference version = (Preference) this.findPreference("version");
        version.setSummary(versionNumber);

        Preference editChannels = (Preference) this.findPreference("edit_channels");
        editChannels.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Satellite channels take priority. Otherwise the TV editor opens only when the TV
                // allows editing. A click with neither opens nothing but is still reported as
                // handled by returning true.
                if(ChannelSourceHandler.usingSatelliteChannels){
                    // start activity for satellite channel editing.
                    Intent intent = new Intent(SettingsActivity.this, EditChannelsActivity.class);
                    startActivity(intent);
                }
                else{
                    if(VSSuperTVCommunicator.getInstance().getTV().isChannelEditingEnabled()){
                        // start activity to edit tv channels.
                        Intent intent = new Intent(SettingsActivity.this, EditTVChannelsActivity.class);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        // Guarded because onCreate keeps running after the redirect above when no TV is set.
        if(VSSuperTVCommunicator.getInstance().getTV() != null){
            if(!VSSuperTVCommunicator.getInstance().getTV().isChannelEditingEnabled() && !ChannelSourceHandler.usingSatelliteChannels){
                editChannels.setEnabled(false); // channel editing is not available.
            }
        }
    }
}
