// Stands in for the TV's UPnP MediaRenderer (DLNA DMR), built with jUPnP: AVTransport:1 and RenderingControl:1 on
// 127.0.0.1. It keeps its own state: SetAVTransportURI takes the URI and the DIDL-Lite metadata (the track duration
// comes from res@duration, H:MM:SS; a URI that is not http:// is refused); Play fetches the URI over HTTP as a TV
// does and plays it (the position runs on the clock) or stops with an error when the fetch fails; Pause, Stop, Seek
// (REL_TIME), GetPositionInfo, Get/SetVolume, SetMute. A track whose end is reached stops. Changes of state, volume or
// mute, and the URI a SetAVTransportURI sets (AVTransportURI, CurrentTrackURI), go out as GENA LastChange events
// (gathered every 400 ms), so a new URI always gives a LastChange unlike the one before. While it runs, the TV
// stand-in's BUTTON_PAUSE, BUTTON_PLAY and BUTTON_EXIT pause, resume and stop what it plays (TVStandIn.playbackKeys).
// start() also points the UPnP settings of the process (milatia.upnp.interface, milatia.ssdp.port) at the loopback and
// a free port when they are unset. The TV stand-in or a test starts one and stops it.
package stubs;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

public class RendererStandIn {
    static final UnsignedIntegerFourBytes ID = new UnsignedIntegerFourBytes(0);
    static final Pattern DURATION = Pattern.compile("duration=\"([^\"]*)\"");

    private UpnpService upnpService;
    private LastChangeAwareServiceManager<Transport> transportManager;
    private LastChangeAwareServiceManager<Rendering> renderingManager;
    private ScheduledExecutorService clock;
    /** When the AVTransport service last took a subscription (read its state for the first event). */
    private volatile long subscribed;

    // state, guarded by this
    private String uri = "";
    private String metadata = "";
    private long durationSeconds;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long positionMillis;
    private long playingSince;
    private int volume = 20;
    private boolean mute;
    private String servedContentType;
    private long servedBytes;

    /** Points the UPnP stacks of this process at the loopback, with an SSDP port of their own. */
    public static synchronized void useLoopback() {
        if (System.getProperty("milatia.upnp.interface") == null) {
            System.setProperty("milatia.upnp.interface", "lo");
        }
        if (System.getProperty("milatia.ssdp.port") == null) {
            try (DatagramSocket socket = new DatagramSocket(0)) {
                System.setProperty("milatia.ssdp.port", Integer.toString(socket.getLocalPort()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public RendererStandIn start() throws Exception {
        useLoopback();
        LocalService<Transport> transport = new AnnotationLocalServiceBinder().read(Transport.class);
        transportManager = new LastChangeAwareServiceManager<Transport>(transport, new AVTransportLastChangeParser()) {
            @Override
            protected Transport createServiceInstance() {
                return new Transport();
            }

            @Override
            protected Collection<StateVariableValue> readInitialEventedStateVariableValues() throws Exception {
                subscribed = System.currentTimeMillis();
                return super.readInitialEventedStateVariableValues();
            }
        };
        transport.setManager(transportManager);
        LocalService<Rendering> rendering = new AnnotationLocalServiceBinder().read(Rendering.class);
        renderingManager = new LastChangeAwareServiceManager<Rendering>(rendering, new RenderingControlLastChangeParser()) {
            @Override
            protected Rendering createServiceInstance() {
                return new Rendering();
            }
        };
        rendering.setManager(renderingManager);
        LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("TV stand-in renderer", new ManufacturerDetails("stand-in"),
                        new ModelDetails("Renderer", "TV stand-in media renderer", "1")),
                new LocalService[] { transport, rendering });
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        upnpService.startup();
        upnpService.getRegistry().addDevice(device);
        // jUPnP announces a new device three times, 150 ms apart; start returns once that is over, so
        // control points that start later find it by searching, as they find a TV that has been on
        // the network for a while
        Thread.sleep(700);
        clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleWithFixedDelay(this::tick, 400, 400, TimeUnit.MILLISECONDS);
        TVStandIn.playbackKeys = this::key;
        return this;
    }

    public void stop() {
        TVStandIn.playbackKeys = key -> { };
        if (clock != null) {
            clock.shutdownNow();
            clock = null;
        }
        if (upnpService != null) {
            upnpService.shutdown();
            upnpService = null;
        }
    }

    public synchronized String getURI() {
        return uri;
    }

    public synchronized TransportState getTransportState() {
        return state;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized long getPositionSeconds() {
        return position() / 1000;
    }

    /** The Content-Type the URI was served with at the last Play, null if it could not be fetched. */
    public synchronized String getServedContentType() {
        return servedContentType;
    }

    public synchronized long getServedBytes() {
        return servedBytes;
    }

    private long position() {
        long p = positionMillis + (state == TransportState.PLAYING ? System.currentTimeMillis() - playingSince : 0);
        return durationSeconds > 0 ? Math.min(p, durationSeconds * 1000) : p;
    }

    /**
     * Ends a track whose end is reached, then sends the changes gathered since the last tick as one
     * LastChange event per service: jUPnP drops a LastChange sent within 200 ms of the one before.
     * It drops one within 200 ms of a new subscription too, and a subscription hears changes only
     * once its answer has gone out, so AVTransport's changes wait 400 ms after a subscription.
     */
    private void tick() {
        checkEnd();
        if (System.currentTimeMillis() - subscribed > 400) {
            transportManager.fireLastChange();
        }
        renderingManager.fireLastChange();
    }

    private void checkEnd() {
        synchronized (this) {
            if (state != TransportState.PLAYING || durationSeconds == 0 || position() < durationSeconds * 1000) {
                return;
            }
            positionMillis = 0;
        }
        changeState(TransportState.STOPPED, TransportStatus.OK);
    }

    private void changeState(TransportState newState, TransportStatus status) {
        synchronized (this) {
            positionMillis = position();
            playingSince = System.currentTimeMillis();
            state = newState;
        }
        Transport t = transportManager.getImplementation();
        t.getLastChange().setEventedValue(ID, new AVTransportVariable.TransportState(newState),
                new AVTransportVariable.TransportStatus(status));
    }

    /** A playback key of the TV: pause, resume or stop what plays; in any other state the key does nothing. */
    private void key(String key) {
        TransportState current = getTransportState();
        if (key.equals("BUTTON_PAUSE") && current == TransportState.PLAYING) {
            changeState(TransportState.PAUSED_PLAYBACK, TransportStatus.OK);
        } else if (key.equals("BUTTON_PLAY") && current == TransportState.PAUSED_PLAYBACK) {
            changeState(TransportState.PLAYING, TransportStatus.OK);
        } else if (key.equals("BUTTON_EXIT") && (current == TransportState.PLAYING || current == TransportState.PAUSED_PLAYBACK)) {
            transportManager.getImplementation().stop(ID);
        }
    }

    /** Fetches the URI as a TV does before it plays: true when it is served with a body. */
    private boolean fetch(String location) {
        String type = null;
        long bytes = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            if (connection.getResponseCode() == 200) {
                type = connection.getContentType();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        bytes += n;
                    }
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            type = null;
        }
        synchronized (this) {
            servedContentType = type;
            servedBytes = bytes;
        }
        return type != null && bytes > 0;
    }

    public class Transport extends AbstractAVTransportService {
        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { ID };
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
                throws AVTransportException {
            if (currentURI == null || !currentURI.startsWith("http://")) {
                throw new AVTransportException(AVTransportErrorCode.RESOURCE_NOT_FOUND, "Not an HTTP URI: " + currentURI);
            }
            long duration = 0;
            Matcher m = DURATION.matcher(currentURIMetaData == null ? "" : currentURIMetaData);
            if (m.find()) {
                try {
                    duration = ModelUtil.fromTimeString(m.group(1));
                } catch (RuntimeException e) {
                    duration = 0;
                }
            }
            synchronized (RendererStandIn.this) {
                uri = currentURI;
                metadata = currentURIMetaData == null ? "" : currentURIMetaData;
                durationSeconds = duration;
                positionMillis = 0;
            }
            getLastChange().setEventedValue(ID, new AVTransportVariable.AVTransportURI(URI.create(currentURI)),
                    new AVTransportVariable.CurrentTrackURI(URI.create(currentURI)));
            changeState(TransportState.STOPPED, TransportStatus.OK);
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSPORT_LOCKED);
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            synchronized (RendererStandIn.this) {
                return new MediaInfo(uri, metadata);
            }
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            synchronized (RendererStandIn.this) {
                return new TransportInfo(state);
            }
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            synchronized (RendererStandIn.this) {
                String time = ModelUtil.toTimeString(position() / 1000);
                return new PositionInfo(1, ModelUtil.toTimeString(durationSeconds), metadata, uri, time, time, 0, 0);
            }
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) {
            changeState(TransportState.STOPPED, TransportStatus.OK);
            synchronized (RendererStandIn.this) {
                positionMillis = 0;
            }
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            String location;
            TransportState current;
            synchronized (RendererStandIn.this) {
                location = uri;
                current = state;
            }
            if (current == TransportState.NO_MEDIA_PRESENT) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
            }
            if (current == TransportState.PAUSED_PLAYBACK || fetch(location)) {
                changeState(TransportState.PLAYING, TransportStatus.OK);
            } else {
                changeState(TransportState.STOPPED, TransportStatus.ERROR_OCCURRED);
            }
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            if (getTransportState() != TransportState.PLAYING) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
            }
            changeState(TransportState.PAUSED_PLAYBACK, TransportStatus.OK);
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
            long seconds;
            try {
                seconds = ModelUtil.fromTimeString(target);
            } catch (RuntimeException e) {
                throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET);
            }
            synchronized (RendererStandIn.this) {
                if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
                    throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED);
                }
                if (state == TransportState.NO_MEDIA_PRESENT || (durationSeconds > 0 && seconds > durationSeconds)) {
                    throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET);
                }
                positionMillis = seconds * 1000;
                playingSince = System.currentTimeMillis();
            }
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED);
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED);
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            switch (getTransportState()) {
            case PLAYING:
                return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
            case NO_MEDIA_PRESENT:
                return new TransportAction[0];
            default:
                return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek };
            }
        }
    }

    public class Rendering extends AbstractAudioRenderingControl {
        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { ID };
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] { Channel.Master };
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
            getChannel(channelName);
            synchronized (RendererStandIn.this) {
                return mute;
            }
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
                throws RenderingControlException {
            Channel channel = getChannel(channelName);
            synchronized (RendererStandIn.this) {
                mute = desiredMute;
            }
            getLastChange().setEventedValue(ID, new RenderingControlVariable.Mute(new ChannelMute(channel, desiredMute)));
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
                throws RenderingControlException {
            getChannel(channelName);
            synchronized (RendererStandIn.this) {
                return new UnsignedIntegerTwoBytes(volume);
            }
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
                throws RenderingControlException {
            Channel channel = getChannel(channelName);
            int v = desiredVolume.getValue().intValue();
            if (v > 100) {
                throw new RenderingControlException(org.jupnp.model.types.ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Volume " + v);
            }
            synchronized (RendererStandIn.this) {
                volume = v;
            }
            getLastChange().setEventedValue(ID, new RenderingControlVariable.Volume(new ChannelVolume(channel, v)));
        }
    }
}
