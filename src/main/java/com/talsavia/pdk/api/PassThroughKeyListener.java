/*
 * Dialog key listener that consumes no key: it returns false so default handling still runs.
 */
package com.talsavia.pdk.api;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PassThroughKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
