/*
 * Shows a vertical column of channel rows beside the EPG grid and switches the TV channel on a
 * double tap. loadChannelNames turns channelArray entries into rows through drawChannelName, which
 * places each row in a fixed-height RelativeLayout by its top margin. It pads the last page with
 * grey rows through drawEmptyChannels, which continues from the static topMargin left by the last
 * row. paintCurrentChannel moves the highlight using the previousChannel* fields. ScrollPager
 * snaps scrolling to whole pages when the finger lifts and then reports the page to the
 * EPGScrollViewListener, which also receives every scroll through onScrollChanged.
 */
package com.milatia.core.scroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.EPGScrollViewListener;
import com.milatia.core.listener.LoadOperationListener;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;

import java.util.HashMap;

public class VSChannelScroller extends ScrollView implements LoadOperationListener{

	private VSChannelFromTV currentChannelFromTV;


	private EPGPageDrawer epgPageDrawer;
	private VSEPGScroller vsEPGScroller;
	private EPGScrollViewListener epgScrollViewPageListener;

	public boolean isClicked = false;
	private boolean disableTouch = false;
	private RelativeLayout mBase;
	private VSChannelArray channelArray = ChannelSourceHandler.channelArray;
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected Mapper mapper = Mapper.getInstance();
	private LinearLayout channelContainer;
	private TextView channelNoTextView;
	private TextView channelNameTextView;
	/**
	 * -1 means no first tap is pending; the click handler sets it to the time of a first tap and
	 * resets it after a double tap.
	 */
	private long lastTouchTime = -1;
	private LinearLayout lastClickedChannelLayout = null;
	/**
	 * Static, so it is shared by every instance; it holds the top of the last drawn row so
	 * drawEmptyChannels can continue directly below it.
	 */
	private static int topMargin;
	/**
	 * Pixels taken off each row's height, leaving a gap through which mBase's grey background
	 * shows as a separator line.
	 */
	private int channelSeparatorLength = 2;
	private LinearLayout previousChannelView;
	private TextView previousChannelNoTextView;
	private TextView previousChannelNameTextView;
	private int currentChannelColor = Color.rgb(20, 10, 20);
	private int previousChannelColor = 0;
	/**
	 * 1-based position in the channel list of the highlighted row, not a channel number;
	 * drawChannelName compares it with its index argument.
	 */
	public int CURRENT_CHANNEL;
	private boolean emptyChannelsDrawn = false;
	/**
	 * Keyed by channel number for paintCurrentChannel; a repeated number replaces the earlier row.
	 */
	private HashMap<Integer, LinearLayout> channelViewHashMap = new HashMap<Integer, LinearLayout>();
	/**
	 * Keyed by the 1-based position as a string; marks rows already drawn so that repeated loads
	 * of overlapping ranges skip them.
	 */
	private HashMap<String, Boolean> channelsHashMap = new HashMap<String, Boolean>();

	public VSChannelScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VSChannelScroller(Context context, EPGPageDrawer epgPageDrawer) {
		super(context);
		this.epgPageDrawer = epgPageDrawer;
		this.vsEPGScroller = epgPageDrawer.getVSEPGScroller();
		init();
	}

	public void setClicked(boolean isClicked){
		this.isClicked = isClicked;
	}

	public void setDisableTouch(boolean disableTouch){
		this.disableTouch = disableTouch;
	}

	public boolean getDisableTouch(){
		return disableTouch;
	}

	private void init() {
		this.setVerticalScrollBarEnabled(false);
		mBase = new RelativeLayout(getContext());
		// The content height is fixed at totalContentsHeight whatever the channel count, because
		// rows are placed by top margins rather than by layout flow.
		ViewGroup.LayoutParams baseParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, EPGPageDrawer.totalContentsHeight);
		mBase.setBackgroundColor(Color.rgb(155, 155, 155));

		addView(mBase,baseParams);

		// ScrollPager sees every touch before ScrollView's own onTouchEvent and decides whether
		// ScrollView still handles it.
		setOnTouchListener(new ScrollPager(this, mBase));

		CURRENT_CHANNEL = 1;
		Log.d("CustomChannels", "CURRENT_CHANNEL in scroller = " + CURRENT_CHANNEL);

		// Set start position
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so that it runs after layout, because ScrollView clamps scrollTo to its
				// child's size, which is zero before layout.
				scrollTo(0, EPGPageDrawer.startYCoord);
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While touch is disabled, events are consumed without reaching ScrollView, so the column
		// cannot be dragged.
		return disableTouch ? true : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the EPG grid's scroller reports a click, this view does not take the gesture away
		// from its children.
		return (vsEPGScroller != null && vsEPGScroller.isClicked) ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public void logoLoadCompleted(Boolean isSuccessful, String imageUrl) {	}

	public void loadChannelNames(int beginIndex, int endIndex){
		int arraySize = channelArray.getChannelList().size();
		// Clamps the range to the list, e.g. size 23 with a request for 0..30 draws positions 0 to
		// 22.
		endIndex = arraySize > endIndex ? endIndex : arraySize;
		beginIndex = beginIndex < 0 ? 0 : beginIndex;
		for(int i = beginIndex; i < endIndex; i++){

			if(channelArray != null)
				drawChannelName(i+1, ((VSChannel) channelArray.getChannelList().get(i)).getName(), i, ((VSChannel) channelArray.getChannelList().get(i)).getChannelNo());

			// Once the last channel is drawn, fill the rest of the page once
			if(i == channelArray.getChannelList().size()-1 && !emptyChannelsDrawn){ 
				// If there are less channels than the number of channels in a page, we should draw extra
				// empty channels to fill the page.
				int channelsToAdd = EPGFragment.CHANNELS_PER_PAGE - (channelArray.getChannelList().size() % EPGFragment.CHANNELS_PER_PAGE);
				// Example: with 10 rows per page and 23 channels, 23 % 10 = 3, so 7 grey rows are
				// added; with 20 channels the result is 10 and nothing is added.
				if(channelsToAdd != EPGFragment.CHANNELS_PER_PAGE)
					drawEmptyChannels(channelsToAdd);
				emptyChannelsDrawn = true;
			}
		}
	}

	public void sortChannelListAlphabetically(){

	}
	
	/**
	 * Position key for channelsHashMap, e.g. index 5 gives "5".
	 */
	private String generateKey(int beginIndex){
		return beginIndex + "";
	}

	public void drawChannelName(int index, String channelName, int color, int channelNo){
		// A position that is already drawn is skipped entirely, so each row is created at most
		// once.
		if(!channelsHashMap.containsKey(generateKey(index))){
			int width = EPGPageDrawer.channelScrollerWidth;
			int height =  (EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE);

			// place the row below the previous ones (index is 1-based)
			topMargin = EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE;
			// Sets topMargin to rowHeight * (index - 1) only when index lies inside the list, e.g.
			// a row height of 60 and index 3 give 120; otherwise it stays at one row height.
			for(int i=0; i < channelArray.getChannelList().size(); i++){
				if(i==index-1){
					topMargin = topMargin * i;
				}
			}

			// Configure root view container for the channel layout
			channelContainer = new LinearLayout(getContext());
			channelContainer.setOrientation(LinearLayout.VERTICAL);
			channelContainer.setPadding(9, 4, 10, 4);
			// The row is shorter than its slot by channelSeparatorLength, which leaves the
			// separator gap below it.
			RelativeLayout.LayoutParams channelContainerParams = new RelativeLayout.LayoutParams(width, height - channelSeparatorLength);
			channelContainerParams.topMargin = topMargin;
			channelContainer.setLayoutParams(channelContainerParams);

			// Determine channel no number to come before the name
			channelNoTextView = new TextView(getContext());

			LinearLayout.LayoutParams channelNoTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			channelNoTextView.setLayoutParams(channelNoTextViewParams);
			channelNoTextView.setBackgroundColor(0);
			channelNoTextView.setTextColor(Color.rgb(60, 60, 60));
			channelNoTextView.setGravity(Gravity.LEFT);

			// add zero in front of single digit numbers for consistency
			String channelNoStr = (channelNo < 10) ? 0 + "" + channelNo : channelNo + "";
			SpannableString spanString = new SpannableString(channelNoStr);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
			// Unit 0 is pixels, so text scales with the row, e.g. a row height of 96 gives 20 px
			// for the number and 27 px for the name.
			channelNoTextView.setTextSize(0, (int)(height/4.8));
			channelNoTextView.setText(spanString);

			// Determine channel name to come after the channel no
			channelNameTextView = new TextView(getContext());

			LinearLayout.LayoutParams channelNameTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			channelNameTextView.setLayoutParams(channelNameTextViewParams);
			channelNameTextView.setGravity(Gravity.CENTER);
			channelNameTextView.setTextColor(Color.rgb(60, 60, 60));
			channelNameTextView.setBackgroundColor(0);
			channelNameTextView.setSingleLine();
			channelNameTextView.setEllipsize(TextUtils.TruncateAt.END);

			SpannableString spanString2 = new SpannableString(channelName);
			spanString2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString2.length(), 0);
			channelNameTextView.setTextSize(0, (int)(height/3.5));
			channelNameTextView.setText(spanString2);

			// Add channel no and name text views
			channelContainer.addView(channelNoTextView);
			channelContainer.addView(channelNameTextView);

			/***** set colors *****/
			int channelLayoutColor;

			// set color for even or odd rows differently
			if(color % 2 == 0){ // even rows
				channelLayoutColor = Color.rgb(218, 218, 218);
			}else{
				channelLayoutColor = Color.rgb(246, 246, 246);

			}

			// highlight the current channel
			if(index == CURRENT_CHANNEL){
				Log.d("CustomChannels", "CURRENT_CHANNEL equals index so painting index = " + CURRENT_CHANNEL );
				// Stores this row's stripe colour so that it can be restored when the highlight
				// later moves.
				previousChannelColor = channelLayoutColor;
				// Clears any earlier highlight; this row is registered in channelViewHashMap only
				// further down, so the lines below apply its highlight directly and make it the
				// tracked row.
				paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(CURRENT_CHANNEL - 1)).getChannelNo());
				channelContainer.setBackgroundColor(currentChannelColor);
				previousChannelView = channelContainer;
				previousChannelNameTextView = channelNameTextView;
				previousChannelNoTextView = channelNoTextView;
				channelNoTextView.setTextColor(Color.rgb(255, 255, 255));
				previousChannelNameTextView.setTextColor(Color.rgb(255, 255, 255));	
			}else{
				channelContainer.setBackgroundColor(channelLayoutColor);
			}

			// Captured as a final string for the command sent from the worker thread.
			final String channelNumberString = channelNo +"";
			channelContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Declare the time of this click.
					long thisTime = System.currentTimeMillis();
					// If the last time this View was clicked was less than 250ms ago & it's the same view
					if(thisTime - lastTouchTime < 250 && v == lastClickedChannelLayout) {

						// This is a double tap, repaint the selection.
						v.postDelayed(new Runnable() {
							@Override
							public void run() {

								// After 100 ms, makes this position current, looks up its channel
								// number to move the highlight, and redraws the program highlight
								// and time line.
								Log.d("Paint", "Painting index " + (index) + " " +
										"Old CURRENT_CHANNEL = " + CURRENT_CHANNEL);

								CURRENT_CHANNEL = index;
								Log.d("CustomChannels", "CURRENT_CHANNEL in scroller set to = " + CURRENT_CHANNEL);
								EPGFragment.setCURRENT_CHANNEL(CURRENT_CHANNEL);

								// reset progbackground
								epgPageDrawer.setBackAiring(null);
								paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(index-1)).getChannelNo());
								epgPageDrawer.paintCurrentProgram(EPGController.epgPage);
								epgPageDrawer.drawTimeLine(EPGController.epgPage);
							}							
						}, 100);

						// Send channel change command to TV via Communicator Server
						if(!ChannelSourceHandler.usingSatelliteChannels){
							// The command is sent off the UI thread, and its onFailure ignores
							// errors.
							new Thread(new Runnable() {

								@Override
								public void run() {
									new SetChannelCommand(channelNumberString) {
										@Override
										public void onFailure(BaseCommand.StatusCode errorCode) {
										}
									}.sendToTV(); 
								}
							}).start();
						}
						// Set variables back to their initial values.
						lastTouchTime = -1;
						// Resetting the state means a third tap starts a new pair rather than
						// forming another double tap.
						lastClickedChannelLayout = null;

					} else {
						// This is the first tap, register it.
						lastClickedChannelLayout = (LinearLayout) v;
						lastTouchTime = thisTime;
					}
				}
			});
			// refer to the views via their channel no
			channelViewHashMap.put(channelNo, channelContainer);
			// Each row is positioned only by its topMargin inside mBase.
			mBase.addView(channelContainer);

			// Marks the position as drawn only after the row has been added.
			channelsHashMap.put(generateKey(index), true);
		}
	}

	/**
	 * Used to paint only the background color view, instead of reloading 
	 * of all views in the channel scroller.
	 * 
	 * @param current_channel channel number of the row to highlight
	 */
	public void paintCurrentChannel(int current_channel){
		// reset the old channel
		if(previousChannelView != null){
			// Gives the old row back the stripe colour that was saved when it was highlighted.
			previousChannelView.setBackgroundColor(previousChannelColor);
		}
		// remove white text color
		if(previousChannelNoTextView != null){
			previousChannelNoTextView.setTextColor(Color.rgb(60, 60, 60));
		}
		if(previousChannelNameTextView != null){
			previousChannelNameTextView.setTextColor(Color.rgb(60, 60, 60));
		}

		// paint the new channel
		if(channelViewHashMap.containsKey(current_channel)){
			Log.d("Paint", "Actually painting");
			previousChannelView = channelViewHashMap.get(current_channel);
			// Rows get their backgrounds from setBackgroundColor, so the cast to ColorDrawable
			// reads the stripe colour to restore later.
			previousChannelColor = ((ColorDrawable) previousChannelView.getBackground()).getColor();

			// Child 0 is the number and child 1 is the name, following the order in which
			// drawChannelName adds them.
			previousChannelNoTextView = (TextView) channelViewHashMap.get(current_channel).getChildAt(0);
			previousChannelNameTextView = (TextView) channelViewHashMap.get(current_channel).getChildAt(1);

			previousChannelNoTextView.setTextColor(Color.rgb(255, 255, 255));
			previousChannelNameTextView.setTextColor(Color.rgb(255, 255, 255));
			previousChannelView.setBackgroundColor(currentChannelColor);
		}else{
			Log.d("Paint", "Not painting");
		}
	}

	private void drawEmptyChannels(int channelsToAdd){

		int width = EPGPageDrawer.channelScrollerWidth;
		int height = EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE;

		for(int i=0; i < channelsToAdd; i++){

			// Modify the topMargin, in order to draw the next element below index.
			topMargin = topMargin + height;

			RelativeLayout channelLayout = new RelativeLayout(getContext());
			// Full row height with no separator gap, unlike channel rows.
			RelativeLayout.LayoutParams channelLayoutParams = new RelativeLayout.LayoutParams(width, height);
			channelLayoutParams.topMargin = topMargin;
			channelLayout.setBackgroundColor(Color.GRAY);

			// The empty listener makes the row clickable, so taps on padding rows are absorbed.
			channelLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			mBase.addView(channelLayout, channelLayoutParams);
		}
	}

	public void setEPGScrollViewPageListener(EPGScrollViewListener epgScrollViewPageListener) {
		this.epgScrollViewPageListener = epgScrollViewPageListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Forwards every scroll offset, including those caused by ScrollPager's snap animation.
		if(epgScrollViewPageListener != null)
			epgScrollViewPageListener.onChannelScrollerChanged(this, l, t, oldl, oldt);
	}

	/**
	 * Snaps the scroll to page boundaries on finger lift, using the view height as the page size.
	 */
	private class ScrollPager implements View.OnTouchListener {

		private ScrollView mScrollView;
		private ViewGroup mContentView;
		private int currScrollMiddleY;

		public ScrollPager(ScrollView scrollView, ViewGroup contentView) {
			mScrollView = scrollView;
			mContentView = contentView;
			scroller = new Scroller(mScrollView.getContext(), null);
			task = new Runnable() {
				@Override
				public void run() {
					scroller.computeScrollOffset();
					mScrollView.scrollTo(0, scroller.getCurrY());

					// Reposts itself each frame until the Scroller finishes, then clears isClicked
					// and reports the page that was reached.
					if (!scroller.isFinished()){
						mScrollView.post(this);
					} else {
						isClicked = false;

						epgScrollViewPageListener.epgPageChanged(vsEPGScroller.getCurrScrollMiddleX(), currScrollMiddleY) ;
					}

				}
			};
		}

		private Scroller scroller;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any new touch stops a running snap and drops its pending frame.
			scroller.forceFinished(true);

			mScrollView.removeCallbacks(task);
			// isClicked belongs to the outer view and is cleared only when a snap animation
			// finishes.
			isClicked = true;
			// Multi-touch events are left to ScrollView.
			if(event.getPointerCount() > 1)
				return false;
			else if(event.getAction() == MotionEvent.ACTION_UP){

				// Despite its name, this holds the full view height H, which serves as the page
				// height.
				final int scrollViewMiddleY = mScrollView.getHeight() ;
				final int scrollMinY = mContentView.getPaddingTop();
				final int scrollMaxY = mContentView.getHeight() - mContentView.getPaddingBottom();
				final int scrollLimitY = scrollMaxY - scrollViewMiddleY;
				final int smoothSwipingScaleY = (scrollViewMiddleY * 37)/100;

				final int currScrollY = mScrollView.getScrollY();				
				// Trace with H=600, scrollMinY 0, bias 222, scrollY 1000: lifting at y=400 gives
				// 300+1000-222=1078, page 1, target 600; lifting at y=100 gives 300+1000+222=1522,
				// page 2, target 1200.
				currScrollMiddleY = (event.getY() > scrollViewMiddleY/2 ? scrollViewMiddleY/2 + currScrollY - scrollMinY - smoothSwipingScaleY : scrollViewMiddleY/2 + currScrollY - scrollMinY + smoothSwipingScaleY);
				final int currPage = currScrollMiddleY / scrollViewMiddleY;

				final int nextPageScrollYLimit = scrollMinY + (currPage) * scrollViewMiddleY;

				// Clamps the target between the top padding and the last scroll position at which
				// a full page still fits.
				final int overScrollLimitY = Math.max(Math.min(scrollLimitY, nextPageScrollYLimit), scrollMinY);

				// Animates from the current position to the target over 500 ms, with frames driven
				// by task.
				scroller.startScroll(0, currScrollY, 0, overScrollLimitY - currScrollY, 500);
				mScrollView.post(task);
				// Consuming the up event keeps ScrollView from starting its own fling.
				return true;

			} else
				return false;
		}

		private Runnable task;

	}
}
