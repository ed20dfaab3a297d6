package com.milatia.core.listener;

import com.welderia.vsgracenoteparser.VSAiring;

/**
 * Told when an airing is picked in the EPG, the TV grid or Home, to open its details.
 */
public interface ProgramViewClicked {

	void epgProgramClicked(VSAiring airing);
}
