package com.welderia.supertvcommunicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Key names to the codes the TV takes. A remote key's code is a character of the private-use area (U+E000 plus its
 * place in KEYS), so key codes and typed characters (sent as their decimal codes) never clash on the keyboard channel;
 * KEYBOARD_NEW_LINE and KEYBOARD_BACKSPACE are the characters themselves.
 */
public class Mapper {

	static final int KEY_CODE_BASE = 0xE000;

	/** The TV's keys, in code order. */
	static final String[] KEYS = { "BUTTON_0", "BUTTON_1", "BUTTON_2", "BUTTON_3", "BUTTON_4", "BUTTON_5", "BUTTON_6",
			"BUTTON_7", "BUTTON_8", "BUTTON_9", "BUTTON_OK", "BUTTON_BACK", "BUTTON_EXIT", "BUTTON_HOME", "BUTTON_MENU",
			"BUTTON_POWER", "BUTTON_SOURCE", "BUTTON_UP", "BUTTON_DOWN", "BUTTON_LEFT", "BUTTON_RIGHT", "BUTTON_VOL_UP",
			"BUTTON_VOL_DOWN", "BUTTON_VOL_UP_2", "BUTTON_VOL_DOWN_2", "BUTTON_MUTE", "BUTTON_PROG_UP",
			"BUTTON_PROG_DOWN", "BUTTON_RED", "BUTTON_GREEN", "BUTTON_YELLOW", "BUTTON_BLUE", "BUTTON_PLAY",
			"BUTTON_PAUSE", "BUTTON_STOP", "BUTTON_RECORD", "BUTTON_SWAP", "BUTTON_EPG", "BUTTON_TEXT", "BUTTON_FAV",
			"BUTTON_INFO", "BUTTON_SCREEN", "BUTTON_LANG", "BUTTON_SUBTITLE", "BUTTON_MMEDIA" };

	/** Buttons of the remote screen that the app handles itself; they have no code. */
	private static final String[] APP_KEYS = { "BUTTON_VOICE", "BUTTON_DLNA", "BUTTON_FOLLOW_ME", "BUTTON_OK_SHORTCUT",
			"BUTTON_KEYBOARD", "BUTTON_OPEN_BROWSER" };

	private static Mapper instance;

	/** The tags of all remote screen buttons. */
	public ArrayList<String> buttonList = new ArrayList<String>();

	private final HashMap<String, String> codes = new HashMap<String, String>();

	private Mapper() {
		for (int i = 0; i < KEYS.length; i++) {
			codes.put(KEYS[i], Integer.toString(KEY_CODE_BASE + i));
		}
		codes.put("KEYBOARD_NEW_LINE", Integer.toString('\n'));
		codes.put("KEYBOARD_BACKSPACE", Integer.toString('\b'));
		buttonList.addAll(Arrays.asList(KEYS));
		buttonList.addAll(Arrays.asList(APP_KEYS));
	}

	public static synchronized Mapper getInstance() {
		if (instance == null) {
			instance = new Mapper();
		}
		return instance;
	}

	/** The code of the key named, or null for a name the TV has no key for. */
	public String getValueForMessage(String name) {
		return codes.get(name);
	}
}
