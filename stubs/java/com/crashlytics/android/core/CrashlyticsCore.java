/*
 * Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (not served): a kit built by its Builder.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

	CrashlyticsCore() {
	}

	public static class Builder {

		public Builder disabled(boolean isDisabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
