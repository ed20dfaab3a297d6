/*
 * Shows a TV remote control: it inflates the remote layout, finds each button by its tag and
 * routes every click through one shared listener that dispatches on that tag. Most tags are sent
 * to the TV as a RemoteCommand, while voice, DLNA, follow-me, OK shortcut, keyboard and
 * open-browser tags start activities, swap fragments or drive the TV browser and touchpad instead.
 * Volume and arrow buttons also repeat their command on a Timer while long-pressed, until the
 * touch listener sees the finger lift or the gesture cancel. The click listener records start and
 * end timestamps around each plain send, and the touch listener uses them to consume touches that
 * arrive before the send returned. onDestroy cancels any repeating timer so no command keeps
 * firing after the fragment is gone.
 */
package com.milatia.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.main.MediaActivity;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.milatia.core.voice.VoiceRecognitionActivity;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment shows Remote to control the TV.
 */
public class RemoteFragment extends BaseFragment {

	
	View				contentLayout;
	
	private ViewGroup			remoteLinearLayout;

	private ImageView	voiceButton;

	private ImageView followMeButton; 
	private View okShortCutButton;
	private View keyboardButton;
	private View dlnaButton;
	private View openBrowserButton;
    FollowmeTVFragment followmeTVFragment;

	/**
	 * Cast from the hosting activity only on a fresh create; after the activity is recreated it
	 * stays null until the follow-me click casts it again.
	 */
	private FragmentChangedListener fragmentChangedListener;
    LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();

    /**
     * Follow-me toggle state: with click 0 and the flag false, a click makes click 1 and opens
     * follow-me TV; the next click makes click 2 with the flag true, closes it and resets both to
     * 0 and false.
     */
    int click = 0;
    Boolean isFirstClickFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("RemoteFragment onCreate");
		// A restored fragment skips the cast, which is why the follow-me branch re-checks the
		// listener for null before using it.
		if(savedInstanceState == null){
             fragmentChangedListener = (FragmentChangedListener) activity;
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("RemoteFragment onActivityCreated");
		
	}

	/**
	 * Called to have the fragment instantiate its user interface view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		System.out.println("RemoteFragment onCreateView");

        boolean enableFollowMeTV = getResources().getBoolean(R.bool.enableFollowMeTV);

        // Low-profile mode dims the system bars while the remote is shown.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// attachToRoot is false because the fragment returns the view and the container attaches
		// it.
		remoteLinearLayout = (ViewGroup) inflater.inflate(R.layout.fragment_remote, container, false);

		// add onclick listener for buttons in fragment_remote layout.
        ArrayList<String> buttonList = mapper.buttonList;
		View remoteButton;
		// Only tags present in the layout get a listener; a tag with no matching view is skipped.
		for (String buttonTag : buttonList) {
			remoteButton = remoteLinearLayout.findViewWithTag(buttonTag);

			if(remoteButton != null){
				remoteButton.setOnClickListener(remoteOnClickListener);

                // The favourite button shows a 3D icon when the TV reports 3D active, so that view
                // must be an ImageView.
                if(tvCommunicator.getTV() != null && tvCommunicator.getTV().is3DActive() &&
                        remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_FAV")){
                    ((ImageView)remoteButton).setImageResource(R.drawable.remote_3d);
                }

                // Only volume and arrow buttons get the long-click repeat and the touch listener;
                // tags are matched case-insensitively.
                if(remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP") ||
						remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN") ||
						remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP_2") ||
						remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN_2") ||
                        remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_UP") ||
                        remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_LEFT") ||
                        remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_RIGHT") ||
                        remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_DOWN") ){

					remoteButton.setOnLongClickListener(longClickListener);
					remoteButton.setOnTouchListener(onTouchListener);
				}
			}
		}

		// These buttons share the same click listener and are dispatched by their tag, not their
		// id.
		voiceButton = (ImageView)remoteLinearLayout.findViewById(R.id.voiceButton);
		voiceButton.setOnClickListener(remoteOnClickListener);

		followMeButton = (ImageView) remoteLinearLayout.findViewById(R.id.followMeButton);
		followMeButton.setOnClickListener(remoteOnClickListener);
        // The follow-me button is hidden when the boolean resource turns the feature off.
        if(!enableFollowMeTV)
		    disableFollowMeTV();

        dlnaButton=remoteLinearLayout.findViewById(R.id.dlnaButton);
        dlnaButton.setOnClickListener(remoteOnClickListener);

        keyboardButton=remoteLinearLayout.findViewById(R.id.keyboardButton);
        keyboardButton.setOnClickListener(remoteOnClickListener);

		okShortCutButton=remoteLinearLayout.findViewById(R.id.okShortcutButton);
		okShortCutButton.setOnClickListener(remoteOnClickListener);

        openBrowserButton = remoteLinearLayout.findViewById(R.id.openBrowserButton);

        TV tv = tvCommunicator.getTV();
        // With no TV or a TV in demo mode the browser button is dimmed to 30% alpha and gets no
        // click listener, so the open-browser branch only runs after a TV was present here.
        if(tv == null || tv.isInDemoMode()){
            openBrowserButton.setAlpha((float) 0.3);
            openBrowserButton.setEnabled(false);
        }else{
            openBrowserButton.setOnClickListener(remoteOnClickListener);
        }

		
		return remoteLinearLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("RemoteFragment onResume");

		// The voice click marks the button selected before launching recognition; clearing it here
		// shows it unselected on return.
		if(voiceButton != null)
			voiceButton.setSelected(false);

	}

	
	/**
	 * Starts as a Task with a null tag so cancelAllTasks can cancel it before any long press; the
	 * timer stays null until the first long press.
	 */
	private Task arrowButtonTask = new Task();
	private Timer arrowTaskTimer = null;

	@Override
	public void onDestroy() {
		// Stops the repeating timer so its background thread cannot keep sending commands after
		// the fragment is destroyed.
		cancelAllTasks();
		super.onDestroy();
	}
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Cancelling first leaves at most one timer repeating, even if a second long press
			// starts before the first ended.
			cancelAllTasks(); // cancels all tasks and corresponding timers

			// A cancelled TimerTask cannot be scheduled again, so each long press needs a fresh
			// task and a fresh Timer.
			arrowButtonTask = new RemoteFragment.Task(); // create a new task
			arrowButtonTask.longPressedButtonTag = v.getTag().toString();

			//get the time delay between calls.
			int repeatTime = LongClickRepeatPeriod.getInstance().getLongClickperiod();
			// Volume tags override the shared period with a fixed 150 ms, so holding volume sends
			// about seven commands per second.
			if (arrowButtonTask.longPressedButtonTag.contains("BUTTON_VOL"))
				repeatTime = 150;

			arrowTaskTimer = new Timer(); // create a new timer
			// A delay of 0 sends the first command at once, then repeats every repeatTime
			// milliseconds until cancelled.
			arrowTaskTimer.schedule(arrowButtonTask, 0, repeatTime);

			// Returning true consumes the long click, so the ordinary click does not also fire
			// when the finger lifts.
			return true;
		}
	};
	
	/**
	 * Runs on the Timer's own thread, sending the long-pressed button's tag once per period.
	 */
	private class Task extends TimerTask {
		String	longPressedButtonTag	= null;

		@Override
		public void run() {
			// The initial task has no tag, so running it would send nothing.
			if (longPressedButtonTag != null) {
				(new RemoteCommand(longPressedButtonTag) {
					@Override
					public void onFailure(BaseCommand.StatusCode status_code) {
						// A failed command does not stop the repetition.
					}
				}).sendToTV();
			}

		}
	}
	
	
	/**
	 * Both fields are left set after cancel; cancel on an already cancelled task or timer does
	 * nothing, so repeated calls are harmless.
	 */
	private void cancelAllTasks() {
		if (arrowButtonTask != null)
			arrowButtonTask.cancel();
		if (arrowTaskTimer != null)
			arrowTaskTimer.cancel();
	}
	

	private View.OnTouchListener	onTouchListener = new View.OnTouchListener() {
														@Override
														public boolean onTouch(View v, MotionEvent event) {
															boolean handled;

															// Lifting or cancelling the touch stops the repeat
															// before the consume decision, so the repeat stops
															// even when the event is consumed.
															if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
																cancelAllTasks();
															}

															/*
															 * Consume touch
															 * events that
															 * happened before
															 * the last command
															 * finished sending.
															 */
															if (start > end)
																handled = start >= event.getEventTime();
															else
																handled = (start >= end) || (event.getEventTime() >= end);

															// Returning true consumes the event; with start 1000
															// and end 1200, a touch at 1150 is consumed and one
															// at 1300 passes to the view. With both still 0
															// every event passes; if start exceeds end, events
															// after start are consumed.
															return !handled;
														}
													};

	/**
	 * Uptime timestamps taken just before and after the last plain command was sent; MotionEvent
	 * event times use the same clock, so onTouch can compare them.
	 */
	private long	start;
	private long	end;
	private View.OnClickListener	remoteOnClickListener		= new View.OnClickListener() {
																@Override
																public void onClick(View v) {

																	// check is animation running
                                                                    SlidingDrawerHandle slidingDrawerHandle = activity.getSlidingDrawerHandle();

																	// Clicks are ignored while the sliding drawer
																	// animates; a missing drawer handle lets every click
																	// through.
																	if (slidingDrawerHandle == null || !slidingDrawerHandle.isAnimating()) {

																		// The tag decides the action, so every button wired
																		// to this listener needs a String tag.
																		String remoteCommand = (String) v.getTag();
                                                                        System.out.println("remoteCommand = " + remoteCommand);

																		if (remoteCommand.equalsIgnoreCase("BUTTON_VOICE")) {
                                                                            Log.d("REMOTE FRAGMENT-IF", "remoteCommand  :" + remoteCommand);
																			voiceButton.setSelected(true);
                                                                            Intent intent = new Intent(activity.getApplicationContext(), VoiceRecognitionActivity.class);
                                                                            // REORDER_TO_FRONT brings an existing recognition
                                                                            // activity forward instead of stacking a new one.
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                                            startActivity(intent);

                                                                        }
                                                                        else if(remoteCommand.equalsIgnoreCase("BUTTON_DLNA")){
                                                                            Intent intent = new Intent(activity.getApplicationContext(), MediaActivity.class);
                                                                            startActivity(intent);
                                                                        }
                                                                        else if(remoteCommand.equalsIgnoreCase("BUTTON_FOLLOW_ME")){
                                                                            // Clicks during the activity's animation are dropped
                                                                            // without counting toward the toggle.
                                                                            if(CoreMainActivity.animationFinished){
                                                                                click++;
                                                                                if(fragmentChangedListener == null)
                                                                                    fragmentChangedListener = (FragmentChangedListener)activity;
                                                                                if(click == 1 && !isFirstClickFinished) {
                                                                                    // The follow-me fragment is created once and reused;
                                                                                    // later opens only flip the isOpen flag in its
                                                                                    // existing arguments.
                                                                                    if (followmeTVFragment == null) {

                                                                                        followmeTVFragment = new FollowmeTVFragment();
                                                                                        Bundle bund = new Bundle();
                                                                                        bund.putBoolean("isOpen", true);
                                                                                        followmeTVFragment.setArguments(bund);
                                                                                    } else
                                                                                        followmeTVFragment.getArguments().putBoolean("isOpen", true);
                                                                                    // currFragment is set so the base class tracks
                                                                                    // follow-me TV as the current fragment.
                                                                                    currFragment = followmeTVFragment;

                                                                                    fragmentChangedListener.onFragmentChanged(followmeTVFragment, null);
                                                                                    isFirstClickFinished = true;
                                                                                    followMeButton.setImageResource(R.drawable.icon_follow_me_tv_on_v2);

                                                                                } else if (click == 2 && isFirstClickFinished) {
                                                                                    followmeTVFragment.getArguments().putBoolean("isOpen", false);
                                                                                    // Closing passes a new HomeFragment along with the
                                                                                    // follow-me fragment to the listener.
                                                                                    fragmentChangedListener.onFragmentChanged(followmeTVFragment, new HomeFragment());
                                                                                    isFirstClickFinished = false;
                                                                                    click = 0;
                                                                                    followMeButton.setImageResource(R.drawable.icon_follow_me_tv_v2);
                                                                                }
                                                                            }
                                                                        }
                                                                        else if(remoteCommand.equalsIgnoreCase("BUTTON_OK_SHORTCUT")){
                                                                        	// The shortcut sends the same command as the
                                                                        	// remote's OK key.
                                                                        	new RemoteCommand("BUTTON_OK") {
                                                                                @Override
                                                                                public void onFailure(BaseCommand.StatusCode status_code) {
                                                                                }
                                                                            }.sendToTV();
                                                                        }
                                                                        else if(remoteCommand.equalsIgnoreCase("BUTTON_KEYBOARD")){
                                                                        	activity.openKeyboard();
                                                                        }
                                                                        else if(remoteCommand.equalsIgnoreCase("BUTTON_OPEN_BROWSER")){
                                                                            // Offline or demo TVs only get a Wi-Fi error toast.
                                                                            if(!tvCommunicator.getTV().isOnline() || tvCommunicator.getTV().isInDemoMode()){
                                                                                Toast.makeText(getActivity(), getString(R.string.message_wifiError), Toast.LENGTH_SHORT).show();
                                                                            }
                                                                            else if(tvCommunicator.getTV().isAppEnabled("OpenBrowser")){
                                                                                //call browser://open first.
                                                                                if(tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.CLOSED){
                                                                                    // The open URL is stored where the portal fragment
                                                                                    // reads its recent URL.
                                                                                    PortalFragment.recentUrl = "browser://open";
                                                                                    System.out.println("Touchpad. Calling setBrowserURL in Remote.");
                                                                                    (new SetBrowserURLCommand("browser://open") {
                                                                                        @Override
                                                                                        public void onResponseReady(String status) {
                                                                                        }
                                                                                        @Override
                                                                                        public void onFailure(BaseCommand.StatusCode status_code) {
                                                                                        }
                                                                                    }).sendToTV();
                                                                                }else if(tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN
                                                                                        && activity.touchpadSocketConnected &&
                                                                                        activity.touchpadLayout.getVisibility() != View.VISIBLE){
                                                                                    System.out.println("1");
                                                                                    //Browser opened on TV. Open touchpad.
                                                                                    activity.touchpadLayout.setVisibility(View.VISIBLE);
                                                                                }else if(tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN
                                                                                        && !activity.touchpadSocketConnected){
                                                                                    System.out.println("2");
                                                                                    //Touchpad socket not connected. Create the connection.
                                                                                    VSSuperTVCommunicator.getInstance().createTouchpadConnection();
                                                                                }
                                                                                else
                                                                                    System.out.println("OpenBrowser is already being shown on TV. Touchpad is already being displayed.");
                                                                            }
                                                                            else{
                                                                                System.out.println("OpenBrowser is not supported.");
                                                                                showOpenBrowserNotEnabled();
                                                                            }
                                                                        }
																		else {
																			// Timestamps bracket the send so onTouch can consume
																			// touches that arrived before it returned.
																			start = SystemClock.uptimeMillis();
																			(new RemoteCommand(remoteCommand) {

																				@Override
																				public void onFailure(BaseCommand.StatusCode status_code) {
                                                                                    System.out.println("onFailure");
																				}
																			}).sendToTV();
																			end = SystemClock.uptimeMillis();

																			//if followTV active, dismiss ECO Mode.
																			if(followmeTVFragment != null && followmeTVFragment.isFollowTVActive &&
																					VSSuperTVCommunicator.getInstance().getTV() instanceof MB90TV){
																				followmeTVFragment.toggleEcoModeButton(false);
																			}
																		}
																	}
																}
															};

	private void showOpenBrowserNotEnabled(){
        Toast toast = Toast.makeText(activity, this.getResources().getString(R.string.open_browser_not_supported), Toast.LENGTH_SHORT);
        // Shown centred rather than at the default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	private void disableFollowMeTV() {
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		followMeButton.setVisibility(View.GONE);
	}
}
