/*
 * Runs MediaActivity against MediaWorld, which starts a TV and a media renderer that the activity
 * discovers; setUp waits until the static MediaActivity.selectedDevice is filled. Each test writes
 * files into a DCIM folder under the cache directory, adds a MediaStore row for one of them and
 * returns that row's Uri to the activity as a picker result. Gestures go to the image/video
 * fragment through direct calls to onFling: the tests fling up to send the selected item, sideways
 * to step through the gallery and down to send the exit key. Results are checked on the renderer
 * (state, URI, served type and bytes, position, volume), on the TV's key log and on the static
 * rendererController.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SeekBar;

import com.milatia.core.dlna.ImageVideoFragment;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.MediaWorld;

/** The media screen finds the TV's renderer and shows photos and videos on it; with Wi-Fi off it says so. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityJobsTest {
    private final MediaWorld world = new MediaWorld();
    private ActivityController<MediaActivity> controller;
    private MediaActivity activity;

    @Before
    public void setUp() throws Exception {
        world.start();
        // setup() runs create, start and resume; world was started just before, so its renderer
        // already runs.
        controller = Robolectric.buildActivity(MediaActivity.class).setup();
        activity = controller.get();
        // Describes the selected device and the progress bar as they are when called; before the
        // video bar exists it says "no bar".
        world.shows = () -> {
            SeekBar bar = (SeekBar) activity.findViewById(R.id.video_item_progress);
            return "selected device: " + MediaActivity.selectedDevice
                    + (bar == null ? "; no bar" : "; bar max " + bar.getMax() + ", progress " + bar.getProgress());
        };
        world.await(() -> MediaActivity.selectedDevice != null);
    }

    @After
    public void tearDown() {
        // the renderer goes first, so no device event reaches the screen while it closes
        world.renderer.stop();
        // Idling runs events already posted before the activity is torn down.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The finally stops world even if destroying the activity throws.
        try {
            controller.pause().stop().destroy();
        } finally {
            world.stop();
        }
    }

    private static String selected(Gallery gallery) {
        // Compared against file names in the tests, so the gallery's items print as their names.
        return gallery.getSelectedItem().toString();
    }

    /** Files in one folder and a MediaStore row for the one picked; returns its content Uri. */
    private Uri folder(String picked, String... names) throws Exception {
        // Every listed file gets the content "data of " plus its name, so for b.jpg the renderer
        // must serve 13 bytes.
        File dir = new File(activity.getCacheDir(), "DCIM");
        dir.mkdirs();
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), ("data of " + name).getBytes());
        }
        ContentValues row = new ContentValues();
        row.put("_data", new File(dir, picked).getPath());
        // A video row gets a duration in milliseconds: 95000 gives the progress bar a maximum of
        // 95 in the video test.
        if (picked.endsWith(".mp4")) row.put("duration", 95000);
        // The picked file's extension chooses the video or the image table; the Uri returned is
        // the new row's.
        Uri table = picked.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return activity.getContentResolver().insert(table, row);
    }

    /** Taps the button, and as the picker answers with the Uri. */
    private void pick(int button, Uri picked) throws Exception {
        activity.findViewById(button).performClick();
        // Takes the intent the button started for a result and checks it is a pick request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // Pausing and stopping before the result, then restarting, follows the order of a real
        // return from another activity, so the result arrives while this one is stopped.
        controller.pause().stop();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        controller.restart().start().resume();
    }

    /** The gallery, once it shows the picked file's folder. */
    private Gallery gallery() throws Exception {
        world.await(() -> activity.findViewById(R.id.gallery) != null
                && ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount() > 0);
        return (Gallery) activity.findViewById(R.id.gallery);
    }

    private void fling(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Both events share a start time, the up comes 100 after the down, and both velocities are
        // 0.
        activity.imageVideoFragment.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0), 0, 0);
    }

    @Test
    public void theTVsRendererIsFound() {
        // The device found is MediaWorld's renderer, checked by its friendly name.
        assertEquals("TV stand-in renderer", MediaActivity.selectedDevice.getDevice().getDetails().getFriendlyName());
    }

    @Test
    public void withNoTVToRebuildTheSearchScreenOpensAndThisOneCloses() {
        VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
        TV tv = communicator.getTV();
        // With no TV set, a MediaActivity that is only created finishes and starts SearchActivity;
        // the finally puts the TV back for the rest of the run and tearDown.
        communicator.setTV(null);
        try {
            MediaActivity orphan = Robolectric.buildActivity(MediaActivity.class).create().get();
            assertTrue(orphan.isFinishing());
            assertEquals(SearchActivity.class.getName(), shadowOf(orphan).getNextStartedActivity().getComponent().getClassName());
        } finally {
            communicator.setTV(tv);
        }
    }

    @Test
    public void aPhotoGoesToTheTVAndBack() throws Exception {
        // The picked image is b.jpg; the gallery holds the folder's three images, a.jpg, b.jpg and
        // c.png, and leaves out d.mp4.
        pick(R.id.images, folder("b.jpg", "a.jpg", "b.jpg", "c.png", "d.mp4"));
        Gallery gallery = gallery();
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals("b.jpg", selected(gallery));
        int b = gallery.getSelectedItemPosition();

        // An upward fling sends the selected photo: the renderer plays its URI and is served
        // image/jpg with the file's 13 bytes.
        fling(100, 500, 100, 100);
        world.await(() -> world.renderer.getTransportState() == TransportState.PLAYING);
        assertTrue(world.renderer.getURI().endsWith("/b.jpg"));
        assertEquals("image/jpg", world.renderer.getServedContentType());
        assertEquals("data of b.jpg".length(), world.renderer.getServedBytes());

        // Each left fling moves one item forward, wrapping over 3: if b.jpg is at 1, two steps
        // reach 0, and one right fling then reaches 2.
        fling(500, 300, 100, 300);
        fling(500, 300, 100, 300);
        assertEquals((b + 2) % 3, gallery.getSelectedItemPosition());
        fling(100, 300, 500, 300);
        assertEquals((b + 1) % 3, gallery.getSelectedItemPosition());

        // Once the renderer plays, a downward fling sends BUTTON_EXIT to the TV, and the gallery's
        // selection is back on b.jpg, the photo that was sent.
        world.await(() -> MediaActivity.rendererController.getRendererState() == TransportState.PLAYING);
        fling(100, 100, 100, 500);
        world.await(() -> world.tv.keysPressed().contains("BUTTON_EXIT"));
        assertEquals("b.jpg", selected(gallery));
    }

    @Test
    public void aVideoPlaysWithProgressSeekVolumeAndKeys() throws Exception {
        pick(R.id.videos, folder("clip.mp4", "clip.mp4", "other.jpg"));
        // Picking a video shows only videos, so other.jpg is left out and one item remains.
        assertEquals(1, gallery().getAdapter().getCount());

        fling(100, 500, 100, 100);
        world.await(() -> world.renderer.getTransportState() == TransportState.PLAYING);
        assertEquals("video/mp4", world.renderer.getServedContentType());
        SeekBar progress = (SeekBar) activity.findViewById(R.id.video_item_progress);
        // The bar's maximum is the row's 95000 ms duration in seconds.
        world.await(() -> progress.getMax() == 95);

        progress.setProgress(60);
        // setProgress from code does not call onStopTrackingTouch, so the test calls it as a
        // lifted finger would; the seek must reach the renderer, and the bar then follows it.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        world.await(() -> world.renderer.getPositionSeconds() >= 60);
        world.await(() -> progress.getProgress() >= 60);
        // A tolerance of 3 allows for playback moving on between the seek and the check.
        assertEquals(60, progress.getProgress(), 3);

        SeekBar volume = (SeekBar) activity.findViewById(R.id.volumeseekBar);
        volume.setProgress(42);
        // The same for volume: the listener is called by hand, and the renderer must then report
        // 42.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        world.await(() -> world.renderer.getVolume() == 42);

        // the keys go to the TV, which pauses, resumes and stops its renderer; the app hears each state
        activity.findViewById(R.id.imageVideoPauseButton).performClick();
        world.await(() -> MediaActivity.rendererController.getRendererState() == TransportState.PAUSED_PLAYBACK);
        activity.findViewById(R.id.imageVideoPlayButton).performClick();
        world.await(() -> MediaActivity.rendererController.getRendererState() == TransportState.PLAYING);
        activity.findViewById(R.id.imageVideoStopButton).performClick();
        world.await(() -> MediaActivity.rendererController.getRendererState() == TransportState.STOPPED);
    }

    @Test
    public void aSecondVideoShowsItsOwnLengthAndPosition() throws Exception {
        Uri clip = folder("clip.mp4", "clip.mp4", "next.mp4");
        // A second video row with a 40000 ms duration, for a bar maximum of 40; it is not the
        // picked row.
        ContentValues next = new ContentValues();
        next.put("_data", new File(activity.getCacheDir(), "DCIM/next.mp4").getPath());
        next.put("duration", 40000);
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, next);
        pick(R.id.videos, clip);
        assertEquals(2, gallery().getAdapter().getCount());
        SeekBar progress = (SeekBar) activity.findViewById(R.id.video_item_progress);

        fling(100, 500, 100, 100);
        world.await(() -> progress.getMax() == 95
                && MediaActivity.rendererController.getRendererState() == TransportState.PLAYING);
        // A left fling steps to next.mp4 and an upward one sends it; the bar's maximum must go
        // from 95 to 40 along with the new URI.
        fling(500, 300, 100, 300);
        fling(100, 500, 100, 100);
        world.await(() -> world.renderer.getURI().endsWith("/next.mp4") && progress.getMax() == 40);
        // and the bar follows its position
        world.await(() -> progress.getProgress() >= 2
                && progress.getProgress() <= world.renderer.getPositionSeconds() + 1);
    }

    @Test
    public void withWiFiOffAPickedPhotoShowsTheWiFiDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports Wi-Fi disconnected before the photo is picked.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pick(R.id.images, folder("a.jpg", "a.jpg"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog title is compared as literal text.
        assertEquals("Connection Problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // continue anyway, Wi-Fi comes back, and the same photo picked again shows
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After continuing, Wi-Fi is reported connected again.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // folder writes a.jpg again and adds another row; picking it now reaches the gallery with
        // a.jpg selected.
        pick(R.id.images, folder("a.jpg", "a.jpg"));
        assertEquals("a.jpg", selected(gallery()));
    }
}
