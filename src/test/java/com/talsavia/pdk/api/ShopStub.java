package com.talsavia.pdk.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the shop server stand-in (stubs/ShopServer.java) as a child process, and records what the
 * pdk's listeners are told.
 */
final class ShopStub {
	static final Properties keys = new Properties();
	private static Process server;

	static void start() throws Exception {
		try (FileInputStream in = new FileInputStream("stubs/keys.properties")) {
			keys.load(in);
		}
		if (listening()) {
			throw new IllegalStateException("a shop server already listens on port 443: stop it first");
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java")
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
		server.destroy();
		server.waitFor();
	}

	/** The payment provider's notice: the gamer of serial paid the newest order. */
	static void pay(String serial) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(
				"https://api.shop.example/notify/paid/?serial=" + serial).openConnection();
		connection.setRequestMethod("POST");
		if (connection.getResponseCode() != 200) {
			throw new IOException("payment refused: " + connection.getResponseCode());
		}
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
