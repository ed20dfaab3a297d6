package com.welderia.supertvcommunicator;

/**
 * The TV of demo mode: never online, sends nothing; its channels come from VSSuperTVCommunicator.getDemoList().
 */
public class DemoTV extends TV {

	private static final String DEMO_MAC_ADDRESS = "02:00:00:de:00:01";

	public DemoTV() {
		setMacAddress(DEMO_MAC_ADDRESS);
		setName("Demo TV");
	}

	@Override
	public boolean isInDemoMode() {
		return true;
	}
}
