package com.talsavia.pdk.api;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id, Settings.Secure.ANDROID_ID, which the shop server knows the gamer by.
 */
final class SerialProvider {
	private final Context context;

	private SerialProvider(Context context) {
		this.context = context;
	}

	static SerialProvider of(Context context) {
		return new SerialProvider(context);
	}

	String getSerial() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
