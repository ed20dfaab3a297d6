/*
 * Builds a details screen with back, details, cast-and-crew and videos tabs, and a video search
 * box, inflating the layout once in onCreate and returning that same view from every onCreateView.
 * Tab clicks go through fragmentChangedListener (the activity) to swap the content fragment; the
 * cast-and-crew and videos fragments are created on first use and kept. Each onCreateView clears
 * those kept fragments and resets the bar to the details tab. Submitted searches go to the videos
 * fragment, and toggleTabTitleAndButtons sets which tab is selected and the title text.
 */
package com.milatia.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;

import java.util.ArrayList;

public class DetailTabsFragment extends BaseFragment {
    
    private Button backButton;
    private Button detailsButton;
    private Button castCrewButton;
    private Button videosButton;
    private TextView detailsTabTitle;
    private SearchView videosSearchView;
    
    private ImageView tvStatusImageView;
    
    private CastCrewFragment castCrewFragment = null;
    private YouTubeVideosFragment videosFragment = null;
    
    private FragmentChangedListener fragmentChangedListener;
    
    private LinearLayout detailTabsFragmentLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("DetailTabsFragment onCreate");
        
        // Inflated with no parent and kept in a field, so later onCreateView calls reuse this view
        // instead of building a new one.
        detailTabsFragmentLinearLayout = (LinearLayout) ((LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_details_tabs, null);
        
        detailsTabTitle = (TextView) detailTabsFragmentLinearLayout.findViewById(R.id.detailsTabTextView);
        // Sizes are in raw pixels relative to screen height; a height of 1600 gives a 50 px title
        // here and 32 px button text below.
        detailsTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 32);
        
        videosSearchView = (SearchView) detailTabsFragmentLinearLayout.findViewById(R.id.videosSearchView);
        videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
        
        tvStatusImageView = (ImageView)detailTabsFragmentLinearLayout.findViewById(R.id.onlineStatusImageView);
        
        backButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.backButton); 
        backButton.setOnClickListener(tabClickListener);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
        
        detailsButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.detailsButton); 
        detailsButton.setOnClickListener(tabClickListener);
        detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
        
        castCrewButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.castCrewButton);      
        castCrewButton.setOnClickListener(tabClickListener);
        castCrewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
        
        videosButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.videosButton); 
        videosButton.setOnClickListener(tabClickListener);
        videosButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
        
        // The activity is the listener for every tab change made in tabClickListener.
        fragmentChangedListener = activity;
        
        // The activity's status handler takes a list, so the single status icon is wrapped in one.
        ArrayList<ImageView> tvStatusImageViews = new ArrayList<ImageView>();
        tvStatusImageViews.add(tvStatusImageView);
        activity.handleTVStatusImageView(tvStatusImageViews);       
        activity.setPopupTVSearchListeners();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        System.out.println("DetailTabsFragment onCreateView");
        
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        
        // Kept sub-fragments are emptied so that opening details again does not show the previous
        // airing's videos or contributors.
        if(videosFragment != null)
            videosFragment.clearVideos();
        
        if(castCrewFragment != null) 
            castCrewFragment.clearContributers();
        
        // Needs CoreMainActivity.currentAiring to be set, since both its program title and owner
        // channel are read for the hint.
        videosSearchView.setQueryHint(CoreMainActivity.currentAiring.getProgram().getTitle() + " " + CoreMainActivity.currentAiring.getOwnerChannel().getName());
        
        // Each new view starts on the details tab with the search box hidden; INVISIBLE keeps its
        // space in the layout.
        toggleTabTitleAndButtons(true, false, false);
        
        videosSearchView.setVisibility(View.INVISIBLE);
        
        return detailTabsFragmentLinearLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);       
        System.out.println("DetailTabsFragment onActivityCreated");   
    }
    
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("DetailTabsFragment onResume");
        
        // Drops focus from the search box each time the fragment returns to the foreground.
        videosSearchView.clearFocus();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    public OnClickListener tabClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // While CoreMainActivity.animationFinished is false every click is ignored.
            if(CoreMainActivity.animationFinished) {
                
                // Back returns from currMainTabFragment to the activity's tab fragment; back is
                // not one of the tab buttons, so none of the branches below also runs for it.
                if(v == backButton) fragmentChangedListener.onFragmentChanged(currMainTabFragment, CoreMainActivity.tabFragment);
                    
                // The isSelected checks make a tap on the tab already shown do nothing.
                if(v == detailsButton && !v.isSelected()) {
                    
                    toggleTabTitleAndButtons(true, false, false);
                    fragmentChangedListener.onFragmentChanged(CoreMainActivity.detailsFragment, null);
                        
                } else if(v == castCrewButton  && !v.isSelected()) {
                    
                    // Created once and reused, so its content stays until onCreateView clears it.
                    if(castCrewFragment == null) castCrewFragment = new CastCrewFragment();
                    
                    toggleTabTitleAndButtons(false, true, false);
                    fragmentChangedListener.onFragmentChanged(castCrewFragment, null);
                    
                } else if(v == videosButton  && !v.isSelected()) {
                    
                    if(videosFragment == null) {
                        
                        videosFragment = new YouTubeVideosFragment();
                        // The search view is handed over only when the videos fragment is first
                        // created.
                        videosFragment.setVideosSearchView(videosSearchView);
                    }

                    toggleTabTitleAndButtons(false, false, true);
                    fragmentChangedListener.onFragmentChanged(videosFragment, null);
                }
            }
        }
    };
    
    private OnQueryTextListener videosSearchOnQueryTextListener = new OnQueryTextListener() {
        
        @Override
        public boolean onQueryTextSubmit(String query) {
            
            // Null and empty queries are ignored.
            if (query != null && !query.equalsIgnoreCase("")) {
                
                videosFragment.searchVideos(query, videosSearchView);
            }
            
            // Returning false leaves the default submit handling to the SearchView.
            return false;
        }
        
        @Override
        public boolean onQueryTextChange(String newText) {
            
            return false;
        }
    };
    
    /**
     * Each call in this class passes exactly one true flag, so one tab is selected at a time.
     */
    private void toggleTabTitleAndButtons(boolean selectDetails, boolean selectCastCrew, boolean selectVideos) {
        
        detailsButton.setSelected(selectDetails);
        castCrewButton.setSelected(selectCastCrew);
        videosButton.setSelected(selectVideos);
        
        // The details tab shows an empty title; the other tabs show the current airing's program
        // title, so currentAiring must be set.
        if(selectDetails) detailsTabTitle.setText("");
        else detailsTabTitle.setText(CoreMainActivity.currentAiring.getProgram().getTitle());
    }
    
    public ImageView getTvStatusImageView() {
        
        return tvStatusImageView;
    }
    
    /**
     * Returns the same status icon as getTvStatusImageView.
     */
    public View getTVListPopupOpenerView() {
        
        return tvStatusImageView;
    }
}
