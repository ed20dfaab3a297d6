/*
 * Binds a list of TwitterUser rows to a list widget, inflating fragment_social_twitter_item only
 * when no recycled row is offered and caching its child views in a ViewHolder tag. Each row shows
 * the name, screen name, relative time, profile bitmap and tweet text. In the tweet text, every
 * "#" word becomes a clickable span that passes that word to the HashTagClickedListener. setItems
 * only swaps the list reference, so the widget shows new items only after notifyDataSetChanged.
 */
package com.milatia.core.utils.twitter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.listener.HashTagClickedListener;
import com.vox.milatia.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private List<TwitterUser>  items;

	private LayoutInflater inflater;
	
	private Context context;
	
	private HashTagClickedListener hashTagClickedListener;

	public List<TwitterUser> getItems() {
		return items;
	}
	
	public UserListAdapter(List<TwitterUser> items, Context context, HashTagClickedListener listener) {
		super();
		this.items = items;
		this.context = context;
		this.hashTagClickedListener = listener;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * Stored as the row view's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView userNameTextView;
		TextView screenNameTextView;
		TextView timeTextView;
		TextView tweetsTextView;
		ImageView profileImageView;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_social_twitter_item, null);
			vh = new ViewHolder();
			vh.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
			vh.userNameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			vh.screenNameTextView = (TextView)convertView.findViewById(R.id.screenNameTextView);
			vh.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			vh.tweetsTextView = (TextView) convertView.findViewById(R.id.tweetsTextView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TwitterUser item = null;
		if (position < items.size()) {
			item = items.get(position);
		}

		vh.userNameTextView.setText(item.getName());
		vh.screenNameTextView.setText(item.getScreenName());
		vh.timeTextView.setText("   " + item.getRelativeTime());
		vh.tweetsTextView.setText(item.getTweets());
		// LinkMovementMethod forwards taps to ClickableSpan.onClick; without it, the hashtag spans
		// would render but not respond.
		vh.tweetsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Replaces the plain text set above with the spannable version that carries the hashtag
		// spans.
		vh.tweetsTextView.setText(addClickablePart(item.getTweets()), TextView.BufferType.SPANNABLE);
		
		vh.profileImageView.setImageBitmap(item.getThumbImage());

		return convertView;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public TwitterUser getItem(int position) {
		return items.get(position);
	}

	public void setItems(List<TwitterUser> items) {
		this.items = items;
	}
	
	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}
	
	// Makes every hashtag in the text clickable
	private SpannableStringBuilder addClickablePart(String str) {
	    // Finds each "#" and ends the tag at the next space or at the end of the text, spanning
	    // [idx1, idx2). For example, "hi #a #b" gives "#a" over 3–5 and "#b" over 6–8. Punctuation
	    // before the space stays in the tag, so "#a," yields "#a,".
	    SpannableStringBuilder ssb = new SpannableStringBuilder(str);
	 
	    int idx1 = str.indexOf("#");
	    while (idx1 != -1) {
	        int idx2 = str.indexOf(" ", idx1);
	        // The only case here is indexOf returning -1, meaning no space follows, and the tag
	        // then runs to the end of the text.
	        if (idx2 <= 0) { 
	        idx2 = str.length();                      
	        } 
	        
	        
	        final String clickString = str.substring(idx1, idx2);
	 
	        ssb.setSpan(new ClickableSpan() {
	        @Override
	        public void onClick(View widget) {
	        	// clickString includes the leading "#".
	        	hashTagClickedListener.onHashTagClicked(clickString);
	        }
	        }, idx1, idx2, 0);
	 
	        // Searching from idx2 ensures progress; a "#" inside a tag, as in "#a#b", is skipped
	        // and stays part of that one tag.
	        idx1 = str.indexOf("#", idx2);
	    } 
	 
	    return ssb;
	}

}
