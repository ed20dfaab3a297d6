package com.welderia.supertvcommunicator;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Reads which portal applications the TV enables: {@code <get_special_portal_apps/>}, answered on one line with
 * {@code <portal_apps><app name="YouTube" enabled="1"/>...</portal_apps>}. The current TV's getPortalAppMap() is
 * filled from it before onResponseReady gets the answer line.
 */
public abstract class GetSpecialPortalAppsCommand extends BaseCommand {

	public GetSpecialPortalAppsCommand() {
	}

	public abstract void onResponseReady(String parsedData);

	@Override
	String getMessage() {
		return "<get_special_portal_apps/>";
	}

	@Override
	Runnable readResponse(final String response) {
		final HashMap<String, Boolean> apps = new HashMap<String, Boolean>();
		for (HashMap<String, String> a : new VSMessageParser().getElements(new StringReader(response), "app")) {
			apps.put(a.get("name"), "1".equals(a.get("enabled")));
		}
		return () -> {
			TV tv = VSSuperTVCommunicator.getInstance().getTV();
			if (tv != null) {
				tv.getPortalAppMap().clear();
				tv.getPortalAppMap().putAll(apps);
			}
			onResponseReady(response);
		};
	}
}
