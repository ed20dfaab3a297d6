/*
 * Runs the app's media server and a browsing controller in one test JVM, and checks that one audio
 * row inserted into MediaStore can be found and browsed over UPnP. The row is read back through
 * LocalUtil and added to VSMediaServer, and then the server starts. VSServerController discovers
 * the server, browses the root and then the container the root lists second. The listener
 * callbacks arrive on other threads, so they only record into thread-safe fields, and waitFor
 * polls those fields from the test thread.
 */
package com.welderia.vsdlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.welderia.entity.VSMediaItem;
import com.welderia.http.LocalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RendererStandIn;
import testing.MediaStoreRows;
import testing.ServiceHost;

/** VSMediaServer serves the phone's media; VSServerController browses it from another UPnP stack. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerJobTest {
    private final ServiceHost host = new ServiceHost();
    /**
     * Copy-on-write lists, because the listener adds to them on UPnP callback threads while the
     * test thread polls and reads them.
     */
    private final List<VSDevice> servers = new CopyOnWriteArrayList<>();
    private final List<String> browsed = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that the lists a callback thread stores here are seen by the test thread that
     * asserts on them.
     */
    private volatile List<Container> containers;
    private volatile List<Item> items;

    @After
    public void tearDown() {
        // Stops whatever services the host bound during the test, so that none of them carry over
        // to the next test.
        host.shutdown();
    }

    @Test
    public void phoneMediaIsServedAndBrowsed() throws Exception {
        RendererStandIn.useLoopback();
        MediaStoreRows.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues song = new ContentValues();
        song.put("title", "Song One");
        song.put("_data", "/sdcard/Music/one.mp3");
        song.put("mime_type", "audio/mpeg");
        song.put("duration", 125000);
        song.put("_size", 4000);
        // The row to be served; LocalUtil reads it back through the same content resolver below.
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        VSMediaServer server = new VSMediaServer(activity);
        // Each audio row becomes a VSMediaItem whose URI is built from this base; addMedia must
        // accept every item before the server starts.
        for (VSMediaItem item : new LocalUtil(activity, "http://127.0.0.1:8000/").getAllAudios()) {
            assertTrue(server.addMedia(item, false));
        }
        // Both UPnP services are made bindable before server.start() and controller.start(), which
        // come after them.
        host.bindable(VSRendererControllerUpnpService.class, AndroidUpnpService.class);
        host.bindable(VSServerControllerUpnpService.class, AndroidUpnpService.class);
        server.start();

        VSServerController controller = new VSServerController(activity);
        controller.setEventListener(new VSServerControllerListener() {
            public void deviceAdded(VSDevice device) {
                // Only the server under test is kept; any other device the controller announces is
                // ignored.
                if (device.getDevice().getDetails().getFriendlyName().equals("WelderiaMediaShare-Android")) {
                    servers.add(device);
                }
            }

            public void deviceRemoved(VSDevice device) {
            }

            public void elementsAdded(List<Container> c, List<Item> i) {
                containers = new ArrayList<>(c);
                items = new ArrayList<>(i);
            }

            public void browseActionSuccess(String parentId) {
                browsed.add(parentId);
            }

            public void browseActionNoContent() {
                browsed.add("none");
            }

            public void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                browsed.add("failed " + defaultMsg);
            }
        });
        controller.start();
        // Runs the main looper's pending posts, such as the service connections, so that discovery
        // can begin.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !servers.isEmpty(), servers);

        // Selects the first matching server; waitFor above ensures that the list is not empty.
        controller.configureSelectedServer(servers.get(0));
        controller.browse("0");
        // The test reads containers once browseActionSuccess is recorded, so it relies on
        // elementsAdded being delivered before that callback.
        waitFor(() -> browsed.size() == 1, browsed);
        assertEquals("[0]", browsed.toString());
        assertEquals(3, containers.size());
        // The root lists three containers, and the one at index 1 has id 8888; browsing that id
        // next yields the audio items.
        assertEquals("8888", containers.get(1).getId());

        controller.browse("8888");
        waitFor(() -> browsed.size() == 2, browsed);
        assertEquals("8888", browsed.get(1));
        assertEquals(1, items.size());
        assertEquals("Song One", items.get(0).getTitle());
        // The item's URI comes from the LocalUtil base and ends in the mime subtype, mpeg for the
        // audio/mpeg row.
        assertEquals("http://127.0.0.1:8000/1.mpeg", controller.getItemURI(items.get(0)));
        controller.destroy();
        server.stop();
    }

    /** Waits up to 15 s for the condition; a time-out says what was seen so far. */
    static void waitFor(java.util.function.BooleanSupplier condition, Object seen) throws InterruptedException {
        // The deadline is 15000 ms of wall-clock time, polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Evaluates the condition once more, so a condition that turns true right at the deadline
        // still passes; the message shows seen's toString at this moment.
        assertTrue("timed out; saw " + seen, condition.getAsBoolean());
    }
}
