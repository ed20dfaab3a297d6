/*
 * Loads a TV's recordings and reminders, shows them in two lists, and deletes an entry when its
 * row is clicked. showRecordings dims the screen, asks the TV for the record list, and only inside
 * that answer asks for the reminder list. After both answers it builds new adapters, removes the
 * dimming, sets loadFinished and stamps the last-updated text. On phone layout the two title views
 * act as collapsible headers: they toggle list visibility and move the reminders title between
 * just under the recordings list and the bottom of the screen. showRecordings does nothing until
 * onActivityCreated has found the list views.
 */
package com.milatia.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.AlertUtil;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.RecordingListAdapter;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.DeleteRecordCommand;
import com.welderia.supertvcommunicator.DeleteReminderCommand;
import com.welderia.supertvcommunicator.GetRecordListCommand;
import com.welderia.supertvcommunicator.GetReminderListCommand;
import com.welderia.supertvcommunicator.VSRecordFromTV;
import com.welderia.supertvcommunicator.VSReminderFromTV;
import com.welderia.supertvcommunicator.VSTimedObject;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Uses activity, tvCommunicator, currFragment and currMainTabFragment, which are not declared here
 * and so come from BaseFragment.
 */
public class RecordingsFragment extends BaseFragment {

	/**
	 * Raw answers from the TV; either can be null after a failed request.
	 */
	private ArrayList<VSRecordFromTV> recordingList;
	private ArrayList<VSReminderFromTV> reminderList;
	
	/**
	 * Copies handed to the adapters, never null once a load has finished; the delete listeners
	 * remove entries from these same lists.
	 */
	ArrayList<VSTimedObject> recordListforAdapter;
	ArrayList<VSTimedObject> reminderListforAdapter;
	private ListView recordingListView;
	private ListView reminderListView;
	private RecordingListAdapter recordingListAdapter;
	private RecordingListAdapter reminderListAdapter;
	/**
	 * Empty until the first load; onCreateView passes it back to the activity, so a recreated view
	 * shows the last stamp this instance held.
	 */
	private String recordingsLastUpdated = "";
	
	private LinearLayout recordingsAlphaLinearLayout;
	private ProgressBar recordingsProgressBar;
	
	/**
	 * Starts true so isLoadFinished reports true before any load has begun.
	 */
	private boolean loadFinished = true;
	

	private TextView recordingsTitleTextView; 
	private TextView remindersTitleTextView;
	
	private View noRecordingsView;
	private View noTimersView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("RecordingsFragment onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("RecordingsFragment onCreateView");

		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); 
		activity.handleLastUpdated(recordingsLastUpdated);
		
		currFragment = this;
		currMainTabFragment = this;
		
		View view = inflater.inflate(R.layout.fragment_recordings, container, false);
		
		// The overlay and progress bar are those of the view that is shown.
		recordingsAlphaLinearLayout = (LinearLayout) view.findViewById(R.id.recordingsAlphaView);
		// Alpha 178 of 255 is about 70% opaque black over the lists.
		recordingsAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));
		// Returning true consumes every touch, so rows under the overlay cannot be clicked while a
		// load is running.
		recordingsAlphaLinearLayout.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}
			
		});
	
		recordingsProgressBar = (ProgressBar) view.findViewById(R.id.recordingsProgressBar);
		
		// Only phone layout wires the title toggles and empty-state views; on tablet those fields
		// stay null, which the null checks below allow for.
		if(CoreMainActivity.isPhoneLayout)
		{
			recordingsTitleTextView = (TextView) view.findViewById(R.id.recordingsTimer);
			recordingsTitleTextView.setOnClickListener(recordingsOnClickListener);
			remindersTitleTextView = (TextView) view.findViewById(R.id.timerTitle);
			remindersTitleTextView.setOnClickListener(timersOnClickListener);
			
			noRecordingsView = view.findViewById(R.id.noRecordingsView);
			noTimersView = view.findViewById(R.id.noTimersView);
		}
		else
		{
			
			TextView timerListTitle = (TextView) view.findViewById(R.id.timerTitle);
			// Text size is in raw pixels, scaled to the screen: a 1080 pixel tall screen gives 27
			// pixels.
			timerListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT / 40));
		}
    
	    return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		System.out.println("RecordingsFragment onActivityCreated");
		
	    // getView() is only non-null here because onCreateView has already returned the inflated
	    // layout.
	    recordingListView = (ListView) getView().findViewById(R.id.recordinglist);
	    reminderListView = (ListView) getView().findViewById(R.id.timerlist);
	    
	    if(CoreMainActivity.isPhoneLayout)
	    {

            View header = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_recordings_list_header, null);
            // The header height is 50 pixels, not dp. Each list gets its own header view.
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));

            // Headers are added before showRecordings calls setAdapter, the order older ListView
            // versions require for header views.
            recordingListView.addHeaderView(header);
            View reminderHeader = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_recordings_list_header, null);
            reminderHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            reminderListView.addHeaderView(reminderHeader);
	    	
			// Runs timersOnClickListener once, so the two lists start in the state that toggle
			// leaves them in.
			remindersTitleTextView.performClick();
	    }
	    
	    // First load; it also sets the adapters that the toggles' empty checks read.
	    showRecordings();	
	}

	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("RecordingsFragment onResume");
		
	}
	

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Clears the shared last-updated text so another screen does not show this fragment's
		// stamp.
		activity.handleLastUpdated("");
		
	}
	
    
	
	public void showRecordings()
	{
		// Returns without loading when no TV address is known or the views are not created yet;
		// reminderListView is null before onActivityCreated.
		if (tvCommunicator.getTV().getIpAddress() == null || reminderListView == null)
			return;
		
		showProgressBar();
		// This stays false from here until both requests have answered. A failed request is
		// handled like an empty answer.
		loadFinished = false;
		
		new GetRecordListCommand()
		{
			@Override
			public void onResponseReady(final ArrayList<VSRecordFromTV> recordList)
			{
				recordingList = recordList;
				
				// The reminder request is sent only after the record answer arrives, so both lists
				// are in hand when the adapters are built.
				new GetReminderListCommand()
				{
					@Override
					public void onResponseReady(final ArrayList<VSReminderFromTV> reminderList) 
					{
						// Qualified because the parameter has the same name as the field.
						RecordingsFragment.this.reminderList = reminderList;
						
						// Shows the connection alert only when at least one list is missing and
						// the TV is still reported online.
						if((recordingList == null || reminderList == null) && tvCommunicator.getTV().isOnline())
						{
							AlertUtil.showAlertDialog(activity,R.string.tvcommunicator_connectionerror_title, R.string.message_wifiError, false);   	
						}
						
						// New lists are built on each load, and the delete listeners then work on
						// these new lists.
						recordListforAdapter = new ArrayList<>();
						if(recordingList!= null)
							recordListforAdapter.addAll(recordingList);
						
						reminderListforAdapter = new ArrayList<>();
						if(reminderList!= null)
							reminderListforAdapter.addAll(reminderList);
						
						// New adapters replace the old ones on each load, so the rows come only
						// from the answers just received.
						recordingListAdapter = new RecordingListAdapter(activity, recordListforAdapter, recordClickListener);
						reminderListAdapter = new RecordingListAdapter(activity, reminderListforAdapter, remindClickListener);
				        
						reminderListView.setAdapter(reminderListAdapter);
						recordingListView.setAdapter(recordingListAdapter);
				        recordingListAdapter.notifyDataSetChanged();
				        
				        // The overlay is hidden and loadFinished set only here, after both
				        // answers, whether they succeeded or not.
				        hideProgressBar();
				        loadFinished = true;
				        
				        updateAndShowLastUpdated();
				        
				         // Can only hide the empty-state views; showing them is left to the title
				         // toggles.
				         checkRecordingsAndTimers();

					}

					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) 
					{
						onResponseReady(null);
					};
				}.sendToTV();
			}
			
			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) 
			{
				// A failed record request still goes on to ask for reminders, with the recordings
				// treated as missing.
				onResponseReady(null);
			};
			
		}.sendToTV();
	}
	

	public void showProgressBar()
	{		
		if(recordingsAlphaLinearLayout == null || recordingsProgressBar == null ) // Note: this is just a safe check
			return;
		
		recordingsAlphaLinearLayout.setVisibility(View.VISIBLE);		
		recordingsProgressBar.setVisibility(View.VISIBLE);	
	}
	
	public void hideProgressBar()
	{	
		if(recordingsAlphaLinearLayout == null || recordingsProgressBar == null ) // Note: this is just a safe check
			return;
		
		recordingsProgressBar.setVisibility(View.INVISIBLE);
		recordingsAlphaLinearLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Lets callers outside this fragment tell whether a load started by showRecordings is still
	 * waiting for its answers.
	 */
	public boolean isLoadFinished() 
	{	
		return loadFinished;
	}

	private void updateAndShowLastUpdated()
	{
		// Stamps the moment both answers were handled, not when the requests were sent.
		recordingsLastUpdated = DateUtil.getLastUpdated(new Date());
		
		if(CoreMainActivity.isPhoneLayout)
		{
			activity.handleLastUpdated(recordingsLastUpdated);
		}
		else
		{
			// On tablet the shared last-updated text changes only while this fragment is visible.
			if(isVisible())
				activity.handleLastUpdated(recordingsLastUpdated);
		}
	}
	
    /**
     * Deletes the clicked reminder on the TV and, only on success, removes it from the shown list.
     */
    private View.OnClickListener remindClickListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	// The row's tag must hold the VSTimedObject for that row, or the cast and
        	// getStartDateTime call throw.
        	final VSTimedObject item = (VSTimedObject) v.getTag();
            System.out.println("clicked item : " + item.getStartDateTime().toString());
            
            new DeleteReminderCommand(item.getId())
    		{
    			@Override
    			public void onResponseReady(final boolean success)
    			{
    				if(success)
    				{
    				
	    		        // Every entry whose id compares equal to the deleted item's is removed,
	    		        // and the adapter is refreshed after each removal.
	    		        for (int i = 0; i < reminderListforAdapter.size(); i++)
	    		        {
	    		        	if(reminderListforAdapter.get(i).getId() == item.getId())
	    		        	{
	    		        		reminderListforAdapter.remove(i);
	    		        		reminderListAdapter.setItems(reminderListforAdapter);
	    		        		reminderListAdapter.notifyDataSetChanged();
	    		        	}
	    		        }
	    		       
    				}
                }
    			
    			// On failure nothing changes; the row stays in the list and no message is shown.
    			@Override
    			public void onFailure(BaseCommand.StatusCode statusCode)
    			{ 	
    		    };
    		    
   		    }.sendToTV();
            
        }
        
    };
    
    /**
     * Same flow as remindClickListener, but for recordings and their adapter.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	final VSTimedObject item = (VSTimedObject) v.getTag();
            System.out.println("clicked item : " + item.getStartDateTime().toString());
            
            
            new DeleteRecordCommand(item.getId())
    		{
    			@Override
    			public void onResponseReady(final boolean success)
    			{
    				if(success)
    				{
	    		        for (int i = 0; i < recordListforAdapter.size(); i++)
	    		        {
	    		        	if(recordListforAdapter.get(i).getId() == item.getId())
	    		        	{
	    		        		recordListforAdapter.remove(i);
	    		        		recordingListAdapter.setItems(recordListforAdapter);
	    		        		recordingListAdapter.notifyDataSetChanged();
	    		        	}
	    		        }
	    		       
    				}
                }
    			
    			@Override
    			public void onFailure(BaseCommand.StatusCode statusCode) 
    			{ 	
    		    };
    		    
   		    }.sendToTV();
        }
        
    };
    
    
    /**
     * Collapses the reminders list if it is open, then toggles the recordings list; opening it
     * pins the reminders title to the bottom, closing it moves that title back under the list.
     */
    private View.OnClickListener recordingsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			try
			{
				 if(reminderListView.getVisibility() == View.VISIBLE)
				 {
					 reminderListView.setVisibility(View.GONE);
					 if(noTimersView != null)
						 noTimersView.setVisibility(View.GONE);
					remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
				 }
				
				 if(recordingListView.getVisibility() == View.VISIBLE)
				 {
					 if(noRecordingsView != null)
						 noRecordingsView.setVisibility(View.GONE);
					 
					 recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
					 recordingListView.setVisibility(View.GONE);
					 moveTitleToTop(remindersTitleTextView);
				 }
				 else
				 {			
					 recordingListView.setVisibility(View.VISIBLE);
					 // The empty-state view also appears before any load has finished, when the
					 // adapter is still null.
					 if(recordingListAdapter == null || recordingListAdapter.getCount() == 0)
					 {
						 if(noRecordingsView != null)
							 noRecordingsView.setVisibility(View.VISIBLE);
					 }
					 
					 moveTitleToBottom(remindersTitleTextView);
					 recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_up, 0);

				 }
			}
			catch(Exception e)
			{
				 e.printStackTrace();
			}
		}
	};
    
    /**
     * Collapses recordings and moves the reminders title up if recordings are open, then toggles
     * the reminders list itself.
     */
    private View.OnClickListener timersOnClickListener = new	View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			try
			{
				 if(recordingListView.getVisibility() == View.VISIBLE)
				 {
					 recordingListView.setVisibility(View.GONE); 
					 if(noRecordingsView != null)
						 noRecordingsView.setVisibility(View.GONE);
					  
					 recordingsTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
					 
					 moveTitleToTop(remindersTitleTextView);
				 }
			
				 if(reminderListView.getVisibility() == View.VISIBLE)
				 {
					 remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_down, 0);
					 if(noTimersView != null)
						 noTimersView.setVisibility(View.GONE);
					 reminderListView.setVisibility(View.GONE); 
				 }
				 else
				 {
					 reminderListView.setVisibility(View.VISIBLE);
					 if(reminderListAdapter == null || reminderListAdapter.getCount() == 0)
					 {
						 if(noTimersView != null)
							 noTimersView.setVisibility(View.VISIBLE);
					 }
					 remindersTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_recordings_up, 0);
					
				 }
			}
			catch(Exception e)
			{
				 e.printStackTrace();
			}
		}
	};
	
	/**
	 * Passing 0 to addRule clears the BELOW rule. The title is pinned to the parent bottom and the
	 * recordings list is made to end above the timerTitle view, so the list fills the space
	 * between.
	 */
	private void moveTitleToBottom(TextView textView)
	{
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		 params.addRule(RelativeLayout.BELOW, 0);
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		 RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
		 params2.addRule(RelativeLayout.ABOVE, R.id.timerTitle);

		 textView.setLayoutParams(params);
	}
	
	/**
	 * Undoes moveTitleToBottom: it clears the bottom pin and the list's ABOVE rule, then places
	 * the title directly below the recordings list.
	 */
	private void moveTitleToTop(TextView textView)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		
		 RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
	     params2.addRule(RelativeLayout.ABOVE, 0);
		
		 params.addRule(RelativeLayout.BELOW, R.id.recordinglist);
		 
		 
		 textView.setLayoutParams(params);
	}
	
	/**
	 * Runs only on phone layout, where the empty-state views were found in onCreateView and are
	 * not null.
	 */
	private void checkRecordingsAndTimers()
	{
		if(CoreMainActivity.isPhoneLayout)
		{
			if(recordingListAdapter != null && recordingListAdapter.getCount() > 0)
			{
				noRecordingsView.setVisibility(View.GONE);
			}
			
			if(reminderListAdapter != null && reminderListAdapter.getCount() > 0)
			{
				noTimersView.setVisibility(View.GONE);
			}
		}
	}
	
}
