/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served): a kit built by its Builder; it sends
 * no reports.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	Crashlytics() {
	}

	public static class Builder {

		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
