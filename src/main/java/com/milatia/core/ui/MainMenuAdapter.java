/*
 * Builds a fixed seven-item menu whose square items each take a seventh of the real screen height,
 * with the last item stretched to absorb the rounding. The TV and EPG items (positions 1 and 3)
 * are dimmed and disabled until enableEPGAndTVMenus, and the portal item (4) until enablePortal.
 * The flags are read only when a row is built or isEnabled is queried, so rows already on screen
 * keep their look until they are rebuilt.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;

public class MainMenuAdapter extends BaseAdapter {
	
	private Context context;
	private boolean epgEnabled = false;
	private boolean portalEnabled = false;

	public MainMenuAdapter(Context context) {
		this.context = context;
	}
	
	public int getCount() {
		// Must match the cases in getView and the divisor 7 used for item heights.
		return 7;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh item is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CheckableMenuItem menuItemLayout = (CheckableMenuItem)inflater.inflate(R.layout.activity_main_menu_item, parent, false);
		// Integer division: a height of 1080 gives 154 px per item, 1078 in total, leaving 2.
		int desiredItemHeight = CoreMainActivity.REAL_SCREEN_HEIGHT/ 7;
		menuItemLayout.getLayoutParams().height = desiredItemHeight;
		menuItemLayout.getLayoutParams().width = desiredItemHeight;
		// In that example the 2 leftover pixels go to the last item so the menu fills the screen
		// height exactly.
		int extraPixels = CoreMainActivity.REAL_SCREEN_HEIGHT -  menuItemLayout.getLayoutParams().height*7;
		switch (position) {
		case 0: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_home);
			break;
		}
		
		case 1: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_tv);
			if (!epgEnabled) {
				menuItemLayout.setAlpha(0.4f);
			}
			break;
		}
		
		case 2: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_recordings);
			break;
		}
		
		case 3: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_epg);
			if (!epgEnabled) {
				menuItemLayout.setAlpha(0.4f);
			}
			break;
		}
		
		case 4: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_portal);
			if (!portalEnabled) {
				menuItemLayout.setAlpha(0.4f);
			}
			break;
		}
		
		case 5: {
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_settings);
			break;
		}
		
		case 6: {
			// the last item takes the pixels left over by the integer division
			menuItemLayout.setBackgroundResource(R.drawable.main_menu_remote);
			menuItemLayout.getLayoutParams().height = menuItemLayout.getLayoutParams().height + extraPixels;
			break;
		}
		}
		
		return menuItemLayout;
	}

	public boolean isEnabled(int position) {
		// Disabled positions ignore clicks, which matches the 0.4 alpha set in getView.
		if ((position == 1 || position == 3) && !epgEnabled) {
			return false;
		}
		if ((position == 4) && !portalEnabled) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	public void enableEPGAndTVMenus() {
		epgEnabled = true;
	}
	
	public void enablePortal() {
		portalEnabled = true;
	}
	
}
