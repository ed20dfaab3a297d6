package com.welderia.vsdlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welderia.entity.VSMediaItem;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RendererStandIn;
import testing.ServiceHost;

/** The renderer controller's rule: a media the renderer refuses is reported as a failed action, not as set. */
@RunWith(RobolectricTestRunner.class)
public class VSRendererControllerTest {
    private final ServiceHost host = new ServiceHost();
    /**
     * Filled on callback threads: a device object for deviceAdded, otherwise the method's name.
     */
    private final List<Object> calls = new CopyOnWriteArrayList<>();
    private RendererStandIn renderer;

    @After
    public void tearDown() {
        // renderer is set by found(), which every test calls, so it is not null here.
        renderer.stop();
        host.shutdown();
    }

    /** The renderer stand-in on the loopback, and a controller on the app's UPnP service that has found it. */
    private VSRendererController found(Activity activity) throws Exception {
        System.clearProperty("milatia.ssdp.port");
        renderer = new RendererStandIn().start();
        host.bindable(VSRendererControllerUpnpService.class, AndroidUpnpService.class);
        VSRendererController controller = started(activity);
        // The first recorded call is expected to be the device added, which the tests take with
        // calls.remove(0).
        MediaServerJobTest.waitFor(() -> !calls.isEmpty(), calls);
        return controller;
    }

    /** A controller whose listener records each call (a device added as the device). */
    private VSRendererController started(Activity activity) {
        VSRendererController controller = new VSRendererController(activity);
        controller.setEventListener((VSRendererControllerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { VSRendererControllerListener.class }, (proxy, method, args) -> {
                    // Returning null is enough because the listener's methods return nothing.
                    calls.add(method.getName().equals("deviceAdded") ? args[0] : method.getName());
                    return null;
                }));
        controller.start();
        // Runs the main looper's posts, including the service connection that lets the controller
        // start searching.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aRefusedMediaIsAFailedAction() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VSRendererController controller = found(activity);
        controller.configureSelectedRenderer((VSDevice) calls.remove(0));

        VSMediaItem item = new VSMediaItem(1, "1", "song", "ftp://127.0.0.1/1.mp3", "audio", "00:03:00", null);
        // The ftp URI must end in actionFailed, and setAVTransportActionPerformed must not appear.
        controller.setMedia(item);
        MediaServerJobTest.waitFor(() -> calls.contains("actionFailed"), calls);
        assertTrue(calls.toString(), !calls.contains("setAVTransportActionPerformed"));

        // The same item with an http URI is accepted, and the renderer then holds exactly that
        // URI.
        item.setURI("http://127.0.0.1:8000/1.mp3");
        controller.setMedia(item);
        MediaServerJobTest.waitFor(() -> calls.contains("setAVTransportActionPerformed"), calls);
        assertEquals("http://127.0.0.1:8000/1.mp3", renderer.getURI());
        controller.destroy();
    }

    @Test
    public void aURIWithQueryParametersReachesTheRendererAsItIs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VSRendererController controller = found(activity);
        controller.configureSelectedRenderer((VSDevice) calls.remove(0));

        VSMediaItem item = new VSMediaItem(1, "1", "song", "http://127.0.0.1:8000/1.mp3?a=1&b=2", "audio", "00:03:00", null);
        controller.setMedia(item);
        MediaServerJobTest.waitFor(() -> calls.contains("setAVTransportActionPerformed"), calls);
        // The ampersands and the query must reach the renderer unchanged.
        assertEquals("http://127.0.0.1:8000/1.mp3?a=1&b=2", renderer.getURI());
        controller.destroy();
    }

    @Test
    public void aControllerOnTheRunningServiceHearsOfTheRendererItKnows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VSRendererController first = found(activity);
        // Both controllers' listeners write to this one list, so it is cleared to count only what
        // arrives after the second start.
        calls.clear();
        // the service's stack knows the renderer already: its answer to the new search adds nothing
        VSRendererController second = started(activity);
        MediaServerJobTest.waitFor(() -> !calls.isEmpty(), calls);
        // The first call after the second start must still be a device, even though the stack
        // already knew the renderer.
        assertTrue(calls.toString(), calls.get(0) instanceof VSDevice);
        second.destroy();
        first.destroy();
    }
}
