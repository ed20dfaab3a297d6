/*
 * Adapts a list of recorded timed objects to rows that show the name, start time, start date and
 * duration, each with a function button. The caller's click listener is attached to every button.
 * Each button's tag holds its row's VSTimedObject, so the listener can tell which recording was
 * tapped. getTimeLength builds the duration text from the start and end times.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderia.supertvcommunicator.VSTimedObject;
import com.vox.milatia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordingListAdapter extends BaseAdapter {

	private ArrayList<VSTimedObject> items;
	/**
	 * Scratch references that each getView call fills again; they hold no row state between calls.
	 */
	private TextView itemName, itemDate, itemLength, itemTime;
	private Context context;
	private ImageButton functionButton;
	private View.OnClickListener functionOnClickListener;
	
	public RecordingListAdapter(Context context, ArrayList<VSTimedObject> items, View.OnClickListener clickListener) {
		this.items = items;
		this.context = context;
		this.functionOnClickListener = clickListener;
	}				
			
	public ArrayList<VSTimedObject> getItems(){
		return items;
	}
		
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must call it for the
	 * rows to refresh.
	 */
	public void setItems(ArrayList<VSTimedObject> items) {
		this.items = items;
	}

	@Override
	public int getCount() {				
		// A null list shows as empty instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public VSTimedObject getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;        
        // Reuses a recycled row when the list view offers one; only new rows are inflated.
        if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.fragment_recordings_item, null);
        }
        
		VSTimedObject item = items.get(position);
				
        if (item != null) {
        	itemName = (TextView) itemView.findViewById(R.id.recording_list_item_name);
			itemDate = (TextView) itemView.findViewById(R.id.recording_list_item_date);
			itemLength = (TextView) itemView.findViewById(R.id.recording_list_item_length);
			itemTime = (TextView) itemView.findViewById(R.id.recording_list_item_time);
			functionButton = (ImageButton) itemView.findViewById(R.id.recording_function_button);			
						
			// The tag and listener are set on every bind, because a recycled button still carries
			// the previous row's item.
			functionButton.setTag(item);
			functionButton.setOnClickListener(functionOnClickListener);

			itemName.setText(item.getName());
			
			Date startDate = item.getStartDateTime();
			Date endDate = item.getEndDateTime();
			
			// Uses a 24-hour clock, for example 21:05. The date below uses English month names,
			// for example March 05.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
			String time = format.format(startDate);
			
			format = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);									
			String date = format.format(startDate);
			
			String length = getTimeLength(endDate, startDate);
			
			itemTime.setText(time);
			itemDate.setText(date);
			itemLength.setText(length);
        }
        return itemView;
    }

	/**
	 * Example: 135 minutes gives hour 2 and min 15, producing "2 hours 15 minutes " with a
	 * trailing space. Exactly 60 gives "1 hour ", and zero gives an empty string. The singular
	 * forms are used only for exactly 1.
	 */
	private String getTimeLength(Date endDate, Date startDate) {		
		int totalMin = DateUtil.getDifferenceInMinutes(startDate, endDate);
		int hour = totalMin / 60;
		int min = totalMin % 60;
		StringBuilder string = new StringBuilder();
		if(hour != 0){
			if(hour == 1){
				string.append(Integer.toString(hour) + " hour ");
			}else{
				string.append(Integer.toString(hour) + " hours ");
			}
		}
		if(min != 0){
			if(min == 1){
				string.append(Integer.toString(min) + " minute ");
			}else{
				string.append(Integer.toString(min) + " minutes ");
			}
		}
		return string.toString();
	}
}
