/*
 * Chains the pdk's requests through listener objects. The gamer callback asks for products, the
 * products callback buys the first one, and every purchase outcome (success, failure or cancel)
 * asks for receipts. A receipts success or failure then finishes the Activity. Printer supplies
 * printing for every callback a listener doesn't override, so a failure or cancel before the
 * purchase step only prints, and the chain stops there without finishing.
 */
package com.example.tvgame;

import android.app.Activity;
import android.os.Bundle;

import com.talsavia.pdk.api.PtFacade;
import com.talsavia.pdk.api.PtProduct;
import com.talsavia.pdk.api.PtPurchaseListener;
import com.talsavia.pdk.api.PtReceipt;
import com.talsavia.pdk.api.PtResponseListener;
import com.talsavia.pdk.api.PtUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The pdk's example: a TV game's Activity that reads the gamer, lists the products, buys the first
 * one and then lists the receipts, printing each callback. Its keys are the shop server
 * stand-in's, from stubs/keys.properties.
 */
public class GameActivity extends Activity {
	private final PtFacade pdk = PtFacade.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Properties keys = new Properties();
		// The relative path resolves against the process's working directory. A missing file
		// throws IllegalStateException from onCreate, so init and the requests never run.
		try (FileInputStream in = new FileInputStream("stubs/keys.properties")) {
			keys.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// getProperty returns null for an absent key, so a keys file without appPrivate or
		// serverPublic passes null to init.
		pdk.init(this, "example-app-key", keys.getProperty("appPrivate"), keys.getProperty("serverPublic"));

		pdk.requestUserInfo(new Printer<PtUser>("gamer") {
			@Override
			public void onSuccess(PtUser gamer) {
				System.out.println("gamer onSuccess: " + gamer.getUserName() + " (uuid " + gamer.getUuid() + ")");
				// The products field is declared below but is set when the object is constructed,
				// before onCreate, so it is non-null here.
				pdk.requestProductList("gold,silver", products);
			}
		});
	}

	private final Printer<ArrayList<PtProduct>> products = new Printer<ArrayList<PtProduct>>("products") {
		@Override
		public void onSuccess(ArrayList<PtProduct> list) {
			for (PtProduct product : list) {
				System.out.println("products onSuccess: " + product.getProductId() + ", " + product.getName() + ", "
						+ product.getPrice() + " " + product.getCurrency());
			}
			// get(0) needs at least one product. One unit of it is bought.
			pdk.requestPurchase(list.get(0), 1, purchase);
		}
	};

	private final Printer<PtReceipt> purchase = new Printer<PtReceipt>("purchase") {
		@Override
		public void onSuccess(PtReceipt receipt) {
			System.out.println("purchase onSuccess: order " + receipt.getUuid());
			pdk.requestReceipteList(receipts);
		}

		@Override
		public void onFailure(int errorCode, String description) {
			// super prints the failure first, then the receipts are listed anyway.
			super.onFailure(errorCode, description);
			pdk.requestReceipteList(receipts);
		}

		@Override
		public void onCancel() {
			// After a cancel the receipts are still requested, so the Activity finishes whichever
			// way the purchase ends.
			super.onCancel();
			pdk.requestReceipteList(receipts);
		}
	};

	private final Printer<ArrayList<PtReceipt>> receipts = new Printer<ArrayList<PtReceipt>>("receipts") {
		@Override
		public void onSuccess(ArrayList<PtReceipt> list) {
			for (PtReceipt receipt : list) {
				System.out.println("receipts onSuccess: order " + receipt.getUuid() + ", " + receipt.getCount() + " x "
						+ receipt.getProductId());
			}
			// Finishing here is what lets a caller polling isFinishing stop waiting.
			finish();
		}

		@Override
		public void onFailure(int errorCode, String description) {
			super.onFailure(errorCode, description);
			finish();
		}
	};

	/** Prints what the pdk tells the game. */
	private abstract static class Printer<T> implements PtPurchaseListener<T> {
		/**
		 * Each printed line is prefixed with this label, for example "purchase onCancel".
		 */
		private final String request;

		Printer(String request) {
			this.request = request;
		}

		@Override
		public void onFailure(int errorCode, String description) {
			System.out.println(request + " onFailure: " + errorCode + " " + description);
		}

		@Override
		public void onCancel() {
			System.out.println(request + " onCancel");
		}

		@Override
		public void onReady() {
			System.out.println(request + " onReady");
		}
	}
}
