/*
 * Builds the cast-and-crew tab for the program of the airing held in
 * CoreMainActivity.currentAiring, using that program's contributor list. onCreate inflates the
 * root layout only once per instance and sizes the headings from screen height. onActivityCreated
 * calls loadData when the shared static flag is false or the pager has no adapter, and
 * clearContributers empties the views and resets that flag. loadData drops contributors with
 * repeated names into a pager of six cells per page and builds two lists: actors with their
 * characters, and crew grouped under upper-cased contribution types. Tapping a cell photo opens a
 * details dialog that is filled in after contributer.parse runs on a background thread.
 */
package com.milatia.core.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.operation.LoadImageOperation;
import com.welderia.vsgracenoteparser.VSAVWork;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSContributer;
import com.welderia.vsgracenoteparser.VSContribution;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment for cast and crew tab of details menu.
 */
public class CastCrewFragment extends BaseFragment {

	/**
	 * View pager which is shows popular cast of movie.
	 */
	private ViewPager castViewPager;

	/**
	 * List of popular cast of movie.
	 */
	private ArrayList<VSContributer> popularCastList;

	/**
	 * List of linear layouts which only contains popular cast information.
	 */
	private ArrayList<LinearLayout> popularLinearLayoutList;

	/**
	 * Root view of this fragment.
	 */
	private LinearLayout castCrewLinearLayout;

	/**
	 * Cast list view which is part of this fragment.
	 */
	private ListView castListView;

	/**
	 * Crew list view which is part of this fragment.
	 */
	private ListView crewListView;

	/**
	 * TextView of "Cast".
	 */
	private TextView castTextView;

	/**
	 * TextView of "Crew".
	 */
	private TextView crewTextView;

	/**
	 * TextViews of popular window.
	 */
	private TextView popularNameTextView, popularContributionType,
			popularBirthDayTextView, popularBiographyTextView,
			popularWorkTextView;

	/**
	 * Pop up windows of this fragment.
	 */
	private PopupWindow popUpWindow;

	/**
	 * Dialogs of this fragment.
	 */
	private Dialog contributerDialog;

	/**
	 * List of actor and character names.
	 */
	private ArrayList<String> actorListWithCharacters;

	/**
	 * List of crew names.
	 */
	private Map<String, ArrayList<String>> crewMap;

	/**
	 * {@link VSAiring} object whose cast and crew is shown.
	 */
	private VSAiring currentAiring;

	/**
	 * {@link ImageView} object which is used while showing popular window.
	 */
	private ImageView popularImageView;

	/**
	 * Flag which is shows that cast and crew is loaded for currently watching
	 * channel or not.
	 */
	public static boolean newCastCrewLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("CastCrewFragment onCreate");

		// Views are built once per fragment instance, and onCreateView hands back this same root
		// each time.
		if (castCrewLinearLayout == null) {
			// Takes the airing from the activity's static field; onCreateView reads it again, so
			// later view requests pick up whatever airing is current then.
			currentAiring = CoreMainActivity.currentAiring;
	
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			castCrewLinearLayout = (LinearLayout) inflater.inflate(
					R.layout.fragment_cast_crew, null);
			// Returning true reports every touch on the root as handled, so touches on empty parts
			// of this tab are not passed up to parent views' touch handling.
			castCrewLinearLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
	
			castViewPager = (ViewPager) castCrewLinearLayout
					.findViewById(R.id.castViewPager);
			castListView = (ListView) castCrewLinearLayout
					.findViewById(R.id.castListView);
			crewListView = (ListView) castCrewLinearLayout
					.findViewById(R.id.crewListView);
	
			// Text sizes are screen height divided by a multiplier read from string resources; for
			// example a height of 1080 and a multiplier of 30 give 36 pixels, truncated to an int.
			float castTextSize = Float.parseFloat(activity.getResources()
					.getString(R.string.cast_crew_cast_text_size_multiplier));
			float crewTextSize = Float.parseFloat(activity.getResources()
					.getString(R.string.cast_crew_crew_text_size_multiplier));
			castTextView = (TextView) castCrewLinearLayout
					.findViewById(R.id.castTextView);
			castTextView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / castTextSize));
			crewTextView = (TextView) castCrewLinearLayout
					.findViewById(R.id.crewTextView);
			crewTextView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / crewTextSize));
		}

	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		System.out.println("CastCrewFragment onCreateView");
		
		// Low-profile mode dims the system bars each time the view is handed out.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		currentAiring = CoreMainActivity.currentAiring;
		// currFragment is not declared in this class; it is pointed at this fragment whenever its
		// view is requested.
		currFragment = this;
		
		// Returns the same root built in onCreate, so a recreated view keeps the adapters and list
		// contents it already had.
		return castCrewLinearLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		System.out.println("CastCrewFragment onActivityCreated");
		
		// newCastCrewLoaded is static and so shared by all instances; data is reloaded when it is
		// false after clearContributers, or when this pager has no adapter yet, such as in a fresh
		// instance while the flag is still true from another one.
		if (!newCastCrewLoaded || castViewPager.getAdapter() == null) {
			loadData();
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		
		System.out.println("CastCrewFragment onResume");
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("CastCrewFragment onDestroyView");
		super.onDestroyView();
	}

	/**
	 * Main data load method.
	 */
	private void loadData() {
		// Counts contributors including repeated names; the loop below keeps one cell for each
		// distinct name.
		int popularSizeWithDuplicates = currentAiring.getProgram()
				.getContributers().size();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create list of popular cast and its related views
		popularLinearLayoutList = new ArrayList<LinearLayout>();
		popularCastList = new ArrayList<VSContributer>();

		// fill povular linear layout list without duplicates
		for (int i = 0; i < popularSizeWithDuplicates; i++) {
			VSContributer currentPopular = currentAiring.getProgram()
					.getContributers().get(i);

			// popularCastList grows in the same step as the layout list so both keep the same
			// indexes, because the pager adapter looks up contributor n through cell n.
			if (!containsPopular(currentPopular)) {
				LinearLayout castLinearLayout = (LinearLayout) inflater
						.inflate(R.layout.fragment_cast_crew_new_cast, null,
								false);
				// Zero width with weight 1 gives each cell one share of the page's weight sum of
				// six, so a page holding fewer than six cells leaves empty space instead of
				// stretching them.
				castLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));

				popularLinearLayoutList.add(castLinearLayout);
				popularCastList.add(currentPopular);
			}

		}

		// populate view pager
		castViewPager.setAdapter(new CastPagerAdapter(popularLinearLayoutList));

		// move shown view to first page
		castViewPager.post(new Runnable() {

			@Override
			public void run() {
				// Posted so it runs after the new adapter is attached, putting the pager back on
				// its first page even if it had been scrolled before a reload.
				castViewPager.setCurrentItem(0, false);
			}
		});

		actorListWithCharacters = getActorAndCharacterList();
		CastCrewListAdapter castListAdapter = new CastCrewListAdapter();
		for (int i = 0; i < actorListWithCharacters.size(); i++) {

			// The cast list gets a single header row, placed before the first actor; with no
			// actors the list stays empty and has no header.
			if (i == 0) {
				castListAdapter.addItem(new CastCrewListItem(getResources()
						.getString(R.string.label_details_cast_crew_actor),
						true));
			}

			castListAdapter
					.addItem(new CastCrewListItem(actorListWithCharacters
							.get(i), false));

		}
		castListView.setAdapter(castListAdapter);

		this.crewMap = getCrewList();
		CastCrewListAdapter crewListAdapter = new CastCrewListAdapter();
		// Header order follows the HashMap's key order, which is not sorted; each header is
		// followed by the names filed under that contribution type.
		String[] crewListKeys = crewMap.keySet().toArray(new String[] {});
		for (int i = 0; i < crewMap.size(); i++) {

			String label = crewListKeys[i];
			crewListAdapter.addItem(new CastCrewListItem("" + label.toUpperCase(),
					true));

			ArrayList<String> crewOfSameType = crewMap
					.get(crewListKeys[i]);
			for (int j = 0; j < crewOfSameType.size(); j++) {
				crewListAdapter.addItem(new CastCrewListItem(crewOfSameType
						.get(j), false));
			}

		}
		crewListView.setAdapter(crewListAdapter);

		// Set last, so the flag becomes true only after all three adapters are in place.
		newCastCrewLoaded = true;
	}

	/**
	 * Clears all data in this fragment.
	 */
	public void clearContributers() {
		// Clearing the static flag makes the next onActivityCreated of any instance call loadData
		// again.
		newCastCrewLoaded = false;
		
		// Each view is null-checked because this method can be called before onCreate has built
		// them.
		if (castViewPager != null) {
			castViewPager.setAdapter(null);
		}
		if (castListView != null) {
			castListView.setAdapter(null);
		}
		if (crewListView != null) {
			crewListView.setAdapter(null);
		}
	}

	/**
	 * Gives list of actors and their characters.
	 * 
	 * @return List of actor and their character names.
	 */
	private ArrayList<String> getActorAndCharacterList() {
		ArrayList<String> actorAndCharacterList = new ArrayList<String>();
		CopyOnWriteArrayList<VSContributer> contributerList = currentAiring
				.getProgram().getContributers();
		// A contributor gets one row per qualifying contribution, so someone with two cast
		// contributions appears twice.
		for (int i = 0; i < contributerList.size(); i++) {
			VSContributer currentContributer = contributerList.get(i);

			for (int j = 0; j < currentContributer.getContributionsToProgram()
					.size(); j++) {
				// Contribution type IDs below 15950 go into this actor list; getCrewList takes
				// 15950 and above, so each contribution lands in exactly one of the two lists.
				if (currentContributer.getContributionsToProgram().get(j)
						.getContributionTypeID() < 15950) {
					String character = currentContributer
							.getContributionsToProgram().get(j)
							.getCharacterName();
					String nameAndChar;
					// With a character the row is the name, the cast_crew_as string, then the
					// character in single quotes, e.g. A as 'B'; without one it is the name alone.
					if (character != null) {
						nameAndChar = currentContributer.getName() + " "
								+ getResources().getString(R.string.cast_crew_as)
								+ " '" + character + "'";
					} else {
						nameAndChar = currentContributer.getName();
					}
					actorAndCharacterList.add(nameAndChar);
				}
			}
		}
		return actorAndCharacterList;
	}

	/**
	 * Gives list of crew information.
	 * 
	 * @return List of crew information.
	 */
	private Map<String, ArrayList<String>> getCrewList() {
		CopyOnWriteArrayList<VSContributer> contributerList = currentAiring
				.getProgram().getContributers();
		// Built in two passes: the first creates an empty list for each crew contribution type,
		// the second fills them, so every crew lookup in the second pass finds a list.
		Map<String, ArrayList<String>> crewMap = new HashMap<String, ArrayList<String>>();

		// Create profession list
		for (int i = 0; i < contributerList.size(); i++) {
			VSContributer currentContributer = contributerList.get(i);
			ArrayList<VSContribution> contributions = currentContributer
					.getContributionsToProgram();
			for (int j = 0; j < contributions.size(); j++) {
				// Types are keyed by their text, not their ID, so different IDs sharing the same
				// type text end up under one header.
				if (!crewMap.containsKey(contributions.get(j)
						.getContributionType())) {
					if (contributions.get(j).getContributionTypeID() >= 15950) {
						crewMap.put(contributions.get(j).getContributionType(),
								new ArrayList<String>());
					}

				}
			}
		}

		// Add crew members to their professions
		for (int i = 0; i < contributerList.size(); i++) {
			VSContributer currentContributer = contributerList.get(i);
			ArrayList<VSContribution> contributions = currentContributer
					.getContributionsToProgram();

			for (int j = 0; j < contributions.size(); j++) {
				// For cast contributions this lookup may return null, but the result is only used
				// inside the crew check below.
				ArrayList<String> sameTypeCrew = crewMap.get(contributions
						.get(j).getContributionType());

				if (contributions.get(j).getContributionTypeID() >= 15950) {
					// A crew member with two contributions of the same type is added twice under
					// that header.
					sameTypeCrew.add(currentContributer.getName());
					crewMap.put(
							contributions.get(j).getContributionType(),
							sameTypeCrew);
				}
			}

		}
		return crewMap;
	}

	/**
	 * Adapter class for showing popular cast in a {@link ViewPager}.
	 */
	private class CastPagerAdapter extends PagerAdapter {

		/**
		 * Number of cast per screen.
		 */
		public static final int CAST_PER_SCREEN = 6;

		/**
		 * List of {@link LinearLayout} objects which is shown in view pager.
		 */
		private ArrayList<LinearLayout> pageLinearLayoutList;

		/**
		 * List of cast linear layouts which is added as child to page layouts.
		 */
		private ArrayList<LinearLayout> castLinearLayoutList;

		/**
		 * Constructs {@link CastPagerAdapter} class.
		 * 
		 * @param castLinearLayoutList
		 *            List of cast layout objects.
		 */
		public CastPagerAdapter(ArrayList<LinearLayout> castLinearLayoutList) {
			// One empty horizontal page container is created per page up front; instantiateItem
			// fills a page with cast cells each time the pager asks for it.
			this.pageLinearLayoutList = new ArrayList<LinearLayout>();
			this.castLinearLayoutList = castLinearLayoutList;

			for (int i = 0; i < this.pageCount(castLinearLayoutList); i++) {
				LinearLayout content = new LinearLayout(activity);
				ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				content.setLayoutParams(contentParams);
				// The weight sum of six matches CAST_PER_SCREEN, giving each weight-1 cast cell
				// one sixth of the page width.
				content.setWeightSum(CastPagerAdapter.CAST_PER_SCREEN);
				pageLinearLayoutList.add(content);
			}

		}

		/**
		 * Returns how many pages are needed.
		 * 
		 * @param castList
		 *            Given cast list.
		 * @return How many pages is needed.
		 */
		private int pageCount(ArrayList<LinearLayout> castList) {
			// Rounds up: 13 cells give 13 / 6 = 2 with remainder 1, so 3 pages; 12 cells give
			// exactly 2 pages; an empty list gives 0 pages.
			int castListSize = castList.size();
			return (castListSize % CAST_PER_SCREEN) == 0 ? (castListSize / CAST_PER_SCREEN)
					: (castListSize / CAST_PER_SCREEN) + 1;
		}

		@Override
		public int getCount() {
			return pageCount(castLinearLayoutList);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The page is cleared first because the same container object is reused whenever the
			// pager re-creates this position.
			pageLinearLayoutList.get(position).removeAllViews();

			// position * CAST_PER_SCREEN is always a valid index because getCount rounds up. If
			// the page's first cell still has a parent, all of that parent's children are removed,
			// since addView needs cells that have no parent; only the first cell of the page is
			// checked.
			if ((castLinearLayoutList.get(position * CAST_PER_SCREEN) != null && castLinearLayoutList
					.get(position * CAST_PER_SCREEN).getParent() != null)) {
				if (((ViewGroup) castLinearLayoutList.get(position
						* CAST_PER_SCREEN).getParent()).getChildCount() > 0) {
					((ViewGroup) castLinearLayoutList.get(position
							* CAST_PER_SCREEN).getParent()).removeAllViews();
				}
			}

			// Asks for all six slots; fillCastViewPagerWithData skips slots past the end of the
			// list, so the last page may hold fewer cells.
			for (int i = 0; i < CAST_PER_SCREEN; i++) {

				fillCastViewPagerWithData(position, i);

			}

			((ViewPager) container).addView(pageLinearLayoutList.get(position),
					0);
			// The page container itself is returned as the key object, which isViewFromObject
			// compares by identity.
			return pageLinearLayoutList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void startUpdate(View arg0) {

		}

		/**
		 * Fills cast view pager's pages with current data.
		 * 
		 * @param position
		 *            Index of {@link LinearLayout} at {@link ViewPager}.
		 * @param i
		 *            Index of the cast within the page.
		 */
		private void fillCastViewPagerWithData(final int position, final int i) {
			// Index position * 6 + i picks the cell, so page 2, slot 3 gives 15; the guard skips
			// slots beyond the last contributor.
			if (castLinearLayoutList.size() > position * CAST_PER_SCREEN + i) {
				pageLinearLayoutList.get(position).addView(
						castLinearLayoutList.get(position * CAST_PER_SCREEN
								+ i));

				TextView popularNameTextView = (TextView) castLinearLayoutList
						.get(position * CAST_PER_SCREEN + i).findViewById(
								R.id.castNameTextView);
				float popularNameTextSize = Float
						.parseFloat(activity
								.getResources()
								.getString(
										R.string.cast_crew_popular_name_text_size_multiplier));
				popularNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / popularNameTextSize));
				// popularCastList and castLinearLayoutList share indexes, as built in loadData.
				popularNameTextView.setText(popularCastList.get(position
						* CAST_PER_SCREEN + i).getName());

				TextView popularContributionTextView = (TextView) castLinearLayoutList
						.get(position * CAST_PER_SCREEN + i).findViewById(
								R.id.castContributionTextView);
				float popularContributionTextSize = Float
						.parseFloat(activity
								.getResources()
								.getString(
										R.string.cast_crew_popular_contribution_text_size_multiplier));
				popularContributionTextView
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / popularContributionTextSize));
				// Only the first contribution's type is shown on the cell, even when the
				// contributor has several.
				popularContributionTextView.setText(popularCastList.get(
						position * CAST_PER_SCREEN + i)
						.getContributionsToProgram().get(0)
						.getContributionType());
				
				final ImageView castImageView = (ImageView) castLinearLayoutList
						.get(position * CAST_PER_SCREEN + i).findViewById(
								R.id.castPictureImageView);
				final String popularImageURL = popularCastList.get(
						position * CAST_PER_SCREEN + i).getImgURL();
				// The click passes along the bitmap currently shown, if any, so the dialog can
				// display it at once instead of waiting for the load that follows parsing.
				castImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Bitmap bitmap = null;
						// Only a BitmapDrawable yields a bitmap; any other drawable type, or no
						// drawable at all, passes null.
						if (castImageView.getDrawable() != null && castImageView.getDrawable() instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) castImageView.getDrawable()).getBitmap();
						}
						showPopularInfoPopup(popularCastList.get(position * CAST_PER_SCREEN + i), bitmap);
					}
				});
				
				// With a URL, loading runs on the shared image thread pool, with
				// LoadImageOperation given the view to fill; without one, a local drawable is
				// chosen from the first contribution's type ID.
				if (popularImageURL != null) {
					ImageThreadPoolExecutor executor = ImageThreadPoolExecutor
							.getInstance();
					LoadImageOperation task = new LoadImageOperation(
							popularImageURL, castImageView, null);
					executor.getThreadPool().execute(task);
				} else {

					// Show default image for the profession
					Drawable defaultDrawable;
					int contrTypeID = popularCastList
							.get(position * CAST_PER_SCREEN + i)
							.getContributionsToProgram().get(0)
							.getContributionTypeID();
					// Below 15950 uses the actor drawable, 15950 and 15957 each have their own
					// drawable, 15963 to 15969 use the producer drawable, and every other ID falls
					// back to castcrew_other; for example 15962 and 15970 both get castcrew_other.
					if (contrTypeID < 15950) {
						defaultDrawable = getResources().getDrawable(
								R.drawable.castcrew_actor);
					} else if (contrTypeID == 15950) {
						defaultDrawable = getResources().getDrawable(
								R.drawable.castcrew_cameraman);
					} else if (contrTypeID == 15957) {
						defaultDrawable = getResources().getDrawable(
								R.drawable.castcrew_director);
					} else if (contrTypeID > 15962 && contrTypeID < 15970) {
						defaultDrawable = getResources().getDrawable(
								R.drawable.castcrew_producer);
					} else {
						defaultDrawable = getResources().getDrawable(
								R.drawable.castcrew_other);
					}

					castImageView.setImageDrawable(defaultDrawable);
				}
			}
		}
	}
	
	/**
	 * Backs both the cast list and the crew list; rows are either header labels or names, shown in
	 * the order they were added.
	 */
	private class CastCrewListAdapter extends BaseAdapter {

		
		private ArrayList<CastCrewListItem> castCrewList;
		private LayoutInflater inflater;
		
		public CastCrewListAdapter() {
			castCrewList = new ArrayList<CastCrewListItem>();
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not used, so no styling
			// carries over from an earlier row.
			View newCastCrewView = inflater.inflate(R.layout.fragment_cast_crew_list_item, null);
			TextView nameTextView = (TextView) newCastCrewView.findViewById(R.id.castNameTextView);
			float nameTextSize = Float.parseFloat(activity.getResources().getString(
					R.string.cast_crew_list_item_name_text_size_multiplier));
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / nameTextSize));
			
			// Rows alternate between lighter and darker grey by position; header rows then replace
			// that background with dark grey.
			setColor(nameTextView, position);
			nameTextView.setText(castCrewList.get(position).name);
			
			if (castCrewList.get(position).isLabel) {
				nameTextView.setBackgroundColor(Color.DKGRAY);
				nameTextView.setGravity(Gravity.CENTER);
				nameTextView.setTextColor(Color.WHITE);
				float labelTextSize = Float.parseFloat(activity.getResources().getString(
						R.string.cast_crew_list_item_label_text_size_multiplier));
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / labelTextSize));
				// Padding is in pixels: 7 above and 7 below the header text.
				nameTextView.setPadding(0, 7, 0, 7);
			}
			
			return nameTextView;
		}
		
		public void addItem(CastCrewListItem item)
		{
			castCrewList.add(item);
			// Each add notifies observers; loadData adds every item before calling setAdapter, so
			// no attached list redraws once per item.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return castCrewList != null ? castCrewList.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return castCrewList.get(position).name;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0.
			return 0;
		}
		
		/**
		 * Helper method which colorize list.
		 * 
		 * @param _convertView
		 *            Current list row.
		 * @param position
		 *            Position of the row in the list.
		 */
		private void setColor(TextView _convertView, int position) {

				// Even positions get the lighter grey, so row 0 is light until header styling
				// overrides it.
				if (position % 2 == 0) {
					_convertView.setBackgroundColor(Color.rgb(0xf6, 0xf6, 0xf6));
				} else {
					_convertView.setBackgroundColor(Color.rgb(0xda, 0xda, 0xda));
				}
		}
	}

	/**
	 * Helper class which holds cast and crew information.
	 */
	private class CastCrewListItem {

		/**
		 * Name of contributer.
		 */
		String name;

		/**
		 * Boolean value which makes this item label or not.
		 */
		boolean isLabel;

		/**
		 * Custom contructor.
		 * 
		 * @param name
		 *            Name of contributer.
		 * @param isLabel
		 *            Label or not.
		 */
		public CastCrewListItem(String name, boolean isLabel) {
			this.name = name;
			this.isLabel = isLabel;
		}
	}

	/**
	 * Helper method for showing popular information window.
	 * 
	 * @param contributer
	 *            Selected contributer object.
	 * @param image
	 *            Especially for showing image in this pop up window. If this
	 *            parameter is null the image is loaded after the contributer
	 *            details are parsed.
	 */
	public void showPopularInfoPopup(final VSContributer contributer, final Bitmap image) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new layout and a new dialog are built on every call, and the fields are pointed at the
		// newest popup's views.
		final ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.fragment_cast_crew_popular_popup, null);

		popularImageView = (ImageView) layout
				.findViewById(R.id.popularImageView);
		popularNameTextView = (TextView) layout.findViewById(R.id.popularName);
		popularContributionType = (TextView) layout
				.findViewById(R.id.popularContributionType);
		popularBirthDayTextView = (TextView) layout
				.findViewById(R.id.popularBirthDate);
		popularBiographyTextView = (TextView) layout
				.findViewById(R.id.popularBiography);
		popularWorkTextView = (TextView) layout.findViewById(R.id.popularWork);
		// Final locals pin this call's views for the background callback, so a later popup that
		// reassigns the fields does not redirect this update.
		final ImageView imageView = popularImageView;
		final TextView nameTextView = popularNameTextView;
		final TextView contributionTypeTextView = popularContributionType;
		final TextView birthDayTextView = popularBirthDayTextView;
		final TextView biographyTextView = popularBiographyTextView;
		final TextView workTextView = popularWorkTextView;

		// The passed bitmap is used only when the contributor has an image URL; otherwise the
		// image view stays empty until after parsing.
		if (image != null && contributer.getImgURL() != null) {
			popularImageView.setImageBitmap(image);
		}
		
		popularImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a URL the tap does nothing. The dialog is hidden rather than dismissed,
				// so showImageFullSize can show it again when the full-size popup closes.
				if (contributer.getImgURL() != null) {
					contributerDialog.hide();
					showImageFullSize(popularImageView);
				}
			}
		});

		contributerDialog = new Dialog(activity);
		contributerDialog.setCanceledOnTouchOutside(true);
		contributerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contributerDialog.setContentView(layout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(contributerDialog.getWindow().getAttributes());
		// The dialog is four fifths of the screen in each direction; a width of 1920 gives 1920 -
		// 384 = 1536 pixels.
		lp.width = CoreMainActivity.REAL_SCREEN_WIDTH
				- (CoreMainActivity.REAL_SCREEN_WIDTH / 5);
		lp.height = CoreMainActivity.REAL_SCREEN_HEIGHT
				- (CoreMainActivity.REAL_SCREEN_HEIGHT / 5);
		contributerDialog.getWindow().setAttributes(lp);
		contributerDialog.show();

		// contributer.parse runs off the UI thread, and every view update is posted back through
		// runOnUiThread once it returns.
		new Thread(new Runnable() {

			@Override
			public void run() {

				contributer.parse(activity);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Loading starts only if the view still has no drawable, and the URL is
						// read only after parsing.
						if (imageView.getDrawable() == null) {
							ImageThreadPoolExecutor executor = ImageThreadPoolExecutor
									.getInstance();
							LoadImageOperation task = new LoadImageOperation(contributer
									.getImgURL(), imageView, null);
							executor.getThreadPool().execute(task);
						}

						String name = contributer.getName();
						nameTextView.setText(name);

						String contributionTypeStr = "";
						int contributionTypes = contributer
								.getContributionsToProgram().size();
						if (contributionTypes != 0) {
							// Types are joined with a bar between them: for types A, B and C the
							// loop builds "A ", then "A | B ", then "A | B | C", with no trailing
							// space.
							for (int i = 0; i < contributionTypes; i++) {
								if (i != 0) {
									contributionTypeStr = contributionTypeStr
											+ "| ";
								}
								Log.d("Cont", "Profession count = "
										+ contributionTypes);
								contributionTypeStr = contributionTypeStr
										+ contributer
												.getContributionsToProgram()
												.get(i).getContributionType();
								if (i != contributionTypes - 1) {
									contributionTypeStr = contributionTypeStr
											+ " ";
								}
							}
						}

						contributionTypeTextView.setText(contributionTypeStr);

						String birthDay = contributer.getBirthDate();
						String birthPlace = contributer.getBirthPlace();
						String birthdayAndPlaceStr = "";
						// Birth date and place are joined with " | " when both are present; either
						// one alone is shown as it is, and when both are missing the text is
						// empty.
						if (birthDay != null && birthPlace != null) {
							birthdayAndPlaceStr = birthDay + " | " + birthPlace;
						} else if (birthDay != null && birthPlace == null) {
							birthdayAndPlaceStr = birthDay;
						} else if (birthDay == null && birthPlace != null) {
							birthdayAndPlaceStr = birthPlace;
						}
						birthDayTextView.setText(birthdayAndPlaceStr);

						biographyTextView
								.setText(contributer.getBiography() != null ? contributer
										.getBiography()
										: getResources()
												.getString(
														R.string.details_cast_crew_crew_no_info));

						// Each work becomes its title followed by the release date in parentheses,
						// one per line with no trailing newline; an empty list shows the no-info
						// string.
						String worksStr = "";
						ArrayList<VSAVWork> works = contributer.getWorks();

						if (works.size() != 0) {
							for (int i = 0; i < works.size(); i++) {
								worksStr = worksStr
										+ works.get(i).getTitle()
										+ " ("
										+ works.get(i).getReleaseDate()
										+ ")";
								if ((works.size() - 1) != i) {
									worksStr = worksStr + "\n";
								}
							}
						} else {
							worksStr = getResources().getString(
									R.string.details_cast_crew_crew_no_info);
						}

						workTextView.setText(worksStr);
					}
				});
			}
		}).start();

	}

	/**
	 * Helper method for showing real size of airing image.
	 * 
	 * @param originalAiringImage
	 *            Original airing image view which consist of drawable.
	 */
	private void showImageFullSize(ImageView originalAiringImage) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup popupContent = (ViewGroup) inflater.inflate(
				R.layout.fragment_details_airing_full_size, null);
		final ImageView fullSizeImage = (ImageView) popupContent
				.findViewById(R.id.fullAiringImageView);

		Drawable drawable = originalAiringImage.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			fullSizeImage.setImageBitmap(((BitmapDrawable) drawable)
					.getBitmap());
		}

		// -1 is MATCH_PARENT for both width and height, and true makes the popup focusable.
		final PopupWindow fullScreenPopup = new PopupWindow(popupContent, -1,
				-1, true);
		// An empty BitmapDrawable is set as the background; on older platform versions a
		// PopupWindow only closes on outside touches or the back key when it has a background.
		fullScreenPopup.setBackgroundDrawable(new BitmapDrawable());
		// Any dismissal re-shows the dialog that was hidden when its image was tapped.
		fullScreenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				contributerDialog.show();
			}
		});
		popupContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the image shows the dialog and then dismisses the popup, whose dismiss
				// listener shows the dialog again.
				contributerDialog.show();
				if (fullScreenPopup.isShowing()) {
					fullScreenPopup.dismiss();
				}
			}
		});

		// castTextView is used only as an anchor that supplies a window; the popup is centred on
		// the screen.
		fullScreenPopup.showAtLocation(castTextView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Is contrubuter exists?
	 * 
	 * @param popular
	 *            Popular contributer.
	 * @return True for exists, otherwise false.
	 */
	private boolean containsPopular(VSContributer popular) {
		// Linear search: removing repeats among n contributors takes about n²/2 comparisons.
		// Matching ignores case, so names that differ only in case count as the same person.
		for (int i = 0; i < popularCastList.size(); i++) {
			if (popular.getName()
					.equalsIgnoreCase(popularCastList.get(i).getName())) {
				return true;
			}
		}
		return false;
	}
}
