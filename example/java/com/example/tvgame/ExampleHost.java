package com.example.tvgame;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's host for the example here: Robolectric stands in for the TV. It gives the TV its
 * ANDROID_ID, starts GameActivity, and, as the gamer who doesn't pay, presses Back on the purchase
 * screen once it shows. It waits until the game finishes. Run by `mvn -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void runTheExample() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"example-tv");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		View purchaseScreen = null;
		for (int tries = 0; purchaseScreen == null && tries < 300; tries++) {
			Thread.sleep(100);
			for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
				if (window.getClass().getSimpleName().equals("PurchaseView") && window.isAttachedToWindow()) {
					purchaseScreen = window;
				}
			}
		}
		if (purchaseScreen == null) {
			throw new AssertionError("the purchase screen did not show");
		}
		final View screen = purchaseScreen;
		screen.post(() -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		for (int tries = 0; !game.isFinishing(); tries++) {
			if (tries > 300) {
				throw new AssertionError("the game did not finish");
			}
			Thread.sleep(100);
		}
	}
}
