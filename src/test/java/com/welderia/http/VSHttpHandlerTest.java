package com.welderia.http;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The HTTP handler's rules: content type by extension, DLNA headers, 404 for names not served, ranges of videos. */
@RunWith(RobolectricTestRunner.class)
public class VSHttpHandlerTest {
    /**
     * Kept so tearDown can destroy the service.
     */
    private ServiceController<HttpServerServiceImpl> server;
    /**
     * Maps each served name to its file path; a name missing from it gets 404.
     */
    private final HashMap<String, String> served = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Robolectric.buildService(HttpServerServiceImpl.class).create();
        // The binder is cast to HttpServerService to reach addHandler.
        IBinder binder = server.get().onBind(new Intent());
        File dir = Files.createTempDirectory("served").toFile();
        for (String name : new String[] { "a b.jpg", "clip.mp4", "song.mp3" }) {
            File f = new File(dir, name);
            // Ten known bytes, so a range's part is easy to trace.
            Files.write(f.toPath(), "0123456789".getBytes());
            served.put(name, f.getPath());
        }
        ((HttpServerService) binder).addHandler("*", new VSHttpHandler(served));
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private HttpURLConnection get(String path, String range) throws Exception {
        // openConnection does not connect yet, so the Range header can still be set; the request
        // goes out when the code or body is first read.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Util.getFreePortNumber() + path).openConnection();
        // A null range sends a request with no Range header.
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    /**
     * Reads the whole body into memory; the digits are plain ASCII, so the platform charset
     * decodes them.
     */
    private static String body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString();
        }
    }

    @Test
    public void servesByDecodedNameWithTheExtensionsType() throws Exception {
        // "%20" is decoded to a space, so the request matches the name "a b.jpg".
        HttpURLConnection c = get("/a%20b.jpg", null);
        assertEquals(200, c.getResponseCode());
        // The type comes from the extension, and DLNA streaming mode is sent with it.
        assertEquals("image/jpg", c.getContentType());
        assertEquals("Streaming", c.getHeaderField("TransferMode.DLNA.ORG"));
        assertEquals("0123456789", body(c));

        c = get("/song.mp3", null);
        assertEquals("audio/mp3", c.getContentType());
        // An mp3 also gets the DLNA content-features header for MP3.
        assertEquals("DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000",
                c.getHeaderField("contentFeatures.dlna.org"));

        // A name missing from the map is answered 404.
        assertEquals(404, get("/other.jpg", null).getResponseCode());
    }

    @Test
    public void aVideoRangeIsAnsweredWithItsPart() throws Exception {
        // An open-ended range from 4 on a 10-byte file is bytes 4 to 9: status 206, header "bytes
        // 4-9/10", body "456789".
        HttpURLConnection c = get("/clip.mp4", "bytes=4-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 4-9/10", c.getHeaderField("Content-Range"));
        assertEquals("video/mp4", c.getContentType());
        assertEquals("456789", body(c));

        // Without a Range header the same video is sent whole with 200.
        c = get("/clip.mp4", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("0123456789", body(c));
    }
}
