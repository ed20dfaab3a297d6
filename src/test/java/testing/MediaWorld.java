package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.milatia.core.main.MediaActivity;
import com.welderia.http.HttpServerService;
import com.welderia.http.HttpServerServiceImpl;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSRendererControllerUpnpService;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.jupnp.android.AndroidUpnpService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.RendererStandIn;
import stubs.TVStandIn;

/**
 * What the media screens need around them: the stand-in TV (connected) with its renderer, Wi-Fi on
 * 127.0.0.1, the MediaStore rows provider and the host of the app's services.
 */
public class MediaWorld {
    public final Application app = RuntimeEnvironment.getApplication();
    public final TVStandIn tv = new TVStandIn();
    public final RendererStandIn renderer = new RendererStandIn();
    public final ServiceHost services = new ServiceHost();
    public MediaStoreRows media;

    public MediaWorld start() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        media = MediaStoreRows.install();
        // an SSDP port of this test's own, so no stack of an earlier test answers its searches
        System.clearProperty("milatia.ssdp.port");
        RendererStandIn.useLoopback();
        tv.start();
        renderer.start();
        VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
        communicator.init(app);
        communicator.setTV(communicator.createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
        communicator.startConnection();
        services.bindable(VSRendererControllerUpnpService.class, AndroidUpnpService.class);
        services.bindable(HttpServerServiceImpl.class, HttpServerService.class);
        return this;
    }

    public void stop() {
        renderer.stop();
        services.shutdown();
        AppHost.finishBackgroundTasks();
        VSSuperTVCommunicator.getInstance().setTV(null);
        tv.stop();
    }

    /** What the test's screen shows, for a wait that times out (the test sets it). */
    public Supplier<String> shows = () -> "";

    /**
     * Lets the main looper and the app's services run until the condition holds, for at most 15 seconds; a time-out
     * says what the renderer, the app and the screen were at.
     */
    public void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            services.run();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; renderer: " + renderer.getTransportState() + " " + renderer.getURI() + " at "
                    + renderer.getPositionSeconds() + " s; app's renderer state: "
                    + (MediaActivity.rendererController == null ? null : MediaActivity.rendererController.getRendererState())
                    + "; TV keys: " + tv.keysPressed() + "; " + shows.get(), System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
