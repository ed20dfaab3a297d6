/*
 * Checks VSMediaContentDirectory against a database filled in setUp with three audio rows and one
 * video row. Browsing covers the root's containers, paging with a start index and a count, and an
 * unknown id. Searching covers a class criterion written with derivedfrom and with =.
 */
package com.welderia.vsdlna;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content directory's rules: the root's three containers, paging within a container, search by class. */
@RunWith(RobolectricTestRunner.class)
public class VSMediaContentDirectoryTest {
    private final VSMediaContentDirectory directory = new VSMediaContentDirectory();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        VSMediaDataSource medias = new VSMediaDataSource(context);
        // The data source is opened for the inserts and closed before the directory gets the
        // context it reads from.
        medias.open();
        for (int i = 1; i <= 3; i++) {
            // Songs 1 to 3 get durations 00:02:01 to 00:02:03, so the duration shows which row
            // came back in which place.
            medias.addMedia("" + i, "song " + i, "http://127.0.0.1:8000/" + i + ".mpeg", "00:02:0" + i, "audio", "local", "audio/mpeg");
        }
        medias.addMedia("7", "clip", "http://127.0.0.1:8000/7.mp4", "00:01:35", "video", "local", "video/mp4");
        medias.close();
        directory.setContext(context);
    }

    private static DIDLContent didl(BrowseResult result) throws Exception {
        // Parses the DIDL-Lite XML of the result, so the test can check titles and resources
        // rather than strings.
        return new DIDLParser().parse(result.getResult());
    }

    @Test
    public void browsesTheRootAndPagesAContainer() throws Exception {
        // The browse arguments are object id, flag, filter, first result, maximum count and sort
        // criteria; a maximum of 0 returns every child.
        BrowseResult root = directory.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null);
        assertEquals(3, root.getTotalMatchesLong());
        assertEquals("Videos", didl(root).getContainers().get(0).getTitle());

        // With first result 1 and maximum 1, only the second of the three songs is returned: the
        // count is 1 while the total stays 3.
        BrowseResult page = directory.browse("8888", BrowseFlag.DIRECT_CHILDREN, "*", 1, 1, null);
        assertEquals(1, page.getCountLong());
        assertEquals(3, page.getTotalMatchesLong());
        assertEquals("song 2", didl(page).getItems().get(0).getTitle());

        // Starting at index 2 with no limit leaves one of the three songs, song 3.
        BrowseResult all = directory.browse("8888", BrowseFlag.DIRECT_CHILDREN, "*", 2, 0, null);
        assertEquals(1, didl(all).getItems().size());
        // An id that names no container gives an empty result rather than an error.
        assertEquals(0, directory.browse("42", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getTotalMatchesLong());
    }

    @Test
    public void searchesByTheQuotedClass() throws Exception {
        // Only the single video row matches the video class.
        DIDLContent videos = didl(directory.search("0", "upnp:class derivedfrom \"object.item.videoItem\"", "*", 0, 0, null));
        assertEquals(1, videos.getItems().size());
        assertEquals("http://127.0.0.1:8000/7.mp4", videos.getItems().get(0).getFirstResource().getValue());

        DIDLContent songs = didl(directory.search("0", "upnp:class = \"object.item.audioItem\"", "*", 0, 0, null));
        assertEquals(3, songs.getItems().size());
        // The third song found has duration 00:02:03, so search results keep the insertion order.
        assertEquals("00:02:03", songs.getItems().get(2).getFirstResource().getDuration());
    }
}
