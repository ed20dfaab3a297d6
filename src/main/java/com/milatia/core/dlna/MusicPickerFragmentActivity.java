/*
 * Hosts the music picker as a dimmed, top-aligned popup window with six swipeable tabs: artists,
 * albums, songs, playlists, genres and search. Action-bar tabs and the ViewPager follow each other
 * in both directions, and the pager adapter hands out fragment instances made once in onCreate.
 * The list fragments call changeFragment, which switches to the songs tab, remembers the source
 * tab for onBackPressed and tells the songs fragment what to load. Picks come back through
 * addMusicItemToList and deleteMusicItemToList, which update the shared playlist in
 * MusicPlayerFragment and report to the static musicItemListener.
 */
package com.milatia.core.dlna;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.milatia.core.main.SearchActivity;
import com.welderia.entity.VSMediaItem;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.io.IOException;

public class MusicPickerFragmentActivity extends FragmentActivity implements ActionBar.TabListener {



    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    ViewPager mViewPager;

    /**
     * Holds the tab index to return to on back, or -1 when back should close the activity;
     * changeFragment sets it and onBackPressed clears it.
     */
    int previosuFragmentIndex = -1;
    ArtistsFragment artistsFragment;
    AlbumsFragment albumsFragment;
    SongsFragment songsFragment;
    PlaylistsFragment playlistsFragment;
    GenresFragment genresFragment;
    SearchFragment searchFragment;
    Bundle bundle;

    /**
     * This field is static and is assigned outside this class; onPause, addMusicItemToList and
     * deleteMusicItemToList all call it, so it must be set before any of them run.
     */
    public static MusicItemListener musicItemListener;


    ActionBar actionBar;


    public InputMethodManager keyboard = null;

    private final String TAG = this.getClass().getSimpleName();



    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // When no TV is held, one is rebuilt from the saved state and init is called with this
        // activity; if there is still none, SearchActivity is started, and this onCreate still
        // goes on to build the window.
        if (VSSuperTVCommunicator.getInstance().getTV() == null) {
            Log.d("TAG", "tv is null in MusicPicker");
            VSSuperTVCommunicator.getInstance().setTV(recoverTV(savedInstanceState));
            VSSuperTVCommunicator.getInstance().init(this);
            if (VSSuperTVCommunicator.getInstance().getTV() == null) {
                Intent myIntent = new Intent(this, SearchActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        }
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is a percentage of the screen read from a string resource: with 80 on a
        // 1080-pixel screen, 1080 * 80 / 100 gives 864.
        float activityWidth = Float.parseFloat(getResources().getString(R.string.music_picker_popup_width_percentage));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        params.width = (int) (screenWidth * activityWidth / 100.0f);
        params.alpha = 1.0f;
        params.dimAmount = 0.35f;
        params.gravity = Gravity.TOP;

        getWindow().setAttributes(params);
        setContentView(R.layout.activity_music_picker_main);
        bundle = new Bundle();
        // Each fragment is created once here and returned by the pager adapter; the adapter then
        // records the songs fragment the pager actually shows, so changeFragment works on it.
        artistsFragment = new ArtistsFragment();
        albumsFragment = new AlbumsFragment();
        songsFragment = new SongsFragment();
        playlistsFragment = new PlaylistsFragment();
        genresFragment = new GenresFragment();
        searchFragment = new SearchFragment();


        // The adapter is created after the fragment fields so that getItem can return them.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the action bar.
        actionBar = getActionBar();
        if (actionBar == null) {
            System.out.println("ACTION BAR IS NULL");
        }

        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(false);

        // Set up the ViewPager, attaching the adapter and setting up a listener
        // for when the
        // user swipes between sections.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // A swipe selects the matching tab and onTabSelected does the reverse, so
                        // tab positions must equal pager positions.
                        actionBar.setSelectedNavigationItem(position);
                    }
                });

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_picker_actionbar_bg));
        // For each of the sections in the app, add a tab to the action bar.
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_artists))
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_albums))
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_songs))
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_playlists))
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_genres))
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setText(getString(R.string.dlna_music_picker_search))
                .setTabListener(this));

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The picker opens on the songs tab, index 2 in both the tab bar and the pager.
        actionBar.setSelectedNavigationItem(2);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        musicItemListener.onPickerPaused();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the soft keyboard when the touch falls outside the window bounds.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // The touch point is compared with the decor view's hit rectangle, and whether or not the
        // keyboard is hidden, the event is still dispatched normally below.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        // Selecting a tab moves the pager, which fires onPageSelected for the same index when the
        // page changes.
        mViewPager.setCurrentItem(tab.getPosition());


    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * getItem only runs for pages the FragmentManager does not already hold; after a restore it
     * can reattach earlier fragments, which is why instantiateItem captures the songs fragment
     * actually in use.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:


                    fragment = artistsFragment;
                    break;

                case 1:
                    fragment = albumsFragment;
                    break;

                case 2:
                    fragment = songsFragment;
                    break;
                case 3:
                    fragment = playlistsFragment;
                    break;
                case 4:
                    fragment = genresFragment;
                    break;
                case 5:
                    fragment = searchFragment;
                    break;
                // This branch is not reached while getCount is 6, but any other index falls back
                // to the songs fragment.
                default:
                    fragment = songsFragment;
                    break;


            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Only the songs page is captured, because changeFragment calls methods on
            // songsFragment directly.
            if (position == 2) {
                songsFragment = (SongsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // This count must match the six tabs added in onCreate.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from string resources in onCreate, not from these titles; position 0
            // gives Section 1.
            return "Section " + (position + 1);


        }
    }

    /**
     * With no saved raw TV info a DemoTV is returned; an IOException from parsing the saved info
     * returns null. A null bundle also returns null.
     */
    private TV recoverTV(Bundle savedInstanceState) {
        TV recoveredTV = null;
        if (savedInstanceState == null) {
            return null;
        }

        try {
            System.out.println("Creating tv from bundle");
            // The TV is rebuilt from the saved RAW_TV_INFO_STRING and TV_IP_ADDRESS values.
            if (savedInstanceState.getString("RAW_TV_INFO_STRING") != null) {
                recoveredTV = VSSuperTVCommunicator
                        .getInstance()
                        .createTVFromResponse(
                                savedInstanceState
                                        .getString("RAW_TV_INFO_STRING"),
                                savedInstanceState
                                        .getString("TV_IP_ADDRESS"));
            } else {
                recoveredTV = new DemoTV();
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("TV is old version. Could not get port.");
        }

        return recoveredTV;
    }

    @Override
    public void onBackPressed() {

           // After a drill-down from artists, albums, playlists or genres, back returns to that
           // tab once, and the reset to -1 lets the next back close the activity.
           if (previosuFragmentIndex != -1) {

            actionBar.setSelectedNavigationItem(previosuFragmentIndex);
            previosuFragmentIndex = -1;

        } else {
            super.onBackPressed();

        }

    }

    //changes current fragment with passed sql statement and selectedName
    public void changeFragment(int previousIndex, int index, String sqlWhere, String selectedName) {

        // The source index is stored before the tab switch so a back press returns to the source
        // list.
        previosuFragmentIndex = previousIndex;

        // The songs tab is selected first, and then the songs fragment is told what to load.
        actionBar.setSelectedNavigationItem(index);
        // previousIndex picks the query: 0 and 1 pass sqlWhere as a SQL condition, while 3 and 4
        // parse it as a numeric id and throw NumberFormatException otherwise; any other value only
        // switches tabs.
        switch (previousIndex) {
            case 0:
                songsFragment.getArtistsSongs(this, sqlWhere, selectedName);
                break;
            case 1:
                songsFragment.getAlbumsSongs(this, sqlWhere, selectedName);
                break;
            case 3:
                songsFragment.getPlaylistsSongs(this, Long.parseLong(sqlWhere), selectedName);
                break;
            case 4:
                songsFragment.getGenresSongs(this, Long.parseLong(sqlWhere), selectedName);
                break;
            default:
                break;
            }

    }

    public void addMusicItemToList(VSMediaItem addMediaItem) {
        // The item goes into the static playlist first, and then the listener is told about the
        // same object.
        MusicPlayerFragment.selectedPlayList.add(addMediaItem);
        musicItemListener.onMusicItemAdd(addMediaItem);

    }

    public void deleteMusicItemToList(VSMediaItem deleteMediaItem) {

        // Only the first item whose id matches is removed; the break leaves the loop right after
        // removal, as iterating on after removing from a fail-fast list can throw
        // ConcurrentModificationException.
        for (VSMediaItem item : MusicPlayerFragment.selectedPlayList) {
            if (deleteMediaItem.getId() == item.getId()) {
                MusicPlayerFragment.selectedPlayList.remove(item);
                break;
            }
        }
        // The listener is told even when no item matched.
        musicItemListener.onMusicItemRemove(deleteMediaItem);

    }
}
