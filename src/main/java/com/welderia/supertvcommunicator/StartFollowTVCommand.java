package com.welderia.supertvcommunicator;

/**
 * Asks the TV to stream what it shows (Follow-me TV): {@code <start_follow_tv/>}, answered
 * {@code <follow_tv url="..."/>} (a "|" followed by key parts marks an encrypted channel) or
 * {@code <follow_tv error="NO_USB_CONNECTED"/>}.
 */
public abstract class StartFollowTVCommand extends BaseCommand {

	public enum StartFollowTVErrorStatus {
		FOLLOWTV_STOPPED, WEB_BROWSER_RUNNING, NO_USB_CONNECTED, DVR_MODULE_ERROR, FOLLOWTV_DISABLED, DLNA_DISABLED,
		CHANNEL_ENCRYPTED, CHANNEL_HD, NO_USB_SPACE, USB_NEEDS_FORMAT, DUAL_VIEW_ACTIVE, START_FAILED, ACTION_NOT_ALLOWED,
		RECORDING_ENCRYPTED, MEDIA_PLAYER_RUNNING, UNSUPPORTED_SOURCE, FOLLOW_TV_RTSP_HD_CONTENT
	}

	/** The stream's URL, or null with the reason in errorStatus. */
	public static class StartFollowTVResponse {
		public String streamUrl;
		public StartFollowTVErrorStatus errorStatus;
	}

	public StartFollowTVCommand() {
	}

	protected abstract void onResponseReady(StartFollowTVResponse result);

	@Override
	String getMessage() {
		return "<start_follow_tv/>";
	}

	@Override
	Runnable readResponse(String response) {
		final StartFollowTVResponse result = new StartFollowTVResponse();
		result.streamUrl = attribute(response, "url");
		String error = attribute(response, "error");
		result.errorStatus = error == null ? null : StartFollowTVErrorStatus.valueOf(error);
		return () -> onResponseReady(result);
	}
}
