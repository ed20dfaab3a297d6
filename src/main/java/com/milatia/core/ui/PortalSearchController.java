/*
 * Drives a search panel that slides in from the right edge and fills it with portal search
 * results. openSearchView and closeSearchView run a 500 ms translate animation, and the animation
 * listener then moves the right margin to where the slide finished. searchOnPortal fetches results
 * on a new thread and posts the rows to the UI thread. searchGeneration lets rows from an older
 * search be dropped once a newer one starts. The context must be an Activity.
 */
package com.milatia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.main.CoreMainActivity;
import com.welderia.parser.VSApplication;
import com.welderia.parser.VSPortalParser;
import com.welderia.parser.VSPortalSearchResult;
import com.vox.milatia.R;

import java.util.ArrayList;

public class PortalSearchController {

	private Context context;
	private RelativeLayout rootView;
	private boolean isSearchViewOpen = false;
	/**
	 * True from the start of a slide until its end callback runs.
	 */
	public boolean isAnimating = false;
	private TranslateAnimation translateAnimation;
	private ScrollView scrollView;
	private LinearLayout linearHostLayout;
	private VSPortalParser portalParser;
	private PortalFragment fragment;
	private LayoutInflater inflater;
	private int searchViewWidth;
	private ProgressBar progressBar;
	/**
	 * Incremented by each search; posted UI work compares its captured value against this and
	 * returns if they differ.
	 */
	private int searchGeneration = 0;

	public PortalSearchController(Context context, RelativeLayout rootview, PortalFragment fragment) {
		this.context = context;
		this.rootView = rootview;
		linearHostLayout = (LinearLayout)rootview.findViewById(R.id.searchLinear);
		scrollView = (ScrollView)rootView.findViewById(R.id.porta_search_scroll);
		// For example, a screen width of 1920 gives a 1280 px panel.
		searchViewWidth = CoreMainActivity.REAL_SCREEN_WIDTH * 2 / 3;
		System.out.println("width :" + rootview.getWidth());
		progressBar = (ProgressBar)rootView.findViewById(R.id.portalSearchProgressBar);
		portalParser = new VSPortalParser();
		this.fragment = fragment;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// the search view starts hidden beyond the right edge
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootview.getLayoutParams();
		params.setMargins(0, 0, -searchViewWidth, 0);
		params.width = searchViewWidth;
		rootview.setLayoutParams(params);
	}
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			System.out.println("anim start");
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("anim repeat");
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Because fill is disabled, the view jumps back to its layout position when the
			// animation ends. The margin is therefore set here to the slide's end: 0 when open,
			// minus the panel width when closed.
			if (isSearchViewOpen) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
				param.rightMargin = 0;
				rootView.setLayoutParams(param);
			} else {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
				param.rightMargin = -searchViewWidth;
				rootView.setLayoutParams(param);
			}
			rootView.clearAnimation();
			isAnimating = false;
		}
	};
	
	/**
	 * True once any result row or the no-result message is in the host layout; each new search
	 * clears it first.
	 */
	public boolean isSearched() {
		return linearHostLayout.getChildCount() > 0;
	}
	
	public void openSearchView() {
		// The guard makes repeated calls do nothing. The flag flips before the animation starts so
		// onAnimationEnd sees the target state.
		if (!isSearchViewOpen) {
			isSearchViewOpen = true;
			// Moves left by the panel width, from off-screen to flush with the right edge.
			startTranslateAnimation(0, -searchViewWidth, 0, 0, 500);
		}
	}
	
	public void closeSearchView() {
		if (isSearchViewOpen) {
			isSearchViewOpen = false;
			// Moves right by the panel width, back off-screen.
			startTranslateAnimation(0, searchViewWidth, 0, 0, 500);
		}
	}
	
	public boolean isSearchViewOpen() {
		return isSearchViewOpen;
	}
	
	/**
	 * Item clicks in each result row are reported to the fragment.
	 */
	private PortalSearchHorizontalScrollView getHorizontalResultView(VSPortalSearchResult result) {
		PortalSearchHorizontalScrollView horizontalScrollView = new PortalSearchHorizontalScrollView(context);
		horizontalScrollView.addVideoObjects(result.getItemsArray(), searchViewWidth);
		horizontalScrollView.setSearchItemClickListener(fragment);
		return horizontalScrollView;
	}
	
	public void searchOnPortal(final String query) {
		// Clears the old rows and claims a new generation on the calling thread before the worker
		// starts. Runnables still posted by an earlier search then fail their generation check.
		linearHostLayout.removeAllViews();
		final int generation = ++searchGeneration;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The query is trimmed here and encoded for the URL by the parser, e.g. " tv news "
				// becomes "tv%20news".
				ArrayList<VSPortalSearchResult> results = portalParser.getSearchResults(query.trim());
				// An empty list shows a single message row with an alert icon instead of results.
				if (results.size() == 0) {
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Returns early if a newer search has started in the meantime.
							if (generation != searchGeneration) return;
							progressBar.setVisibility(View.INVISIBLE);
							TextView noResultText = new TextView(context);
							noResultText.setText(R.string.result_not_found);
							noResultText.setTextSize(17);
							noResultText.setTypeface(null, Typeface.BOLD);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.topMargin = 40;
							params.gravity = Gravity.CENTER;
							noResultText.setTextColor(context.getResources().getColor(R.color.dark_gray));
							noResultText.setLayoutParams(params);
							noResultText.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_dialog_alert, 0, 0);
							linearHostLayout.addView(noResultText);
						}
					});
				} else {
					for (int i = 0; i < results.size(); i++) {
						final VSPortalSearchResult vsPortalSearchResult = results.get(i);
						final PortalSearchHorizontalScrollView horizontalView = getHorizontalResultView(vsPortalSearchResult);
						final View titleView = inflater.inflate(R.layout.fragment_portal_searched_item_title, null);
						TextView textView = (TextView)titleView.findViewById(R.id.resultAppText);
						final ImageView imageView = (ImageView)titleView.findViewById(R.id.resultAppImage);
						textView.setText(vsPortalSearchResult.getName());
						VSApplication app = fragment.getAppFromID(Integer.parseInt(vsPortalSearchResult.getResultId()));
						// Only results that map to a known app get a logo, loaded asynchronously
						// into the title row's ImageView. getResultId must parse as an int.
						if (app != null) {
							final VSApplication temp = app;
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ImageLoader.getInstance().displayImage(temp.getLogoUrl(), imageView);
								}
							});
						}
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Each result adds two children, the scroll row and then its title
								// view, in result order, because the UI thread runs posted
								// runnables in the order they were posted.
								if (generation != searchGeneration) return;
								linearHostLayout.addView(horizontalView);
								linearHostLayout.addView(titleView);
							}
						});
						// After the last result, a further runnable hides the progress bar; post
						// order makes it run after every row has been added.
						if (i == results.size()- 1) {
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (generation != searchGeneration) return;
									progressBar.setVisibility(View.INVISIBLE);
									linearHostLayout.invalidate();
								}
							});
						}
						
					}
				}
			}
		}).start();
	}
	
	private void startTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
		// Set before the animation starts and cleared only in onAnimationEnd.
		isAnimating = true;
		translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(duration);
		translateAnimation.setFillEnabled(false);
		translateAnimation.setAnimationListener(animationListener);
		rootView.startAnimation(translateAnimation);
	}
}
