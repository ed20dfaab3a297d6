/*
 * Supplies a fixed menu of five square cells whose backgrounds are, in position order, the back,
 * details, cast, videos and remote drawables. Each getView call ignores convertView, inflates a
 * new CheckableMenuItem and sizes it from CoreMainActivity.REAL_SCREEN_HEIGHT. Items carry no data
 * object, and every id is 0.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;

public class DetailsMenuAdapter extends BaseAdapter{

	private Context context;
	
	public DetailsMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Must match the cases in getView's switch; a position with no case would get no
		// background.
		return 5;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CheckableMenuItem menuItem = (CheckableMenuItem) inflater.inflate(R.layout.activity_main_menu_item, parent, false);
		// Each cell is a square one seventh of the screen height, e.g. 1920 pixels gives 274 by
		// integer division.
		int cellHeigth=CoreMainActivity.REAL_SCREEN_HEIGHT/7;
		menuItem.getLayoutParams().height = cellHeigth;
		menuItem.getLayoutParams().width = cellHeigth;

		switch (position) {
			case 0:
				menuItem.setBackgroundResource(R.drawable.details_menu_back);
				break;
			case 1:
				menuItem.setBackgroundResource(R.drawable.details_menu_details);
				break;
			case 2:
				menuItem.setBackgroundResource(R.drawable.details_menu_cast);
				break;
			case 3:
				menuItem.setBackgroundResource(R.drawable.details_menu_videos);
				break;
			case 4:
				menuItem.setBackgroundResource(R.drawable.main_menu_remote);
				break;
			default:
				break;
		}
		return menuItem;
	}

}
