/*
 * Sets up the program guide grid: on a fresh start onCreate reads the current hour and date, works
 * out how many channels fit on a page, builds the identifier of the page around CURRENT_CHANNEL,
 * creates the EPGController, loads that page's airings and preloads its neighbours and nearby
 * channel names. onCreateView returns the controller's container and records this fragment as the
 * current main tab. onActivityCreated then runs sync once per instance; sync asks the TV which
 * program it is showing and, when the TV's channel maps into the channel array, scrolls the grid
 * to that channel's row and the current hour. The static fields are shared by every instance and
 * keep their values when the fragment is created again.
 */
package com.milatia.core.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPage;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.epg.EPGPageIdentifier;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetProgramCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.VSChannel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGFragment extends BaseFragment {

    private RelativeLayout epgRelativeLayout;
    private EPGController epgController;
    private EPGPageIdentifier epgPageIdentifier;
    
    /**
     * Set in onCreate: 4 on normal-size screens, otherwise the container height divided by 74, so
     * 740 px gives 10.
     */
    public static int CHANNELS_PER_PAGE;
    /**
     * One-based position in ChannelSourceHandler's channel list; sync reads the list at
     * CURRENT_CHANNEL - 1.
     */
    public static int CURRENT_CHANNEL = 1;  
    /**
     * Hour at which this instance was built; sync measures horizontal scroll from this hour's
     * page.
     */
    final int INITIAL_DATE_HOUR = new Date().getHours();
    /**
     * Hour from EPGPageIdentifierUtil, refreshed in onCreate and onResume.
     */
    public static int CURRENT_TIME;  
    public String CURRENT_DATE;
    public static int epgFragmentHeight;
    
    /**
     * Lets onActivityCreated run sync only once per instance.
     */
    private boolean syncNeeded = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("EPGFragment onCreate");
                  
        // On a restored instance nothing is built, so epgRelativeLayout stays null and
        // onCreateView returns no view.
        if(savedInstanceState == null) {
            
            updateCurrentDateAndTime();
            
            FrameLayout fragmentContentLayout = activity.getContentFragmentContainer();
                    
            // Uses the container's layout-params height, which must already be set for the page
            // size below to make sense.
            epgFragmentHeight = fragmentContentLayout.getLayoutParams().height;
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                CHANNELS_PER_PAGE = 4;
            else
                CHANNELS_PER_PAGE = (epgFragmentHeight / 74);
            
            // Page bounds are passed as strings: start and end hour of the HOURS_PER_PAGE window
            // holding CURRENT_TIME, start and end channel of the page holding CURRENT_CHANNEL, and
            // the date.
            epgPageIdentifier = new EPGPageIdentifier(Integer.toString(EPGPageIdentifierUtil.getStartTime(CURRENT_TIME, CoreMainActivity.HOURS_PER_PAGE)), Integer.toString(EPGPageIdentifierUtil.getEndTime(CURRENT_TIME, CoreMainActivity.HOURS_PER_PAGE)),
                    Integer.toString(EPGPageIdentifierUtil.getStartChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE)), Integer.toString(EPGPageIdentifierUtil.getEndChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE)), CURRENT_DATE);
            
            Log.d("CustomChannels", "First page start ch = " + epgPageIdentifier.getStartChannel());
            
            EPGPage epgPage = new EPGPage(epgPageIdentifier, 0, 0);

            // Only built if no controller exists yet.
            if(epgController == null) epgController = new EPGController(activity, epgPage, CURRENT_TIME, CURRENT_CHANNEL, ChannelSourceHandler.channelCount, CoreMainActivity.TOTAL_DAYS);

            epgRelativeLayout = epgController.getEPGPageDrawer().getContainer();
            
            epgController.loadAiringsFromGN(epgPage);

            // preload cached pages
            epgController.findEPGPage(0, (epgPage.getPageNumberY() + 1) * EPGPageDrawer.epgScrollerHeight);
            epgController.findEPGPage(0, (epgPage.getPageNumberY() - 1) * EPGPageDrawer.epgScrollerHeight);

            epgController.findEPGPage((int)(EPGPageDrawer.epgScrollerWidth), epgPage.getPageNumberY() * EPGPageDrawer.epgScrollerHeight);
            epgController.findEPGPage((int)(EPGPageDrawer.epgScrollerWidth), (epgPage.getPageNumberY() - 1) * EPGPageDrawer.epgScrollerHeight);
            epgController.findEPGPage((int)(EPGPageDrawer.epgScrollerWidth), (epgPage.getPageNumberY() + 1) * EPGPageDrawer.epgScrollerHeight);
            epgController.findEPGPage(0, epgPage.getPageNumberY() * EPGPageDrawer.epgScrollerHeight);
            
            System.out.println("CURRENT_CHANNEL onCreate = " + CURRENT_CHANNEL);
            
            // Channel names are loaded for four pages on each side of the current page; with start
            // channel 1, end channel 10 and 10 per page the range is -40 to 50.
            epgController.getEPGPageDrawer().getChannelScroller().loadChannelNames(EPGPageIdentifierUtil.getStartChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE) - 1 - CHANNELS_PER_PAGE * 4, EPGPageIdentifierUtil.getEndChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE) + CHANNELS_PER_PAGE * 4);       
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        System.out.println("EPGFragment onCreateView");
        
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        
        // Marks this fragment as the main tab, so the details screen's back button returns here.
        currFragment = this;
        currMainTabFragment = this; 
        
        return epgRelativeLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);       
        System.out.println("EPGFragment onActivityCreated");
        
        // sync runs once per instance. onDestroy re-arms the flag. A restored instance has no
        // controller to draw the answer (the activity replaces it at once), so it does not sync.
        if(syncNeeded && epgController != null) {
            
            // Cleared before the call, so a second onActivityCreated on this instance does not
            // sync again.
            syncNeeded = false;
            sync();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        System.out.println("EPGFragment onPause");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("EPGFragment onResume");
        
        // Keeps CURRENT_TIME and CURRENT_DATE current when the user comes back after the hour or
        // day has changed.
        updateCurrentDateAndTime();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("EPGFragment onDestroy");
        
        // Re-arms sync for the next run of onActivityCreated.
        syncNeeded = true;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("EPGFragment onDestroyView");
    }
    
    public static void setCURRENT_CHANNEL(int currChannel) {
        
        CURRENT_CHANNEL = currChannel;
    }
    
    /**
     * Skipped for satellite channels or when CURRENT_CHANNEL is below 1; otherwise the request is
     * sent and the reply arrives later in onResponseReady or onFailure.
     */
    public void sync() {
        
        Log.d("CustomChannels", "SYNC. CURRENT_CHANNEL old = " + CURRENT_CHANNEL);
        
        if(!ChannelSourceHandler.usingSatelliteChannels && CURRENT_CHANNEL >= 1) {
            
            new GetProgramCommand() {
                
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {
                    
                    System.out.println("GetProgramCommand failed");
                }
                
                @Override
                public void onResponseReady(VSChannelFromTV channel) {
                    
                    if(channel != null) {
                        
                        int channelNo = channel.getServiceRSN();
                        
                        System.out.println("Channel no = " + channelNo);
                        
                        // Zero from the TV is treated as no channel, and nothing changes.
                        if(channelNo == 0) {
                            
                            System.out.println("Channel no is 0. Returning.");
                            return;
                        }
                        
                        // Stored even when not positive; a value below 1 then stops later sync
                        // calls from sending a request until CURRENT_CHANNEL is set again.
                        CURRENT_CHANNEL = CoreMainActivity.currentChannelIndexInChannelArray(channelNo);
                        
                        if(CURRENT_CHANNEL >  0) {
                            
                            // The channel scroller keeps its own copy of the current channel,
                            // which must match.
                            epgController.getEPGPageDrawer().getChannelScroller().CURRENT_CHANNEL = CURRENT_CHANNEL;
                            
                            Log.d("CustomChannels", "SYNC. CURRENT_CHANNEL = " + CURRENT_CHANNEL);
                            
                            Date date = new Date();
                            final int NOW = date.getHours();
                            // Whole pages of hours between the starting hour and now, in pixels;
                            // with HOURS_PER_PAGE 3, a start at hour 10 and now 14, this is (4 -
                            // 3) times epgScrollerWidth, one page right.
                            final int xCoor = ((NOW / CoreMainActivity.HOURS_PER_PAGE) - (INITIAL_DATE_HOUR / CoreMainActivity.HOURS_PER_PAGE)) * EPGPageDrawer.epgScrollerWidth;

                            // Highlights the TV's channel by its channel number, read from the
                            // list at CURRENT_CHANNEL - 1.
                            epgController.getEPGPageDrawer().getChannelScroller().paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(CURRENT_CHANNEL - 1)).getChannelNo());

                            epgController.getEPGPageDrawer().setBackAiring(null);
                            
                            // The row is the page holding the channel: channel 23 with 10 per page
                            // gives (22 / 10) = 2, so y is twice epgScrollerHeight.
                            epgController.getEPGPageDrawer().getVSEPGScroller().smoothScrollTo(xCoor, ((CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE) * EPGPageDrawer.epgScrollerHeight);
                            // Notifies the page listener with the same target coordinates right
                            // away instead of waiting for the scroll to arrive.
                            epgController.getEPGPageDrawer().getVSEPGScroller().epgScrollViewListener.epgPageChanged(xCoor, ((CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE) * EPGPageDrawer.epgScrollerHeight);
                            epgController.getEPGPageDrawer().drawTimeLine(EPGController.epgPage);
                        }   
                    }
                    
                    else System.out.println("Channel returned from TV is null");
                }
            }.sendToTV();
            
        } else Log.d("CustomChannels", "Returning from sync");
    }    
    
    private void updateCurrentDateAndTime() {
        
        CURRENT_TIME = EPGPageIdentifierUtil.getCurrentTimeHour();

        // Locale.ENGLISH keeps the year-month-day digits in ASCII whatever the device locale is.
        DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        CURRENT_DATE = df3.format(date);
    }
    
    
}
