/*
 * Holds the repeat periods for long clicks and long swipes. Both are 600 while the portal mode is
 * closed and 150 while it is open.
 */
package com.milatia.core.ui;

public class LongClickRepeatPeriod {
	
	final int OPEN_BROWSER_OPENNED = 1;
	final int OPEN_BROWSER_CLOSED = 0;
	
	int longSwipePeriod;
	int longClickperiod;
	private static LongClickRepeatPeriod longClickRepeatPeriodInstance = null;
	
	int portalMode;
	
	public LongClickRepeatPeriod(){
		longSwipePeriod = 600;
		longClickperiod = 600;
		portalMode = OPEN_BROWSER_CLOSED;
		// Every construction replaces the shared instance, so getInstance returns the most
		// recently built object.
		longClickRepeatPeriodInstance = this;
	}
	
	public static LongClickRepeatPeriod getInstance(){
		if(longClickRepeatPeriodInstance == null)
			longClickRepeatPeriodInstance = new LongClickRepeatPeriod();
		return longClickRepeatPeriodInstance;
	}
	
	public int getPortalMode() {
		return portalMode;
	}
	
	public void setPortalMode(int portalMode) {
		this.portalMode = portalMode;
		// A value other than the two constants is stored, but the current periods are kept.
		if(portalMode == OPEN_BROWSER_OPENNED){
			longSwipePeriod = 150;
			longClickperiod = 150;
		}
			
		else if(portalMode == OPEN_BROWSER_CLOSED){
			longSwipePeriod = 600;
			longClickperiod = 600;
		}
	}
	
	public int getLongSwipePeriod() {
		return longSwipePeriod;
	}
	
	public int getLongClickperiod() {
		return longClickperiod;
	}
}
