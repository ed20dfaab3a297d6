/*
 * Plays a stream that the TV provides on this screen through LibVLC. A tap on the start button, or
 * the auto_follow_tv preference when the TV is online, sends a StartFollowTVCommand. Its reply URL
 * goes to insert(), which splits off any key fields and hands the stream to playVideo(). LibVLC
 * events and video-size reports return through the weakly held MyHandler, while a
 * NetworkControlThread polls the stall timestamp that onBufferingUpdate sets and ends the session
 * after a long stall. Flags such as isFollowTVActive, activityClosed and networkThreadCanceled are
 * shared by the UI thread, command callbacks and the monitor thread. Exits funnel through
 * stopPlayer() and errorScripts(), which restore the start button and loading text; onPause also
 * stops the TV side and returns the TV to ECO mode.
 */
package com.milatia.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dravodex.vlcudpdeadlock.DeadlockApp;
import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.EnableEcoModeCommand;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.StartFollowTVCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.StopFollowTVCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

@SuppressWarnings("unused")
public class FollowmeTVFragment extends BaseFragment implements IVideoPlayer, SurfaceHolder.Callback, StatusListener {

    private final static String TAG = "MilaTia";
    /**
     * Set by onPause so that the next onResume shows the start button again; cleared there or when
     * auto start runs.
     */
    private boolean activityOnPause = false;
    private TextView networkProblemTextView;
    private CheckBox ecoModeCheckBox;


    /**
     * True between onPause and onResume; both showAlertDialog overloads check it so that no dialog
     * is built for a paused screen.
     */
    public boolean activityClosed = false;
    /**
     * True while a session is believed to be running; onPause uses it to decide whether to send
     * StopFollowTVCommand.
     */
    public boolean isFollowTVActive = false;
    /**
     * Once the install dialog's negative button sets it, followTVButtonShow and followTVTextShow
     * hide their views whatever visibility is asked for.
     */
    public boolean isContinueWithoutVitamio = false;
    private boolean isAutoStartFollowTV;
    private SlidingDrawerHandle remoteHandle;


    private Button btnStartFollow;
    private TextView btnFollow;
    private TextView btnFollowSec;
    private ProgressBar startfollowtvloading;


    private ImageButton aspectRatioImageButton;
    /**
     * Last size and sample aspect ratio reported through setSize; the SAR pair starts at 0, so
     * changeAspectRatio computes NaN until the first report.
     */
    private int videoWidth;
    private int videoHeight;
    private int sarDen = 0;
    private int sarNum = 0;

    /**
     * Stream URL from the start reply; for encrypted channels followTVURLSplitted replaces it with
     * the part before the first '|'.
     */
    private String path = "";

    /**
     * Millisecond timestamp at which buffering first fell below 90 percent; 0 means no stall is
     * being timed.
     */
    private long networkBadStartTime = 0;
    /**
     * Stall length in seconds after which the monitor thread ends the session; it is multiplied by
     * 1000 before being compared with millisecond differences.
     */
    private final long NETWORK_PROBLEM_LIMIT = 10;
    /**
     * Follows the aspect button's selected state: true makes the surface fill its parent, false
     * fits it to the video's ratio.
     */
    private boolean CHANGE_ASPECT_RATIO = false;
    /**
     * Armed the first time buffering reaches 90 percent, so the initial fill of a new stream is
     * not timed as a stall.
     */
    private boolean networkProblemControl = false;
    private boolean channelEncrypted = false;
    private boolean networkThreadCanceled = false;
    /**
     * Set by changeAspectRatio when the video is wider than 4:3; the overlay tap then leaves the
     * aspect button hidden.
     */
    private boolean videoFullSize = false;

    private View view;
    private View invisibleView;
    private SurfaceView mSurface;
    private SurfaceHolder holder;

    /**
     * Current monitor thread; an older thread sees that this no longer points to itself and leaves
     * its loop.
     */
    private NetworkControlThread networkTread;
    /**
     * Sixteen bytes built from the four key fields of an encrypted URL and passed to LibVLC as 32
     * hex characters.
     */
    private byte[] key;
    private LibVLC mLibVLC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("FollowmeTVFragment onCreate");
        // Registered before any view exists, so TV status callbacks such as onFollowMeTVStopped
        // reach this fragment.
        tvCommunicator.addStatusListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("FollowmeTVFragment onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        System.out.println("FollowmeTVFragment onCreateView");


        activity.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);

        view = inflater.inflate(R.layout.fragment_follow_me,
                container, false);

        btnStartFollow = (Button) view.findViewById(R.id.startfollowtv);
        btnFollow = (TextView) view.findViewById(R.id.startfollowtvtext);
        startfollowtvloading = (ProgressBar) view.findViewById(R.id.startfollowtvloading);
        btnFollowSec = (TextView) view.findViewById(R.id.startfollowtvtextsec);
        networkProblemTextView = (TextView) view.findViewById(R.id.networkProblemTextView);

        aspectRatioImageButton = (ImageButton) view.findViewById(R.id.aspectRatioImageButton);
        aspectRatioImageButton.setOnClickListener(aspectRatioClickListener);

        ecoModeCheckBox = (CheckBox) view.findViewById(R.id.ecoModeImageButton);
        initEcoModeCheckBox();
        ecoModeCheckBox.setOnClickListener(ecoModeOnClickListener);

        invisibleView = view.findViewById(R.id.invisible);


        mSurface = (SurfaceView) view.findViewById(R.id.surface);
        holder = mSurface.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);
        holder.setKeepScreenOn(true);
        // Lets surfaceChanged and surfaceDestroyed attach and detach the LibVLC output;
        // onDestroyView removes the callback again.
        holder.addCallback(this);

        try{
            // If this fails, mLibVLC stays null and surfaceChanged skips attaching; playVideo
            // fetches its own instance anyway.
            mLibVLC = DeadlockApp.getLibVLC(getActivity());
            Log.d(TAG, "VLC initialized");
        } catch (LibVlcException e) {
            Log.d(TAG, "Cannot init VLC", e);
        }

        // Routes LibVLC events to mHandler; stopPlayer removes the handler and playVideo adds it
        // again after each restart.
        EventHandler.getInstance().addHandler(mHandler);


        // open click
        invisibleView.setOnClickListener(invisibleLayoutListener);
        // start follow tv button
        btnStartFollow.setOnClickListener(startFollowTVListener);

        remoteHandle = activity.getSlidingDrawerHandle();

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Auto start is only honoured when the TV is online; otherwise the user must tap, which
        // leads to the offline dialog.
        if (!tvCommunicator.getTV().isOnline()) {
            isAutoStartFollowTV = false;
        } else {
            isAutoStartFollowTV = myPref.getBoolean("auto_follow_tv", false);

            System.out.println("FOLLOW TV AUTO START Vitamio installed already");
        }
        System.out.println("FOLLOW TV AUTO START   :" + isAutoStartFollowTV);
        // Auto start acts like a tap without the guard dialogs of startFollowTVListener: it hides
        // the start button, toggles the loading text from its current state and sends the start
        // command.
        if (isAutoStartFollowTV) {
            activityOnPause = false;
            if (btnStartFollow.getVisibility() == View.VISIBLE) {
                followTVButtonShow(false);
                isFollowTVActive = true;
            }

            if (startfollowtvloading.isShown()) {
                followTVTextShow(false);
            } else {
                followTVTextShow(true);
            }

            configureStartFollowTV();
        } else {
            // Without auto start, the start button is made visible and the session is marked
            // inactive.
            if (!btnStartFollow.isShown()) {
                followTVButtonShow(true);
                isFollowTVActive = false;
            }
        }
        currFragment = this;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        CHANGE_ASPECT_RATIO = false;
        System.out.println("FollowmeTVFragment onResume");
        activityClosed = false;
        // Only after a real pause: onPause stopped the session, so the start button must be
        // offered again.
        if (activityOnPause) {
            followTVButtonShow(true);
            activityOnPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("FollowmeTVFragment onPause");
        // The TV is told to stop only if a session was started; the local player is stopped in
        // every case.
        if (isFollowTVActive) {
            stopFollowTVOnTV();
        }
        stopPlayer();
        // Leaving the screen puts the TV back into ECO mode unless its backlight is already off.
        TV.TVState tvState = VSSuperTVCommunicator.getInstance().getTV().getTvState();
        if (tvState != TV.TVState.BACKLIGHT_OFF) {
            changeEcoModeStatusOnTV(EnableEcoModeCommand.EcoModeParameterEnum.ECO);
        }
        isFollowTVActive = false;
        networkProblemControl = false;
        networkBadStartTime = 0;
        activityOnPause = true;
        // Blocks dialogs from errorScripts and the monitor thread while the fragment is paused.
        activityClosed = true;
        // Re-enables the sliding drawer handle in case an overlay tap disabled it during playback.
        if (!remoteHandle.isEnabled()) {
            remoteHandle.setEnable();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("FollowmeTVFragment onDestroyView");
        // Stops keeping the screen on and stops surface callbacks from touching mLibVLC once the
        // view is gone.
        holder.setKeepScreenOn(false);
        holder.removeCallback(this);
    }

    // ------------------------------------------------ ECO MODE
    private void initEcoModeCheckBox() {
        // Posted so the state is applied after the view is attached; the box is checked when the
        // TV reports BACKLIGHT_OFF.
        ecoModeCheckBox.post(new Runnable(){
            @Override
            public void run() {
                TV.TVState tvState = VSSuperTVCommunicator.getInstance().getTV().getTvState();
                ecoModeCheckBox.setChecked(tvState == TV.TVState.BACKLIGHT_OFF);
            }
        });
    }

    private OnCheckedChangeListener ecoModeOnCheckedChangedListener = new OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            System.out.println("onCheckedChanged");
            EnableEcoModeCommand.EcoModeParameterEnum empe = isChecked? EnableEcoModeCommand.EcoModeParameterEnum.OFF: EnableEcoModeCommand.EcoModeParameterEnum.ECO;
            changeEcoModeStatusOnTV(empe);
        }
    };

    private OnClickListener ecoModeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The box has already toggled when onClick runs, so checked sends OFF and unchecked
            // sends ECO.
            boolean isChecked = ((CheckBox)v).isChecked();
            EnableEcoModeCommand.EcoModeParameterEnum empe = isChecked? EnableEcoModeCommand.EcoModeParameterEnum.OFF: EnableEcoModeCommand.EcoModeParameterEnum.ECO;
            changeEcoModeStatusOnTV(empe);
        }
    };


    /**
     * Expects path to hold the URL from the start reply. A '|' marks an encrypted channel, whose
     * key fields must be split off before playVideo reads channelEncrypted and key. The start
     * button is hidden only if playVideo left a player in mLibVLC; on failure playVideo has
     * already restored it through errorScripts.
     */
    public final void insert() {
        channelEncrypted = path.contains("|");
        System.out.println("Encrypted: " + channelEncrypted);


        if (channelEncrypted) {
            followTVURLSplitted(path);
        }
        playVideo();
        Log.v(TAG, "startVideoPlayback");
        if (mLibVLC != null && btnStartFollow.isShown()) {
            followTVButtonShow(false);
            isFollowTVActive = true;
        }
        if (startfollowtvloading.isShown()) {
            followTVTextShow(false);
        }
    }

    /**
     * Reads one key field of up to eight hex digits as a big-endian 32-bit int and returns eight
     * hex digits. For a non-negative value the two low bits move to the top: "0000000D" is 13, 13
     * % 4 = 1 gives 0x40000000, 13 >> 2 = 3, so the result is "40000003". Fewer than eight digits
     * fill only the leading bytes, so "0D" reads as 0x0D000000; more than eight would index past
     * the 4-byte array.
     */
    public String bitwiseOperations(String keyPart) {
        byte[] intBytes = new byte[4];
        for (int i = 0; i < keyPart.length(); i += 2) {
            String str = keyPart.substring(i, i + 2);
            intBytes[i / 2] = (byte) Integer.parseInt(str, 16);
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(intBytes);
        int changedKey = byteBuffer.getInt();

        // rotate right by two bits
        changedKey = (changedKey % 4) << 30 | (changedKey >> 2) & 0x3fffffff;
        // toHexString drops leading zeros ("00000010" gives 16, shifted to "4"), so the switch
        // pads back to eight characters and every field stays exactly four bytes when the fields
        // are joined.
        String returnStr = Integer.toHexString(changedKey);

        switch (returnStr.length()) {
            case 0:
                returnStr = "00000000";
                break;
            case 1:
                returnStr = "0000000" + returnStr;
                break;
            case 2:
                returnStr = "000000" + returnStr;
                break;
            case 3:
                returnStr = "00000" + returnStr;
                break;
            case 4:
                returnStr = "0000" + returnStr;
                break;
            case 5:
                returnStr = "000" + returnStr;
                break;
            case 6:
                returnStr = "00" + returnStr;
                break;
            case 7:
                returnStr = "0" + returnStr;
                break;
        }

        return returnStr;
    }

    /**
     * Splits "url|k1|k2|k3|k4" at each '|'. The parameter shadows the field, and this.path
     * receives the URL that playVideo plays. Only with exactly five parts are the fields
     * transformed and joined in the order 4, 2, 3, 1 into 32 hex characters, then parsed two at a
     * time into the 16 key bytes. Each call allocates a new key array, so an earlier key never
     * carries over.
     */
    public void followTVURLSplitted(String path) {
        // HEX Values in the form of String
        key = new byte[16]; // length: 2*16 = 32 characters
        String[] pathSplit = path.split("\\|");
        this.path = pathSplit[0];

        if (pathSplit.length == 5) {
            String bitwiseKey = bitwiseOperations(pathSplit[4]) + bitwiseOperations(pathSplit[2])
                    + bitwiseOperations(pathSplit[3]) + bitwiseOperations(pathSplit[1]);
            for (int i = 0; i < bitwiseKey.length(); i += 2) {
                String str = bitwiseKey.substring(i, i + 2);
                key[i / 2] = (byte) Integer.parseInt(str, 16);
            }
        }


    }

    /**
     * Writes two uppercase hex digits per byte; Formatter treats a Byte as unsigned for %X, so
     * (byte) -1 becomes "FF" and 16 bytes give 32 characters.
     */
    public String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }


    /**
     * ui buttons listeners
     */
    private OnClickListener invisibleLayoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the drawer animates. An open drawer is closed first;
            // otherwise the tap toggles the drawer handle and the overlay buttons together.
            if (!remoteHandle.isAnimating()) {
                if (remoteHandle.isOpen()) {
                    remoteHandle.closeSlider();
                } else {
                    if (remoteHandle.isEnabled()) {
                        remoteHandle.setDisable();
                    } else {
                        remoteHandle.setEnable();
                    }
                    if (aspectRatioImageButton.isShown()) {
                        Log.d("aspectRatioCheckView", "INVISIBLE");
                        aspectRatioImageButton.setVisibility(View.INVISIBLE);
                        setEcoModeButtonVisibility(View.INVISIBLE);

                    } else {
                        Log.d("aspectRatioCheckView", "VISIBLE");
                        setEcoModeButtonVisibility(View.VISIBLE);
                        // A video wider than 4:3 already fills the window, so the aspect button
                        // stays hidden.
                        if (!videoFullSize) {
                            aspectRatioImageButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };
    private OnClickListener aspectRatioClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means the surface fills its parent through changeAspectRatio(false);
            // deselected fits it to the video ratio.
            CHANGE_ASPECT_RATIO = !CHANGE_ASPECT_RATIO;
            if (CHANGE_ASPECT_RATIO) {
                Log.d("MUSIC PLAYER", "ASPECT RATIO IS CHANGED");
                aspectRatioImageButton.setSelected(true);
                changeAspectRatio(false);
            } else {
                Log.d("MUSIC PLAYER", "ASPECT RATIO IS DEFAULT");
                aspectRatioImageButton.setSelected(false);
                changeAspectRatio(true);
            }
        }
    };

    private OnClickListener startFollowTVListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The guards run in order, and each shows a type 1 dialog that only closes: demo mode,
            // then a satellite channel source without RTSP over HTTP, then an offline TV.
            if (tvCommunicator.getTV().isInDemoMode()) {
                showAlertDialog(R.string.start_followtv_error, R.string.not_start_follow_tv_demo_mode, 1);
            } else if (ChannelSourceHandler.usingSatelliteChannels && !tvCommunicator.getTV().isRtspOverHttp()) {
                // The message's format placeholders are filled with three string resources that
                // name settings labels.
                String message = String.format(getString(R.string.follow_me_tv_disabled_custom_channels),
                        getString(R.string.label_settings),
                        getString(R.string.channel_source_menu_title),
                        getString(R.string.channel_source_tv));
                showAlertDialog(R.string.start_followtv_error, message, 1);
            } else if (!tvCommunicator.getTV().isOnline()) {
                showAlertDialog(R.string.start_followtv_error, R.string.start_followtv_offline_mode_error, 1);
            } else {
                if (networkProblemTextView.isShown()) {
                    networkProblemShow(false);
                }
                if (!startfollowtvloading.isShown()) {
                    followTVTextShow(true);
                }
                startFollowTVButtonImageChange(R.drawable.start_follow_tv_off);
                isFollowTVActive = true;
                // Stays disabled until a result arrives, so repeated taps cannot send several
                // start commands; followTVButtonShow(true) makes it clickable again.
                btnStartFollow.setClickable(false);

                configureStartFollowTV();

            }
        }
    };

    /**
     * follow tv configuration
     */


    public void configureStartFollowTV() {
        System.out.println("configureStartFollowTV");
        // Handled asynchronously. A stream URL starts playback through insert, a null URL means
        // the TV refused and errorStatus picks the message, and a null result or onFailure shows
        // the generic start error without sending a stop.
        new StartFollowTVCommand() {

            @Override
            protected void onResponseReady(StartFollowTVCommand.StartFollowTVResponse result) {
                if (result != null) {
                    path = result.streamUrl;
                    if (path != null) {
                        insert();
                    } else {
                        followTVStatusHandle(result.errorStatus);
                    }
                } else {
                    errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error, false);
                }
            }

            @Override
            public void onFailure(BaseCommand.StatusCode errorStatus) {
                errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error, false);
            }
        }.sendToTV();
    }

    public void stopFollowTVOnTV() {
        // Fire-and-forget; a failed stop is ignored.
        new StopFollowTVCommand() {

            @Override
            public void onFailure(BaseCommand.StatusCode errorStatus) {
            }
        }.sendToTV();
    }

    public void changeEcoModeStatusOnTV(EnableEcoModeCommand.EcoModeParameterEnum ecoModeStatus) {

        // Fire-and-forget; a failure to change the eco mode is ignored.
        new EnableEcoModeCommand(ecoModeStatus) {
            @Override
            public void onFailure(BaseCommand.StatusCode arg0) {
            }
        }.sendToTV();
    }


    /**
     * UI VIEW CHANGE
     */

    public void createAlertBox(final Context context) {
        // Builds the dialog on the UI thread with the given context. The positive button has no
        // action of its own. The negative one sets isContinueWithoutVitamio, so the two show calls
        // that follow hide the start button and loading text instead of showing them.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(R.string.vitamio_install_title);
                builder.setMessage(R.string.vitamio_install_message);
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(R.string.vitamio_install_true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton(R.string.vitamio_install_false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isContinueWithoutVitamio = true;
                        followTVButtonShow(true);
                        followTVTextShow(true);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    // Follow TV
    public void followTVTextShow(final boolean visible) {

        // Posted to the UI thread, so command callbacks and the monitor thread may call it
        // directly.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isContinueWithoutVitamio) {
                    startfollowtvloading.setVisibility(View.INVISIBLE);
                    btnFollow.setVisibility(View.INVISIBLE);
                    btnFollowSec.setVisibility(View.INVISIBLE);
                } else {
                    // Reset to GONE before the visible/invisible choice; the final state is
                    // VISIBLE or INVISIBLE.
                    startfollowtvloading.setVisibility(View.GONE);
                    if (visible) {
                        startfollowtvloading.setVisibility(View.VISIBLE);
                        btnFollow.setVisibility(View.VISIBLE);
                        btnFollowSec.setVisibility(View.VISIBLE);
                    } else {
                        btnFollow.setVisibility(View.INVISIBLE);
                        startfollowtvloading.setVisibility(View.INVISIBLE);
                        btnFollowSec.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void followTVButtonShow(final boolean visible) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("isContinueWithoutVitamio   :" + isContinueWithoutVitamio);
                if (isContinueWithoutVitamio) {
                    btnStartFollow.setVisibility(View.INVISIBLE);
                    btnStartFollow.setClickable(false);
                } else {
                    // The background goes back to the idle drawable whenever the button is shown
                    // or hidden, which undoes startFollowTVButtonImageChange.
                    btnStartFollow.setBackgroundResource(R.drawable.start_follow_tv_on);
                    if (visible) {
                        btnStartFollow.setClickable(true);
                        btnStartFollow.setVisibility(View.VISIBLE);
                    } else {
                        btnStartFollow.setVisibility(View.INVISIBLE);
                        btnStartFollow.setClickable(false);
                    }
                }
            }
        });
    }

    public void startFollowTVButtonImageChange(final int drawable) {
        System.out.println("startFollowTVButtonImageChange");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnStartFollow.setBackgroundResource(drawable);
            }
        });
    }

    public void networkProblemShow(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    networkProblemTextView.setVisibility(View.VISIBLE);
                } else {
                    networkProblemTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * STOP FOLLOW TV ERROR SCRIPTS
     */
    public void errorScripts(int errorTitle, int errorMessage, boolean stop) {
        // Common exit for a failed or broken session: a dialog without back navigation, the idle
        // button image, the inactive flag, hidden loading text and a visible, clickable start
        // button. stop=true also sends StopFollowTVCommand; playVideo passes it because the TV had
        // already accepted the start.
        System.out.println("errorScripts");
        showAlertDialog(errorTitle, errorMessage, 1);
        startFollowTVButtonImageChange(R.drawable.start_follow_tv_on);
        isFollowTVActive = false;
        followTVTextShow(false);
        if (stop) {
            stopFollowTVOnTV();
        }
        followTVButtonShow(true);
    }

    private void showAlertDialog(final int title, final int message, final int type) {
        // Checked twice, once before posting and again on the UI thread, because onPause may set
        // activityClosed in between. Type 0 also calls onBackPressed after OK; every call in this
        // class passes 1.
        if (activityClosed) {

        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    if (type == 0) {
                                        activity.onBackPressed();
                                    }
                                }
                            });
                    if (!activityClosed) {
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Same as the int overload, but takes an already formatted message string.
     */
    private void showAlertDialog(final int title, final String message, final int type) {
        if (activityClosed) {

        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    if (type == 0) {
                                        activity.onBackPressed();
                                    }
                                }
                            });
                    if (!activityClosed) {
                        alertDialog.show();
                    }
                }
            });
        }
    }


    /**
     * Runs on the handler's thread after setSurfaceSize. The fields are stored first because
     * changeAspectRatio reads them, and the layout is always recomputed in fit mode.
     */
    private void setSize(int width, int height, int sar_num, int sar_den) {
        videoWidth = width;
        videoHeight = height;
        sarNum = sar_num;
        sarDen = sar_den;
        changeAspectRatio(true);
    }

    // -----------------------------Network Problem Control

    public void onBufferingUpdate(int percent) {
        // Low buffering starts the stall timer only once monitoring is armed and no stall is being
        // timed, so the first low report sets the time. Example: after a report of 100, a report
        // of 40 at t=5000 ms and one of 30 at t=7000 ms leave networkBadStartTime at 5000.
        if (percent < 90 && networkProblemControl) {
            long currentTime = System.currentTimeMillis();
            if (networkBadStartTime == 0) {
                networkBadStartTime = currentTime;
            }
        } else if (percent >= 90) {
            if (!networkProblemControl) {
                networkProblemControl = true;
            }
            networkBadStartTime = 0;
            if (networkProblemTextView.isShown()) {
                networkProblemShow(false);
            }
        }
    }

    /**
     * Polls every 2 seconds. A stall longer than 1 second shows the warning; one longer than
     * NETWORK_PROBLEM_LIMIT seconds ends the session on both sides. Example: a check 10.5 s after
     * the stall began (10500 > 10000 ms) ends it, while a check at exactly 10 s does not.
     */
    class NetworkControlThread extends Thread {

        @Override
        public void run() {
            // Leaves once stopPlayer sets networkThreadCanceled or playVideo replaces
            // networkTread; the second test is needed because playVideo clears the flag again
            // before starting the new thread.
            while (!networkThreadCanceled && networkTread == this) {
                long currentTime = System.currentTimeMillis();
                if (networkBadStartTime != 0 && (currentTime - networkBadStartTime) > (NETWORK_PROBLEM_LIMIT * 1000)) {
                    Log.d("onBuffer", "Time Diference : " + (currentTime - networkBadStartTime) / 1000);
                    // Cleared first so that the next poll does not act again on the same stall.
                    networkBadStartTime = 0;
                    if (networkProblemTextView.isShown()) {
                        networkProblemShow(false);
                    }
                    networkProblemControl = false;

                    Log.d(TAG, "FollowMeTv is stopped, bad network");
                    errorScripts(R.string.tvcommunicator_connectionerror_title, R.string.follow_tv_connection_very_bad, false);


                    // VideoEnd is posted so that stopPlayer runs on the handler's thread;
                    // stopPlayer then cancels this loop.
                    Message msg = Message.obtain(mHandler, VideoEnd, 0, 0);
                    msg.sendToTarget();

                    stopFollowTVOnTV();


                } else if (networkBadStartTime != 0 && (currentTime - networkBadStartTime) > 1000) {
                    // Between 1 second and the limit, only the warning is shown.
                    if (!networkProblemTextView.isShown()) {
                        networkProblemShow(true);
                    }
                }
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // -----------------------------VLC Player

    private void playVideo() {
        // Stopping first ends any previous player and monitor thread and removes mHandler, which
        // is added back after LibVLC.restart.
        stopPlayer();
        try {
            mLibVLC = LibVLC.getInstance();
            mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_AUTOMATIC);
            mLibVLC.setSubtitlesEncoding("");
            mLibVLC.setAout(LibVLC.AOUT_OPENSLES);
            mLibVLC.setChroma("RV32");
            mLibVLC.setVerboseMode(true);

            // The key option goes through setAesKey. MB100TV models get an extra "/decrypt"
            // suffix, and unencrypted channels pass "--grayscale" through the same call.
            if (channelEncrypted) {
                if (VSSuperTVCommunicator.getInstance().getTV() instanceof MB100TV) {
                    mLibVLC.setAesKey("--ts-csa-ck=" + toHex(key) + "/decrypt");
                } else {
                    mLibVLC.setAesKey("--ts-csa-ck=" + toHex(key));
                }
            } else {
                mLibVLC.setAesKey("--grayscale");
            }
            // The settings above take effect by restarting LibVLC with the activity before the
            // media is queued.
            LibVLC.restart(getActivity());
            EventHandler.getInstance().addHandler(mHandler);
            holder.setFormat(PixelFormat.RGBX_8888);
            holder.setKeepScreenOn(true);
            MediaList list = mLibVLC.getPrimaryMediaList();
            // Cleared so that playIndex(0) plays only this stream.
            list.clear();
            Log.d(TAG, "VLC Playing Path is :" + path);
            Media m = new Media(mLibVLC, path);
            // RTSP over HTTP uses the overload that also takes the TV's RTSP port.
            if (VSSuperTVCommunicator.getInstance().getTV().isRtspOverHttp()) {
                list.add(m, false, false, false, true, true,
                        VSSuperTVCommunicator.getInstance().getTV().getRtspPort());
                System.out.println("MB100-97 port "+VSSuperTVCommunicator.getInstance().getTV().getRtspPort());
            } else {
                System.out.println("MB90 HTTP");
                list.add(m, false, false, false, true);
            }
            mLibVLC.playIndex(0);
            // One monitor thread per playback; the reset flag lets the new one run, and the old
            // one exits because networkTread no longer points to it.
            networkTread = null;
            networkThreadCanceled = false;
            networkTread = new NetworkControlThread();
            networkTread.start();
            Log.d("VLC", "Framerate : " + m.getmFramerate());
            Log.d("VLC", "Sar : " + m.getmSar());
            // Overlay buttons appear once playback is requested; the eco box appears only if the
            // TV has eco mode enabled.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aspectRatioImageButton.setVisibility(View.VISIBLE);
                    setEcoModeButtonVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error, true);
        }
    }


    private void stopPlayer() {
        // Can be called repeatedly: with mLibVLC already null it only cancels the monitor and
        // restores the UI. It is called from onPause, playVideo, handler events, status handling
        // and onFollowMeTVStopped.
        Log.d(TAG, "before stop()");
        networkThreadCanceled = true;
        if (mLibVLC != null) {
            mLibVLC.stop();
            EventHandler.getInstance().removeHandler(mHandler);
            mLibVLC = null;
        }
        // The start button returns and the session is marked inactive only if the button was
        // hidden.
        if (!btnStartFollow.isShown()) {
            followTVButtonShow(true);
            isFollowTVActive = false;
        }
        if (startfollowtvloading.isShown()) {
            followTVTextShow(false);
        }
        Log.d(TAG, "after stop()");
    }

    /**
     * Private message codes for mHandler; any other what value is read as a LibVLC event from the
     * message bundle.
     */
    private final static int VideoSizeChanged = -1;
    private final static int VideoEnd = -2;


    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    @SuppressLint("HandlerLeak")
    private static class MyHandler extends Handler {
        private WeakReference<FollowmeTVFragment> mOwner;

        public MyHandler(FollowmeTVFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FollowmeTVFragment player = mOwner.get();
            if (player == null) {
                return;
            }
            if (msg.what == VideoSizeChanged) {
                Log.d("PLAYER SIZE", msg.toString());
                Log.d("PLAYER SIZE", msg.arg1 + ":" + msg.arg2);
                VideoData videoData = ((VideoData) msg.obj);
                player.setSize(msg.arg1, msg.arg2, videoData.getSar_num(), videoData.getSar_den());
                return;
            } else if (msg.what == VideoEnd) {
                Log.d(TAG, "VLC Video End");
                player.stopPlayer();
                return;
            }

            // Libvlc events
            Bundle b = msg.getData();
            // Paused, Stopped and EndReached all end the session locally through stopPlayer; no
            // stop command is sent to the TV from here.
            switch (b.getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    Log.d(TAG, "VLC Playing");
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.d(TAG, "VLC Paused");
                    player.stopPlayer();
                    break;
                case EventHandler.MediaPlayerStopped:
                    Log.d(TAG, "VLC Stopped");
                    player.stopPlayer();
                    break;
                case EventHandler.MediaPlayerEndReached:
                    Log.d(TAG, "VLC EndReached");
                    player.stopPlayer();
                    break;
                case EventHandler.MediaPlayerBuffering:
                    // The percent arrives as a float under "data" and is rounded, so 89.6 becomes
                    // 90 and counts as healthy. Execution then falls into default, which only
                    // breaks.
                    player.onBufferingUpdate(Math.round(b.getFloat("data")));

                default:
                    break;
            }
        }
    }

    /**
     * Built during construction, so it binds to that thread's looper; onCreateView and playVideo
     * register it with the LibVLC EventHandler.
     */
    private MyHandler mHandler = new MyHandler(this);


    /**
     * Carries the size and SAR from setSurfaceSize to the handler in Message.obj; the handler
     * reads only the SAR getters.
     */
    class VideoData {

        public VideoData(int width, int height, int sar_num, int sar_den) {
            this.width = width;
            this.height = height;
            this.sar_num = sar_num;
            this.sar_den = sar_den;
        }

        public int width = 0;
        public int height = 0;
        public int sar_num = 0;
        public int sar_den = 0;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getSar_num() {
            return sar_num;
        }

        public void setSar_num(int sar_num) {
            this.sar_num = sar_num;
        }

        public int getSar_den() {
            return sar_den;
        }

        public void setSar_den(int sar_den) {
            this.sar_den = sar_den;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d("SURFACE", "surface change");
        // Reattaches the current surface to LibVLC each time it changes; skipped while no player
        // exists.
        if (mLibVLC != null) {
            Log.d("SURFACE", "surface change libvlc not null");
            mLibVLC.attachSurface(holder.getSurface(), this);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        // Detaches so that LibVLC stops drawing into a surface that is going away.
        if (mLibVLC != null) {
            mLibVLC.detachSurface();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
    }

    // --------------------------------UI Changes

    @SuppressLint("NewApi")
    private void changeAspectRatio(boolean original) {

        // original=true fits the surface to the video's display ratio; false, or a missing player,
        // makes it fill its parent.
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // sanity check
        if (((w > h) && isPortrait) || ((w < h) && !isPortrait)) {
            // Swaps width and height when they disagree with the reported orientation, so w is the
            // longer side in landscape and the shorter in portrait.
            int i = w;
            w = h;
            h = i;
        }

        // The display ratio is width·sarNum / height·sarDen. Before the first size report both SAR
        // values are 0, which gives NaN; NaN fails both tests below and leaves videoFullSize
        // unchanged.
        float videoAspectRatio = ((float) videoWidth * (float) sarNum) / ((float) videoHeight * (float) sarDen);
        // A video narrower than 4:3 is shown as 4:3. A wider one takes the window's ratio so that
        // it fills the window, and the aspect button is hidden. Exactly 4:3 is kept as it is.
        if (videoAspectRatio < (float) (4.0 / 3.0)) {
            videoAspectRatio = (float) (4.0 / 3.0);
            videoFullSize = false;
        } else if (videoAspectRatio > (float) (4.0 / 3.0)) {
            aspectRatioImageButton.setVisibility(View.INVISIBLE);
            videoFullSize = true;
            videoAspectRatio = ((float) w / (float) h);
        }
        LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
        if (original && mLibVLC != null) {
            // Example: on a 1920x1080 screen (1.78), a 480x480 video with SAR 1:1 is raised to
            // 1.33. The gap of 0.44 exceeds 0.2 and the screen is wider, so the width becomes 1080
            // × 1.33 = 1440 and the surface is centred.
            float screenAspectRatio = (float) CoreMainActivity.REAL_SCREEN_WIDTH / (float) CoreMainActivity.REAL_SCREEN_HEIGHT;
            Log.d("VIDEO", "videoAspectRatio : " + videoAspectRatio + " screenAspectRatio : " + screenAspectRatio + " RW : " + CoreMainActivity.REAL_SCREEN_WIDTH + " RH : " + CoreMainActivity.REAL_SCREEN_HEIGHT);
            // The buffer keeps the decoded video size, and the view scales it into the layout
            // computed below.
            holder.setFixedSize(videoWidth, videoHeight);
            // Within 0.2 of the screen ratio, the layout params are left as they were.
            if (0.2 > Math.abs(screenAspectRatio - videoAspectRatio)) {
                Log.d("SURFACE VIEW", "layout is not changed");
            } else {

                surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (screenAspectRatio > videoAspectRatio) {
                    Log.d("SURFACE VIEW", "width is changed");
                    surfaceViewLayoutParams.width = (int) ((float) CoreMainActivity.REAL_SCREEN_HEIGHT * videoAspectRatio);

                } else {
                    Log.d("SURFACE VIEW", "height is changed");
                    surfaceViewLayoutParams.height = (int) ((float) CoreMainActivity.REAL_SCREEN_WIDTH / videoAspectRatio);
                }
            }
        } else {
            Log.d("changeAspectRatio", "NOTHING");
            // Also used when mLibVLC is null, for example for a size report that arrives after
            // stopPlayer.
            surfaceViewLayoutParams.width = LayoutParams.MATCH_PARENT;
            surfaceViewLayoutParams.height = LayoutParams.MATCH_PARENT;
        }
        mSurface.setLayoutParams(surfaceViewLayoutParams);
    }

    private void setEcoModeButtonVisibility(int visibility) {
        Log.d("VERSION", "" + VSSuperTVCommunicator.getInstance().getTV().getSoftwareVersionCode());
        // Only TVs that report eco mode enabled show the check box; otherwise its visibility is
        // not touched.
        if (VSSuperTVCommunicator.getInstance().getTV().isEcoModeEnabled()) {
            ecoModeCheckBox.setVisibility(visibility);
        }
    }

    public void followTVStatusHandle(StartFollowTVCommand.StartFollowTVErrorStatus status) {
        // Maps the TV's refusal reason to an error dialog. FOLLOWTV_STOPPED only stops the local
        // player without a dialog, and a status not listed here changes nothing.
        if (status == StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_STOPPED) {
            stopPlayer();
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_web, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_CONNECTED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_no_usb, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.DVR_MODULE_ERROR) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_dvr_module, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_follow_tv_disabled, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.DLNA_DISABLED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_dlna_disabled, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED) {
            errorScripts(R.string.follow_tv_error_title, R.string.not_start_encription, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_HD) {
            errorScripts(R.string.follow_tv_error_title, R.string.not_support_HD_content, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_SPACE) {
            errorScripts(R.string.follow_tv_error_title, R.string.usb_no_space_error, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.USB_NEEDS_FORMAT) {
            errorScripts(R.string.follow_tv_error_title, R.string.usb_need_format_error, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.DUAL_VIEW_ACTIVE) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_dual_view, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.START_FAILED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.ACTION_NOT_ALLOWED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_action_not_allowed, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.RECORDING_ENCRYPTED) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_recording_encrypted, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.MEDIA_PLAYER_RUNNING) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_media_player_running, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.UNSUPPORTED_SOURCE) {
            errorScripts(R.string.follow_tv_error_title, R.string.start_follow_tv_error_unsupported_source, false);
        } else if (status == StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT) {
            errorScripts(R.string.follow_tv_error_title, R.string.not_support_HD_content, false);
		}
    }

    @Override
    public void onOpenBrowserStateChanged(boolean arg0) {
    }


    @Override
    public void onKeyboardStatusReceived(final TV.KeyboardState keyboardState) {

    }


    @Override
    public void onTVShutDown() {

    }


    @Override
    public void onFollowMeTVStopped() {

        // The TV reports that the session ended. A stop command is still sent, and the start
        // button is reset whether or not stopPlayer already did so: a hidden button is shown,
        // while a visible one gets its idle image, becomes clickable and has its loading text
        // hidden.
        if (mLibVLC != null) {
            System.out.println("STATUS 0 libvlc not null");
            stopPlayer();

        } else {
            System.out.println("STATUS 0 libvlc null");

        }
        stopFollowTVOnTV();
        System.out.println("STATUS 0 RELEASE MEDIA PLAYER");
        if (!btnStartFollow.isShown()) {
            followTVButtonShow(true);
            isFollowTVActive = false;

        } else {
            startFollowTVButtonImageChange(R.drawable.start_follow_tv_on);
            isFollowTVActive = false;
            btnStartFollow.setClickable(true);
            followTVTextShow(false);
        }

    }



    @Override
    public void onPortalStateChanged(boolean arg0) {

    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        // LibVLC reports the video size here; the work is posted to mHandler so that setSize and
        // the layout change run on the handler's thread, not the caller's.
        Log.d("SetSurfaceSize", width + ":" + height);
        Log.d("SetSurfaceSize", sar_num + ":" + sar_den);
        Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height, new VideoData(width, height, sar_num, sar_den));
        msg.sendToTarget();
    }

    @Override
    public void onRecordingListChanged() {

    }



    @Override
    public void onReminderListChanged() {

    }


    @Override
    public void onChannelListChanged() {

    }

    public void toggleEcoModeButton(boolean isEcoModeOn) {
        // Sets the selected state, not the checked state that the click listener reads.
        ecoModeCheckBox.setSelected(isEcoModeOn);
    }
}
