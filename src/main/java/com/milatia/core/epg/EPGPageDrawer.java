/*
 * Builds and drives the scrollable programme-guide grid. The constructor works out each band's
 * pixel size from the fragment height and screen width and stores the sizes in public static
 * fields. It then assembles a container holding the grid scroller, channel column, time strip,
 * channels bar, jump-label bar and now-on-TV bar. calculateProgramViews turns one EPGPage's
 * per-channel airing lists into absolutely positioned program views inside an oversized contents
 * layout, appending one entry per airing to the page's view list. Each page is finished by moving
 * the red now-line and its shade and by highlighting the airing showing on CURRENT_CHANNEL. That
 * view and airing are kept between calls so a later repaint can restore the old colours.
 */
package com.milatia.core.epg;

import static com.milatia.core.fragment.EPGFragment.CHANNELS_PER_PAGE;
import static com.milatia.core.fragment.EPGFragment.CURRENT_CHANNEL;
import static com.milatia.core.fragment.EPGFragment.epgFragmentHeight;
import static com.milatia.core.ui.DateUtil.generateEPGPageIdentifierDate;
import static com.milatia.core.ui.DateUtil.getTimeFromDate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.ProgramViewClicked;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.scroller.VSChannelScroller;
import com.milatia.core.scroller.VSEPGScroller;
import com.milatia.core.scroller.VSTimeScroller;
import com.milatia.core.ui.ChannelsListAdapter;
import com.milatia.core.ui.CustomProgramView;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.milatia.core.ui.NoInfoView;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A FrameLayout subclass whose visible tree lives in container, not in itself; callers fetch it
 * through getContainer and attach it elsewhere.
 */
public class EPGPageDrawer extends FrameLayout {

	/**
	 * Pixel scroll offsets of the page shown first, set in the constructor from currentPageX and
	 * currentPageY times the scroller size. Being static, they are shared by every instance and
	 * read again by the deferred scrollTo.
	 */
	public static int startXCoord;
	public static int startYCoord;
	/**
	 * Index of the time page (X) and channel page (Y) the grid is on; each page is one
	 * epgScrollerWidth wide and one epgScrollerHeight tall.
	 */
	private int currentPageX;
	private int currentPageY;
	/**
	 * Start hour rounded down to a multiple of HOURS_PER_PAGE; initializeDayCoords uses it to
	 * place the prime-time jump.
	 */
	private int initialPageStartTime;
	private final int totalPageCountX;
	private final int totalPageCountY;
	private final int totalContentsWidth;

	public static int channelScrollerWidth;
	public static int channelScrollerHeight;
	public static int channelScrollerTopMargin;

	public static int epgScrollerWidth;
	public static int epgScrollerHeight;
	public static int epgScrollerTopMargin;
	public static int epgScrollerLeftMargin;

	public static int timeScrollerWidth;
	public static int timeScrollerHeight;
	public static int timeScrollerLeftMargin;
	public static int timeScrollerTopMargin;

	/**
	 * Handed to every CustomProgramView as its minimum-length argument.
	 */
	private static final int minLengthNeededForDraw = 60;
	/**
	 * Width of the dark line on the channel column's right edge; also subtracted from that
	 * column's width so the line sits inside it.
	 */
	private static final int programSeparatorLength = 2;

	public static int nowLabelHeight;
	public static int nowLabelWidth;
	public static int primeTimeLabelHeight;
	public static int primeTimeLabelWidth;
	public static int invisibleLabelHeight;
	public static int invisibleLabelWidth;
	public static int todayLabelHeight;
	public static int todayLabelWidth;
	public static int tomorrowLabelHeight;
	public static int tomorrowLabelWidth;
	public static int thirdDayLabelHeight;
	public static int thirdDayLabelWidth;
	/**
	 * Integer division, so with HOURS_PER_PAGE 3 a day spans 8 horizontal pages.
	 */
	private final int TIME_PAGE_COUNT_PER_DAY = 24 / CoreMainActivity.HOURS_PER_PAGE;

	public static int channelsBarHeight;
	public static int channelsBarWidth;
	public static int channelsBarTopMargin;

	public static int timeBarHeight;
	public static int timeBarWidth;
	public static int timeBarTopMargin;

	public static int titleBarHeight;
	public static int titleBarWidth;
	public static int titleBarTopMargin;

	public static int totalContentsHeight;
	private final int TIMELINE_WIDTH = 3;
	/**
	 * These x offsets are scroll targets for the jump labels; todayCoord and nowCoord start from
	 * whatever startXCoord holds when the field initialisers run.
	 */
	private int todayCoord = startXCoord;
	private int tomorrowCoord;
	private int thirdDayCoord;
	private int primeTimeCoord;
	private int nowCoord = startXCoord;

	private final RelativeLayout container;
	private final RelativeLayout contents;
	private final VSEPGScroller epgScroller;
	private VSChannelScroller channelScroller;
	private final View channelScrollerEndLine;
	private final VSTimeScroller timeScroller;

	private final TextView channelsBar;
	private final ViewGroup timeBar;
	private final TextView nowLabel;
	private final TextView primeTimeLabel;
	private final TextView todayLabel;
	private final TextView tomorrowLabel;
	private final TextView thirdDayLabel;

	private final RelativeLayout nowOnTVBar;
	private final TextView nowOnTVTextView;
	private final TextView nowOnTVHourTextView;
	private final TextView nowOnTVTitleTextView;
	private final ImageView nowOnTVImageView;

	private View timeLine;
	private View timeLineShade;

	/**
	 * Starting at 0 lets the first drawTimeLine call pass the refresh check; after that the line
	 * moves at most once every 3 minutes (180000 ms).
	 */
	private long timelineLastDrawn = 0;
	private final long TIMELINE_REFRESH_INTERVAL = 3 * 60 * 1000;

	private View channelsPopupLayout;
	private ListView channelsListView;
	private TextView selectChannelTextView;
	private Button sortNumericallyButton;
	private Button sortAlphabeticallyButton;

	/**
	 * Airing last highlighted as current. While it is still airing, paintCurrentProgram does
	 * nothing, so a repaint does not undo a valid highlight.
	 */
	private VSAiring backAiring = null;
	/**
	 * View holding the current highlight; the next highlight pass restores its stripe colour,
	 * picked from previousChannelNumber's parity.
	 */
	private CustomProgramView previousProgramView;
	private int previousChannelNumber = CURRENT_CHANNEL;
	private int programViewTextColor = (Color.rgb(60, 60, 60));
	private PopupWindow popUpWindow;
	private final Activity activity;

	public EPGPageDrawer(Context c, EPGPage epgPage, int currentPageStartTime, int currentChannel,
			int totalChannelCount, int dayCount) {
		super(c);

		// The context must be a CoreMainActivity or this cast throws; click handlers later also
		// cast the same object to ProgramViewClicked.
		this.activity = (CoreMainActivity) c;

		// The multiplier resource is a percentage, multiplied before dividing to keep integer
		// precision: a 600 px fragment with 70 gives 420 px.
		channelScrollerHeight = epgFragmentHeight
				* Integer.parseInt(getResources().getString(
						R.string.epg_channelscroller_height_multiplier)) / 100;
		epgScrollerWidth = CoreMainActivity.REAL_SCREEN_WIDTH
				* Integer.parseInt(getResources().getString(
						R.string.epg_epgscroller_width_multiplier)) / 100;
		// Both roundings must run before initializeViewDimension, which derives every other band
		// from these two values.
		roundChannelScrollerHeight();
		roundEPGScrollerWidth();
		initializeViewDimension();
		// Snaps to the page boundary: with HOURS_PER_PAGE 3, hour 14 becomes 14 - 2 = 12.
		initialPageStartTime = (currentPageStartTime - (currentPageStartTime % (CoreMainActivity.HOURS_PER_PAGE)));
		initializeDayCoords();
		printInfo();

		currentPageX = 0;
		// Channel numbers start at 1: with 8 per page, channel 8 gives 8/8 - 1 = 0, channel 9
		// gives 1 and channel 7 gives 0, the same as (channel - 1) / 8.
		currentPageY = ((currentChannel % CHANNELS_PER_PAGE == 0) ? currentChannel / CHANNELS_PER_PAGE - 1 : currentChannel
				/ CHANNELS_PER_PAGE);
		startXCoord = currentPageX * epgScrollerWidth;
		startYCoord = currentPageY * epgScrollerHeight;

		totalPageCountX = TIME_PAGE_COUNT_PER_DAY * dayCount;
		// Ceiling division: 17 channels at 8 per page need 3 pages, 16 need exactly 2.
		totalPageCountY = ((totalChannelCount % CHANNELS_PER_PAGE == 0) ? (totalChannelCount / CHANNELS_PER_PAGE)
				: (totalChannelCount / CHANNELS_PER_PAGE + 1));
		// contents is sized to the whole grid of pages so the scroller can reach every page, even
		// before those pages hold any views.
		totalContentsWidth = epgScrollerWidth * totalPageCountX;
		totalContentsHeight = epgScrollerHeight * totalPageCountY;

		this.container = new RelativeLayout(c);
		container.setWillNotDraw(true);
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
				CoreMainActivity.REAL_SCREEN_WIDTH, epgFragmentHeight);
		container.setLayoutParams(containerParams);
		container.setBackgroundColor(Color.GRAY);
		contents = new RelativeLayout(c);
		contents.setBackgroundColor(Color.rgb(155, 155, 155));
		FrameLayout.LayoutParams contentsParams = new FrameLayout.LayoutParams(totalContentsWidth, totalContentsHeight);

		// An empty listener still makes contents clickable, so taps landing between program views
		// are absorbed there.
		contents.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});

		contents.setLayoutParams(contentsParams);

		epgScroller = new VSEPGScroller(c);
		epgScroller.setWillNotDraw(true);
		epgScroller.setBackgroundColor(Color.WHITE);
		epgScroller.setVerticalScrollBarEnabled(false);

		RelativeLayout.LayoutParams epgScrollerParams = new RelativeLayout.LayoutParams(epgScrollerWidth,
				epgScrollerHeight);
		epgScrollerParams.leftMargin = epgScrollerLeftMargin;
		epgScrollerParams.topMargin = epgScrollerTopMargin;

		channelScroller = new VSChannelScroller(c, this);
		RelativeLayout.LayoutParams channelScrollerParams = new RelativeLayout.LayoutParams(
				channelScrollerWidth, channelScrollerHeight);
		channelScrollerParams.topMargin = channelScrollerTopMargin;

		// A vertical rule covering both the channels bar and the channel column, drawn at that
		// column's right edge.
		channelScrollerEndLine = new View(c);
		RelativeLayout.LayoutParams channelScrollerEndLineParams = new RelativeLayout.LayoutParams(
				programSeparatorLength, channelScrollerHeight + channelsBarHeight);
		channelScrollerEndLineParams.topMargin = channelsBarTopMargin;
		channelScrollerEndLineParams.leftMargin = channelScrollerWidth - programSeparatorLength;
		channelScrollerEndLine.setBackgroundColor(Color.rgb(87, 87, 87));

		timeScroller = new VSTimeScroller(c, EPGFragment.CURRENT_TIME);
		RelativeLayout.LayoutParams timeScrollerParams = new RelativeLayout.LayoutParams(timeScrollerWidth,
				timeScrollerHeight);
		timeScroller.setBackgroundResource(R.drawable.ios_epg_time_bg_v3);
		timeScrollerParams.leftMargin = timeScrollerLeftMargin;
		timeScrollerParams.topMargin = timeScrollerTopMargin;

		channelsBar = new TextView(c);
		channelsBar.setText(R.string.channels);
		// Unit 0 is pixels, so the text is scaled to the bar: a 38 px bar gets 20 px text.
		channelsBar.setTextSize(0, (int) (channelsBarHeight / 1.9));
		channelsBar.setGravity(Gravity.CENTER);
		channelsBar.setBackgroundColor(Color.DKGRAY);
		channelsBar.setTextColor(getResources().getColorStateList(R.color.epg_channels_color));
		channelsBar.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams channelsBarParams = new RelativeLayout.LayoutParams(channelsBarWidth,
				channelsBarHeight);
		channelsBarParams.topMargin = channelsBarTopMargin;

		channelsBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChannelPopUp();
			}
		});

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the bar has no layout params until addView gives it the
		// container's defaults; its sizing is therefore done after that call.
		timeBar = (ViewGroup) inflater.inflate(R.layout.fragment_epg_timebar, null);
		float timeButtonsTextSize = Float.parseFloat(this.getResources().getString(
				R.string.epg_time_buttons_text_size_multiplier));
		nowLabel = (TextView) timeBar.findViewById(R.id.nowLabel);
		nowLabel.setTextSize(0, (int) (nowLabelHeight / timeButtonsTextSize));
		nowLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored unless the scroller reports scrollDone. The page-change
				// listener fires 300 ms after the smooth scroll starts, and the row stays on the
				// current channel page.
				if (epgScroller.scrollDone) {
					epgScroller.smoothScrollTo(nowCoord, currentPageY * epgScrollerHeight);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							epgScroller.epgScrollViewListener.epgPageChanged(nowCoord, currentPageY
									* epgScrollerHeight);

						}
					}, 300);
				}
			}

		});
		primeTimeLabel = (TextView) timeBar.findViewById(R.id.primetimeLabel);
		primeTimeLabel.setTextSize(0, (int) (primeTimeLabelHeight / timeButtonsTextSize));
		primeTimeLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the now and today labels, this one and the day labels notify the listener
				// at once rather than after a delay.
				if (epgScroller.scrollDone) {
					epgScroller.smoothScrollTo(primeTimeCoord, currentPageY * epgScrollerHeight);
					epgScroller.epgScrollViewListener.epgPageChanged(primeTimeCoord, currentPageY
							* epgScrollerHeight);
				}
			}
		});
		todayLabel = (TextView) timeBar.findViewById(R.id.todayLabel);
		todayLabel.setTextSize(0, (int) (todayLabelHeight / timeButtonsTextSize));

		todayLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (epgScroller.scrollDone) {
					epgScroller.smoothScrollTo(todayCoord, currentPageY * epgScrollerHeight);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							epgScroller.epgScrollViewListener.epgPageChanged(todayCoord, currentPageY
									* epgScrollerHeight);

						}
					}, 300);
				}
			}
		});

		tomorrowLabel = (TextView) timeBar.findViewById(R.id.tomorrowLabel);
		tomorrowLabel.setTextSize(0, (int) (tomorrowLabelHeight / timeButtonsTextSize));
		tomorrowLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (epgScroller.scrollDone) {
					epgScroller.smoothScrollTo(tomorrowCoord, currentPageY * epgScrollerHeight);
					epgScroller.epgScrollViewListener.epgPageChanged(tomorrowCoord, currentPageY
							* epgScrollerHeight);
				}
			}
		});
		thirdDayLabel = (TextView) timeBar.findViewById(R.id.thirdDayLabel);
		thirdDayLabel.setText(DateUtil.getThirdDay(c));
		thirdDayLabel.setTextSize(0, (int) (thirdDayLabelHeight / timeButtonsTextSize));

		thirdDayLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (epgScroller.scrollDone) {
					epgScroller.smoothScrollTo(thirdDayCoord, currentPageY * epgScrollerHeight);
					epgScroller.epgScrollViewListener.epgPageChanged(thirdDayCoord, currentPageY
							* epgScrollerHeight);
				}
			}
		});

		nowOnTVBar = (RelativeLayout) inflater.inflate(R.layout.fragment_epg_now_on_tv, null);
		nowOnTVTextView = (TextView) nowOnTVBar.findViewById(R.id.epgNowOnTVTextView);
		// All three title-bar texts are sized in pixels to a bit under half the bar height.
		nowOnTVTextView.setTextSize(0, (int) (titleBarHeight / 2.1));
		nowOnTVHourTextView = (TextView) nowOnTVBar.findViewById(R.id.nowOnTVHourTextView);
		nowOnTVHourTextView.setTextSize(0, (int) (titleBarHeight / 2.1));
		nowOnTVTitleTextView = (TextView) nowOnTVBar.findViewById(R.id.nowOnTVTitleTextView);
		nowOnTVTitleTextView.setTextSize(0, (int) (titleBarHeight / 2.1));
		nowOnTVImageView = (ImageView) nowOnTVBar.findViewById(R.id.nowOnTVIconImageView);

		channelsPopupLayout = inflater.inflate(R.layout.fragment_epg_channels_popup, null);
		channelsListView = (ListView) channelsPopupLayout.findViewById(R.id.channelsListView);
		selectChannelTextView = (TextView) channelsPopupLayout.findViewById(R.id.selectChannelTextView);
		float selectChannelTextViewSize = Float.parseFloat(this.getResources().getString(
				R.string.epg_popup_channel_select_channel_text_size_multiplier));
		// The header text scales with screen height divided by a resource divisor; the sort
		// buttons below use a fixed divisor of 37, in integer pixels.
		selectChannelTextView.setTextSize(0, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / selectChannelTextViewSize));
		sortNumericallyButton = (Button) channelsPopupLayout.findViewById(R.id.sortNumericallyButton);
		sortNumericallyButton.setTextSize(0, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		sortAlphabeticallyButton = (Button) channelsPopupLayout.findViewById(R.id.sortAlphabeticallyButton);
		sortAlphabeticallyButton.setTextSize(0, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		// Children are stacked in add order, so the channel end line added last draws over the
		// bars beneath it.
		epgScroller.addView(contents);
		container.addView(epgScroller, epgScrollerParams);
		container.addView(channelScroller, channelScrollerParams);
		container.addView(timeScroller, timeScrollerParams);
		container.addView(channelsBar, channelsBarParams);
		container.addView(timeBar);
		container.addView(nowOnTVBar);
		container.addView(channelScrollerEndLine, channelScrollerEndLineParams);

		// Read only after addView, because the null-parent inflate gave the bar no params of its
		// own. The fields are changed in place before the first layout pass reads them.
		RelativeLayout.LayoutParams testTitleBarParams = (RelativeLayout.LayoutParams) nowOnTVBar.getLayoutParams();
		if (testTitleBarParams == null) {
			System.out.println("Params is null");
		}

		testTitleBarParams.width = titleBarWidth;
		testTitleBarParams.height = titleBarHeight;
		testTitleBarParams.topMargin = titleBarTopMargin;

		RelativeLayout.LayoutParams timeBarParams = (RelativeLayout.LayoutParams) timeBar.getLayoutParams();
		timeBarParams.width = timeBarWidth;
		timeBarParams.height = timeBarHeight;
		timeBarParams.topMargin = timeBarTopMargin;

		epgPage.setPageNumberY(currentPageY);
		epgScroller.setChannelScroller(channelScroller);
		// Deferred with post so the scroll runs after layout, when the scroll range exists; it
		// reads the static offsets at that time, not at construction.
		epgScroller.post(new Runnable() {
			@Override
			public void run() {
				epgScroller.scrollTo(EPGPageDrawer.startXCoord, EPGPageDrawer.startYCoord);
			}
		});

	}

	public TextView getTomorrowLabel() {
		return tomorrowLabel;
	}

	public VSEPGScroller getVSEPGScroller() {
		return epgScroller;
	}

	public RelativeLayout getContainer() {
		return this.container;
	}

	public VSChannelScroller getChannelScroller() {
		return this.channelScroller;
	}

	public VSTimeScroller getTimeScroller() {
		return this.timeScroller;
	}

	public void setChannelScroller(VSChannelScroller channelScroller) {
		this.channelScroller = channelScroller;
	}

	public void setInitialPageStartTime(int initialPageStartTime) {
		this.initialPageStartTime = initialPageStartTime;
	}

	public void setCurrentPageX(int currentPageX) {
		this.currentPageX = currentPageX;
	}

	public int getCurrentPageX() {
		return this.currentPageX;
	}

	public void setCurrentPageY(int currentPageY) {
		this.currentPageY = currentPageY;
	}

	public int getCurrentPageY() {
		return this.currentPageY;
	}

	/**
	 * Every created view is appended to the page's program view list in the same order as its
	 * airing. paintCurrentProgram relies on that order to find a view by row and airing index.
	 */
	public void putNewView(RelativeLayout base, String time, String title, int w, int h, int color, int x, int y,
			EPGPage epgPage, final VSAiring currentAiring) {

		CustomProgramView v = new CustomProgramView(base.getContext(), time, title, w, h, color, programViewTextColor,
				x, y, minLengthNeededForDraw, currentAiring);

		v.setWillNotDraw(true);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap forwards the airing to the activity only while the scroller is idle.
				if (epgScroller.scrollDone) {
					((ProgramViewClicked) EPGPageDrawer.this.activity).epgProgramClicked(currentAiring);
				}
			}
		});

		base.addView(v);
		epgPage.getProgramViewList().add(v);
	}

	/**
	 * Fills a channel row that has no airings. It is not added to the page's view list, which
	 * matches an empty airing list contributing no entries.
	 */
	private void putNoInfoView(RelativeLayout base, int w, int h, int x, int y, int color) {
		NoInfoView v = new NoInfoView(base.getContext(), w, h, x, y, color);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		base.addView(v);
	}

	/**
	 * The colour comes from the first category's L1 name of the given airing. An unlisted name,
	 * missing categories or a null L1 keeps the default grey.
	 */
	public void findProgramViewByCategory(EPGPage epgPage, VSAiring currentAiring, int backGroundType) {

		String currentAiringCategory = "other";
		String otherAiringCategory = "other";
		int color = Color.rgb(157, 157, 157);
		if (currentAiring.getProgram().getCategories().size() != 0
				&& currentAiring.getProgram().getCategories().get(0) != null) {
			if (((VSIPGCategory) currentAiring.getProgram().getCategories().get(0)).getIpgCategoryL1() != null) {
				currentAiringCategory = ((VSIPGCategory) currentAiring.getProgram().getCategories().get(0))
						.getIpgCategoryL1();
			}

			if (currentAiringCategory.equalsIgnoreCase("Entertainment")) {
				color = Color.rgb(248, 190, 149);
			} else if (currentAiringCategory.equalsIgnoreCase("Kids")) {
				color = Color.rgb(247, 197, 208);
			} else if (currentAiringCategory.equalsIgnoreCase("Movie")) {
				color = Color.rgb(163, 188, 225);
			} else if (currentAiringCategory.equalsIgnoreCase("Music")) {
				color = Color.rgb(226, 156, 151);
			} else if (currentAiringCategory.equalsIgnoreCase("News / Info")) {
				color = Color.rgb(254, 220, 158);
			} else if (currentAiringCategory.equalsIgnoreCase("Sports")) {
				color = Color.rgb(196, 191, 155);
			} else if (currentAiringCategory.equalsIgnoreCase("Topics / Documentary")) {
				color = Color.rgb(193, 153, 197);
			} else if (currentAiringCategory.equalsIgnoreCase("TV Series")) {
				color = Color.rgb(200, 231, 239);
			} else if (currentAiringCategory.equalsIgnoreCase("other")) {
				color = Color.rgb(157, 157, 157);
			}

		} // end if

		// Restyles every view on the page whose airing shares that category, compared
		// case-insensitively. Views without categories count as "other". With backGroundType 1
		// each matched view is then reset to its default colour.
		if (currentAiringCategory != null) {
			for (int i = 0; i < epgPage.getProgramViewList().size(); i++) {

				// Airings cut off by a drawn left page have no view
				if (epgPage.getProgramViewList().get(i) == null) {
					continue;
				}
				otherAiringCategory = "other";

				if (((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring().getProgram().getCategories()
						.size() != 0) {
					if (((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring().getProgram()
							.getCategories().get(0) != null
							&& ((VSIPGCategory) ((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring()
									.getProgram().getCategories().get(0)).getIpgCategoryL1() != null) {
						otherAiringCategory = ((VSIPGCategory) ((CustomProgramView) epgPage.getProgramViewList().get(i))
								.getAiring().getProgram().getCategories().get(0)).getIpgCategoryL1();

					}
				} else {
					otherAiringCategory = "other";
				}

				if (currentAiringCategory.equalsIgnoreCase(otherAiringCategory)) {
					((CustomProgramView) epgPage.getProgramViewList().get(i)).changeBackgroundColor(color);

					if (backGroundType == 1) {

						((CustomProgramView) epgPage.getProgramViewList().get(i)).setBackgroundDefaultColor();
					}
				} // end if
			}// end for
		}
	}

	/**
	 * Strictly between start and end: an airing starting at this exact millisecond, or a null one,
	 * is not current.
	 */
	private boolean isCurrentAiring(VSAiring air) {
		boolean ret = false;
		if (air == null) {
			ret = false;
		} else {
			Date date = new Date();
			if (air.getStartDate().before(date) && air.getEndDate().after(date)) {
				ret = true;
			}
		}// end else

		return ret;

	} // end isCurrentAiring

	public void setBackAiring(VSAiring backAirinig) {
		this.backAiring = backAirinig;
	}

	public boolean isCurrentPage(EPGPage epgPage) {
		return epgPage.getPageNumberX() == getCurrentPageX() && epgPage.getPageNumberY() == getCurrentPageY();
	}

	/**
	 * Builds one page: each channel row i is placed at drawPageY * epgScrollerHeight plus i row
	 * heights. Each airing's x is the running sum of gaps and widths from drawPageX *
	 * epgScrollerWidth.
	 */
	public void calculateProgramViews(EPGPage epgPage, int drawPageX, int drawPageY, boolean isLeftPageDrawn) {

		int programColor;
		ArrayList<ArrayList<VSAiring>> airingList = epgPage.getAiringList();
		int airingListSize = airingList.size();
		for (int i = 0; i < airingListSize; i++) {

			int currentProgramLeftMargin = 0;
			// With an even row count per page, row parity alone keeps the stripes alternating.
			// With an odd count the pattern flips on odd Y pages: at 5 per page, page 1 row 0 is
			// overall row 5 and gets the light shade.
			if (CHANNELS_PER_PAGE % 2 == 0) {
				if (i % 2 == 0) {
					programColor = Color.rgb(218, 218, 218);
				} else {
					programColor = Color.rgb(246, 246, 246);
				}
			} else {
				if (epgPage.getPageNumberY() % 2 == 0) {
					if (i % 2 == 0) {
						programColor = Color.rgb(218, 218, 218);
					} else {
						programColor = Color.rgb(246, 246, 246);
					}
				} else {
					if (i % 2 == 0) {
						programColor = Color.rgb(246, 246, 246);
					} else {
						programColor = Color.rgb(218, 218, 218);
					}
				}
			}
			if (drawPageX != 0) {
				currentProgramLeftMargin = drawPageX * epgScrollerWidth;
			}
			int currentProgramTopMargin = drawPageY * epgScrollerHeight;
			ArrayList<VSAiring> currentChannelPrograms = airingList.get(i);
			// An empty row still gets a full-width filler in its stripe colour.
			if (currentChannelPrograms.size() == 0) {
				this.putNoInfoView(
						contents,
						epgScrollerWidth,
						epgScrollerHeight / CHANNELS_PER_PAGE,
						currentProgramLeftMargin,
						currentProgramTopMargin + (epgScrollerHeight / CHANNELS_PER_PAGE) * i,
						programColor);
			}

			for (int j = 0; j < currentChannelPrograms.size(); j++) {

				VSAiring currentAiring = currentChannelPrograms.get(j);
				VSAiring previousAiring = null;
				if (j > 0) {
					previousAiring = currentChannelPrograms.get(j - 1);
				}

				// programTime is shown on the view; airingStartTime is only used for the gap check
				// below, through the same formatting.
				String programTime = getTimeFromDate(currentAiring.getStartDate());
				String programTitle = currentAiring.getProgram().getTitle();
				String airingStartTime = getTimeFromDate(currentAiring.getStartDate());

				// Leave a gap where there are no programs between two airings
				if (previousAiring != null
						&& !getTimeFromDate(previousAiring.getEndDate()).equalsIgnoreCase(airingStartTime)) {
					int noProgramDuration = DateUtil.getDifferenceInMinutes(previousAiring.getEndDate(),
							currentAiring.getStartDate());
					currentProgramLeftMargin = currentProgramLeftMargin + epgScrollerWidth * noProgramDuration
							/ (CoreMainActivity.HOURS_PER_PAGE * 60);
				}

				// Whole minutes from the page start to this airing's start: above 0 inside the page,
				// below 0 before it. The milliseconds the page start keeps from now round away.
				int startOffset = DateUtil.getDifferenceInMinutes(
						generateEPGPageIdentifierDate(epgPage.getEPGPageIdentifier(), true),
						currentAiring.getStartDate());
				// Leave a gap where the first airing starts after the page start
				if (j == 0 && startOffset > 0) {
					currentProgramLeftMargin = currentProgramLeftMargin + epgScrollerWidth * startOffset
							/ (CoreMainActivity.HOURS_PER_PAGE * 60);
				}

				// The first airing began before this page and the left page already holds its
				// view, so nothing is drawn. x advances by the part inside this page: page at
				// 12:00, airing 11:30 to 12:20, so 20 minutes or 120 px at 6 px per minute. The
				// null keeps list indices aligned with airing indices.
				if (isLeftPageDrawn && j == 0 && startOffset < 0) {
					int exceedDuration = DateUtil.getDifferenceInMinutes(
							generateEPGPageIdentifierDate(epgPage.getEPGPageIdentifier(), true),
							currentAiring.getEndDate());
					currentProgramLeftMargin = currentProgramLeftMargin + epgScrollerWidth * exceedDuration
							/ (CoreMainActivity.HOURS_PER_PAGE * 60);
					epgPage.getProgramViewList().add(null);

				} else {

					int programDuration;
					// Without a drawn left page, the overhanging first airing is drawn clipped,
					// measured from the page start to its end.
					if (j == 0 && startOffset < 0) {
						programDuration = DateUtil.getDifferenceInMinutes(
								generateEPGPageIdentifierDate(epgPage.getEPGPageIdentifier(), true),
								currentAiring.getEndDate());
					} else {
						programDuration = DateUtil.getDifferenceInMinutes(currentAiring.getStartDate(),
								currentAiring.getEndDate());
					} // end else
					// At 6 px per minute a 30-minute airing is 180 px wide; height is an exact row
					// because channelScrollerHeight was rounded to a multiple of
					// CHANNELS_PER_PAGE.
					int programWidth = epgScrollerWidth * programDuration / (CoreMainActivity.HOURS_PER_PAGE * 60);
					int programHeight = epgScrollerHeight / CHANNELS_PER_PAGE;
					this.putNewView(contents, programTime, programTitle, programWidth, programHeight - 0,
							programColor, currentProgramLeftMargin,
							(currentProgramTopMargin + (programHeight - 0) * i), epgPage, currentAiring);

					currentProgramLeftMargin = currentProgramLeftMargin + programWidth;

				} // end else
			} // end for

		} // end for

		// The timeline and highlight run only after every row is placed. Bringing the line and
		// shade to the front keeps them above the views just added.
		drawTimeLine(epgPage);
		paintCurrentProgram(epgPage);
		timeLine.bringToFront();
		timeLineShade.bringToFront();
		epgPage.setDrawn(true);
	}

	/**
	 * Null clears the bar. Otherwise the channel icon comes from channelImagesCache by the
	 * channel's gnID, or is downloaded on the image thread pool straight into the icon view when
	 * the cache has no entry.
	 */
	private void updateTitleBar(VSAiring airing) {
		if (airing == null) {
			nowOnTVTextView.setVisibility(View.INVISIBLE);
			nowOnTVTitleTextView.setText("");
			nowOnTVHourTextView.setText("");
			nowOnTVImageView.setImageDrawable(null);
		} else {
			nowOnTVTextView.setVisibility(View.VISIBLE);
			nowOnTVTitleTextView.setText(airing.getProgram().getTitle());
			nowOnTVHourTextView.setText(getTimeFromDate(airing.getStartDate()));
			String channelImageURL = airing.getOwnerChannel().getImgURL();
			if (channelImageURL != null) {
				Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(airing
						.getOwnerChannel().getGnID());
				if (channelIcon != null) {
					nowOnTVImageView.setImageBitmap(channelIcon);
				} else {
					ImageThreadPoolExecutor executor = ImageThreadPoolExecutor
							.getInstance();
					DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
							airing.getOwnerChannel(), nowOnTVImageView);
					executor.getThreadPool().execute(task);
				}
			} else {
				nowOnTVImageView.setImageDrawable(null);
			}
		} // end else
	} // end method updateTitleBar

	/**
	 * Works only on pages whose identifier contains the timeline, and only once the last
	 * highlighted airing is no longer airing.
	 */
	public void paintCurrentProgram(EPGPage epgPage) {
		int currentProgramIndex = 0;
		int currentProgramColor = Color.rgb(20, 10, 20);
		int currentProgramTextColor = Color.rgb(255, 255, 255);
		boolean isFinished = false;
		int programDefaultColor = 0;

		if (EPGPageIdentifierUtil.containsTimeLine(epgPage.getEPGPageIdentifier()) && !isCurrentAiring(backAiring)) {
			// currentProgramIndex sums row sizes, so currentProgramIndex - size(i) is the list
			// index of row i's first view. With rows of 3, 0 and 4 airings, row 2 starts at 7 - 4
			// = 3. This holds because calculateProgramViews appends one entry, view or null, per
			// airing in row order.
			for (int i = 0; i < epgPage.getAiringList().size(); i++) {
				ArrayList<VSAiring> currentChannelPrograms = epgPage.getAiringList().get(i);
				currentProgramIndex = currentProgramIndex + epgPage.getAiringList().get(i).size();
				// The old highlight is reset to the stripe colour for previousChannelNumber's
				// parity: channel 1 gives 0, which is even, so the darker 218 grey. The colour is
				// only recomputed when the current row has airings.
				if (previousProgramView != null) {
					if (epgPage.getAiringList().get(i).size() != 0) {
						if ((previousChannelNumber - 1) % 2 == 0) {
							programDefaultColor = Color.rgb(218, 218, 218);
						} else {
							programDefaultColor = Color.rgb(246, 246, 246);

						}// end else
					} // end if
					previousProgramView.changeBackgroundColor(programDefaultColor);
					previousProgramView.setDefaultColor(programDefaultColor);
					previousProgramView.setTextColor(programViewTextColor);
					previousProgramView.setDefaultTextColor(programViewTextColor);
				} // end if

				for (int j = 0; j < currentChannelPrograms.size(); j++) {

					VSAiring currentAiring = currentChannelPrograms.get(j);
					// Only the CURRENT_CHANNEL row on its own page qualifies: with 8 per page,
					// channel 11 is page 10/8 = 1, row 10%8 = 2.
					if ((CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE == epgPage.getPageNumberY()) {
						if (i == (CURRENT_CHANNEL - 1) % CHANNELS_PER_PAGE) {
							// A current airing whose entry is null (drawn on the left page) ends
							// the row's search without a highlight. A found view turns dark with
							// white text and stops both loops through isFinished; each
							// non-matching airing clears the title bar.
							if (isCurrentAiring(currentAiring)) {

								if (epgPage.getProgramViewList()
										.get(currentProgramIndex + j - epgPage.getAiringList().get(i).size()) != null) {

									((CustomProgramView) epgPage.getProgramViewList()
											.get(currentProgramIndex + j - epgPage.getAiringList().get(i).size()))
											.changeBackgroundColor(currentProgramColor);
									((CustomProgramView) epgPage.getProgramViewList()
											.get(currentProgramIndex + j - epgPage.getAiringList().get(i).size()))
											.setDefaultColor(currentProgramColor);
									((CustomProgramView) epgPage.getProgramViewList()
											.get(currentProgramIndex + j - epgPage.getAiringList().get(i).size()))
											.setTextColor(currentProgramTextColor);
									((CustomProgramView) epgPage.getProgramViewList()
											.get(currentProgramIndex + j - epgPage.getAiringList().get(i).size()))
											.setDefaultTextColor(currentProgramTextColor);
									previousProgramView = (CustomProgramView) epgPage.getProgramViewList().get(
											currentProgramIndex + j - epgPage.getAiringList().get(i).size());

									backAiring = currentAiring;
									updateTitleBar(currentAiring);
									isFinished = true;
									previousChannelNumber = CURRENT_CHANNEL;

								} // end if
								break;
							} // end if
							else {
								updateTitleBar(null);
							}
						} else {
							updateTitleBar(null);
						}

					} else {
						updateTitleBar(null);
					}

				}// end for

				if (isFinished) {
					break;
				}// end if
			} // end for
		} // end if

	}

	/**
	 * Throttled: the line moves only when 3 minutes have passed since the last move and the page
	 * contains the timeline, so other pages drawn within that window leave it where it is.
	 */
	public void drawTimeLine(EPGPage epgPage) {
		long now = System.currentTimeMillis();
		if (now - timelineLastDrawn >= TIMELINE_REFRESH_INTERVAL
				&& EPGPageIdentifierUtil.containsTimeLine(epgPage.getEPGPageIdentifier())) {

			// The page start time must parse as an integer. The minutes returned for it become
			// pixels in the same way as program widths, offset by the page's X position.
			int leftMarginMinute = EPGPageIdentifierUtil.timeLineLeftMarginMinute(Integer.parseInt(epgPage
					.getEPGPageIdentifier().getStartTime()));
			int timeLineLeftMargin = epgScrollerWidth * leftMarginMinute / (CoreMainActivity.HOURS_PER_PAGE * 60);
			timeLineLeftMargin += (epgPage.getPageNumberX() * epgScrollerWidth);
			// nowCoord snaps to the start of the page holding the line: at 1080 px per page a line
			// at 2500 px gives 2 * 1080 = 2160, and anything on the first page uses todayCoord.
			if (timeLineLeftMargin < epgScrollerWidth) {
				nowCoord = todayCoord;
			} else {
				nowCoord = (timeLineLeftMargin / epgScrollerWidth) * epgScrollerWidth;

			}
			// Line and shade are created once, spanning all channel pages, then only moved; the
			// half-transparent shade covers from the grid's left edge up to the line.
			if (timeLine == null) {
				timeLine = new View(contents.getContext());
				timeLine.setBackgroundColor(Color.rgb(227, 6, 19));
				RelativeLayout.LayoutParams timeLineParams = new RelativeLayout.LayoutParams(TIMELINE_WIDTH,
						totalContentsHeight);
				timeLineParams.leftMargin = timeLineLeftMargin;
				timeLineParams.topMargin = 0;
				contents.addView(timeLine, timeLineParams);
			} else {
				RelativeLayout.LayoutParams timeLineParams = (RelativeLayout.LayoutParams) timeLine.getLayoutParams();
				timeLineParams.leftMargin = timeLineLeftMargin;
				timeLine.setLayoutParams(timeLineParams);
				timeLine.bringToFront();
			}

			if (timeLineShade == null) {
				timeLineShade = new View(contents.getContext());
				timeLineShade.setBackgroundColor(Color.argb(127, 178, 178, 178));
				RelativeLayout.LayoutParams timeLineShadeParams = new RelativeLayout.LayoutParams(timeLineLeftMargin,
						totalContentsHeight);
				contents.addView(timeLineShade, timeLineShadeParams);
			} else {
				RelativeLayout.LayoutParams timeLineShadeParams = (RelativeLayout.LayoutParams) timeLineShade
						.getLayoutParams();
				timeLineShadeParams.width = timeLineLeftMargin;
				timeLineShade.setLayoutParams(timeLineShadeParams);
				timeLineShade.bringToFront();
			}
			timelineLastDrawn = System.currentTimeMillis();

		} // end if
	} // end drawTimeLine method

	public void showChannelPopUp() {
		// Sorting works on copies, leaving the shared channel list's order untouched; the popup
		// opens sorted by number and scrolled to the first channel of the current channel page.
		final CopyOnWriteArrayList<VSChannel> temp = ChannelSourceHandler.channelArray.getChannelList();
		final ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
		channelList.addAll(temp);
		Collections.sort(channelList, VSChannel.VSCHANNELNOCOMPARATOR);
		channelsListView.setAdapter(new ChannelsListAdapter(this, channelList));
		channelsListView.setSelection(EPGController.epgPage.getPageNumberY() * CHANNELS_PER_PAGE);
		sortNumericallyButton.setSelected(true);
		sortNumericallyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each numeric sort starts from a fresh copy of the shared list, while the
				// alphabetical sort reorders channelList in place.
				ArrayList<VSChannel> temp2 = new ArrayList<VSChannel>();
				temp2.addAll(temp);
				Collections.sort(temp2, VSChannel.VSCHANNELNOCOMPARATOR);
				channelsListView.setAdapter(new ChannelsListAdapter(EPGPageDrawer.this, temp2));
				sortAlphabeticallyButton.setSelected(false);
				sortNumericallyButton.setSelected(true);

			}
		});
		sortAlphabeticallyButton.setSelected(false);
		sortAlphabeticallyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Collections.sort(channelList, VSChannel.VSCHANNELNAMECOMPARATOR);
				channelsListView.setAdapter(new ChannelsListAdapter(EPGPageDrawer.this, channelList));
				sortAlphabeticallyButton.setSelected(true);
				sortNumericallyButton.setSelected(false);
			}
		});

		popUpWindow = new PopupWindow(this);
		popUpWindow.setContentView(channelsPopupLayout);
		// The popup is 2.15 times the channels bar wide and as tall as the channel column. It
		// opens at screen x 0, 5 px below the bar's bottom edge, from the bar's screen position.
		popUpWindow.setWidth((int) (channelsBarWidth * 2.15));
		popUpWindow.setHeight(channelScrollerHeight);
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] coordinates = new int[2];
		channelsBar.getLocationOnScreen(coordinates);
		popUpWindow.showAtLocation(channelsBar, Gravity.NO_GRAVITY, 0, coordinates[1] + channelsBarHeight + 5);
	}

	/**
	 * Adds a 40 px spinner to contents at grid coordinates; prepareProgressBarAtCoord sets the
	 * same params without adding, leaving addProgressBar to attach it later.
	 */
	public ProgressBar createProgressBarAtCoord(int x, int y) {
		ProgressBar progressBar = new ProgressBar(activity);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(40, 40);
		progressBarParams.leftMargin = x;
		progressBarParams.topMargin = y;
		contents.addView(progressBar, progressBarParams);
		return progressBar;
	}

	public ProgressBar prepareProgressBarAtCoord(int x, int y) {
		ProgressBar progressBar = new ProgressBar(activity);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(40, 40);
		progressBarParams.leftMargin = x;
		progressBarParams.topMargin = y;
		progressBar.setLayoutParams(progressBarParams);
		return progressBar;

	}

	public void addProgressBar(ProgressBar pb) {
		this.contents.addView(pb);
	}

	public PopupWindow getPopUpWindow() {
		return popUpWindow;

	}

	public void printInfo() {
		System.out.println("Screen Width: " + CoreMainActivity.REAL_SCREEN_WIDTH + "\n" + "Screen Height: "
				+ CoreMainActivity.REAL_SCREEN_HEIGHT + "\n" + "channelScrollerWidth: " + channelScrollerWidth + "\n"
				+ "channelScrollerHeight: " + channelScrollerHeight + "\n" + "channelScrollerTopMargin: "
				+ channelScrollerTopMargin + "\n" + "epgScrollerWidth: " + epgScrollerWidth + "\n"
				+ "epgScrollerHeight: " + epgScrollerHeight + "\n" + "epgScrollerTopMargin: " + epgScrollerTopMargin
				+ "\n" + "epgScrollerLeftMargin: " + epgScrollerLeftMargin + "\n" + "timeScrollerWidth: "
				+ timeScrollerWidth + "\n" + "timeScrollerHeight: " + timeScrollerHeight + "\n"
				+ "timeScrollerLeftMargin: " + timeScrollerLeftMargin + "\n" + "timeScrollerTopMargin: "
				+ timeScrollerTopMargin);
	}

	/**
	 * Makes rows an exact integer height: 425 px at 8 per page becomes 424, 53 px per row.
	 */
	private void roundChannelScrollerHeight() {
		channelScrollerHeight -= channelScrollerHeight % CHANNELS_PER_PAGE;
	}

	/**
	 * Rounds to the nearest multiple of the page's minutes, half rounding up, so each minute is a
	 * whole number of pixels. With 180 minutes, 800 becomes 720 and 850 becomes 900 (5 px per
	 * minute).
	 */
	private void roundEPGScrollerWidth() {
		if (epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60) >= (CoreMainActivity.HOURS_PER_PAGE * 30)) {
			epgScrollerWidth += ((CoreMainActivity.HOURS_PER_PAGE * 60) - (epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60)));
		} else {
			epgScrollerWidth -= (epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60));
		}
	}

	/**
	 * Bands stack upward from the fragment bottom: grid, time strip, time bar, then the title bar.
	 * The title bar's height equals timeBarTopMargin, so it fills the rest and its top margin
	 * works out to 0.
	 */
	private void initializeViewDimension() {
		channelScrollerTopMargin = epgFragmentHeight - channelScrollerHeight;
		channelScrollerWidth = CoreMainActivity.REAL_SCREEN_WIDTH - epgScrollerWidth;
		epgScrollerHeight = channelScrollerHeight;
		epgScrollerTopMargin = channelScrollerTopMargin;
		epgScrollerLeftMargin = channelScrollerWidth;
		timeScrollerWidth = epgScrollerWidth;
		timeScrollerHeight = epgScrollerHeight
				* Integer.parseInt(this.getResources().getString(R.string.epg_timescroller_height_multiplier)) / 100;
		timeScrollerLeftMargin = epgScrollerLeftMargin;
		timeScrollerTopMargin = epgFragmentHeight - timeScrollerHeight - epgScrollerHeight;

		channelsBarWidth = channelScrollerWidth;
		channelsBarHeight = timeScrollerHeight;
		channelsBarTopMargin = timeScrollerTopMargin;

		timeBarWidth = CoreMainActivity.REAL_SCREEN_WIDTH;
		timeBarHeight = timeScrollerHeight;
		timeBarTopMargin = epgFragmentHeight - timeBarHeight - timeScrollerHeight - epgScrollerHeight;

		titleBarWidth = timeBarWidth;
		titleBarHeight = timeBarTopMargin;
		titleBarTopMargin = epgFragmentHeight - titleBarHeight - timeBarHeight - timeScrollerHeight - epgScrollerHeight;

		// Label widths are fractions of 1024 of the bar width: at 1280 px the now label gets 1280
		// * 105 / 1024 = 131 px.
		nowLabelWidth = timeBarWidth * 105 / 1024;
		nowLabelHeight = timeBarHeight;
		primeTimeLabelWidth = timeBarWidth * 97 / 1024;
		primeTimeLabelHeight = timeBarHeight;
		invisibleLabelWidth = timeBarWidth * 553 / 1024;
		invisibleLabelHeight = timeBarHeight;
		todayLabelWidth = timeBarWidth * 75 / 1024;
		todayLabelHeight = timeBarHeight;
		tomorrowLabelWidth = timeBarWidth * 100 / 1024;
		tomorrowLabelHeight = timeBarHeight;
		thirdDayLabelWidth = timeBarWidth * 94 / 1024;
		thirdDayLabelHeight = timeBarHeight;

	}

	/**
	 * Day jumps are one and two days of pages apart. Prime time counts pages to hour 18, wrapping
	 * to the next day: with 3-hour pages a start of 9 gives 3 pages and 21 gives 8 - 1 = 7, which
	 * lands on 18:00 next day.
	 */
	private void initializeDayCoords() {
		todayCoord = startXCoord;
		tomorrowCoord = startXCoord + epgScrollerWidth * (TIME_PAGE_COUNT_PER_DAY);
		thirdDayCoord = startXCoord + epgScrollerWidth * (TIME_PAGE_COUNT_PER_DAY) * 2;
		int i;
		if (initialPageStartTime > 18) {
			i = TIME_PAGE_COUNT_PER_DAY - (initialPageStartTime - 18) / CoreMainActivity.HOURS_PER_PAGE;
		} else {
			i = (18 - initialPageStartTime) / CoreMainActivity.HOURS_PER_PAGE;
		}
		primeTimeCoord = startXCoord + (i * epgScrollerWidth);

	}

}
