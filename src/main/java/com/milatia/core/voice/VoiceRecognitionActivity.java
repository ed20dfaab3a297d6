/*
 * Runs a dimmed popup that lists the spoken commands it understands, starts the platform speech
 * recognizer and turns what it hears into commands sent to a TV through the shared communicator.
 * onCreate sizes the window, builds the command list, the command-to-button map and the digit
 * list, and hands the sorted list to the inner adapter for display. onActivityResult first looks
 * for a listed command among the recognizer's results and sends a remote button, a volume change
 * or a browser URL. When none matches, it reads the results as a channel number. The activity
 * listens for TV status only while resumed, and closes itself when the TV reports an open
 * keyboard.
 */
package com.milatia.core.voice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.supertvcommunicator.AdjustVolumeByCommand;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetVolumeCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Status callbacks reach this activity only between onResume and onPause, because it registers and
 * unregisters itself there; most of them do nothing here.
 */
public class VoiceRecognitionActivity extends Activity implements StatusListener {

    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only results from the
     * speech request are handled.
     */
    private static final int REQUEST_CODE = 1234;
    ActionBar actionBar;
    int alpha;
    private ListView commandListView;
    String recentUrl;
    boolean voiceRecognized = false;
    /**
     * Volume step for each spoken volume command; volume up adjusts by +5 and volume down by -5.
     */
    final int VOLUME_CHANGE_NUMBER = 5;
    private ArrayList<String> commandList = new ArrayList<String>();
    protected Mapper mapper = Mapper.getInstance();
    protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    /**
     * Starts as the device language and is rewritten on each recognition request, so its value
     * alternates as described in startVoiceRecognitionActivity.
     */
    private String languagePreference = Locale.getDefault().getLanguage();
    /**
     * Digit characters used to keep only digits from a spoken number before it becomes a channel
     * or keyboard input.
     */
    private ArrayList<Character> numberList = new ArrayList<Character>();
    /**
     * Keys are the localized command strings, so lookup depends on the recognizer returning text
     * equal (ignoring case) to the resource string.
     */
    private HashMap<String, String> commandMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requested before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dim flag together with dimAmount 0.35 darkens whatever lies behind this popup, and
        // the transparent background lets the layout define the visible shape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Width and height come from string resources holding percentages; a resource that is not
        // a number makes parseFloat throw and onCreate fails.
        float activityWidth = Float.parseFloat(getResources().getString(R.string.voice_screen_width_percentage));

        float activityHeight = Float.parseFloat(getResources().getString(R.string.voice_screen_height_percentage));

        // Converts percentages to pixels; for example 80 percent of a screen height of 1080 gives
        // 864.
        params.height = (int) (CoreMainActivity.REAL_SCREEN_HEIGHT * activityHeight / 100);
        params.width = (int) (CoreMainActivity.REAL_SCREEN_WIDTH * activityWidth / 100);
        params.alpha = 1.0f;
        params.dimAmount = 0.35f;
        params.gravity = Gravity.CENTER;

        getWindow().setAttributes(params);

        setContentView(R.layout.activity_voice_recognition);

        // Must run before the adapter is created, because the adapter shows the same commandList
        // instance.
        createLists();

        //Initialize list of commands
        commandListView = (ListView) findViewById(R.id.listdemo);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(
                R.layout.activity_voice_recognition_list_header, null);
        // The header is added before setAdapter, an order that older platform versions require for
        // list headers.
        commandListView.addHeaderView(header);

        VoiceCommandAdapter voiceCommandAdapter = new VoiceCommandAdapter(commandList, this);
        commandListView.setAdapter(voiceCommandAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause so the communicator never calls back into a paused
        // activity.
        tvCommunicator.addStatusListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tvCommunicator.removeStatusListener(this);
    }

    /**
     * Creates the sorted list of voice commands from the string resources,
     * the map from each command to its TV button and the list of digits.
     */
    private void createLists() {

        // The internet command is offered only when the TV reports the browser app as enabled;
        // matching in onActivityResult walks commandList, so a hidden internet command can never
        // fire even though the map holds it.
        if (tvCommunicator.getTV().isAppEnabled("OpenBrowser")) {
            commandList.add(getString(R.string.voice_command_internet));
        }
        commandList.add(getString(R.string.voice_command_turn_off));
        commandList.add(getString(R.string.voice_command_volume_up));
        commandList.add(getString(R.string.voice_command_volume_down));
        commandList.add(getString(R.string.voice_command_mute));
        commandList.add(getString(R.string.voice_command_program_up));
        commandList.add(getString(R.string.voice_command_program_down));
        commandList.add(getString(R.string.voice_command_all_channels));
        commandList.add(getString(R.string.voice_command_left));
        commandList.add(getString(R.string.voice_command_right));
        commandList.add(getString(R.string.voice_command_up));
        commandList.add(getString(R.string.voice_command_down));
        commandList.add(getString(R.string.voice_command_ok));
        commandList.add(getString(R.string.voice_command_menu));
        commandList.add(getString(R.string.voice_command_portal));
        commandList.add(getString(R.string.voice_command_exit));
        commandList.add(getString(R.string.voice_command_back));
        commandList.add(getString(R.string.voice_command_play));
        commandList.add(getString(R.string.voice_command_pause));
        commandList.add(getString(R.string.voice_command_stop));
        commandList.add(getString(R.string.voice_command_record));
        commandList.add(getString(R.string.voice_command_red));
        commandList.add(getString(R.string.voice_command_green));
        commandList.add(getString(R.string.voice_command_yellow));
        commandList.add(getString(R.string.voice_command_blue));
        commandList.add(getString(R.string.voice_command_swap));
        commandList.add(getString(R.string.voice_command_teletext));
        commandList.add(getString(R.string.voice_command_source));
        commandList.add(getString(R.string.voice_command_epg));
        commandList.add(getString(R.string.voice_command_favorite));
        commandList.add(getString(R.string.voice_command_screen));
        commandList.add(getString(R.string.voice_command_info));
        commandList.add(getString(R.string.voice_command_language));
        commandList.add(getString(R.string.voice_command_subtitle));
        commandList.add(getString(R.string.voice_command_media));

        // Sorting fixes display order and also the priority used when the recognizer returns
        // several phrases that each match a different command.
        Collections.sort(commandList);

        //Seed map
        commandMap.put(getApplicationContext().getString(R.string.voice_command_internet), "browser://open");
        // Only listed commands that also have a map entry trigger an action; the internet entry's
        // value is a URL, not a button name, and onActivityResult routes it to the browser method.
        commandMap.put(getString(R.string.voice_command_ok), "BUTTON_OK");
        commandMap.put(getString(R.string.voice_command_back), "BUTTON_BACK");
        commandMap.put(getString(R.string.voice_command_left), "BUTTON_LEFT");
        commandMap.put(getString(R.string.voice_command_right), "BUTTON_RIGHT");
        commandMap.put(getString(R.string.voice_command_up), "BUTTON_UP");
        commandMap.put(getString(R.string.voice_command_down), "BUTTON_DOWN");
        commandMap.put(getString(R.string.voice_command_source), "BUTTON_SOURCE");
        commandMap.put(getString(R.string.voice_command_turn_off), "BUTTON_POWER");
        commandMap.put(getString(R.string.voice_command_menu), "BUTTON_MENU");
        commandMap.put(getString(R.string.voice_command_exit), "BUTTON_EXIT");
        commandMap.put(getString(R.string.voice_command_play), "BUTTON_PLAY");
        commandMap.put(getString(R.string.voice_command_pause), "BUTTON_PAUSE");
        commandMap.put(getString(R.string.voice_command_stop), "BUTTON_STOP");
        commandMap.put(getString(R.string.voice_command_record), "BUTTON_RECORD");
        commandMap.put(getString(R.string.voice_command_volume_up), "BUTTON_VOL_UP");
        commandMap.put(getString(R.string.voice_command_volume_down), "BUTTON_VOL_DOWN");
        commandMap.put(getString(R.string.voice_command_mute), "BUTTON_MUTE");
        commandMap.put(getString(R.string.voice_command_program_up), "BUTTON_PROG_UP");
        commandMap.put(getString(R.string.voice_command_program_down), "BUTTON_PROG_DOWN");
        commandMap.put(getString(R.string.voice_command_portal), "BUTTON_HOME");
        commandMap.put(getString(R.string.voice_command_red), "BUTTON_RED");
        commandMap.put(getString(R.string.voice_command_yellow), "BUTTON_YELLOW");
        commandMap.put(getString(R.string.voice_command_blue), "BUTTON_BLUE");
        commandMap.put(getString(R.string.voice_command_green), "BUTTON_GREEN");
        commandMap.put(getString(R.string.voice_command_swap), "BUTTON_SWAP");
        commandMap.put(getString(R.string.voice_command_epg), "BUTTON_EPG");
        commandMap.put(getString(R.string.voice_command_teletext), "BUTTON_TEXT");
        commandMap.put(getString(R.string.voice_command_favorite), "BUTTON_FAV");
        commandMap.put(getString(R.string.voice_command_info), "BUTTON_INFO");
        commandMap.put(getString(R.string.voice_command_screen), "BUTTON_SCREEN");
        commandMap.put(getString(R.string.voice_command_language), "BUTTON_LANG");
        commandMap.put(getString(R.string.voice_command_subtitle), "BUTTON_SUBTITLE");
        commandMap.put(getString(R.string.voice_command_media), "BUTTON_MMEDIA");

        // Characters '0' to '9', checked with contains on boxed Characters.
        numberList.add('0');
        numberList.add('1');
        numberList.add('2');
        numberList.add('3');
        numberList.add('4');
        numberList.add('5');
        numberList.add('6');
        numberList.add('7');
        numberList.add('8');
        numberList.add('9');
    }

    /**
     * Takes a View so it fits the onClick handler signature; it only starts recognition.
     */
    public void speakButtonClicked(View v) {
        startVoiceRecognitionActivity();
    }

    /**
     * Fades the given image from fully transparent to opaque over 2000 ms.
     */
    public void imageView(ImageView img) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000);
        img.startAnimation(anim);
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Alternates the requested language: if the stored preference differs from the
        // voice_system_language resource it switches to that resource, otherwise back to the
        // device language, so successive requests can swap between the two when they differ.
        if (!getString(R.string.voice_system_language).equalsIgnoreCase(languagePreference)) {
            languagePreference = getString(R.string.voice_system_language);
        } else {
            languagePreference = Locale.getDefault().getLanguage();
        }

        try {

            // Only startActivityForResult can throw ActivityNotFoundException here, when no app
            // handles speech recognition.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    languagePreference);

            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            // With no recognizer installed, a store page is opened instead and no result comes
            // back to onActivityResult.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
            startActivity(i);
        }
    }

    public void setRemoteButtonWithVoice(final String buttonName, final String resourceName) {
        System.out.println("setRemoteButtonWithVoice: " + buttonName);
        // Volume commands are chained: the current volume is read first, and only when that read
        // answers is the adjustment sent; a failed read sends nothing.
        if (buttonName.equalsIgnoreCase("BUTTON_VOL_UP")) {
            new GetVolumeCommand() {

                @Override
                public void onResponseReady(final int i) {
                    // The toast shows the expected new volume, computed before the change is made;
                    // a reported volume of 20 displays 25.
                    final String s = getString(R.string.dlna_volume) + ": " + (i + VOLUME_CHANGE_NUMBER);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    new AdjustVolumeByCommand(VOLUME_CHANGE_NUMBER) {

                        @Override
                        public void onFailure(com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {

                        }
                    }.sendToTV();
                }

                @Override
                public void onFailure(
                        com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {
                }

            }.sendToTV();

            // Set as soon as the request is queued, not when the TV answers, so onActivityResult
            // skips number parsing even if the command later fails.
            voiceRecognized = true;

        } else if (buttonName.equalsIgnoreCase("BUTTON_VOL_DOWN")) {

            new GetVolumeCommand() {

                @Override
                public void onResponseReady(final int i) {
                    final String s = getString(R.string.dlna_volume) + ": " + (i - VOLUME_CHANGE_NUMBER);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    new AdjustVolumeByCommand(-VOLUME_CHANGE_NUMBER) {

                        @Override
                        public void onFailure(com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {

                        }
                    }.sendToTV();
                }

                @Override
                public void onFailure(
                        com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {
                }

            }.sendToTV();

            voiceRecognized = true;

        } else {

            // Every other button name is sent unchanged as a remote key press.
            new RemoteCommand(buttonName) {

                @Override
                public void onFailure(
                        com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();

            voiceRecognized = true;

        }

        // Echoes the recognized command text near the top of the screen, offset 17 pixels in each
        // direction.
        Toast toast = Toast
                .makeText(getApplicationContext(), resourceName, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 17, 17);
        toast.show();
    }

    public void setApplicationURLWithVoice(final String settedURL, final String resourceName) {
        // Keeps the last URL sent to the TV.
        recentUrl = settedURL;

        // Both the response and failure callbacks are empty, so the outcome of opening the browser
        // is not checked.
        new SetBrowserURLCommand(settedURL) {

            @Override
            public void onResponseReady(String url) {
            }

            @Override
            public void onFailure(
                    com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {
            }
        }.sendToTV();

        Toast toast = Toast
                .makeText(getApplicationContext(), resourceName, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 17, 17);
        toast.show();

        voiceRecognized = true;
    }

    /**
     * Scans the recognizer results in order and returns the digits of the first one that parses as
     * a whole integer; if none does, the characters of the first result are returned unchanged.
     * For results ["ten", "10"], it returns {'1','0'}.
     */
    private char[] modifyStrArrayIfNeeded(final ArrayList<String> matches, final char[] defaultStrArray) {
        char[] ret = defaultStrArray;
        // -1 marks "not found", so a result that itself parses to -1 is treated the same as no
        // number.
        int numberInt = -1;
        for (String g : matches) {
            try {
                numberInt = Integer.parseInt(g);
                break;
            } catch (final Exception ex) {
                continue;
            }
        }
        if (numberInt != -1) {
            ret = ("" + numberInt).trim().toCharArray();
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ArrayList<String> matches = null;

        // A cancelled or failed recognition leaves matches null, so all command and number
        // handling is skipped and only the superclass is called.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            for (final String g : matches) {
                System.out.println("anlasilan sozcukler : " + g);
            }
        }

        if (matches != null) {

            //Compare voice recognized texts with commands in the list
            for (int j = 0; j < commandList.size(); j++) {

                // Reset for each listed command; once any result matches it, the outer loop stops,
                // so at most one command is acted on per recognition.
                boolean flagForNumber = false;
                for (int i = 0; i < matches.size(); i++) {
                    // A result must equal the command text ignoring case and the command must have
                    // a map entry; partial phrases such as extra words around a command do not
                    // match.
                    if (matches.get(i).equalsIgnoreCase(commandList.get(j)) && commandMap.containsKey(commandList.get(j))) {

                        flagForNumber = true;

                        // The internet command opens the browser through a URL instead of a button
                        // press.
                        if (commandList.get(j).equalsIgnoreCase(getString(R.string.voice_command_internet))) {
                            setApplicationURLWithVoice("browser://open", commandList.get(j));
                        } else {
                            setRemoteButtonWithVoice(commandMap.get(commandList.get(j)), commandList.get(j));
                        }
                        break;
                    }
                }

                if (flagForNumber) {
                    break;
                }
            }

            // Assumes the result list is not empty; the first and most likely result is the
            // starting input for number parsing.
            char[] l = matches.get(0).trim().toCharArray();

            System.out.println("mm>>" + matches.get(0));
            System.out.println("l>>" + l.length);
            String number = "";

            // The flag is consumed here so the next recognition starts unset.
            if (voiceRecognized) {
                voiceRecognized = false;
                System.out.println("Voice already recognized");
            } else {
                System.out.println("Voice not recognized. Will look for numbers");
                // Prefers a result that is a pure integer; otherwise the first result is used as
                // spoken, for example "channel 5".
                l = modifyStrArrayIfNeeded(matches, l);
                // Copies the characters into number, clearing what was gathered once it equals the
                // channel word followed by a space, so "channel 12" reduces to "12" when the
                // resource word is "channel".
                for (final char c : l) {
                    Log.d("NUMBER", "NUM : " + number);
                    if (number.equalsIgnoreCase(getString(R.string.voice_command_channel) + " ")) {
                        number = "";
                    }
                    number += c;
                }
                l = number.toCharArray();
                Log.d("VOICE", "NUMBER : " + number);
                // The text left must parse as an int; anything else, including an empty string or
                // extra words, shows a not-found toast.
                try {
                    Integer.parseInt(number);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.voice_activity_available_command_not_found),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 17, 17);
                    toast.show();
                    // Returning here skips the superclass call at the end of this method.
                    return;
                }

                String str = "";
                // Read once, so every digit of this number is routed by the same keyboard state.
                final TV.KeyboardState keyBoardStatus = tvCommunicator.getTV().getKeyboardStatus();
                for (int i = 0; i < l.length; i++) {
                    System.out.println(">>" + l[i]);
                    // Only digit characters are collected into str, so a leading minus sign from a
                    // negative result is dropped.
                    if (numberList.contains(l[i])) {
                        String temp = null;

                        // With the TV keyboard open, each digit is sent right away as its own
                        // KeyboardCommand; with it closed, digits are only gathered for a single
                        // channel change below.
                        if (keyBoardStatus != TV.KeyboardState.CLOSED) {
                            temp = Integer.toString(l[i]);
                            new KeyboardCommand(temp) {

                                @Override
                                public void onFailure(
                                        com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {

                                }
                            }.sendToTV();
                        } else {
                            temp = "BUTTON_" + l[i];
                        }
                        str += l[i];
                    }
                }

                // The whole digit string, for example "12", is sent as one channel number rather
                // than key by key.
                if (keyBoardStatus == TV.KeyboardState.CLOSED) {
                    new SetChannelCommand(str) {

                        @Override
                        public void onFailure(
                                com.welderia.supertvcommunicator.BaseCommand.StatusCode statusCode) {

                        }
                    }.sendToTV();
                }

                // Shows the digits that were taken from the speech.
                Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 17, 17);
                toast.show();
            }
        }

        // Reached after command and number handling, except when number parsing failed and
        // returned early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter for the command list; it holds the same list object the activity filled, so later
     * changes to that list show up after the list view refreshes.
     */
    public class VoiceCommandAdapter extends BaseAdapter {

        private ArrayList<String> items;
        private Context context;

        public VoiceCommandAdapter(ArrayList<String> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View row;

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            row = inflater.inflate(R.layout.activity_voice_command_line_row, null);

            TextView title = (TextView) row.findViewById(R.id.activity_voice_command_line_row_title);
            title.setText(items.get(position));

            return row;
        }

        public int getCount() {

            // A null list is shown as empty rather than throwing.
            return items != null ? items.size() : 0;
        }

        public String getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }
    }

    @Override
    public void onOpenBrowserStateChanged(boolean isOpen) {

    }

    @Override
    public void onKeyboardStatusReceived(TV.KeyboardState state) {
        Log.d("voice", "keyboard listener");
        // Any keyboard state other than CLOSED closes this popup; onBackPressed is posted to the
        // UI thread so it runs there whichever thread delivers the callback.
        if (state != TV.KeyboardState.CLOSED) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onTVShutDown() {

    }

    @Override
    public void onFollowMeTVStopped() {

    }

    @Override
    public void onPortalStateChanged(boolean isOpen) {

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

    public void openBrowserStatusHandle(int i) {

    }
}
