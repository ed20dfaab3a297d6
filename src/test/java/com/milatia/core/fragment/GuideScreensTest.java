package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGController;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.CustomProgramView;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.milatia.core.ui.RecordingListAdapter;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The guide's jobs, through the main screen on the stand-in TV and the guide stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

	private static final String MAC = "00:1a:2b:3c:4d:5e";
	private final GuideApp app = new GuideApp();

	@Before
	public void setUp() throws Exception {
		app.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private static List<String> names(VSChannelArray array) {
		List<String> ids = new ArrayList<String>();
		// Formats each channel as name=guide id, so a channel without a guide id prints as
		// name=null.
		for (VSChannel channel : array.getChannelList()) ids.add(channel.getName() + "=" + channel.getGnID());
		return ids;
	}

	private View view(int id) {
		return app.activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The programme cells of the EPG page shown now. */
	private static List<CustomProgramView> cells() {
		List<CustomProgramView> cells = new ArrayList<CustomProgramView>();
		// The page's program view list can hold null entries, which are skipped.
		for (View v : EPGController.epgPage.getProgramViewList()) {
			if (v != null) cells.add((CustomProgramView) v);
		}
		return cells;
	}

	private void openEPG() throws InterruptedException {
		// Side-menu item 3 opens the EPG from the main screen.
		app.menu(3);
		GuideApp.await(() -> EPGController.epgPage != null && EPGController.epgPage.isDrawn());
	}

	@Test
	public void tvChannelsAreMatchedToTheGuideAndKeptForOfflineUse() throws Exception {
		// Radio 1 has no guide id, yet it is still listed and keeps its place at the end.
		String tvChannels = "[TRT 1=CH1, Kanal D=CH2, Das Erste=CH3, ZDF=CH4, BBC One=CH5, Radio 1=null]";
		assertEquals(tvChannels, names(ChannelSourceHandler.channelArray).toString());
		// The same list must already be stored in the database under the TV's MAC.
		assertEquals(tvChannels, names(ChannelArrayProvider.getInstance(app.context).getAllChannels(MAC)).toString());

		// With the TV switched off, a new main screen shows the list kept in the database.
		app.tv.stop();
		VSSuperTVCommunicator.getInstance().getTV().setOnline(false);
		// Clearing the in-memory array means that the await below passes only once the new screen
		// has loaded it again.
		ChannelSourceHandler.channelArray = null;
		// as when the home never finished loading online, no favourites were saved
		ChannelArrayProvider.getInstance(app.context).saveVSChannelArray(new VSChannelArray(), MAC);
		// This second main screen runs beside the one from setUp, so it is destroyed here and not
		// in tearDown.
		ActivityController<CoreMainActivity> offline = Robolectric.buildActivity(CoreMainActivity.class).setup();
		GuideApp.await(() -> ChannelSourceHandler.channelArray != null);
		assertEquals(tvChannels, names(ChannelSourceHandler.channelArray).toString());
		// the first four with a guide id become the favourites, as online
		assertEquals("[TRT 1=CH1, Kanal D=CH2, Das Erste=CH3, ZDF=CH4]", names(ChannelSourceHandler.favoritesChannelArray).toString());
		offline.pause().stop().destroy();
	}

	@Test
	@Config(qualifiers = "large") // a tablet: the phone picker needs main's HomeScrollView
	public void homeShowsTheFavouritesAndOneCanBeSwapped() throws Exception {
		assertEquals("[TRT 1=CH1, Kanal D=CH2, Das Erste=CH3, ZDF=CH4]", names(ChannelSourceHandler.favoritesChannelArray).toString());
		assertTrue(GuideApp.texts(view(R.id.presentPager)).toString().contains("Harbour Lights"));
		// At least eight non-empty texts are expected in the prime-time pager.
		assertTrue(GuideApp.texts(view(R.id.primeTimePager)).size() >= 8);

		// A long press on ZDF's column offers the channels; BBC One takes its place.
		ViewGroup page = (ViewGroup) ((ViewGroup) view(R.id.presentPager)).getChildAt(0);
		// The fourth column of the first page is ZDF, the fourth favourite.
		page.getChildAt(3).performLongClick();
		ListView list = (ListView) shadowOf(app.activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.channelsListView);
		// Row 4 is taken to be BBC One, the fifth TV channel, which is what the favourites show
		// afterwards.
		list.getAdapter().getView(4, null, list).performClick();
		// Waits for both the screen and the stored favourites, because they are updated
		// separately.
		GuideApp.await(() -> GuideApp.texts(view(R.id.presentPager)).toString().contains("Paper Planes") && names(
				ChannelArrayProvider.getInstance(app.context).getVSChannelArray(MAC)).contains("BBC One=CH5"));
		assertEquals("[TRT 1=CH1, Kanal D=CH2, Das Erste=CH3, BBC One=CH5]", names(ChannelSourceHandler.favoritesChannelArray).toString());
	}

	@Test
	public void tvGridShowsWhatIsOnAndFiltersIt() throws Exception {
		app.openTVGrid();
		view(R.id.searchBarActivationButton).performClick();
		// Kanal D always shows Harbour Lights and ZDF always sport (stubs/data/epg/listings.txt).
		((EditText) view(R.id.searchBarEditText)).setText("kanal");
		app.run(100);
		// One or two Harbour Lights cells are accepted, since the one just ended can still show
		// for a moment.
		assertTrue(titles().matches("\\[Harbour Lights(, Harbour Lights)?\\]"));
		((EditText) view(R.id.searchBarEditText)).setText("");
		view(R.id.searchSports).performClick();
		app.run(100);
		assertTrue(titles().matches("\\[(Cup Final Live|Sports Desk)(, (Cup Final Live|Sports Desk))?\\]"));
	}

	private String titles() {
		List<String> titles = new ArrayList<String>();
		ViewGroup grid = (ViewGroup) view(R.id.tvgridView);
		// Reads the programme name from each grid child, in order.
		for (int i = 0; i < grid.getChildCount(); i++) titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvgriditemprogramname)).getText().toString());
		return titles.toString();
	}

	@Test
	public void epgIsDrawnBrowsedAndFollowsTheTV() throws Exception {
		// The TV shows BBC One (5): the guide opens on its row, the second page of four channels.
		new SetChannelCommand("5") {
			public void onFailure(BaseCommand.StatusCode statusCode) {
			}
		}.sendToTV();
		GuideApp.await(() -> app.tv.currentChannel() == 5);
		openEPG();
		// Channel 5 is in the second group of four rows, so the vertical page number is 1.
		GuideApp.await(() -> EPGFragment.CURRENT_CHANNEL == 5 && EPGController.epgPage.getPageNumberY() == 1 && EPGController.epgPage.isDrawn());
		assertTrue(cells().size() > 0);

		// The channels popup jumps back to the first row.
		clickText("Channels");
		ListView list = (ListView) shadowOf(app.activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.channelsListView);
		list.getAdapter().getView(0, null, list).performClick();
		// Lets the popup and page animations advance before the redraw is awaited.
		app.run(600);
		GuideApp.await(() -> EPGController.epgPage.getPageNumberY() == 0 && EPGController.epgPage.isDrawn());

		jump(R.id.tomorrowLabel);
		assertEquals(1, EPGController.epgPage.getEPGPageIdentifier().getDayAfter());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The page date must be tomorrow in yyyy-MM-dd form, using English formatting.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime()), EPGController.epgPage.getEPGPageIdentifier().getDate());
		jump(R.id.thirdDayLabel);
		assertEquals(2, EPGController.epgPage.getEPGPageIdentifier().getDayAfter());
		jump(R.id.primetimeLabel);
		// The prime-time jump must start the page at hour 18.
		assertEquals("18", EPGController.epgPage.getEPGPageIdentifier().getStartTime());
		jump(R.id.todayLabel);
		assertEquals(0, EPGController.epgPage.getEPGPageIdentifier().getDayAfter());
		jump(R.id.nowLabel);
		// Jumping to now must put the current-time line inside the page's time span.
		assertTrue(EPGPageIdentifierUtil.containsTimeLine(EPGController.epgPage.getEPGPageIdentifier()));
		assertTrue(cells().size() > 0);

		// A double tap on a channel's row tunes the TV to it.
		ViewGroup rows = (ViewGroup) EPGController.getInstance().getEPGPageDrawer().getChannelScroller().getChildAt(0);
		// Two clicks on the Das Erste row make the double tap; other rows are left untouched.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (GuideApp.texts(rows.getChildAt(i)).contains("Das Erste")) {
				rows.getChildAt(i).performClick();
				rows.getChildAt(i).performClick();
			}
		}
		// Das Erste is channel 3 (CH3) on the TV.
		GuideApp.await(() -> app.tv.currentChannel() == 3);
	}

	@Test
	public void aRotationWithTheGuideShownBringsTheMainScreenBack() throws Exception {
		openEPG();
		// GuideApp.recreate only returns once Home shows airings again, so passing that wait is
		// the check.
		app.recreate();
	}

	private void jump(int label) throws InterruptedException {
		// Each jump clicks a label, runs 600 ms of frames, and then waits until the new page is
		// drawn.
		view(label).performClick();
		app.run(600);
		GuideApp.await(() -> EPGController.epgPage.isDrawn());
	}

	private void clickText(String text) {
		clickText(view(R.id.content_frame), text);
	}

	private static boolean clickText(View v, String text) {
		// Search is depth-first, and the first text view whose text matches exactly is clicked;
		// true is returned even if the click is not handled, which stops the search.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick() || true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void detailsShowEpisodeAndSeriesAndWatchNowTunesTheTV() throws Exception {
		app.openDetailsOfKanalDNow();
		assertEquals("Harbour Lights", text(R.id.title));
		// Either of two episodes is accepted for the airing on now.
		assertTrue(text(R.id.episodeNoAndTitle).matches("Episode (4 / \"The Storm\"|5 / \"Low Tide\")"));
		assertEquals("A fishing family keeps a small harbour town going.", text(R.id.seriesInfo));
		assertEquals("On now", text(R.id.airingStatus));
		view(R.id.watchNowButton).performClick();
		// Kanal D is channel 2 on the TV, so Watch now must press the key for 2.
		GuideApp.await(() -> app.tv.keysPressed().contains("BUTTON_2"));
	}

	@Test
	public void castAndCrewWithAPersonsDetails() throws Exception {
		app.openDetailsOfKanalDNow();
		// Side-menu item 2, opened from the details screen, leads to cast and crew.
		app.menu(2);
		GuideApp.await(() -> BaseFragment.currFragment instanceof CastCrewFragment && ((ViewGroup) view(R.id.castListView)).getChildCount() > 0
				&& ((ViewGroup) view(R.id.crewListView)).getChildCount() > 0);
		// The first text is the cast list's header, followed by one line per actor.
		assertEquals("[Actor, Adam Stone as 'Captain Vale', Lena Marsh as 'Mira Vale']", GuideApp.texts(view(R.id.castListView)).toString());
		assertEquals("[DIRECTOR, Paul Field]", GuideApp.texts(view(R.id.crewListView)).toString());

		View person = ((ViewGroup) view(R.id.castViewPager)).findViewById(R.id.castPictureImageView);
		person.performClick();
		GuideApp.await(() -> ShadowDialog.getLatestDialog() != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popularBiography)).getText().length() > 0);
		// Collects every text in the person dialog in view order, including the two-line
		// filmography text.
		assertEquals("[Adam Stone, Actor, 1975-03-02 | Leeds, Stage actor who came to the screen late., The Long Road (2018)\nHarbour Lights (2019)]",
				GuideApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
	}

	@Test
	public void recordAndRemindFromTheGuideThenListAndDelete() throws Exception {
		openEPG();
		// The first cell of tomorrow's page gives a programme whose details enable Record.
		jump(R.id.tomorrowLabel);
		cells().get(0).performClick();
		GuideApp.await(() -> BaseFragment.currFragment instanceof DetailsFragment && view(R.id.recordButton).isEnabled());
		String title = text(R.id.title);
		view(R.id.recordButton).performClick();
		view(R.id.remindMeButton).performClick();
		app.run(500);
		// Going Home first makes menu item 2 the recordings screen, whereas from details it is
		// cast and crew.
		app.menu(0);
		app.menu(2);
		GuideApp.await(() -> BaseFragment.currFragment instanceof RecordingsFragment && ((ListView) view(R.id.timerlist)).getAdapter() != null);
		RecordingListAdapter records = rows(R.id.recordinglist);
		assertEquals(1, records.getCount());
		// Record made one recording row, and Remind me made one timer row.
		assertEquals(1, rows(R.id.timerlist).getCount());
		// A recording's name is the programme title followed by " - " and more text.
		assertTrue(records.getItem(0).getName().startsWith(title + " - "));

		// The row's button deletes the record on the TV and from the list.
		records.getView(0, null, null).findViewById(R.id.recording_function_button).performClick();
		// The adapter's own count must reach zero, so the row is gone from the list as well as
		// from the TV.
		GuideApp.await(() -> records.getCount() == 0);
	}

	private RecordingListAdapter rows(int list) {
		android.widget.ListAdapter adapter = ((ListView) view(list)).getAdapter();
		// A list with header or footer views wraps its adapter, so the adapter is unwrapped to
		// reach the recording adapter.
		return (RecordingListAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	@Test
	public void channelAndProgrammeImagesAreShown() throws Exception {
		// The first column of the first present page, which belongs to TRT 1.
		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.presentPager)).getChildAt(0)).getChildAt(0);
		GuideApp.await(() -> ((ImageView) column.findViewById(R.id.airingIcon)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) column.findViewById(R.id.channelIcon)).getDrawable() instanceof BitmapDrawable);
		// Channel images are cached under the guide id, and CH1 is TRT 1's.
		assertNotNull(CoreMainActivity.channelImagesCache.get("CH1"));
	}
}
