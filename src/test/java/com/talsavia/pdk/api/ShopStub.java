package com.talsavia.pdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;

/**
 * Runs the shop server stand-in (stubs/ShopServer.java) as a child process, makes a TV for the pdk
 * and records what the pdk's listeners are told.
 */
final class ShopStub {
	static final Properties keys = new Properties();
	private static Process server;

	/** args: the server's own, such as the status it answers with when it stands in for one that is down. */
	static void start(String... args) throws Exception {
		try (FileInputStream in = new FileInputStream("stubs/keys.properties")) {
			keys.load(in);
		}
		if (listening()) {
			throw new IllegalStateException("a shop server already listens on port 443: stop it first");
		}
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"stubs/ShopServer.java"));
		command.addAll(List.of(args));
		server = new ProcessBuilder(command)
				.redirectErrorStream(true).redirectOutput(new File("target/shop-server.log")).start();
		for (int tries = 0; !listening(); tries++) {
			if (!server.isAlive() || tries > 150) {
				throw new IllegalStateException("the shop server did not start: see target/shop-server.log");
			}
			Thread.sleep(200);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("api.shop.example", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void stop() throws InterruptedException {
		server.destroyForcibly();
		server.waitFor();
	}

	/** Stops (or lets go on) the server's process, as a network that stalls. */
	static void stall(boolean stalled) throws Exception {
		new ProcessBuilder("kill", stalled ? "-STOP" : "-CONT", String.valueOf(server.pid())).start().waitFor();
	}

	/** The payment provider's notice that the gamer of serial paid the newest order, once there is one. */
	static void pay(String serial) throws Exception {
		for (int tries = 0; tries < 150; tries++) {
			HttpsURLConnection connection = (HttpsURLConnection) new URL(
					"https://api.shop.example/notify/paid/?serial=" + serial).openConnection();
			connection.setRequestMethod("POST");
			if (connection.getResponseCode() == 200) {
				return;
			}
			Thread.sleep(200);
		}
		throw new IllegalStateException("no order to pay");
	}

	/**
	 * init as a game calls it, on a TV with its own ANDROID_ID and these payment apps installed.
	 */
	static Activity init(String serial, String signKey, String encryptKey, String... paymentApps) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, serial);
		for (String app : paymentApps) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		// what an earlier test's TV left in the singleton: the channel init chose, a purchase view
		PtFacade.getInstance().targetPackage = null;
		PtFacade.getInstance().purchaseView = null;
		PtFacade.getInstance().init(activity, "app-key", signKey, encryptKey);
		return activity;
	}

	static final class Recorder<T> implements PtPurchaseListener<T> {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		volatile T result;

		@Override
		public void onSuccess(T object) {
			result = object;
			events.add("success");
		}

		@Override
		public void onFailure(int errorCode, String description) {
			events.add("failure " + errorCode + " " + description);
		}

		@Override
		public void onCancel() {
			events.add("cancel");
		}

		@Override
		public void onReady() {
			events.add("ready");
		}

		String next() throws InterruptedException {
			return events.poll(30, TimeUnit.SECONDS);
		}
	}
}
