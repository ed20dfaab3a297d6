/*
 * Shows the home screen's two paged rows of airings for up to four favorite channels: one row
 * covers five hours from prime time and the other the next five hours from now. loadAirings
 * fetches both windows on a background thread, regroups each result into pages of four slots (one
 * slot per favorite), and gives each ViewPager a new HomePagerAdapter on the UI thread.
 * Long-pressing a slot stores its index in favoriteChannelPosition and opens a popup listing all
 * channels. A pick comes back through onFavoriteChannelChanged, which replaces or appends the
 * favorite at that index and reloads. The sort methods and the adapter read favoriteChannels,
 * which loadAirings assigns first.
 */
package com.milatia.core.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.listener.FavoriteChannelListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.ui.AiringCategoryUI;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.FavoriteChannelsListAdapter;
import com.milatia.core.ui.HomeScrollView;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSGNBase;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements FavoriteChannelListener so the popup's channel list adapter can report the picked
 * channel back through onFavoriteChannelChanged.
 */
public class HomeFragment extends BaseFragment implements FavoriteChannelListener {

	/**
	 * Overlay made visible together with the progress bar while a load is running.
	 */
	private LinearLayout homeAlphaLinearLayout;
	private RelativeLayout homeFragmentRelativeLayout;
	private ProgressBar homeProgressBar;

	/**
	 * Both pagers show pages of four airing slots; their adapters are replaced on every completed
	 * load.
	 */
	private ViewPager primeTimePager, presentPager;
	private HomePagerAdapter primeTimeAdapter, presentAdapter;
	private TextView primeTimeTextView, presentTextView;

	/**
	 * Replaced wholesale by the parse results and then by the sorted, page-ordered lists. After
	 * sorting, each run of four entries is one page, and entry position*4+i belongs to favorite i.
	 */
	private ArrayList<VSAiring> vsPrimeTimeAiringList = new ArrayList<VSAiring>();
	private ArrayList<VSAiring> vsPresentAiringList = new ArrayList<VSAiring>();

	/**
	 * List taken from ChannelSourceHandler.favoritesChannelArray; index 0 to 3 decides which slot
	 * on every page a favorite occupies. Stays null until a load finds a favorites array.
	 */
	private List<VSChannel> favoriteChannels;

	/**
	 * Empty until the first load completes; re-sent to the activity each time the view is created.
	 */
	private String homeLastUpdated = "";

	/**
	 * Picks the popup layout and the horizontal offset: LEFT is used for slots 0 and 1, RIGHT for
	 * slots 2 and 3.
	 */
	public enum FavoritesPopUpLocation {
		PRIME_LEFT, PRIME_RIGHT, PRESENT_LEFT, PRESENT_RIGHT
	}
	
	private FavoriteChannelsListAdapter favoriteChannelListAdapter;
	private ListView channelsListView;
	/**
	 * Created here so the isShowing checks in the slot listeners work before any popup has been
	 * opened; showFavChannelsPopUp replaces it with a new instance each time.
	 */
	private PopupWindow popUpWindow;
	
	private Button sortNumericallyButton, sortAlphabeticallyButton;
	private TextView selectChannelTextView;
	
	/**
	 * Slot index, 0 to 3, of the last long-pressed slot; updateFavoriteChannel writes the chosen
	 * channel at this index.
	 */
	private int favoriteChannelPosition;

	/**
	 * Starts true, is set false when a load thread starts, and is set true again on the UI thread
	 * just before the pagers are rebuilt.
	 */
	private boolean loadFinished = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("HomeFragment onCreate");

		// inflate XML view using layout inflater
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view tree is inflated once, with no parent, and onCreateView returns this same
		// instance each time.
		homeFragmentRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_home, null);
		homeAlphaLinearLayout = (LinearLayout) homeFragmentRelativeLayout.findViewById(R.id.homeAlphaView);
		homeProgressBar = (ProgressBar) homeFragmentRelativeLayout.findViewById(R.id.homeProgressBar);

		primeTimePager = (ViewPager) homeFragmentRelativeLayout.findViewById(R.id.primeTimePager);
		// Keeps up to two pages on each side of the current one instantiated, so their slots are
		// filled before they are swiped in.
		primeTimePager.setOffscreenPageLimit(2);

		presentPager = (ViewPager) homeFragmentRelativeLayout.findViewById(R.id.presentPager);
		presentPager.setOffscreenPageLimit(2);

		// Both pagers share one listener; its only job is to stop parents intercepting touches
		// while a pager scrolls.
		primeTimePager.setOnPageChangeListener(onPageChangeListener);
		presentPager.setOnPageChangeListener(onPageChangeListener);

		// The string resource holds a divisor, not a size. The text size in pixels is screen
		// height divided by it: a height of 1080 and a divisor of 20 give 54 px. A non-numeric
		// resource makes Float.parseFloat throw.
		float primePresentTextSize = Float.parseFloat(activity.getResources()
				.getString(R.string.home_prime_present_text_size_multiplier));

		primeTimeTextView = (TextView) homeFragmentRelativeLayout.findViewById(R.id.primeTimeTextView);
		primeTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)( CoreMainActivity.REAL_SCREEN_HEIGHT / primePresentTextSize ));

		presentTextView = (TextView) homeFragmentRelativeLayout.findViewById(R.id.presentTextView);
		presentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)( CoreMainActivity.REAL_SCREEN_HEIGHT / primePresentTextSize ));	

		popUpWindow = new PopupWindow(activity);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("HomeFragment onCreateView");
		// Dims the system bars whenever the home view is shown.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Sets the current-fragment fields inherited from BaseFragment to this fragment.
		currFragment = this;
		currMainTabFragment = this;
		// Before the first load, homeLastUpdated is empty, so an empty value is shown.
		activity.handleLastUpdated(homeLastUpdated);
		return homeFragmentRelativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("HomeFragment onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("HomeFragment onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the activity's last-updated display when the view goes away; homeLastUpdated
		// keeps its value for the next onCreateView.
		activity.handleLastUpdated("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("HomeFragment onDestroy");
	}

	/**
	 * Each call starts a new thread. The fetch and parse run on that thread, and every view change
	 * is posted back through runOnUiThread.
	 */
	public void loadAirings() {
		Log.d("Favorites", "loadAirings. sattelite = " + ChannelSourceHandler.usingSatelliteChannels);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadFinished = false;
				// showProgressBar posts its own view changes to the UI thread, so it can be called
				// from this worker thread.
				showProgressBar();

				// When favoritesChannelArray is null, favoriteChannels keeps its previous value,
				// which may still be null. In that case the airing lists also keep their previous
				// contents.
				if (ChannelSourceHandler.favoritesChannelArray != null) {
					favoriteChannels = ChannelSourceHandler.favoritesChannelArray.getChannelList();
				}

				if (favoriteChannels != null) {
					getAiringsOfFavoriteChannels();
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadFinished = true;

						// A list is empty only if no parse for that window has ever returned OK.
						// An OK parse with no airings adds null placeholders instead.
						if (vsPrimeTimeAiringList.size() == 0 || vsPresentAiringList.size() == 0) {
							showNoServiceAlert();
						} else {
							Log.d("AiringTest", "size = " + vsPrimeTimeAiringList.size());

							// Only logs placeholder entries; nothing is removed.
							for (VSAiring airing : vsPrimeTimeAiringList) {
								if (airing == null) {
									Log.d("AiringTest", "Airing is null");
								}
							}

							// Sorting must come before the adapters are built, because the adapter
							// maps entry position*4+i to favorite i.
							vsPrimeTimeAiringList = sortPrimeTimeAirings(vsPrimeTimeAiringList);
							vsPresentAiringList = sortPresentAirings(vsPresentAiringList);

							// A new adapter rebuilds every page view, and setCurrentItem(0)
							// returns the pager to its first page after each load.
							primeTimeAdapter = new HomePagerAdapter(vsPrimeTimeAiringList, true);
							primeTimePager.setAdapter(primeTimeAdapter);
							primeTimePager.setCurrentItem(0);

							presentAdapter = new HomePagerAdapter(vsPresentAiringList, false);
							presentPager.setAdapter(presentAdapter);
							presentPager.setCurrentItem(0);
						}

						// Runs in both branches, so the overlay is hidden even when the alert is
						// shown.
						hideProgressBar();
						updateAndShowLastUpdated();

						// Save favorite channel list
						activity.saveFavoriteChannels();
						Log.d("Favorites", "loadAirings ended");
					}
				});
			}
		}).start();
	}

	/**
	 * Collects the favorites' IDs and parses them twice, once per time window, into two separate
	 * VSChannelArray instances so the windows' airings do not mix. If primeTime() returned 20:00,
	 * the prime window would run from 20:00 to 01:00.
	 */
	private void getAiringsOfFavoriteChannels() {
		ArrayList<String> favoritesGNIDs = new ArrayList<String>();
		if (favoriteChannels != null) {
			for (VSChannel channel : favoriteChannels) {
				favoritesGNIDs.add(channel.getGnID());
			}
		}

		VSChannelArray tempPrimeTimeChannelArray = new VSChannelArray(ChannelSourceHandler.favoritesChannelArray);
		VSChannelArray tempPresentChannelArray = new VSChannelArray(ChannelSourceHandler.favoritesChannelArray);

		// 5 * 60 minutes gives a five-hour window; the present window below uses the same length
		// starting from the current time.
		VSGNBase.StatusCode statusPrimeTime = tempPrimeTimeChannelArray.parseWithGNIDs(activity, favoritesGNIDs,
				DateUtil.primeTime(), DateUtil.addMinutes(DateUtil.primeTime(), 5 * 60));

		VSGNBase.StatusCode statusPresent = tempPresentChannelArray.parseWithGNIDs(activity, favoritesGNIDs, new Date(),
				DateUtil.addMinutes(new Date(), 5 * 60));

		System.out.println("statusPrimeTime = " + statusPrimeTime);
		System.out.println("statusPresent = " + statusPresent);

		// A list is replaced only on an OK status. On any other status, the airings from the
		// previous load stay in place.
		if (statusPrimeTime == VSGNBase.StatusCode.OK) {
			vsPrimeTimeAiringList = tempPrimeTimeChannelArray.getAllAirings();
			// One null makes the sort produce one page of "airing not found" slots instead of an empty pager.
			if (vsPrimeTimeAiringList.size() == 0) {
				System.out.println("Adding null airings");
				vsPrimeTimeAiringList.add(null);
			}
		}

		if (statusPresent == VSGNBase.StatusCode.OK) {
			vsPresentAiringList = tempPresentChannelArray.getAllAirings();
			// Four nulls all go into the first bucket in sortPresentAirings, which still yields
			// two pages of "not found" slots.
			if (vsPresentAiringList.size() == 0) {
				System.out.println("Adding null airings");
				for (int i = 0; i < 4; i++) {
					vsPresentAiringList.add(null);
				}
			}
		}
	}

	/**
	 * Skipped while the activity is finishing, because a dialog cannot be attached to a window
	 * that is going away. The OK button only dismisses the dialog.
	 */
	private void showNoServiceAlert() {
		if (!activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setTitle(R.string.tvcommunicator_connectionerror_title)
					.setMessage(R.string.home_fav_no_epg_info).create().show();
		}
	}

	/**
	 * Buckets airings by owner-channel name against the first four favorites, then emits pageCount
	 * groups of four in favorite order. A shorter channel repeats its last airing, and a channel
	 * with no airings gives null. With bucket sizes 3,1,0,2 there are 3 pages: [A0,B0,null,D0],
	 * [A1,B0,null,D1], [A2,B0,null,D1]. Favorites past the fourth are ignored.
	 */
	private ArrayList<VSAiring> sortPrimeTimeAirings(ArrayList<VSAiring> unsortedAirings) {
		ArrayList<VSAiring> sortedAirings;
		ArrayList<VSAiring> firstChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> secondChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> thirdChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> fourthChannelAirings = new ArrayList<VSAiring>();

		// Empty input returns the empty first bucket, which gives the adapter zero pages.
		int airingCount = unsortedAirings.size();

		if (airingCount != 0) {
			String firstChannel = null, secondChannel = null, thirdChannel = null, fourthChannel = null;

			// favoriteChannels must be non-null here. Names of missing favorites stay null, and
			// equals(null) is false, so their buckets stay empty.
			if (favoriteChannels.size() > 0) {
				firstChannel = favoriteChannels.get(0).getName();
			}

			if (favoriteChannels.size() > 1) {
				secondChannel = favoriteChannels.get(1).getName();
			}

			if (favoriteChannels.size() > 2) {
				thirdChannel = favoriteChannels.get(2).getName();
			}

			if (favoriteChannels.size() > 3) {
				fourthChannel = favoriteChannels.get(3).getName();
			}

			for (int i = 0; i < airingCount; i++) {
				VSAiring currentAiring = unsortedAirings.get(i);

				// Null placeholders are routed to the first bucket; they make pageCount at least 1
				// and show as "not found" slots.
				if (currentAiring == null) {
					firstChannelAirings.add(currentAiring);
					continue;
				}

				String currentAiringChannel = currentAiring.getOwnerChannel().getName();

				// These are separate ifs, so when two favorites share a name, an airing lands in
				// both buckets.
				if (currentAiringChannel.equals(firstChannel)) {
					firstChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(secondChannel)) {
					secondChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(thirdChannel)) {
					thirdChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(fourthChannel)) {
					fourthChannelAirings.add(currentAiring);
				}
			}

			sortedAirings = new ArrayList<VSAiring>();
			int firstChannelAiringCount = firstChannelAirings.size();
			int secondChannelAiringCount = secondChannelAirings.size();
			int thirdChannelAiringCount = thirdChannelAirings.size();
			int fourthChannelAiringCount = fourthChannelAirings.size();

			Log.d("Favorites", "firstChannelAiringCount = " + firstChannelAiringCount + " secondChannelAiringCount = "
					+ secondChannelAiringCount + " thirdChannelAiringCount = " + thirdChannelAiringCount
					+ " fourthChannelAiringCount = " + fourthChannelAiringCount);

			// The longest bucket sets the number of pages.
			int pageCount = Math.max(firstChannelAiringCount, Math.max(secondChannelAiringCount,
					Math.max(thirdChannelAiringCount, fourthChannelAiringCount)));

			// Each iteration appends exactly four entries, so the result holds 4 * pageCount
			// entries and divides evenly into pages.
			for (int i = 0; i < pageCount; i++) {
				if (firstChannelAiringCount > 0) {
					if (firstChannelAiringCount > i) {
						sortedAirings.add(firstChannelAirings.get(i));
					} else {
						// A channel that has run out of airings repeats its last one, so its slot
						// never goes blank on later pages.
						sortedAirings.add(firstChannelAirings.get(firstChannelAiringCount - 1));
					}
				} else {
					sortedAirings.add(null);
				}

				if (secondChannelAiringCount > 0) {
					if (secondChannelAiringCount > i) {
						sortedAirings.add(secondChannelAirings.get(i));
					} else {
						sortedAirings.add(secondChannelAirings.get(secondChannelAiringCount - 1));
					}
				} else {
					sortedAirings.add(null);
				}

				if (thirdChannelAiringCount > 0) {
					if (thirdChannelAiringCount > i) {
						sortedAirings.add(thirdChannelAirings.get(i));
					} else {
						sortedAirings.add(thirdChannelAirings.get(thirdChannelAiringCount - 1));
					}
				} else {
					sortedAirings.add(null);
				}

				if (fourthChannelAiringCount > 0) {
					if (fourthChannelAiringCount > i) {
						sortedAirings.add(fourthChannelAirings.get(i));
					} else {
						sortedAirings.add(fourthChannelAirings.get(fourthChannelAiringCount - 1));
					}
				} else {
					sortedAirings.add(null);
				}
			}

			return sortedAirings;
		} else {
			return firstChannelAirings;
		}
	}

	/**
	 * Uses the same bucketing as sortPrimeTimeAirings, but non-empty input always gives exactly
	 * eight entries, or two pages. The first page holds each bucket's first airing; the second
	 * holds its second, or repeats the first when there is only one. With bucket sizes 2,1,0,3 the
	 * result is [A0,B0,null,D0,A1,B0,null,D1].
	 */
	private ArrayList<VSAiring> sortPresentAirings(ArrayList<VSAiring> unsortedAirings) {
		ArrayList<VSAiring> sortedAirings;
		ArrayList<VSAiring> firstChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> secondChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> thirdChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> fourthChannelAirings = new ArrayList<VSAiring>();

		int airingCount = unsortedAirings.size();

		if (airingCount != 0) {
			String firstChannel = null, secondChannel = null, thirdChannel = null, fourthChannel = null;

			if (favoriteChannels.size() > 0) {
				firstChannel = favoriteChannels.get(0).getName();
			}

			if (favoriteChannels.size() > 1) {
				secondChannel = favoriteChannels.get(1).getName();
			}

			if (favoriteChannels.size() > 2) {
				thirdChannel = favoriteChannels.get(2).getName();
			}

			if (favoriteChannels.size() > 3) {
				fourthChannel = favoriteChannels.get(3).getName();
			}

			for (int i = 0; i < airingCount; i++) {
				VSAiring currentAiring = unsortedAirings.get(i);

				if (currentAiring == null) {
					firstChannelAirings.add(currentAiring);
					continue;
				}

				String currentAiringChannel = unsortedAirings.get(i).getOwnerChannel().getName();

				if (currentAiringChannel.equals(firstChannel)) {
					firstChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(secondChannel)) {
					secondChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(thirdChannel)) {
					thirdChannelAirings.add(currentAiring);
				}

				if (currentAiringChannel.equals(fourthChannel)) {
					fourthChannelAirings.add(currentAiring);
				}
			}

			sortedAirings = new ArrayList<VSAiring>();
			int firstChannelAiringCount = firstChannelAirings.size();
			int secondChannelAiringCount = secondChannelAirings.size();
			int thirdChannelAiringCount = thirdChannelAirings.size();
			int fourthChannelAiringCount = fourthChannelAirings.size();

			// First page: one entry per favorite slot, with null for a channel with no airings.
			if (firstChannelAiringCount > 0) {
				sortedAirings.add(firstChannelAirings.get(0));
			} else {
				sortedAirings.add(null);
			}

			if (secondChannelAiringCount > 0) {
				sortedAirings.add(secondChannelAirings.get(0));
			} else {
				sortedAirings.add(null);
			}

			if (thirdChannelAiringCount > 0) {
				sortedAirings.add(thirdChannelAirings.get(0));
			} else {
				sortedAirings.add(null);
			}

			if (fourthChannelAiringCount > 0) {
				sortedAirings.add(fourthChannelAirings.get(0));
			} else {
				sortedAirings.add(null);
			}

			// Second page: the second airing when present, otherwise the first again.
			if (firstChannelAiringCount > 0) {
				if (firstChannelAiringCount > 1) {
					sortedAirings.add(firstChannelAirings.get(1));
				} else {
					sortedAirings.add(firstChannelAirings.get(0));
				}
			} else {
				sortedAirings.add(null);
			}

			if (secondChannelAiringCount > 0) {
				if (secondChannelAiringCount > 1) {
					sortedAirings.add(secondChannelAirings.get(1));
				} else {
					sortedAirings.add(secondChannelAirings.get(0));
				}
			} else {
				sortedAirings.add(null);
			}

			if (thirdChannelAiringCount > 0) {
				if (thirdChannelAiringCount > 1) {
					sortedAirings.add(thirdChannelAirings.get(1));
				} else {
					sortedAirings.add(thirdChannelAirings.get(0));
				}
			} else {
				sortedAirings.add(null);
			}

			if (fourthChannelAiringCount > 0) {
				if (fourthChannelAiringCount > 1) {
					sortedAirings.add(fourthChannelAirings.get(1));
				} else {
					sortedAirings.add(fourthChannelAirings.get(0));
				}
			} else {
				sortedAirings.add(null);
			}

			return sortedAirings;
		} else {
			// Empty input returns the empty first bucket, which gives zero pages.
			return firstChannelAirings;
		}
	}

	/**
	 * Builds all page views up front: one horizontal LinearLayout per page and four inflated slot
	 * layouts per page, kept flat in airingList at index position*4+slot. instantiateItem fills
	 * and attaches them. prime selects the PRIME or PRESENT popup locations.
	 */
	private class HomePagerAdapter extends PagerAdapter {

		ArrayList<VSAiring> vsAiringList;
		boolean prime;

		private ArrayList<LinearLayout> pageList;
		private ArrayList<LinearLayout> airingList;

		public HomePagerAdapter(ArrayList<VSAiring> vsAiringList, boolean prime) {
			super();

			this.vsAiringList = vsAiringList;
			this.prime = prime;

			init();
		}

		private void init() {
			pageList = new ArrayList<LinearLayout>();
			airingList = new ArrayList<LinearLayout>();

			// weightSum 4 with each slot at weight 1 and width 0 splits a page into four equal
			// columns.
			for (int i = 0; i < pageCount(vsAiringList); i++) {
				LinearLayout content = new LinearLayout(activity);
				ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				content.setLayoutParams(contentParams);
				content.setWeightSum(4.0f);
				pageList.add(content);
			}

			// airingList always has pageCount * 4 entries, so airingList.get(position*4+i) stays
			// in range for i from 0 to 3.
			for (int i = 0; i < pageList.size() * 4; i++) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout airingLinearLayout = (LinearLayout) inflater.inflate(
						R.layout.fragment_home_new_airing, null, false);
				airingLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
						1.0f));
				airingList.add(airingLinearLayout);
			}
		}

		@Override
		public int getCount() {
			return pageCount(vsAiringList);
		}

		/**
		 * Refills all four slots every time a page is instantiated. This re-registers the slot
		 * listeners and can start image downloads again for pages that come back into range.
		 */
		@Override
		public Object instantiateItem(final View container, final int position) {
			for (int i = 0; i < 4; i++) {
				fillAiringsWithData(position, i);
			}

			LinearLayout currentPage = pageList.get(position);

			// clear views left over from a previous instantiation of this page
			if (airingList.size() > position * 4 && airingList.get(position * 4) != null && currentPage != null
					&& currentPage.getChildCount() > 0) {
				// Removing old children is required because adding a view that still has a parent
				// throws IllegalStateException.
				currentPage.removeAllViews();
			}

			// Only slots backed by a list entry are attached; the sort methods always produce full
			// groups of four.
			if (vsAiringList.size() > position * 4) {
				currentPage.addView(airingList.get(position * 4));
			}
			if (vsAiringList.size() > position * 4 + 1) {
				currentPage.addView(airingList.get(position * 4 + 1));
			}
			if (vsAiringList.size() > position * 4 + 2) {
				currentPage.addView(airingList.get(position * 4 + 2));
			}
			if (vsAiringList.size() > position * 4 + 3) {
				currentPage.addView(airingList.get(position * 4 + 3));
			}

			((ViewPager) container).addView(currentPage, 0);

			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return currentPage;
		}

		/**
		 * Only detaches the page from the pager; the view stays in pageList and is reused when the
		 * page is instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; after a reload the pager starts from page 0.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * Ceiling division by four: 9 entries give 3 pages, 8 give 2, and 0 give 0.
		 */
		private int pageCount(ArrayList<VSAiring> vsAiringList) {
			int airingListSize = vsAiringList.size();
			return (airingListSize % 4 == 0) ? airingListSize / 4 : airingListSize / 4 + 1;
		}

		/**
		 * Fills slot i of page position from entry position*4+i. The long-click listener is set
		 * first, so it also exists on slots that have no favorite behind them.
		 */
		private void fillAiringsWithData(final int position, final int i) {
			LinearLayout currentAiringLayout = airingList.get(position * 4 + i);
			final TextView hourAndTitleTextView = (TextView) currentAiringLayout.findViewById(R.id.hourAndTitleTextView);
			
			currentAiringLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Left-column slots (0 and 1) and right-column slots (2 and 3) use different
					// popup locations.
					if (!popUpWindow.isShowing()) {
						favoriteChannelPosition = i;
						
						if (prime) {
							if (i == 0 || i == 1) {
								showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRIME_LEFT, i);
							} else {
								showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRIME_RIGHT, i);
							}
						} else {
							if (i == 0 || i == 1) {
								showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRESENT_LEFT, i);
							} else {
								showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRESENT_RIGHT, i);
							}
						}
					}					
					return false;
				}
			});

			if (airingList.size() > position * 4 + i) {
				// only fill slots that have a matching favorite channel
				if (!(favoriteChannels.size() > i)) {
					// An empty slot keeps its long-click listener. Picking a channel there gives a
					// favoriteChannelPosition at or past the list size, so updateFavoriteChannel
					// appends the channel.
					return;
				}

				// Reads entry position*4+i, matching the page layout built by the sort methods.
				final VSAiring currentAiring = vsAiringList.get(position * 4 + i);
				ImageView channelImageView = (ImageView) currentAiringLayout.findViewById(R.id.channelIcon);
				ImageView airingImageView = (ImageView) currentAiringLayout.findViewById(R.id.airingIcon);
				TextView categoryTextView = (TextView) currentAiringLayout.findViewById(R.id.categoryTextView);

				if (currentAiring != null) {
					// The channel logo is looked up in the cache by channel ID. On a miss, a
					// download task fills this ImageView from the shared thread pool.
					String channelImageURL = currentAiring.getOwnerChannel().getImgURL();
					if (channelImageURL != null) {
						Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel()
								.getGnID());

						if (channelIcon != null) {
							channelImageView.setImageBitmap(channelIcon);
						} else {
							ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
							DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
									currentAiring.getOwnerChannel(), channelImageView);
							executor.getThreadPool().execute(task);
						}
					}

					channelImageView.setBackgroundResource(R.drawable.bg_channel_logo_opac);

					// The airing icon uses the program image when it has a URL, otherwise the
					// channel image. Each is looked up in its cache before downloading.
					if (currentAiring.getProgram().getImgURL() != null) {
						Bitmap programIcon = CoreMainActivity.programImagesCache.get(currentAiring.getProgram()
								.getGnID());
						if (programIcon == null) {
							ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
							DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
									currentAiring.getProgram(), airingImageView);
							executor.getThreadPool().execute(task);
						} else {
							airingImageView.setImageBitmap(programIcon);
						}
					} else if (channelImageURL != null) {
						Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel()
								.getGnID());
						if (channelIcon == null) {
							ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
							DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
									currentAiring.getOwnerChannel(), airingImageView);
							executor.getThreadPool().execute(task);
						} else {
							airingImageView.setImageBitmap(channelIcon);
						}
					}

					// Same divisor scheme as in onCreate: screen height divided by the value in
					// the resource.
					float hourAndTitleTextSize = Float.parseFloat(activity.getResources()
							.getString(R.string.home_airing_hour_and_title_text_size_multiplier));
					hourAndTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)( CoreMainActivity.REAL_SCREEN_HEIGHT / hourAndTitleTextSize ));

					// The start time, when present, comes before the title with a single space.
					String hourAndTitleStr = "";

					if (currentAiring.getStartDate() != null) {
						hourAndTitleStr = DateUtil.getTimeFromDate(currentAiring.getStartDate()) + " ";
					}

					if (currentAiring.getProgram().getTitle() != null) {
						hourAndTitleStr += currentAiring.getProgram().getTitle();
					}

					hourAndTitleTextView.setText(hourAndTitleStr);
					
					float categoryTextSize = Float.parseFloat(activity.getResources()
							.getString(R.string.home_airing_category_text_size_multiplier));
					categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)( CoreMainActivity.REAL_SCREEN_HEIGHT / categoryTextSize ));
					
					// Only the first category's level-1 ID is shown, turned into a label by
					// AiringCategoryUI.
					if (currentAiring.getProgram().getCategories().size() > 0) {
						categoryTextView.setText(AiringCategoryUI.getL1Category(activity, currentAiring.getProgram()
								.getCategories().get(0).getL1ID()));
					}

					// Opening program details is ignored while the favorites popup is showing.
					currentAiringLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!popUpWindow.isShowing()) {
								activity.epgProgramClicked(currentAiring);
							}
						}
					});
				} else if (currentAiring == null) {
					// A null entry shows the "not found" text, sized with the same screen-height
					// divisor scheme.
					TextView airingNotFound = (TextView) currentAiringLayout.findViewById(R.id.airingNotFound);
					airingNotFound.setVisibility(View.VISIBLE);
					
					float noAiringTextSize = Float.parseFloat(activity.getResources()
							.getString(R.string.home_airing_not_found_text_size_multiplier));
					airingNotFound.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)( CoreMainActivity.REAL_SCREEN_HEIGHT / noAiringTextSize ));

					String airingNotFoundText;
					try {
						// Formats the favorite's name into the resource string using English
						// locale rules. If this throws, the unformatted resource string is shown
						// instead.
						airingNotFoundText = String.format(Locale.ENGLISH, getResources().getString(R.string.airing_not_found), favoriteChannels.get(i).getName());
						airingNotFound.setText(airingNotFoundText);
					} catch (Exception e) {
						airingNotFoundText = getResources().getString(R.string.airing_not_found);
						airingNotFound.setText(airingNotFoundText);
					}
				}
			}
		}
	}

	/**
	 * Lets callers check whether a load thread is still running.
	 */
	public boolean isLoadFinished() {
		return loadFinished;
	}

	/**
	 * On any scroll of either pager, both pagers ask their parents not to intercept touch events,
	 * so an enclosing scroll container does not take over a horizontal swipe.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			primeTimePager.getParent().requestDisallowInterceptTouchEvent(true);
			presentPager.getParent().requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * The timestamp is always stored but only pushed to the activity while the fragment is
	 * visible; otherwise onCreateView pushes it later.
	 */
	private void updateAndShowLastUpdated() {
		homeLastUpdated = DateUtil.getLastUpdated(new Date());
		if (isVisible()) {
			activity.handleLastUpdated(homeLastUpdated);
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from the load thread.
	 */
	public void showProgressBar() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				homeAlphaLinearLayout.setVisibility(View.VISIBLE);
				homeProgressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideProgressBar() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				homeProgressBar.setVisibility(View.INVISIBLE);
				homeAlphaLinearLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Replaces the favorite at the long-pressed slot, or appends it when that slot has no
	 * favorite. With three favorites, picking from slot 3 adds a fourth. Then it reloads both
	 * rows.
	 */
	public void updateFavoriteChannel(VSChannel choosenFavoriteChannel) {
		if (favoriteChannelPosition < ChannelSourceHandler.favoritesChannelArray.getChannelList().size()) {
			ChannelSourceHandler.favoritesChannelArray.getChannelList()
					.set(favoriteChannelPosition, choosenFavoriteChannel);
		} else {
			ChannelSourceHandler.favoritesChannelArray.getChannelList().add(choosenFavoriteChannel);
		}

		loadAirings();
	}

	/**
	 * Inflates the layout for the given location and lists all channels sorted by channel number,
	 * pre-scrolled to the slot's current favorite. It sizes the popup by screen class and shows it
	 * beside the anchor. The adapter reports picks through this fragment's
	 * onFavoriteChannelChanged.
	 */
	public void showFavChannelsPopUp(View anchor, FavoritesPopUpLocation location, int position) {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout;

		if (location == FavoritesPopUpLocation.PRIME_LEFT) {
			layout = layoutInflater.inflate(R.layout.fragment_home_favorites_prime_left, null);
		} else if (location == FavoritesPopUpLocation.PRIME_RIGHT) {
			layout = layoutInflater.inflate(R.layout.fragment_home_favorites_prime_right, null);
		} else if (location == FavoritesPopUpLocation.PRESENT_LEFT) {
			layout = layoutInflater.inflate(R.layout.fragment_home_favorites_present_left, null);
		} else {
			layout = layoutInflater.inflate(R.layout.fragment_home_favorites_present_right, null);
		}

		// temp is the shared channel list; sorting works on copies so the source order is never
		// changed.
		final CopyOnWriteArrayList<VSChannel> temp = ChannelSourceHandler.channelArray.getChannelList();
		final ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
		channelList.addAll(temp);
		// Numeric order matches the initially selected numeric button and the index returned by
		// getFavoriteChannelPositionInList.
		Collections.sort(channelList, VSChannel.VSCHANNELNOCOMPARATOR);

		channelsListView = (ListView) layout.findViewById(R.id.channelsListView);

		favoriteChannelListAdapter = new FavoriteChannelsListAdapter(activity, channelList, favoriteChannels);
		favoriteChannelListAdapter.setFavoriteChangeListener(this);
		channelsListView.setAdapter(favoriteChannelListAdapter);
		// scroll to the favorite channel position
		if (favoriteChannels.size() > position) {
			channelsListView.setSelection(getFavoriteChannelPositionInList(favoriteChannels.get(position)));
		}

		selectChannelTextView = (TextView) layout.findViewById(R.id.selectChannelTextView);
		// Fixed screen-height divisors: 42 for the title and 37 for the buttons.
		selectChannelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 42);

		sortNumericallyButton = (Button) layout.findViewById(R.id.sortNumericallyButton);
		sortNumericallyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		sortNumericallyButton.setSelected(true);
		sortNumericallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh copy from temp, because the alphabetical button sorts channelList
				// in place.
				ArrayList<VSChannel> temp2 = new ArrayList<VSChannel>();
				temp2.addAll(temp);
				Collections.sort(temp2, VSChannel.VSCHANNELNOCOMPARATOR);
				favoriteChannelListAdapter.setChannelList(temp2);
				favoriteChannelListAdapter.notifyDataSetChanged();
				sortAlphabeticallyButton.setSelected(false);
				sortNumericallyButton.setSelected(true);
			}
		});

		sortAlphabeticallyButton = (Button) layout.findViewById(R.id.sortAlphabeticallyButton);
		sortAlphabeticallyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		sortAlphabeticallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorts channelList in place, replacing the numeric order that the adapter first
				// received.
				Collections.sort(channelList, VSChannel.VSCHANNELNAMECOMPARATOR);
				favoriteChannelListAdapter.setChannelList(channelList);
				favoriteChannelListAdapter.notifyDataSetChanged();
				sortAlphabeticallyButton.setSelected(true);
				sortNumericallyButton.setSelected(false);
			}
		});
		
		// A new instance each time, so the isShowing checks in the slot listeners refer to the
		// latest popup.
		popUpWindow = new PopupWindow(activity);
		
		popUpWindow.setContentView(layout);
		float popupWidth = Float.parseFloat(activity.getResources()
				.getString(R.string.home_popup_width));
		// The width comes from a string resource in dp and is converted to pixels for the current
		// display.
		int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupWidth, getResources().getDisplayMetrics());
		int h;
		int yOffset;
		// On normal-size screens, the height is 275 dp rounded to pixels (density 2.0 gives 550
		// px) with a y offset of -333. The home scroll view is locked, and for prime locations it
		// is scrolled to the top. Other screen sizes use a fixed 390 px and -200.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			float SCALE = activity.getResources().getDisplayMetrics().density; 
			float valueDips = 275;
			h = (int)(valueDips * SCALE + 0.5f);
			yOffset = -333;
			HomeScrollView homeScrollView = (HomeScrollView) activity .getHomeScrollView();
			homeScrollView.setScrollDisabled(true);

			if (homeScrollView != null && (location == FavoritesPopUpLocation.PRIME_LEFT || location == FavoritesPopUpLocation.PRIME_RIGHT)) {
				homeScrollView.scrollTo(0, 0);
			}
		} else {

			h = 390;
			yOffset = -200;
		}

		popUpWindow.setWidth(w);
		popUpWindow.setHeight(h);

		// Focusable plus a background drawable lets the popup close on an outside touch or the
		// back key.
		popUpWindow.setFocusable(true);

		popUpWindow.setBackgroundDrawable(new BitmapDrawable());

		// Unlocks the home scroll view that was locked for normal-size screens.
		popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				HomeScrollView homeScrollView = (HomeScrollView) activity.getHomeScrollView();
				if (homeScrollView != null) {
					homeScrollView.setScrollDisabled(false);
				}
			}
		});

		// The x offset is a quarter of the screen width: left slots shift right and right slots
		// shift left. A width of 1920 gives +465 or -500. Present locations use a fixed y offset
		// of -50.
		if (location == FavoritesPopUpLocation.PRIME_LEFT) {
			popUpWindow.showAsDropDown(anchor, CoreMainActivity.REAL_SCREEN_WIDTH / 4 - 15, yOffset);
		}
		if (location == FavoritesPopUpLocation.PRIME_RIGHT) {
			popUpWindow.showAsDropDown(anchor, -(CoreMainActivity.REAL_SCREEN_WIDTH / 4) - 20, yOffset);
		}
		if (location == FavoritesPopUpLocation.PRESENT_LEFT) {
			popUpWindow.showAsDropDown(anchor, CoreMainActivity.REAL_SCREEN_WIDTH / 4 - 15, -50);
		}
		if (location == FavoritesPopUpLocation.PRESENT_RIGHT) {
			popUpWindow.showAsDropDown(anchor, -(CoreMainActivity.REAL_SCREEN_WIDTH / 4) - 20, -50);
		}

	}

	/**
	 * Rebuilds the same number-sorted list the popup starts with and returns the index of the
	 * first channel with a matching number, or 0 if none matches. The index fits the popup list
	 * only while it is in numeric order.
	 */
	private int getFavoriteChannelPositionInList(VSChannel favoriteChannel) {
		final CopyOnWriteArrayList<VSChannel> temp = ChannelSourceHandler.channelArray.getChannelList();
		final ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
		channelList.addAll(temp);
		Collections.sort(channelList, VSChannel.VSCHANNELNOCOMPARATOR);

		for (int i = 0; i < channelList.size(); i++) {
			if (favoriteChannel.getChannelNo() == channelList.get(i).getChannelNo())
				return i;
		}

		return 0;
	}

	/**
	 * Closes the popup before updating, so the reload starts with no popup showing.
	 */
	@Override
	public void onFavoriteChannelChanged(VSChannel choosenFavoriteChannel) {
		popUpWindow.dismiss();
		updateFavoriteChannel(choosenFavoriteChannel);
	}

}
