package com.welderia.supertvcommunicator;

/**
 * Sets the TV's backlight while it streams: ECO dims it, OFF switches it off: {@code <enable_eco_mode mode="OFF"/>},
 * answered {@code <ok/>}. The current TV's state becomes BACKLIGHT_OFF (OFF) or NORMAL (ECO).
 */
public abstract class EnableEcoModeCommand extends BaseCommand {

	public enum EcoModeParameterEnum {
		ECO, OFF
	}

	private final EcoModeParameterEnum mode;

	public EnableEcoModeCommand(EcoModeParameterEnum mode) {
		this.mode = mode;
	}

	@Override
	String getMessage() {
		return "<enable_eco_mode mode=\"" + mode + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		return () -> {
			TV tv = VSSuperTVCommunicator.getInstance().getTV();
			if (tv != null) {
				tv.setTvState(mode == EcoModeParameterEnum.OFF ? TV.TVState.BACKLIGHT_OFF : TV.TVState.NORMAL);
			}
		};
	}
}
