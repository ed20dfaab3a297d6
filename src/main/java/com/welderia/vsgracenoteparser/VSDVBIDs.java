package com.welderia.vsgracenoteparser;

import java.util.Locale;

/**
 * The DVB triple (original network id, transport stream id, service id) that names a channel.
 * toString gives "onID-tsID-sID", the key of the channel map and of the dvbids table.
 */
public class VSDVBIDs
{
    private int onID;
    private int tsID;
    private int sID;

    public VSDVBIDs(int onID, int tsID, int sID)
    {
        this.onID = onID;
        this.tsID = tsID;
        this.sID = sID;
    }

    public int getOnID()
    {
        return onID;
    }

    public int getTsID()
    {
        return tsID;
    }

    public int getsID()
    {
        return sID;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "%d-%d-%d", onID, tsID, sID);
    }
}
