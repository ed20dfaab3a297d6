// Stands in for Cling's org.fourthline.cling.android.AndroidUpnpServiceConfiguration and its httpcore transport,
// which jUPnP 2.7.1 does not have. jUPnP's own transport is a Jetty servlet container that is one per process, so
// two UPnP stacks in one process (the app's and a device's) would share one HTTP server; this one gives each stack
// its own httpcore server and client. Settings: milatia.upnp.interface (the one network interface to use, loopback
// allowed; unset = jUPnP's choice) and milatia.ssdp.port (the SSDP multicast port; default 1900).
package org.jupnp.android;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultBHttpClientConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.impl.io.DefaultHttpRequestParserFactory;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.RequestContent;
import org.apache.http.util.EntityUtils;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.Connection;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;
import org.jupnp.transport.spi.UpnpStream;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        super(0, 0, false);
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                String name = System.getProperty("milatia.upnp.interface");
                return name == null ? super.isUsableNetworkInterface(iface) : iface.isUp() && iface.getName().equals(name);
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                // With the property set, every IPv4 address of the chosen interface counts as
                // usable, loopback included, whereas jUPnP's own test also drops loopback
                // addresses.
                return System.getProperty("milatia.upnp.interface") == null ? super.isUsableAddress(iface, address)
                        : address instanceof Inet4Address;
            }

            @Override
            public int getMulticastPort() {
                return Integer.getInteger("milatia.ssdp.port", super.getMulticastPort());
            }
        };
    }

    @Override
    public DatagramIO createDatagramIO(final NetworkAddressFactory networkAddressFactory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
            @Override
            public synchronized void init(InetAddress bindAddress, int bindPort, Router router, DatagramProcessor processor)
                    throws InitializationException {
                super.init(bindAddress, bindPort, router, processor);
                try {
                    // multicasts leave through the interface of the bind address
                    socket.setNetworkInterface(NetworkInterface.getByInetAddress(bindAddress));
                } catch (SocketException e) {
                    throw new InitializationException("Could not use the interface of " + bindAddress, e);
                }
            }

            @Override
            public synchronized void send(DatagramPacket datagram) {
                if (datagram.getAddress().isMulticastAddress()) {
                    // jUPnP addresses its SSDP searches and notifications to port 1900, so
                    // multicasts are redirected here to the configured port; Cling's configuration
                    // sends them to the packet's port unchanged.
                    datagram.setPort(networkAddressFactory.getMulticastPort());
                }
                super.send(datagram);
            }
        };
    }

    @Override
    public StreamClient createStreamClient() {
        return new HttpCoreStreamClient(new AbstractStreamClientConfiguration(getSyncProtocolExecutorService()) {
        });
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        final int port = networkAddressFactory.getStreamListenPort();
        return new HttpCoreStreamServer(new StreamServerConfiguration() {
            public int getListenPort() {
                return port;
            }
        });
    }

    /** Sends each request on a new connection and reads the whole response. */
    static class HttpCoreStreamClient implements StreamClient<StreamClientConfiguration> {
        final StreamClientConfiguration configuration;
        final Set<Socket> open = ConcurrentHashMap.newKeySet();

        HttpCoreStreamClient(StreamClientConfiguration configuration) {
            this.configuration = configuration;
        }

        public StreamResponseMessage sendRequest(StreamRequestMessage message) {
            URI uri = message.getUri();
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            BasicHttpEntityEnclosingRequest request =
                    new BasicHttpEntityEnclosingRequest(message.getOperation().getHttpMethodName(), path);
            for (Map.Entry<String, List<String>> header : message.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    if (!header.getKey().equalsIgnoreCase("Content-Length")) {
                        request.addHeader(header.getKey(), value);
                    }
                }
            }
            if (!request.containsHeader("Host")) {
                request.addHeader("Host", uri.getHost() + ":" + port);
            }
            if (message.hasBody()) {
                request.setEntity(new ByteArrayEntity(message.getBodyBytes()));
            }
            int timeout = configuration.getTimeoutSeconds() * 1000;
            try (Socket socket = new Socket()) {
                open.add(socket);
                socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
                socket.setSoTimeout(timeout);
                DefaultBHttpClientConnection connection = new DefaultBHttpClientConnection(8192);
                connection.bind(socket);
                HttpRequestExecutor executor = new HttpRequestExecutor();
                HttpCoreContext context = HttpCoreContext.create();
                executor.preProcess(request, new ImmutableHttpProcessor(new RequestContent()), context);
                HttpResponse response = executor.execute(request, connection, context);
                StreamResponseMessage responseMessage = new StreamResponseMessage(new UpnpResponse(
                        response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()));
                responseMessage.setHeaders(toUpnpHeaders(response.getAllHeaders()));
                if (response.getEntity() != null) {
                    setBody(responseMessage, EntityUtils.toByteArray(response.getEntity()));
                }
                connection.close();
                return responseMessage;
            } catch (IOException | HttpException e) {
                return null;
            } finally {
                open.removeIf(Socket::isClosed);
            }
        }

        /** Aborts the requests in flight, so the router is free to shut down. */
        public void stop() {
            for (Socket socket : open) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }

        public StreamClientConfiguration getConfiguration() {
            return configuration;
        }
    }

    /** An HTTP server on the bind address; each request goes through the router's protocols. */
    static class HttpCoreStreamServer implements StreamServer<StreamServerConfiguration>, HttpRequestHandler {
        final StreamServerConfiguration configuration;
        Router router;
        HttpServer server;

        HttpCoreStreamServer(StreamServerConfiguration configuration) {
            this.configuration = configuration;
        }

        public synchronized void init(InetAddress bindAddress, Router router) throws InitializationException {
            this.router = router;
            // httpcore's own request factory knows only the plain HTTP methods; UPnP adds SUBSCRIBE,
            // UNSUBSCRIBE and NOTIFY, so every request is read as one that may carry a body
            HttpRequestFactory anyMethod = new HttpRequestFactory() {
                public HttpRequest newHttpRequest(RequestLine requestLine) {
                    return new BasicHttpEntityEnclosingRequest(requestLine);
                }

                public HttpRequest newHttpRequest(String method, String uri) {
                    return new BasicHttpEntityEnclosingRequest(method, uri);
                }
            };
            server = ServerBootstrap.bootstrap().setLocalAddress(bindAddress)
                    .setListenerPort(configuration.getListenPort()).registerHandler("*", this)
                    .setConnectionFactory(new DefaultBHttpServerConnectionFactory(ConnectionConfig.DEFAULT, null, null,
                            new DefaultHttpRequestParserFactory(null, anyMethod), null))
                    .create();
            try {
                server.start();
            } catch (IOException e) {
                throw new InitializationException("Could not start the HTTP server on " + bindAddress, e);
            }
        }

        public synchronized int getPort() {
            return server.getLocalPort();
        }

        public void run() {
        }

        public synchronized void stop() {
            server.shutdown(1, TimeUnit.SECONDS);
        }

        public StreamServerConfiguration getConfiguration() {
            return configuration;
        }

        public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
            StreamRequestMessage requestMessage = new StreamRequestMessage(
                    UpnpRequest.Method.getByHttpName(request.getRequestLine().getMethod()),
                    URI.create(request.getRequestLine().getUri()));
            requestMessage.setHeaders(toUpnpHeaders(request.getAllHeaders()));
            if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
                setBody(requestMessage, EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity()));
            }
            final HttpInetConnection connection = (HttpInetConnection) HttpCoreContext.adapt(context).getConnection();
            requestMessage.setConnection(new Connection() {
                public boolean isOpen() {
                    return connection.isOpen();
                }

                public InetAddress getRemoteAddress() {
                    return connection.getRemoteAddress();
                }

                public InetAddress getLocalAddress() {
                    return connection.getLocalAddress();
                }
            });
            Stream stream = new Stream(router);
            StreamResponseMessage responseMessage = stream.process(requestMessage);
            if (responseMessage == null) {
                response.setStatusCode(404);
                return;
            }
            response.setStatusCode(responseMessage.getOperation().getStatusCode());
            response.setReasonPhrase(responseMessage.getOperation().getStatusMessage());
            for (Map.Entry<String, List<String>> header : responseMessage.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    if (!header.getKey().equalsIgnoreCase("Content-Length")) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            if (responseMessage.hasBody()) {
                HttpEntity entity = new ByteArrayEntity(responseMessage.getBodyBytes());
                response.setEntity(entity);
            }
            stream.sent(responseMessage);
        }
    }

    /** Runs one request through the protocols in the server's own thread. */
    static class Stream extends UpnpStream {
        Stream(Router router) {
            super(router.getProtocolFactory());
        }

        public void run() {
        }

        void sent(StreamResponseMessage responseMessage) {
            responseSent(responseMessage);
        }
    }

    static UpnpHeaders toUpnpHeaders(Header[] headers) {
        UpnpHeaders upnpHeaders = new UpnpHeaders();
        for (Header header : headers) {
            upnpHeaders.add(header.getName(), header.getValue());
        }
        return upnpHeaders;
    }

    static void setBody(UpnpMessage<?> message, byte[] body) throws IOException {
        if (message.isContentTypeMissingOrText()) {
            message.setBodyCharacters(body);
        } else if (body.length > 0) {
            message.setBody(UpnpMessage.BodyType.BYTES, body);
        }
    }
}
