package com.milatia.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.milatia.core.fragment.GuideApp;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.DetailVideosAdapter;
import com.milatia.core.utils.youtube.VideoItem;
import com.vox.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSProgram;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SocialStandIn;
import stubs.WebStandIn;

/** The rules the social pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

	private static void programme(String title) {
		VSProgram program = new VSProgram();
		program.setTitle(title);
		CoreMainActivity.currentAiring = new VSAiring();
		CoreMainActivity.currentAiring.setProgram(program);
	}

	@Test
	public void thePageIsTheFirstNamedAsTheProgrammeWithAFilmOrTVCategory() throws Exception {
		WebStandIn web = new WebStandIn();
		SocialStandIn.install(web);
		programme("Harbour Lights");
		// Logged in earlier: the login dialog's page sends the browser on with the token, which was saved.
		HttpURLConnection login = (HttpURLConnection) new URL(web.url("/facebook/dialog/oauth?client_id=1&redirect_uri=fbconnect://success"))
				.openConnection();
		login.setInstanceFollowRedirects(false);
		String token = login.getHeaderField("Location").replaceAll(".*access_token=([^&]*).*", "$1");
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", 0).edit().putString("access_token", token).commit();

		final List<String> told = new ArrayList<String>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookHandler handler = new FacebookHandler(activity, new FacebookHandler.FacebookListener() {
			public void onSessionValid() {
			}

			public void onFacebookPageObtained(boolean found) {
				told.add(String.valueOf(found));
			}

			public void onPageCanBeLoaded(String url) {
				told.add(url);
			}

			public void onFacebookLoggedIn() {
			}
		});
		handler.searchInFacebook();

		// "Harbour Lights" the book and "Harbour Lights Fans" the TV show come first; the TV show named so is the one.
		GuideApp.await(() -> told.size() == 2);
		assertEquals("[true, " + web.url("/m.facebook.com/harbourlights") + "]", told.toString());

		// Only a band is named "Paper Planes"; the TV show is "Paper Planes Club".
		told.clear();
		programme("Paper Planes");
		handler.searchInFacebook();
		GuideApp.await(() -> told.size() == 1);
		assertEquals("[false]", told.toString());
		web.stop();
	}

	@Test
	public void aReusedVideoRowShowsOnlyItsOwnThumbnail() throws Exception {
		WebStandIn web = new WebStandIn();
		SocialStandIn.install(web);
		List<VideoItem> videos = new ArrayList<VideoItem>();
		for (String path : new String[] { "/social/img/a.png", "/social/img/b.png", "/nowhere/c.png" }) {
			VideoItem video = new VideoItem();
			video.setThumbnailURL(web.url(path));
			videos.add(video);
		}
		DetailVideosAdapter adapter = new DetailVideosAdapter(Robolectric.buildActivity(Activity.class).setup().get(), videos);
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		adapter.onImageDownloaded(videos.get(1).getThumbnailURL(), b);

		// a's download is still on its way when the row is reused for b, which is at hand
		View row = adapter.getView(0, null, null);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.detail_videos_video);
		adapter.getView(1, row, null);
		testing.AppHost.finishBackgroundTasks();
		assertSame(b, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

		// c's thumbnail never comes: the row shows none rather than b's
		adapter.getView(2, row, null);
		testing.AppHost.finishBackgroundTasks();
		assertNull(thumbnail.getDrawable());
		web.stop();
	}

	@Test
	public void tweetsOfTodayShowTheirTimeAndOlderOnesTheirDate() {
		Context ctx = RuntimeEnvironment.getApplication();
		Date now = new Date();
		assertEquals(DateUtil.getTimeFromDate(now), DateUtil.getTweetDate(now, ctx));
		Calendar may = Calendar.getInstance();
		may.set(2020, Calendar.MAY, 15, 18, 38);
		assertEquals("15 May", DateUtil.getTweetDate(may.getTime(), ctx));
	}
}
