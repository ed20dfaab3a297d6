package com.welderia.supertvcommunicator;

/**
 * Opens a URL in the TV's browser ("browser://open" opens the browser, "browser://open?URL" opens URL):
 * {@code <set_browser_url url="..."/>}, answered {@code <browser_url result="9876549"/>}; onResponseReady gets the
 * result marker.
 */
public abstract class SetBrowserURLCommand extends BaseCommand {

	private final String url;

	public SetBrowserURLCommand(String url) {
		this.url = url;
	}

	public abstract void onResponseReady(String response);

	@Override
	String getMessage() {
		return "<set_browser_url url=\"" + escape(url) + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		final String result = attribute(response, "result");
		return () -> onResponseReady(result);
	}
}
