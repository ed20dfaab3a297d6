package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.vox.milatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.libvlc.LibVLC;

/**
 * Follow-me TV refused while the TV's browser is open, then started from the main screen, streamed through libVLC,
 * eco mode and aspect toggled, stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowMeTVJobTest {
    private final GuideApp app = new GuideApp();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theTVIsFollowedOnThePhone() throws Exception {
        // as the remote's follow-me key does
        FollowmeTVFragment follow = new FollowmeTVFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOpen", true);
        follow.setArguments(args);
        app.activity.onFragmentChanged(follow, null);
        GuideApp.await(() -> app.activity.findViewById(R.id.startfollowtv) != null);

        // the TV refuses while its browser is open; Start can be tapped again once the refusal is shown
        app.tv.setBrowserOpen(true);
        View start = app.activity.findViewById(R.id.startfollowtv);
        start.performClick();
        String refusal = app.activity.getString(R.string.start_follow_tv_error_web);
        GuideApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && start.isClickable()
                && refusal.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        app.tv.setBrowserOpen(false);

        start.performClick();
        LibVLC vlc = LibVLC.getInstance();
        GuideApp.await(() -> vlc.isPlaying());
        assertTrue(vlc.getPlayingMrl(), vlc.getPlayingMrl().matches("rtsp://127\\.0\\.0\\.1:8554/channel/\\d+"));
        assertEquals("[--grayscale]", vlc.getOptions().toString());

        // Android's part: the surface is ready, the player draws into it and tells its size
        SurfaceView surface = (SurfaceView) app.activity.findViewById(R.id.surface);
        follow.surfaceChanged(surface.getHolder(), 0, 1280, 720);
        GuideApp.await(() -> app.activity.findViewById(R.id.aspectRatioImageButton).isShown());
        app.activity.findViewById(R.id.aspectRatioImageButton).performClick();
        assertTrue(app.activity.findViewById(R.id.aspectRatioImageButton).isSelected());
        app.activity.findViewById(R.id.aspectRatioImageButton).performClick();
        assertFalse(app.activity.findViewById(R.id.aspectRatioImageButton).isSelected());
        assertTrue(((RelativeLayout.LayoutParams) surface.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT) != 0);

        app.activity.findViewById(R.id.ecoModeImageButton).performClick();
        GuideApp.await(() -> "OFF".equals(app.tv.backlight()));

        app.tv.stopFollowTV();
        GuideApp.await(() -> !vlc.isPlaying());
        assertTrue(app.activity.findViewById(R.id.startfollowtv).isShown());

        // the TV does not answer: the failure is shown and Start can be tapped again
        app.tv.stop();
        start.performClick();
        String failed = app.activity.getString(R.string.start_follow_tv_error);
        GuideApp.await(() -> start.isClickable() && ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof android.app.AlertDialog && failed.equals(shadowOf((android.app.AlertDialog) d).getMessage().toString())));
    }
}
