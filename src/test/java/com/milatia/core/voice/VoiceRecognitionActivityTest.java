/*
 * Robolectric test of the voice command screen, opened from the main screen's bottom drawer,
 * against a TVStandIn the AppHost wires in. say() plays the part of the speech recogniser: it
 * clicks the speak button, takes the intent the host recorded as sent outside the app, checks it
 * asks for speech recognition and returns the heard phrases as the result. After each phrase the
 * test waits on the TV's keys, channel or typed text, or on the latest toast.
 */
package com.milatia.core.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** Voice commands, opened from the remote: a phrase becomes a key, a volume change or a channel number. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionActivityTest {

	private final AppHost host = new AppHost();
	private final TVStandIn tv = new TVStandIn();

	@Before
	public void setUp() throws Exception {
		host.withTV(tv);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The user speaks: the speech recogniser (another app) answers with what it heard. */
	private void say(Activity voice, String... heard) {
		// The 40 ms run lets the click send its intent before the last recorded one is taken;
		// removing it means each later say() gets its own request.
		voice.findViewById(R.id.speakButton).performClick();
		host.run(40);
		Intent asked = host.outside.remove(host.outside.size() - 1);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The phrases go in the order given, as alternatives for one utterance.
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(heard)));
		// Delivers the answer to the voice activity as the result for the intent it sent.
		shadowOf(voice).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	@Test
	public void phrasesBecomeKeysVolumeChangesAndChannelNumbers() throws Exception {
		// The current TV is set before the main screen opens, since the voice button sits on it.
		VSSuperTVCommunicator.getInstance().setTV(
				VSSuperTVCommunicator.getInstance().createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
		final CoreMainActivity main = (CoreMainActivity) host.open(CoreMainActivity.class);
		host.mainReady();
		main.findViewById(R.id.bottomdrawer).findViewWithTag("BUTTON_VOICE").performClick();
		host.runUntil(() -> host.top() instanceof VoiceRecognitionActivity, 15000);
		Activity voice = host.top();

		say(voice, "mute", "mud");
		// The first alternative, "mute", becomes the BUTTON_MUTE key on the TV.
		host.runUntil(() -> tv.keysPressed().contains("BUTTON_MUTE"), 15000);

		say(voice, "volume up");
		// Each "volume up" raises the volume by 5, so the toasts read 25 then 30.
		host.runUntil(() -> "Volume: 25".equals(ShadowToast.getTextOfLatestToast()), 15000);
		say(voice, "volume up");
		host.runUntil(() -> "Volume: 30".equals(ShadowToast.getTextOfLatestToast()), 15000);

		say(voice, "channel 3");
		host.runUntil(() -> tv.currentChannel() == 3, 15000);
		// Switching channel leaves the voice screen on top.
		assertTrue(host.top() == voice);

		// With the TV's keyboard open, the digits are typed into it.
		tv.setKeyboard("OPEN_WIDGET");
		// Waits until the communicator itself reports the widget keyboard, so "42" is typed rather
		// than taken as a channel.
		host.runUntil(() -> VSSuperTVCommunicator.getInstance().getTV().getKeyboardStatus() == TV.KeyboardState.OPEN_WIDGET, 15000);
		say(voice, "42");
		// The typed text is matched at its end, since it may already hold earlier text.
		host.runUntil(() -> tv.typedText().endsWith("42"), 15000);
	}
}
