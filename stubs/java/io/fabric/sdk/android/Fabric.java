/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): with() starts nothing and reports nowhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	public static Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
