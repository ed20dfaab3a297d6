package com.milatia.core.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.MediaActivity;
import com.welderia.entity.VSMediaItem;
import com.welderia.http.AndroidLocalInetAddressResolver;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.http.Util;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportState;

public class MusicPlayerFragment extends Fragment implements OnClickListener,
        MusicItemListener, VSRendererControllerListener,
        VSRendererStatusListener {

    // MusicPlayer Specs
    public static ArrayList<VSMediaItem> selectedPlayList = new ArrayList<VSMediaItem>();
    private View rootView;
    /**
     * Play order: a permutation of 0..size-1 built by fillIndexList, either identity order or
     * shuffled; the value at playingItemIndex is the selectedPlayList index to play next.
     */
    private Integer[] playIndexList;
    private View playButton;
    private View pauseButton;
    private View stopButton;
    private View shuffleButton;
    private View repeatButton;
    private View nowPlayingPlaceHolder;

    private SeekBar volumeSeekBar;
    /**
     * Only the release of the thumb sends a volume request, so dragging does not issue one request
     * per progress step.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("MUSIC_PLAYER", "volume : " + seekBar.getProgress());
            // The seek bar progress is passed as the renderer volume level; currentVolumeReceived
            // and volumeChanged move the bar back to the renderer's value.
            MediaActivity.rendererController.setVolume(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }
    };
    private ViewGroup mContainerView;
    private ScrollView mContainerScrollView;
    private Dialog alphaViewAndDialog;
    /**
     * Maps each served file name (mediaId plus ".mp3", the same text appended to the item URI in
     * addItem) to the item's local path; the whole map is passed to the media server service in
     * onPickerPaused.
     */
    private HashMap<String, String> mediaAddressMap;
    /**
     * Picked once in onCreate and built into baseLocalPath, so every item URI and the server
     * started later refer to this same port.
     */
    private int portNumber;
    private AndroidLocalInetAddressResolver ipResolver;
    private String baseLocalPath;
    private Activity activity;
    /**
     * Distinct selectedPlayList indexes played in the current pass; changeMusicItem adds without
     * duplicates, so its size counts unique items, and playNextItem replaces it with an empty list
     * at the end of a pass.
     */
    public ArrayList<Integer> playedList;
    private TextView playingItemDurationView;
    private TextView playingItemTitleView;
    private SeekBar musicSeekBar;

    /**
     * Row view per mediaId, used by onMusicItemRemove to find the row to take out; adding the same
     * mediaId twice overwrites the entry with the newer row.
     */
    private HashMap<String, View> mediaViewMap = new HashMap<String, View>();

    // DLNA Specs
    private boolean subscriptionOK = false;

    private VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator
            .getInstance();
    private Mapper mapper = Mapper.getInstance();
    private View emptyView;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Row index currently highlighted by setItemActivated; -1 means no row has been highlighted
     * yet.
     */
    private int previousSelectedItemIndex = -1;
    /**
     * Set after a pause so the Play button resumes with a remote key instead of restarting the
     * track from the start.
     */
    private boolean musicPaused = false;
    /**
     * Elapsed seconds as last reported by the renderer; 0 means no report yet for this track,
     * which makes the tick use the local counter instead.
     */
    private int trackElapsedTime = 0;
    /**
     * Track length in seconds, taken from the item's duration string in setTimerTask, or from the
     * renderer if that string gives 0.
     */
    private int trackDurationTime = 0;
    /**
     * Local second counter advanced once per tick, used to draw progress and detect the end when
     * the renderer gives no usable position.
     */
    private int trackElapsedTimeWithoutPosInfo = 1;
    /**
     * Position in playIndexList, not in selectedPlayList; after the last item without repeat it is
     * left equal to the list size until Play wraps it to 0.
     */
    private int playingItemIndex = 0;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds the loading dialog may stay up before its CountDownTimer gives up and shows the
     * error alert.
     */
    private int MUSIC_DIALOG_TIME_OUT = 30 * 1000;
    /**
     * Time of the first tap on a row, or -1 when no first tap is pending; paired with
     * lastClickedChannelLayout for double-tap detection.
     */
    private long lastTouchTime = -1;
    private LinearLayout lastClickedChannelLayout = null;
    private boolean PLAYER_MODE_SHUFFLE = false;
    private boolean PLAYER_MODE_REPEAT = false;
    /**
     * Consecutive ticks with a reported elapsed time of 0; reaching ZERO_ELAPSED_TIME_LIMIT stops
     * the tick task and shows the error alert.
     */
    private int zeroElapsedTimeCount = 0;
    private final int ZERO_ELAPSED_TIME_LIMIT = 10;
    /**
     * Allows one automatic play retry after a failure whose status message starts with "Internal";
     * playActionPerformed re-arms it.
     */
    private boolean internalServerErrorControl = true;
    /**
     * Set by the tick once playback is within six seconds of the end; statusChanged uses it to
     * tell a finished track from a user stop.
     */
    private boolean musicIsFinished = false;
    /**
     * Together with waitCounter, makes the tick skip WAIT_TICKS_COUNT updates after a user seek.
     */
    private boolean seekPositionChangedByUser = false;
    private final int WAIT_TICKS_COUNT = 3;
    private int waitCounter = 0;
    private boolean musicPickerActivityStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Timer thread runs every tick task of this fragment; onDestroy cancels it, and a
        // cancelled Timer cannot schedule again, so a new one is made here.
        timer = new Timer();
        Log.d("MusicPlayerFragment", "onCreate");
        activity = getActivity();
        // Registers this fragment to receive add, remove and pause events from the picker screen.
        MusicPickerFragmentActivity.musicItemListener = this;
        mediaAddressMap = new HashMap<String, String>();
        portNumber = Util.getFreePortNumber();
        ipResolver = new AndroidLocalInetAddressResolver(
                (WifiManager) activity
                        .getSystemService(Context.WIFI_SERVICE));
        // InetAddress.toString gives "hostname/address", so the part after the slash is the
        // literal address without the host name.
        baseLocalPath = ipResolver.getLocalInetAddress().toString()
                .split("/")[1];
        baseLocalPath = "http://" + baseLocalPath + ":" + portNumber + "/";
        // Builds the starting play order in list order, before any shuffle is chosen.
        fillIndexList(false);
    }

    /**
     * Rebuilds the play order for the current list size and starts over: position 0 and an empty
     * history. Example: three items give [0, 1, 2]; with shuffle they may become [2, 0, 1]. An
     * empty list gives an empty array.
     */
    public void fillIndexList(boolean isShuffle) {
        if (playedList != null) {
            playedList.clear();
        }

        playingItemIndex = 0;
        playIndexList = new Integer[selectedPlayList.size()];
        int count = selectedPlayList.size();
        for (int i = 0; i < count; i++) {
            playIndexList[i] = i;
        }
        if (isShuffle) {
            // Arrays.asList is backed by the array, so shuffling the list view reorders
            // playIndexList itself.
            Collections.shuffle(Arrays.asList(playIndexList));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("MusicPlayerFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_music_player, container,
                false);
        mContainerView = (ViewGroup) rootView.findViewById(R.id.container);
        mContainerScrollView = (ScrollView) rootView
                .findViewById(R.id.container_scroll_view);
        emptyView = rootView.findViewById(R.id.empty);
        volumeSeekBar = (SeekBar) rootView
                .findViewById(R.id.volume_bar_music_player);
        // Volume changes go to the renderer only through volumeSeekListener when the thumb is
        // released.
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);

        playButton = rootView.findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        pauseButton = rootView.findViewById(R.id.btnPause);
        pauseButton.setOnClickListener(this);
        stopButton = rootView.findViewById(R.id.btnStop);
        stopButton.setOnClickListener(this);
        shuffleButton = rootView.findViewById(R.id.btnShuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = rootView.findViewById(R.id.btnRepeat);
        repeatButton.setOnClickListener(this);
        // The add button opens the picker through onClick, which first checks demo mode, network
        // state and device selection.
        rootView.findViewById(R.id.btnAdd).setOnClickListener(this);

        musicSeekBar = (SeekBar) rootView
                .findViewById(R.id.progress_bar_music_player);
        musicSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        /**
                         * Makes the timer skip a few ticks, so that the
                         * elapsed time is not overwritten before the
                         * SetSeekPosition request is answered.
                         */
                        seekPositionChangedByUser = true;
                        // The bar's max is trackDurationTime in setTimerTask, so progress here is
                        // a position in seconds.
                        MediaActivity.rendererController.setSeekPosition(seekBar
                                .getProgress());
                        seekBar.setProgress(seekBar.getProgress());
                        /**
                         * Keeps the fallback counter in step with the new
                         * position in case getPosition fails.
                         */
                        trackElapsedTimeWithoutPosInfo = seekBar.getProgress();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                    }
                });

        // Shows the current item's full duration, then the remaining seconds on each tick.
        playingItemDurationView = (TextView) rootView
                .findViewById(R.id.now_playing_duration);
        playingItemTitleView = (TextView) rootView
                .findViewById(R.id.now_playing_title);
        nowPlayingPlaceHolder = rootView.findViewById(R.id.now_playing_holder);
        // A fresh history for this view, so the contains checks in changeMusicItem start from
        // nothing.
        playedList = new ArrayList<Integer>();

        // Tapping the empty placeholder opens the picker directly, without the checks onClick
        // applies to the add button.
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MusicPickerFragmentActivity.class);
                startActivity(intent);
            }
        });

        // selectedPlayList is static and outlives this view, so the rows of a list chosen earlier
        // are rebuilt when the view is recreated.
        if (selectedPlayList != null) {
            for (VSMediaItem item : selectedPlayList) {
                addItem(item);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // musicPickerActivityStarted is only read here, so the picker opens each time the activity
        // is created.
        if (!musicPickerActivityStarted) {
            Intent intent = new Intent(getActivity(),
                    MusicPickerFragmentActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MUSICS", "ondestroyview called");
        // Detaching both listeners stops renderer callbacks from reaching this fragment after its
        // views are gone.
        MediaActivity.rendererController.setEventListener(null);
        MediaActivity.rendererController.setStatusListener(null);
        // Cleared so the next onConnected configures the renderer and subscribes again.
        subscriptionOK = false;
        musicPaused = false;
        // Disables the one-time play retry in actionFailed until playActionPerformed re-arms it.
        internalServerErrorControl = false;
        hideProgressBar();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (playedList != null) {
            playedList.clear();
        }
        playingItemIndex = 0;
        // Stops the HTTP server that serves the music files once the player view is gone.
        getActivity().stopService(
                new Intent(getActivity(), MediaServerServiceImpl.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread; onDestroyView has already cancelled the running tick task.
        timer.cancel();
    }

    /**
     * Creates the loading dialog only when none exists; the null check runs on the calling thread
     * and the dialog is built on the UI thread.
     */
    public void showProgressBar() {
        Log.d("MUSIC PLAYER", "showProgressBar");
        if (alphaViewAndDialog == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View dialogLayout = ((LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.fragment_music_player_progres_layout, null);
                    alphaViewAndDialog = new Dialog(activity);
                    alphaViewAndDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(
                                    Color.TRANSPARENT));
                    alphaViewAndDialog.setCanceledOnTouchOutside(false);
                    alphaViewAndDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alphaViewAndDialog.setContentView(dialogLayout);
                    alphaViewAndDialog.setCancelable(false);
                    alphaViewAndDialog.show();
                    // If playback has not reached the "playing" state within
                    // MUSIC_DIALOG_TIME_OUT, ticking stops, the counters reset and the error alert
                    // is shown; hideProgressBar cancels this timer when playback does start.
                    countDownTimer = new CountDownTimer(MUSIC_DIALOG_TIME_OUT,
                            1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // A dialog already dismissed by hideProgressBar means playback
                            // started, so the timeout is ignored.
                            if (alphaViewAndDialog != null) {
                                if (timerTask != null) {
                                    timerTask.cancel();
                                    timerTask = null;
                                }
                                musicPaused = false;
                                hideProgressBar();
                                Log.d("MUSIC PLAYER", "TIMEOUT ALERT ");
                                zeroElapsedTimeCount = 0;
                                trackElapsedTimeWithoutPosInfo = 0;
                                showAlertDialog(R.string.portal_not_set_url_title,
                                        R.string.dlna_music_not_setted);
                            }
                        }
                    };
                    countDownTimer.start();
                }
            });

        }
    }

    /**
     * Dismisses the dialog and cancels its countdown together, so a late timeout cannot raise the
     * error alert after playback started.
     */
    public void hideProgressBar() {
        Log.d("MUSICS", "hideProgressBar");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (alphaViewAndDialog == null) {
                    Log.d("MUSICS", "alphaViewAndDialog is null");
                }
                if (alphaViewAndDialog != null) {
                    Log.d("MUSICS", "alphaViewAndDialog is not null");
                    alphaViewAndDialog.dismiss();
                    alphaViewAndDialog = null;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            }
        });
    }

    /**
     * Replaces the shared renderer controller with a new started one whose listeners are the
     * activity, not this fragment.
     */
    public void refresh() {
        System.out.println("REFRESH MUSIC FRAGMENT");
        MediaActivity.rendererController.destroy();
        MediaActivity.rendererController = new VSRendererController(activity);
        MediaActivity.rendererController
                .setEventListener((VSRendererControllerListener) activity);
        MediaActivity.rendererController
                .setStatusListener((VSRendererStatusListener) activity);
        MediaActivity.rendererController.start();
    }

    /**
     * index is a selectedPlayList index. Demo mode, an open TV browser or the portal state each
     * show an alert; when the TV is not online, nothing happens.
     */
    public void setMusicToTV(int index) {

        if (tvCommunicator.getTV().isInDemoMode()) {
            showAlertDialog(R.string.demo_mode,
                    R.string.not_start_dlna_demo_mode);
        } else if (tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN
                || tvCommunicator.getTV().getTvState() == TV.TVState.PORTAL) {
            showAlertDialog(R.string.not_start_dlna_title,
                    R.string.start_follow_tv_error_web);
        } else if (tvCommunicator.getTV().isOnline()) {
            showProgressBar();
            // onConnected reports false only when there is no subscription and no selected device;
            // in that case the controller is rebuilt and nothing is sent.
            if (onConnected()) {
                // Resets the progress counters so the tick starts the new track from zero.
                zeroElapsedTimeCount = 0;
                trackElapsedTimeWithoutPosInfo = 0;
                trackElapsedTime = 0;
                Log.d("MUSICS",
                        "Playing Item  :" + selectedPlayList.get(index).getTitle());
                Log.d("setMusicToTV", "playingItemIndex  : " + playingItemIndex);
                TransportState state = MediaActivity.rendererController.getRendererState();
                // A playing renderer is stopped before new media is set.
                if (TransportState.PLAYING.equals(state)) {
                    MediaActivity.rendererController.stop();
                }

                // Only sets the media; playback begins when setAVTransportActionPerformed calls
                // play, and ticking begins when statusChanged reports "playing".
                MediaActivity.rendererController.setMedia(selectedPlayList.get(index));
            } else {
                Log.d("REFRESH", "RECONNECTION");
                refresh();
            }
        }

    }

    /**
     * Runs when the renderer stops after the track was flagged finished. With an empty list it
     * only stops ticking; otherwise it resets the progress display, records the current item and
     * advances.
     */
    protected void changeMusicItem() {
        if (selectedPlayList.size() == 0) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } else {
            // Reads the item that just finished, so playingItemIndex must still be below
            // playIndexList.length here.
            final VSMediaItem timerMediaItem = selectedPlayList
                    .get(playIndexList[playingItemIndex]);
            if (musicSeekBar != null) {
                musicSeekBar.setProgress(0);
                trackElapsedTimeWithoutPosInfo = 0;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playingItemDurationView.setText(timerMediaItem
                                    .getDuration());
                        }
                    });

                }
            }
            if (playedList != null) {
                // The contains check keeps each index once, so a replayed item does not inflate
                // the history count that playNextItem compares with the list size.
                if (!playedList.contains(playIndexList[playingItemIndex])) {
                    playedList.add(playIndexList[playingItemIndex]);
                }
                playNextItem();
            }
        }
    }

    /**
     * Runs on each "playing" status: replaces any earlier tick task, takes the track length from
     * the item's duration string and sizes the seek bar in seconds. trackElapsedTimeWithoutPosInfo
     * is not reset here, so after a pause the local count continues.
     */
    protected void setTimerTask() {
        Log.d("TIMER TASK", "setted");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        hideProgressBar();
        final VSMediaItem timerMediaItem = selectedPlayList
                .get(playIndexList[playingItemIndex]);
        // Example: a duration of "00:03:25" gives 3*60 + 25 = 205 seconds and a seek bar max of
        // 205.
        trackDurationTime = (int) fromTimeString(timerMediaItem.getDuration());
        musicSeekBar.setMax(trackDurationTime);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playingItemTitleView.setText(timerMediaItem.getTitle());
                    nowPlayingPlaceHolder.setVisibility(View.VISIBLE);
                    setItemActivated(playIndexList[playingItemIndex]);
                }
            });
        }

        // Runs on the Timer thread once a second; view text is set through runOnUiThread, while
        // seek bar progress is set from the timer thread directly.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Advances before the wait check below, so the local count keeps pace even during
                // ticks skipped after a seek.
                trackElapsedTimeWithoutPosInfo++;

                // A track counts as finished once it is within six seconds of the end. Example:
                // duration 205, so a reported elapsed time of 199 or more sets the flag; with no
                // report yet, the local counter must reach 199.
                if (trackElapsedTime != 0) {
                    if (trackElapsedTime >= trackDurationTime - 6) {
                        Log.d("MUSIC PLAYER", "trackElapsedTime");
                        musicIsFinished = true;
                    }
                } else {
                    if (trackElapsedTimeWithoutPosInfo >= trackDurationTime - 6) {
                        Log.d("MUSIC PLAYER",
                                "trackElapsedTimeWithoutPosInfo");
                        musicIsFinished = true;
                    }
                }

                // The position is requested on every tick, including the ones skipped after a
                // seek.
                PositionInfo position = MediaActivity.rendererController
                        .getPosition();
                // The post-increment skips ticks while waitCounter is 0, 1 and 2, so three ticks
                // are skipped and the fourth resets the flag and counter and goes on.
                if (seekPositionChangedByUser
                        && ((waitCounter++) < WAIT_TICKS_COUNT)) {
                    return;
                }
                seekPositionChangedByUser = false;
                waitCounter = 0;
                Log.d("TIMER_TICK", "");
                // Uses the renderer's numbers only when the duration is known, elapsed has not
                // passed the duration, a position came back, and the reported time is not ten or
                // more seconds ahead of the local count; otherwise it falls back to the local
                // counter.
                if (trackDurationTime != 0
                        && trackDurationTime >= trackElapsedTime
                        && position != null
                        && (trackElapsedTime
                                - trackElapsedTimeWithoutPosInfo < ZERO_ELAPSED_TIME_LIMIT)) {

                    Log.d("MUSICS", "IF : " + trackElapsedTime
                            + " WithoutPosInfo :  "
                            + trackElapsedTimeWithoutPosInfo
                            + " trackDurationTime : " + trackDurationTime);

                    // Counts consecutive zero readings; any non-zero reading resets the count.
                    if (trackElapsedTime == 0) {
                        zeroElapsedTimeCount++;
                    } else {
                        zeroElapsedTimeCount = 0;
                    }

                    // After ten consecutive zero readings the task cancels itself and shows the
                    // error alert; the rest of this tick still runs.
                    if (zeroElapsedTimeCount == ZERO_ELAPSED_TIME_LIMIT) {
                        this.cancel();
                        zeroElapsedTimeCount = 0;
                        musicPaused = false;
                        hideProgressBar();
                        Log.d("MUSIC PLAYER", "ZERO ELAPSED");
                        showAlertDialog(R.string.portal_not_set_url_title,
                                R.string.dlna_music_not_setted);
                    }

                    // Progress is set before trackElapsedTime is refreshed below, so the bar shows
                    // the value read on the previous tick.
                    musicSeekBar.setProgress(trackElapsedTime);

                    // Falls back to the renderer's duration when the item's duration string gave
                    // 0.
                    if (trackDurationTime == 0) {
                        trackDurationTime = (int) position
                                .getTrackDurationSeconds();
                    }

                    // Stores the renderer's elapsed time, which the next tick uses for the end
                    // check and the seek bar.
                    trackElapsedTime = (int) position.getTrackElapsedSeconds();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows remaining seconds, e.g. 205 - 60 = 145 seconds, formatted
                                // by ModelUtil.
                                playingItemDurationView.setText(ModelUtil
                                        .toTimeString(trackDurationTime
                                                - trackElapsedTime));
                            }
                        });
                    }

                } else if (trackElapsedTimeWithoutPosInfo != 0) {
                    // Fallback path: progress and remaining time come from the local counter,
                    // skipped only while that counter is 0.
                    Log.d("MUSICS", "ELSE : " + trackElapsedTimeWithoutPosInfo);
                    musicSeekBar.setProgress(trackElapsedTimeWithoutPosInfo);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playingItemDurationView
                                        .setText(ModelUtil
                                                .toTimeString(trackDurationTime
                                                        - trackElapsedTimeWithoutPosInfo));
                            }
                        });
                    }
                }
            }
        };
        // No initial delay, then one tick every 1000 ms until the task is cancelled.
        timer.schedule(timerTask, 0, 1 * 1000);
    }

    /**
     * Advances one entry in play order. When every position has been played or the end is
     * reached, and repeat is on, it restarts from the first entry with a fresh history. Otherwise,
     * reaching the end stops with playingItemIndex equal to the list size, which btnPlay later
     * wraps to 0.
     */
    private void playNextItem() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        playingItemIndex++;

        Log.d("NEXT", "selectedPlayList.size() : " + selectedPlayList.size()
                + " playedList.size() : " + playedList.size()
                + " playingItemIndex : " + playingItemIndex);
        // Example with three items and repeat on: when playingItemIndex reaches 3 or all three
        // indexes are in playedList, it goes back to 0 with an empty history. With repeat off,
        // reaching 3 returns without playing.
        if ((selectedPlayList.size() == playedList.size() || selectedPlayList.size() == playingItemIndex)
                && PLAYER_MODE_REPEAT) {
            playedList = null;
            playedList = new ArrayList<Integer>();
            playingItemIndex = 0;
        } else if (selectedPlayList.size() == playingItemIndex) {
            Log.d("MUSIC PLAYER", "Listenin son elemani calindi");
            playedList = null;
            playedList = new ArrayList<Integer>();
            return;
        }
        if (selectedPlayList.size() >= 1) {
            // Guards against reading past playIndexList when the list shrank without the order
            // being rebuilt.
            if (playingItemIndex < playIndexList.length) {
                setMusicToTV(playIndexList[playingItemIndex]);
                Log.d("playNextItem", "setMusicToTV");
            }
        }
    }

    /**
     * Re-stripes every row after a removal so dark and light rows keep alternating by position.
     */
    private void changeLayoutBackGroundView() {
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setBackgroundColor(
                    i % 2 == 0 ? getResources().getColor(
                            R.color.music_picker_row_dark)
                            : getResources().getColor(
                                    R.color.music_picker_row_light));
        }
    }

    /**
     * Appends a row for the item, striped by the child count before adding (0 gives dark),
     * rewrites the item's URI to the local server and records the file-name and row mappings.
     */
    private void addItem(final VSMediaItem item) {

        ViewGroup newView = (ViewGroup) LayoutInflater
                .from(getActivity().getBaseContext()).inflate(
                        R.layout.fragment_music_player_item, mContainerView,
                        false);
        Log.d("ADD ITEM", "child : " + mContainerView.getChildCount());
        newView.setBackgroundColor(mContainerView.getChildCount() % 2 == 0 ? getResources()
                .getColor(R.color.music_picker_row_dark) : getResources()
                .getColor(R.color.music_picker_row_light));
        // Example: mediaId 42 gives baseLocalPath + "42.mp3", the same key stored in
        // mediaAddressMap, so the server can match the request to the local file.
        item.setURI(baseLocalPath.concat(item.getMediaId() + ".mp3"));
        newView.setOnClickListener(itemClickListener);

        TextView musicItemTitleTextView = (TextView) newView
                .findViewById(R.id.music_item_title);
        musicItemTitleTextView.setText(item.getTitle());

        TextView musicItemDurationTextView = (TextView) newView
                .findViewById(R.id.music_item_duration);
        musicItemDurationTextView.setText(item.getDuration());

        mContainerView.addView(newView, mContainerView.getChildCount());

        mediaAddressMap.put(item.getMediaId() + ".mp3", item.getLocalPath());
        mediaViewMap.put(item.getMediaId(), newView);

        // Right after addView the count is at least one, so the empty placeholder is hidden
        // whenever a row is added.
        if (mContainerView.getChildCount() != 0) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A first tap only remembers the row and time; a second tap on the same row within 250 ms
     * plays it. Example: taps 180 ms apart play the row, taps 300 ms apart count as a new first
     * tap.
     */
    public OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A second tap on the same row within 250 ms plays that item
            long thisTime = System.currentTimeMillis();

            if ((thisTime - lastTouchTime) < 250
                    && v == lastClickedChannelLayout) {

                final View screenView = v;
                // Waits 100 ms before acting on the double tap.
                screenView.postDelayed(new Runnable() {
                    public void run() {
                        // The row's position in the container is used as the position in play
                        // order.
                        playingItemIndex = mContainerView
                                .indexOfChild(screenView);
                        // Keeps the order a permutation while moving the tapped item to the
                        // current position. Example: order [2, 0, 1], tap row 0: value 0 sits at
                        // slot 1, slot 1 takes 2 from slot 0, and slot 0 becomes 0, giving [0, 2,
                        // 1].
                        if (PLAYER_MODE_SHUFFLE) {
                            int tempIndex = Arrays.asList(playIndexList).indexOf(playingItemIndex);
                            playIndexList[tempIndex] = playIndexList[playingItemIndex];
                            playIndexList[playingItemIndex] = playingItemIndex;
                        }
                        setItemActivated(mContainerView
                                .indexOfChild(screenView));
                        Log.d("MUSIC PLAYER", "playingItemIndex : "
                                + playingItemIndex);
                        setMusicToTV(playIndexList[playingItemIndex]);
                    }
                }, 100);
                // Clears the pending tap so a third tap starts a new pair instead of playing
                // again.
                lastTouchTime = -1;
                lastClickedChannelLayout = null;
            } else {
                lastClickedChannelLayout = (LinearLayout) v;
                lastTouchTime = thisTime;
            }
        }
    };

    @Override
    public void onMusicItemAdd(VSMediaItem item) {
        addItem(item);
    }

    /**
     * Takes out only the row for the item's mediaId and re-stripes; when no rows remain, the
     * placeholder returns and the now-playing area is hidden.
     */
    @Override
    public void onMusicItemRemove(VSMediaItem item) {
        mContainerView.removeView(mediaViewMap.get(item.getMediaId()));
        changeLayoutBackGroundView();
        if (mContainerView.getChildCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            nowPlayingPlaceHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickerPaused() {
        Log.d("MUSIC PLAYER", "onPickerPaused");
        // Rebuilds the order in the current shuffle mode, which also resets the position to 0 and
        // clears the history.
        fillIndexList(PLAYER_MODE_SHUFFLE);
        /**
         * Restarts the media server with the current music addresses.
         */
        Intent intent = new Intent(activity, MediaServerServiceImpl.class);
        // The service is stopped first, so it is started again with only the current address map.
        activity.stopService(intent);
        intent.putExtra("serveListMusics", mediaAddressMap);
        activity.startService(intent);
    }

    @Override
    public void deviceRemoved(VSDevice device) {
    }

    @Override
    public void deviceAdded(VSDevice device) {
    }

    /**
     * Ignores failures without a response. A failed seek clears the skip flag so the next tick
     * updates again; the first failure starting with "Internal" retries play once; any other
     * failure stops ticking and shows the error alert.
     */
    @Override
    public void actionFailed(ActionInvocation action, UpnpResponse response,
            String failureMessage) {
        if (response != null) {
            if (action.toString().contains("Seek")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekPositionChangedByUser = false;
                        Toast.makeText(activity,
                                getString(R.string.not_start_dlna_title),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (response.getStatusMessage().startsWith("Internal")
                    && internalServerErrorControl) {
                Log.d("MUSIC PLAYER", "ACTION FAILED IGNORE ");
                internalServerErrorControl = false;
                MediaActivity.rendererController.play();
            } else {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                musicPaused = false;
                hideProgressBar();
                Log.d("MUSIC PLAYER", "ACTION FAILED  ARG 0 : " + action
                        + " ARG 1 : " + response + " ARG 2 : " + failureMessage);
                showAlertDialog(R.string.portal_not_set_url_title,
                        R.string.dlna_music_not_setted);
            }
        }
    }

    @Override
    public void statusChanged(String status) {
        Log.d("MUSICS", "statusChanged : " + status);
        // A stop after the end flag advances to the next item; a stop before it only halts ticking
        // and resets the local counter.
        if (status.equalsIgnoreCase("stopped")) {
            if (musicIsFinished) {
                changeMusicItem();
            } else {
                if (timerTask != null) {
                    trackElapsedTimeWithoutPosInfo = 0;
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        }
        // Each "playing" status closes the loading dialog and starts a new tick task.
        if (status.equalsIgnoreCase("playing")) {
            Log.d("MUSICS", "status is playing");
            hideProgressBar();
            setTimerTask();
        }
    }

    @Override
    public void playActionPerformed() {
        // Re-arms the one-time retry in actionFailed for the next failure.
        internalServerErrorControl = true;
        Log.d("MUSICS", "playActionPerformed");
    }

    /**
     * While the renderer is transitioning, ticking stops and the last known elapsed time and
     * duration are read from the renderer; setTimerTask starts ticking again on the next "playing"
     * status.
     */
    @Override
    public void transitioningState() {
        Log.d("MUSICS", "transitioningState");
        if (timerTask != null) {
            System.out.println("Buffering, TimerTask cancel edildi!");
            timerTask.cancel();
            System.out.println("///transitioningState-->" + timerTask.cancel());
            timerTask = null;
            PositionInfo posInfo = MediaActivity.rendererController
                    .getPosition();
            if (posInfo != null) {
                trackElapsedTime = (int) posInfo.getTrackElapsedSeconds();
                trackDurationTime = (int) posInfo.getTrackDurationSeconds();
            }
        }
    }

    @Override
    public void getPositionInfoActionPerformed() {
        // Copies the elapsed time from the controller's stored position into trackElapsedTime,
        // which the next tick reads.
        trackElapsedTime = (int) MediaActivity.rendererController.mediaInfo.trackPosition.getTrackElapsedSeconds();

    }

    /**
     * Media is set on the renderer: the end flag is cleared for the new track and play is
     * requested.
     */
    @Override
    public void setAVTransportActionPerformed() {
        Log.d("MUSICS", "setAVTransportActionPerformed");

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        musicIsFinished = false;
        MediaActivity.rendererController.play();
    }

    @Override
    public void stopActionPerformed() {
        Log.d("MUSICS", "stopActionPerformed");
    }

    @Override
    public void pauseActionPerformed() {
        Log.d("MUSICS", "pauseActionPerformed");
        // The task is cancelled but kept, and musicPaused is set only when a task existed.
        if (timerTask != null) {
            timerTask.cancel();
            musicPaused = true;
        }
    }

    @Override
    public void seekActionPerformed() {
    }

    /**
     * The volume reported by the renderer is posted to the UI thread before the seek bar is moved.
     */
    @Override
    public void currentVolumeReceived(final int currentVolume) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("MUSIC_PLAYER", "currentVolume : " + currentVolume);
                volumeSeekBar.setProgress(currentVolume);
            }
        });

    }

    @Override
    public void volumeChanged() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                volumeSeekBar
                        .setProgress(MediaActivity.rendererController.getVolume());
            }
        });

    }

    @Override
    public void muteActionPerformed() {
    }

    /**
     * Shows a non-cancelable alert whose only button sends the exit key to the TV, so every error
     * path ends with exitDLNA.
     */
    private void showAlertDialog(final int title, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        dialog.cancel();
                                        exitDLNA();
                                    }
                                });
                alertDialog.show();
            }
        });

    }

    /**
     * Demo mode shows an alert; when the TV is not online, no button does anything; with no
     * selected device an alert is shown and the controller rebuilt; only otherwise is the button
     * handled.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (tvCommunicator.getTV().isInDemoMode()) {
            showAlertDialog(R.string.demo_mode,
                    R.string.not_start_dlna_demo_mode);
        } else {
            if (tvCommunicator.getTV().isOnline()) {
                if (MediaActivity.selectedDevice == null) {
                    Log.d("MUSIC FRAGMENT", "selectedDevice is null");
                    showAlertDialog(R.string.not_start_dlna_title,
                            R.string.not_start_dlna_mode);
                    refresh();
                } else {
                    if (id == R.id.btnAdd) {
                        Intent intent = new Intent(getActivity(),
                                MusicPickerFragmentActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.btnPlay) {
                        // Resumes through the TV's remote Play key rather than the renderer, then
                        // clears the pause flag.
                        if (musicPaused) {
                            new RemoteCommand("BUTTON_PLAY") {
                                @Override
                                public void onFailure(BaseCommand.StatusCode code) {

                                }
                            }.sendToTV();
                            musicPaused = false;
                        } else {

                            // After the last item without repeat, playingItemIndex equals the list
                            // size, so Play restarts from the first position.
                            if (selectedPlayList.size() == playingItemIndex) {
                                playingItemIndex = 0;
                            }
                            if (selectedPlayList != null) {
                                if (selectedPlayList.size() > 0) {
                                    setMusicToTV(playIndexList[playingItemIndex]);
                                }
                            }
                        }
                    } else if (id == R.id.btnPause) {
                        // Pauses through the TV's remote Pause key; a second press while paused
                        // sends nothing.
                        if (!musicPaused) {
                            Log.d("PAUSE", "music is paused");
                            new RemoteCommand("BUTTON_PAUSE") {
                                @Override
                                public void onFailure(BaseCommand.StatusCode code) {

                                }
                            }.sendToTV();
                            musicPaused = true;
                        }
                    } else if (id == R.id.btnRepeat) {

                        // Only flips the flag and button state; playNextItem reads it when a track
                        // ends.
                        PLAYER_MODE_REPEAT = !PLAYER_MODE_REPEAT;
                        if (PLAYER_MODE_REPEAT) {
                            Log.d("MUSIC PLAYER", "PLAYER_MODE_REPEAT : ON");
                            repeatButton.setSelected(true);
                        } else {
                            Log.d("MUSIC PLAYER", "PLAYER_MODE_REPEAT : OFF");
                            repeatButton.setSelected(false);
                        }
                    } else if (id == R.id.btnShuffle) {
                        // Either direction rebuilds the order, so toggling shuffle resets the
                        // position to 0 and clears the history.
                        PLAYER_MODE_SHUFFLE = !PLAYER_MODE_SHUFFLE;
                        if (PLAYER_MODE_SHUFFLE) {
                            Log.d("MUSIC PLAYER", "PLAYER_MODE_SHUFFLE : ON");
                            fillIndexList(true);
                            shuffleButton.setSelected(true);
                        } else {
                            Log.d("MUSIC PLAYER", "PLAYER_MODE_SHUFFLE : OFF");
                            fillIndexList(false);
                            shuffleButton.setSelected(false);
                        }
                    } else if (id == R.id.btnStop) {
                        if (tvCommunicator != null) {
                            exitDLNA();
                            System.out.println("EXIT DLNA - btnStop");
                            musicPaused = false;
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads "H:MM:SS" from at most the first eight characters into seconds. Example:
     * "00:03:25.000" is cut to "00:03:25" and gives 0*3600 + 3*60 + 25 = 205. A null argument
     * fails on length(); fewer than three colon-separated fields, or non-digit fields, throw.
     */
    public static long fromTimeString(String strTime) {
        System.out.println("string length : " + strTime.length());
        System.out.println("fromTimeString : " + strTime);
        if (strTime.length() > 8) {
            strTime = strTime.substring(0, 8);
        }
        System.out.println("modified string : " + strTime);
        String[] elements = strTime.split(":");
        return Long.parseLong(elements[0]) * 3600 + Long.parseLong(elements[1])
                * 60 + Long.parseLong(elements[2]);
    }

    /**
     * Highlights the row, scrolls it toward the middle and restores the stripe of the previously
     * highlighted row; it does nothing when the index is already highlighted or there is no
     * activity.
     */
    public void setItemActivated(final int index) {
        if (previousSelectedItemIndex != index && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) mContainerView.getChildAt(index))
                            .setBackgroundColor(getResources().getColor(
                                    R.color.color_row_activated_on));
                    // Centres the row assuming rows of equal height. Example: viewport 800, row
                    // height 100, row top 1000 gives a scroll of 1000 - (400 - 50) = 650.
                    mContainerScrollView.smoothScrollTo(
                            0,
                            mContainerView.getChildAt(index).getTop()
                                    - (mContainerScrollView.getHeight() / 2 - mContainerView
                                            .getChildAt(0).getHeight() / 2));
                    // The previous row may have been removed, so it is recoloured only if a child
                    // still exists at that index.
                    if (previousSelectedItemIndex != -1
                            && mContainerView
                                    .getChildAt(previousSelectedItemIndex) != null) {
                        ((ViewGroup) mContainerView
                                .getChildAt(previousSelectedItemIndex))
                                .setBackgroundColor(previousSelectedItemIndex % 2 == 0 ? getResources()
                                        .getColor(
                                                R.color.music_picker_row_dark)
                                        : getResources()
                                                .getColor(
                                                        R.color.music_picker_row_light));
                    }
                    // Recorded on the UI thread, so the check at the top of the method reads the
                    // value from the last highlight that ran.
                    previousSelectedItemIndex = index;
                }
            });
        }
    }

    /**
     * Subscribes this fragment to the shared controller once per subscription. With a selected
     * device it returns true, configuring the renderer first if needed; without one it returns the
     * existing flag unchanged.
     */
    public boolean onConnected() {
        Log.d("MUSICS", "onConnected");
        if (MediaActivity.selectedDevice != null) {
            if (subscriptionOK) {
                return true;
            }
            MediaActivity.rendererController.configureSelectedRenderer(MediaActivity.selectedDevice);
            MediaActivity.rendererController.setEventListener(this);
            MediaActivity.rendererController.setStatusListener(this);
            this.subscriptionOK = true;
        }
        return subscriptionOK;
    }

    /**
     * Sends the TV's Exit key; the empty onFailure means a failed send is not reported.
     */
    public void exitDLNA() {
        new RemoteCommand("BUTTON_EXIT") {
            @Override
            public void onFailure(BaseCommand.StatusCode code) {
            }
        }.sendToTV();
    }
}
