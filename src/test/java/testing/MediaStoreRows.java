/*
 * Plays the MediaStore for tests from an in-memory SQLite database registered under the "media"
 * authority. onCreate builds one table per media kind, tables of genres, playlists and their
 * members, and views for albums, artists and list members. route() turns a URI's path into a table
 * or view plus an optional condition; query() adds that condition to the caller's selection, and
 * insert() uses the route to pick its table.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The "media" provider for tests (Robolectric has none): the rows a test adds, in SQLite, so the
 * app's MediaStore queries run with their own projections, selections and sort orders. Albums and
 * artists are views over the songs; genre and playlist members are songs joined to their lists.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Held in memory with no file path, so the rows live only as long as this provider; query and
     * insert rely on onCreate having set it.
     */
    private SQLiteDatabase db;

    public static MediaStoreRows install() {
        return Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_key TEXT, album TEXT,"
                + " album_key TEXT, _data TEXT, mime_type TEXT, duration INTEGER, _size INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, mime_type TEXT, _size INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT, mime_type TEXT,"
                + " duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (list TEXT, list_id INTEGER, audio_id INTEGER)");
        // Each view row takes the smallest song _id of its group as its _id: songs 3 and 7 that
        // share one album_key give a single album row with _id 3.
        db.execSQL("CREATE VIEW albums AS SELECT min(_id) AS _id, album, artist, album_key FROM audio GROUP BY album_key");
        db.execSQL("CREATE VIEW artists AS SELECT min(_id) AS _id, artist, artist_key FROM audio GROUP BY artist_key");
        db.execSQL("CREATE VIEW listed AS SELECT audio.*, audio._id AS audio_id, members.list, members.list_id"
                + " FROM members JOIN audio ON audio._id = members.audio_id");
        return true;
    }

    /** The table or view of a media URI, e.g. external/audio/media, and for members the list it names. */
    private String[] route(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Segment 0, the volume, is not used. For example, external/audio/playlists/4/members
        // routes to listed with list = 'playlists' AND list_id = 4, and a non-numeric id makes
        // Long.parseLong throw.
        String kind = s.get(1), what = s.get(2);
        if (s.size() == 5 && s.get(4).equals("members")) {
            return new String[] { "listed", "list = '" + what + "' AND list_id = " + Long.parseLong(s.get(3)) };
        }
        // For example, external/audio/media/12 gives audio with _id = 12, external/audio/albums
        // gives the albums view, and external/images/media gives images with no condition.
        String table = kind.equals("audio") ? (what.equals("media") ? "audio" : what) : kind;
        return new String[] { table, s.size() == 4 ? "_id = " + Long.parseLong(s.get(3)) : null };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] r = route(uri);
        // The caller's selection is bracketed so that an OR inside it cannot loosen the route's
        // condition.
        String where = r[1] == null ? selection : selection == null ? r[1] : "(" + selection + ") AND " + r[1];
        return db.query(r[0], projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] r = route(uri);
        if (r[0].equals("listed")) {
            List<String> s = uri.getPathSegments();
            values.put("list", s.get(2));
            values.put("list_id", Long.parseLong(s.get(3)));
            // Rows cannot be inserted through the listed view, so a member row goes to members
            // instead, with its list and list_id read from the URI.
            r[0] = "members";
        }
        return Uri.withAppendedPath(uri, Long.toString(db.insert(r[0], null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
