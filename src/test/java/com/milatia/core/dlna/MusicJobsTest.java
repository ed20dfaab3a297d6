/*
 * Drives the media screen and the music picker against a simulated media world with a TV renderer.
 * Setup writes three small song files and their media-store rows, plus a Rock genre holding two of
 * them. Each test opens the picker from the media screen's Audios button and checks the lists its
 * tabs show. The longer test then returns to the media screen and follows playback, volume,
 * seeking, shuffle, repeat and track order on the renderer. Teardown stops the renderer first,
 * then destroys any open activities, and stops the world last.
 */
package com.milatia.core.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.milatia.core.main.MediaActivity;
import com.vox.milatia.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.MediaWorld;

/** Songs picked in the picker's tabs play on the TV, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private final MediaWorld world = new MediaWorld();
    private ActivityController<MediaActivity> media;
    private ActivityController<MusicPickerFragmentActivity> picker;

    @Before
    public void setUp() throws Exception {
        world.start();
        media = Robolectric.buildActivity(MediaActivity.class).setup();
        // The media screen must have a selected renderer before songs can be sent to it.
        world.await(() -> MediaActivity.selectedDevice != null);
        File dir = new File(media.get().getCacheDir(), "Music");
        dir.mkdirs();
        // Each entry is title, artist, album: Ann has two songs, Bob one, album Second holds two,
        // and album First holds one.
        String[][] songs = { { "One", "Ann", "First" }, { "Two", "Ann", "Second" }, { "Three", "Bob", "Second" } };
        for (String[] s : songs) {
            File file = new File(dir, s[0] + ".mp3");
            Files.write(file.toPath(), ("sound of " + s[0]).getBytes());
            ContentValues row = new ContentValues();
            row.put("title", s[0]);
            row.put("artist", s[1]);
            // The key columns get the plain names so that artist and album grouping sees Ann and
            // Second as single entries.
            row.put("artist_key", s[1]);
            row.put("album", s[2]);
            row.put("album_key", s[2]);
            row.put("_data", file.getPath());
            row.put("mime_type", "audio/mpeg");
            row.put("duration", 30000);
            row.put("_size", file.length());
            row.put("is_music", 1);
            // Rows are inserted in array order, so One, Two and Three are the first, second and
            // third audio rows.
            media.get().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        ContentValues genre = new ContentValues();
        genre.put("name", "Rock");
        Uri rock = media.get().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre);
        // Ids 1 and 3 are taken to be One and Three, the first and third rows inserted, so the
        // Rock genre holds two songs.
        for (int audio : new int[] { 1, 3 }) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audio);
            media.get().getContentResolver().insert(
                    MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(rock.getLastPathSegment())), member);
        }
    }

    @After
    public void tearDown() {
        // the renderer goes first, so no device event reaches the screen while it closes
        world.renderer.stop();
        // Runs whatever the main looper already holds before any activity is torn down.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            // The picker is null when a test never opened it, or when it was already destroyed and
            // cleared in the test.
            if (picker != null) {
                picker.pause().stop().destroy();
            }
            media.pause().stop().destroy();
        } finally {
            // The world is stopped even if destroying an activity throws, so its servers do not
            // outlive the test.
            world.stop();
        }
    }

    /**
     * Returns null until the tab that owns the list has built its view, which is why callers await
     * a non-null result.
     */
    private ListView list(int id) {
        return (ListView) picker.get().findViewById(id);
    }

    /** Audios on the media screen opens the picker, as the app does; the picker shows its songs tab. */
    private void openPicker() throws Exception {
        media.get().findViewById(R.id.audios).performClick();
        // Robolectric records the started intent instead of launching it, so the intent is taken
        // and used to build the picker by hand.
        world.await(() -> shadowOf(media.get()).peekNextStartedActivity() != null);
        Intent open = shadowOf(media.get()).getNextStartedActivity();
        // The media screen is paused, as it would be with the picker on top of it.
        media.pause();
        picker = Robolectric.buildActivity(MusicPickerFragmentActivity.class, open).setup();
        world.await(() -> list(R.id.fragment_music_picker_songs_listView) != null);
    }

    @Test
    public void anArtistsSongsShowInThePickerRecreatedByARotation() throws Exception {
        openPicker();
        // The recreate stands in for a rotation, and the artists tab must still work in the new
        // instance.
        picker.recreate();
        picker.get().getActionBar().setSelectedNavigationItem(0);
        world.await(() -> list(R.id.fragment_music_picker_artists_listView) != null);
        // The first artist row must lead to two songs, and only Ann has two.
        list(R.id.fragment_music_picker_artists_listView).performItemClick(null, 0, 0);
        world.await(() -> list(R.id.fragment_music_picker_songs_listView).getAdapter().getCount() == 2);
    }

    @Test
    public void songsArePickedInTheTabsAndPlayedOnTheTV() throws Exception {
        openPicker();
        assertEquals(3, list(R.id.fragment_music_picker_songs_listView).getAdapter().getCount());

        picker.get().getActionBar().setSelectedNavigationItem(0);
        world.await(() -> list(R.id.fragment_music_picker_artists_listView) != null);
        // Two artists, Ann and Bob, and below that two albums, First and Second, come from the
        // three rows inserted in setup.
        assertEquals(2, list(R.id.fragment_music_picker_artists_listView).getAdapter().getCount());
        picker.get().getActionBar().setSelectedNavigationItem(1);
        world.await(() -> list(R.id.fragment_music_picker_albums_listView) != null);
        assertEquals(2, list(R.id.fragment_music_picker_albums_listView).getAdapter().getCount());

        picker.get().getActionBar().setSelectedNavigationItem(4);
        world.await(() -> list(R.id.fragment_music_picker_genres_listView) != null);
        // Rock is the only genre, so row 0 is it, and its songs list shows One and Three.
        list(R.id.fragment_music_picker_genres_listView).performItemClick(null, 0, 0);
        world.await(() -> list(R.id.fragment_music_picker_songs_listView).getAdapter().getCount() == 2);
        ((CheckBox) picker.get().findViewById(R.id.fragment_music_picker_songs_select_all_check_box)).setChecked(true);
        // Select-all adds both listed songs to the shared static playlist.
        assertEquals(2, MusicPlayerFragment.selectedPlayList.size());

        picker.get().getActionBar().setSelectedNavigationItem(5);
        world.await(() -> picker.get().findViewById(R.id.search_songs_view) != null);
        SearchView search = (SearchView) picker.get().findViewById(R.id.search_songs_view);
        // The songs list id is also used by the songs tab, so the results list is looked up next
        // to the search view and not from the activity.
        ListView results = (ListView) ((android.view.View) search.getParent()).findViewById(R.id.fragment_music_picker_songs_listView);
        search.setQuery("Two", false);
        world.await(() -> results.getAdapter().getCount() == 1);
        ((CheckBox) results.getAdapter().getView(0, null, results).findViewById(R.id.checkBoxMusics)).performClick();
        assertEquals(3, MusicPlayerFragment.selectedPlayList.size());

        picker.pause().stop().destroy();
        picker = null;
        // Closing the picker and resuming the media screen follows the return from the picker.
        media.resume();
        // Play waits until the media server service is registered, because the renderer is given
        // URIs on that server.
        world.await(() -> world.services.get(com.welderia.http.MediaServerServiceImpl.class) != null);

        media.get().findViewById(R.id.btnPlay).performClick();
        world.await(() -> world.renderer.getTransportState() == TransportState.PLAYING);
        String first = world.renderer.getURI();
        // Either Rock song may be the one sent first, so both endings are accepted.
        assertTrue(first, first.endsWith("/1.mp3") || first.endsWith("/3.mp3"));
        // The renderer is served audio/mp3 even though the rows were stored as audio/mpeg.
        assertEquals("audio/mp3", world.renderer.getServedContentType());

        SeekBar volume = (SeekBar) media.get().findViewById(R.id.volume_bar_music_player);
        volume.setProgress(35);
        // setProgress alone does not count as the end of a drag, so the listener's
        // onStopTrackingTouch is called as if a finger had lifted.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        world.await(() -> world.renderer.getVolume() == 35);

        SeekBar position = (SeekBar) media.get().findViewById(R.id.progress_bar_music_player);
        position.setProgress(22);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        // After the seek to 22, the renderer must be playing a URI other than the first one.
        world.await(() -> !world.renderer.getURI().equals(first) && world.renderer.getTransportState() == TransportState.PLAYING);

        media.get().findViewById(R.id.btnShuffle).performClick();
        media.get().findViewById(R.id.btnRepeat).performClick();
        assertTrue(media.get().findViewById(R.id.btnShuffle).isSelected());
        assertTrue(media.get().findViewById(R.id.btnRepeat).isSelected());

        // shuffle off again, a double tap plays the middle song; with repeat on, the first song follows the last
        media.get().findViewById(R.id.btnShuffle).performClick();
        // The container's child at index 1 is the middle of the three playlist rows.
        View middle = ((ViewGroup) media.get().findViewById(R.id.container)).getChildAt(1);
        middle.performClick();
        middle.performClick();
        // Moves the main looper's clock on by 100 ms, so messages posted with a short delay after
        // the taps get to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // These are playlist indexes: the middle song, then the last, then index 0 again because
        // repeat wraps past the end.
        int[] order = { 1, 2, 0 };
        for (int i = 0; i < order.length; i++) {
            String uri = MusicPlayerFragment.selectedPlayList.get(order[i]).getURI();
            // Both the renderer and the app's renderer controller must report playing, so the next
            // seek is not sent while a song is still starting.
            world.await(() -> world.renderer.getURI().equals(uri) && world.renderer.getTransportState() == TransportState.PLAYING
                    && MediaActivity.rendererController.getRendererState() == TransportState.PLAYING);
            // No seek follows the last expected song, because the loop only checks that the first
            // song came back.
            if (i < order.length - 1) {
                // on to the song's last seconds
                position.setProgress(25);
                shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
            }
        }
    }
}
