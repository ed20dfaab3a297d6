package com.milatia.core.epg;

import android.view.View;

import com.welderia.vsgracenoteparser.VSAiring;

import java.util.ArrayList;

/**
 * One page of the EPG grid: its identifier, its place in the grid (column X, row Y), the airings
 * loaded for it (one list per channel row) and the views drawn for them. Pages are told apart by
 * identity.
 */
public class EPGPage {

	private final EPGPageIdentifier epgPageIdentifier;
	private int pageNumberX;
	private int pageNumberY;
	private boolean drawn = false;
	// Empty until the airings arrive, so callers can test its size.
	private ArrayList<ArrayList<VSAiring>> airingList = new ArrayList<ArrayList<VSAiring>>();
	// One entry per airing in airing-list order: its CustomProgramView, or null when none was drawn.
	private final ArrayList<View> programViewList = new ArrayList<View>();

	public EPGPage(EPGPageIdentifier epgPageIdentifier, int pageNumberX, int pageNumberY) {
		this.epgPageIdentifier = epgPageIdentifier;
		this.pageNumberX = pageNumberX;
		this.pageNumberY = pageNumberY;
	}

	public EPGPageIdentifier getEPGPageIdentifier() {
		return epgPageIdentifier;
	}

	public int getPageNumberX() {
		return pageNumberX;
	}

	public void setPageNumberX(int pageNumberX) {
		this.pageNumberX = pageNumberX;
	}

	public int getPageNumberY() {
		return pageNumberY;
	}

	public void setPageNumberY(int pageNumberY) {
		this.pageNumberY = pageNumberY;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}

	public ArrayList<ArrayList<VSAiring>> getAiringList() {
		return airingList;
	}

	public void setAiringList(ArrayList<ArrayList<VSAiring>> airingList) {
		this.airingList = airingList;
	}

	public ArrayList<View> getProgramViewList() {
		return programViewList;
	}
}
