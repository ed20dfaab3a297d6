/*
 * Extends VSChannelFromTV with two boolean flags, isChecked and isAddedFavorite, both false on
 * construction. The constructors pass their values through to the superclass.
 */
package com.welderia.vsgracenoteparser;

import com.welderia.supertvcommunicator.VSChannelFromTV;

public class VSChannelFromSatellite extends VSChannelFromTV {
    private boolean isChecked = false;

    private boolean isAddedFavorite = false;

    public boolean isAddedFavorite() {
        return isAddedFavorite;
    }

    public void setAddedFavorite(boolean addedFavorite) {
        this.isAddedFavorite = addedFavorite;
    }

    public VSChannelFromSatellite(){
        super();
    }

    public VSChannelFromSatellite(int serviceRSN, String name, int serviceHandle, int onID, int tsID,
                                int sID, int type, String networkName) {
        super(serviceRSN, name, serviceHandle, onID, tsID, sID, type, networkName);
    }

    /**
     * Builds from an existing VSChannelFromTV by passing its eight getter values to the superclass
     * constructor. The flags start false whatever obj is, and obj must be non-null.
     */
    public VSChannelFromSatellite(VSChannelFromTV obj){
        super(obj.getServiceRSN(),obj.getName(),obj.getServiceHandle(),
                obj.getOnID(),obj.getTsID(),obj.getsID(),obj.getType(),obj.getNetworkName());
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
}
