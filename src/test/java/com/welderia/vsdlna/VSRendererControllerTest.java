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
    private final List<Object> calls = new CopyOnWriteArrayList<>();
    private RendererStandIn renderer;

    @After
    public void tearDown() {
        renderer.stop();
        host.shutdown();
    }

    @Test
    public void aRefusedMediaIsAFailedAction() throws Exception {
        System.clearProperty("milatia.ssdp.port");
        renderer = new RendererStandIn().start();
        host.bindable(VSRendererControllerUpnpService.class, AndroidUpnpService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VSRendererController controller = new VSRendererController(activity);
        controller.setEventListener((VSRendererControllerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { VSRendererControllerListener.class }, (proxy, method, args) -> {
                    calls.add(method.getName().equals("deviceAdded") ? args[0] : method.getName());
                    return null;
                }));
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        MediaServerJobTest.waitFor(() -> !calls.isEmpty());
        controller.configureSelectedRenderer((VSDevice) calls.remove(0));

        VSMediaItem item = new VSMediaItem(1, "1", "song", "ftp://127.0.0.1/1.mp3", "audio", "00:03:00", null);
        controller.setMedia(item);
        MediaServerJobTest.waitFor(() -> calls.contains("actionFailed"));
        assertTrue(calls.toString(), !calls.contains("setAVTransportActionPerformed"));

        item.setURI("http://127.0.0.1:8000/1.mp3");
        controller.setMedia(item);
        MediaServerJobTest.waitFor(() -> calls.contains("setAVTransportActionPerformed"));
        assertEquals("http://127.0.0.1:8000/1.mp3", renderer.getURI());
        controller.destroy();
    }
}
