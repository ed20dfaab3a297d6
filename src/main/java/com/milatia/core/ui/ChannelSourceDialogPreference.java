package com.milatia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.main.EditChannelsActivity;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

/**
 * The Class ChannelSourceDialogPreference.
 * 
 */
public class ChannelSourceDialogPreference extends DialogPreference {

	/** The ctx. */
	protected Context ctx;
	
	/** The satellite button that the user should press if they want to use satellite channels. */
	private RadioButton satelliteButton;
	
	/** The TV button that the user should press if they want to use TV's native channel list. */
	private RadioButton tvButton;
	
	/** The "remember me" check box. */
	private CheckBox rememberMeButton;

	/** SharedPreferences key for the "remember me" choice. */
	public static final String REMEMBER_ME = "rememberMe";

	/** A unique string that defines the user preference for using TV's own channel list.
	 * This string is used in SharedPreferences. */
	public static final String USE_TV_CHANNELS = "useTVChannels";

	/** A unique string that defines the user preference for using satellite channels.
	 * This string is used in SharedPreferences. */
	public static final String USE_SATELLITE_CHANNELS = "useSatelliteChannels";

	/**
	 * Instantiates a new channel source dialog preference.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ChannelSourceDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	/* (non-Javadoc)
	 * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
	 */
	@Override
	protected void onBindDialogView(View view) {

		super.onBindDialogView(view);

		this.rememberMeButton = (CheckBox) view.findViewById(R.id.rememberMeCheckBox);
		this.tvButton = (RadioButton) view.findViewById(R.id.radiobutton_tv_list);
		this.satelliteButton = (RadioButton) view.findViewById(R.id.radiobutton_satellite_list);

		// Defaults to false when the key was never stored.
		boolean rememberMe = getSharedPreferences().getBoolean(REMEMBER_ME, false);
		rememberMeButton.setChecked(rememberMe);
		rememberMeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// The remember-me choice is saved as soon as it is toggled, so it holds even if the
			// dialog is cancelled.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(REMEMBER_ME, isChecked);
				editor.commit();
			}
		});

		if (VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
			// In demo mode only the satellite option can be picked. The TV button's checked state
			// is still set below.
			tvButton.setEnabled(false);
		}
		
		// The radio state comes from ChannelSourceHandler.usingSatelliteChannels, not from the
		// stored preferences.
		tvButton.setChecked(!ChannelSourceHandler.usingSatelliteChannels);
		satelliteButton.setChecked(ChannelSourceHandler.usingSatelliteChannels);
	}

	/* (non-Javadoc)
	 * @see android.preference.DialogPreference#onDialogClosed(boolean)
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		super.onDialogClosed(positiveResult);

		// Nothing is stored on cancel, so the previous source choice stays.
		if (positiveResult) {
			SharedPreferences settings = getSharedPreferences();
			SharedPreferences.Editor editor = settings.edit();
			// Both keys are written, so with the two radio buttons exactly one of them is true.
			editor.putBoolean(USE_TV_CHANNELS, tvButton.isChecked());
			editor.putBoolean(USE_SATELLITE_CHANNELS, satelliteButton.isChecked());
			System.out.println("ChannelSourceHandler. using sat = " + satelliteButton.isChecked());
			// commit() writes synchronously, so the activity started below reads the new values.
			editor.commit();

			// With no saved satellite channels, the user is sent to channel editing whichever
			// source was chosen. CLEAR_TOP drops any screens above an existing instance.
			if(ChannelSourceHandler.satelliteChannelList.size() == 0) { // if no satellite channels are saved
				Intent intent = new Intent(ctx, EditChannelsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("noChannelsSaved", true);
				ctx.startActivity(intent);
			} else {
				Intent intent = new Intent(ctx, CoreMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The "restart" extra tells CoreMainActivity to reload with the new source.
				intent.putExtra("restart", true);
				ctx.startActivity(intent);
			}

		}

	}
}
