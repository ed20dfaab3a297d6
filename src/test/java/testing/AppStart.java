package testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TVStandIn;

/**
 * Starts the app as Android does, with the stand-ins on 127.0.0.1: the TV (unless -Dstart.tv=off) and the web
 * services. It launches the launcher activity, lets the app run for -Dstart.seconds (default 15), follows every
 * activity the app starts and prints what each screen shows. Not a test (its name keeps it out of the test run):
 *   mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.tv=off] [-Dstart.qualifiers=large]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("start.qualifiers");
		if (qualifiers != null) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		AppHost host = new AppHost();
		host.services();
		TVStandIn tv = null;
		if ("off".equals(System.getProperty("start.tv"))) {
			AppHost.noTV();
		} else {
			tv = new TVStandIn();
			tv.start();
		}
		host.wifi(true);
		host.launch();
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "15"));
		int printed = 0;
		int toasts = 0;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		int dialogsPrinted = 0;
		while (System.currentTimeMillis() < end) {
			host.run(500);
			for (; printed < host.shown.size(); printed++) {
				Activity a = host.shown.get(printed);
				System.out.println("\n=== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
				System.out.print(AppHost.screen(a));
			}
			for (; toasts < ShadowToast.shownToastCount(); toasts++) {
				System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (; dialogsPrinted < dialogs.size(); dialogsPrinted++) {
				Dialog d = dialogs.get(dialogsPrinted);
				System.out.println("--- dialog:");
				System.out.print(AppHost.screen(d.getWindow().getDecorView()));
			}
			for (Intent i : host.outside) {
				System.out.println("--- asks Android for: " + i);
			}
			host.outside.clear();
		}
		System.out.println("\n=== now on screen: " + host.top().getClass().getSimpleName());
		System.out.print(AppHost.screen(host.top()));
		host.close();
		if (tv != null) {
			tv.stop();
		}
	}
}
