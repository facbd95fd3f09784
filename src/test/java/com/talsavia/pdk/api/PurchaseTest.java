package com.talsavia.pdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.coocaa.ccapi.CcApi;
import com.talsavia.pdk.api.ShopStub.Recorder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final PtFacade facade = PtFacade.getInstance();
	private final String serial = "tv" + System.nanoTime();
	private final PtProduct gold = new PtProduct("gold", "Gold pack", "100 gold coins", "CNY", 600, 800, 0.25, 1);
	private final Recorder<PtReceipt> purchase = new Recorder<PtReceipt>();

	@BeforeClass
	public static void startServer() throws Exception {
		ShopStub.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ShopStub.stop();
	}

	private Activity init(String... paymentApps) {
		return ShopStub.init(serial, ShopStub.keys.getProperty("appPrivate"), ShopStub.keys.getProperty("serverPublic"),
				paymentApps);
	}

	@After
	public void shutdown() {
		facade.shutdown();
	}

	@Test
	public void ownChannelShowsTheCodesAndSucceedsOncePaid() throws Exception {
		init();
		facade.requestPurchase(gold, 2, purchase);
		assertEquals("ready", purchase.next());
		for (int tries = 0; !facade.purchaseView.isAttachedToWindow() && tries < 100; tries++) {
			Thread.sleep(50);
		}
		assertTrue(facade.purchaseView.isAttachedToWindow());
		ShopStub.pay(serial);
		assertEquals("success", purchase.next());
		PtReceipt receipt = purchase.result;
		assertEquals("2 gold 2", receipt.getStatus() + " " + receipt.getProductId() + " " + receipt.getCount());
		assertNull(facade.purchaseView);

		Recorder<ArrayList<PtReceipt>> receipts = new Recorder<ArrayList<PtReceipt>>();
		facade.requestReceipteList(receipts);
		assertEquals("success", receipts.next());
		assertEquals(1, receipts.result.size());
		assertEquals(receipt.getUuid(), receipts.result.get(0).getUuid());
	}

	@Test
	public void hiveviewIsAskedToChargeThenTheOrderSucceedsOncePaid() throws Exception {
		// a game that shut the pdk down and init it again
		facade.shutdown();
		Activity tv = init("com.hiveview.user");
		facade.requestPurchase(gold, 2, purchase);
		Intent intent = null;
		for (int tries = 0; intent == null && tries < 150; tries++) {
			Thread.sleep(200);
			intent = shadowOf(tv).getNextStartedActivity();
		}
		assertEquals("com.hiveview.pay.cashpay", intent.getAction());
		assertEquals("12.00 Gold pack " + tv.getPackageName(), intent.getStringExtra("cashAmt") + " "
				+ intent.getStringExtra("productName") + " " + intent.getStringExtra("packageName"));
		ShopStub.pay(serial);
		assertEquals("success", purchase.next());
		assertEquals(2, purchase.result.getStatus());
	}

	@Test
	public void coocaaUnpaidFails() throws Exception {
		init("com.coocaa.sky.ccapi");
		facade.requestPurchase(gold, 1, purchase);
		assertEquals("failure 1000 payment not made", purchase.next());
	}

	@Test
	public void coocaaPaidSucceedsOnceTheShopHasThePayment() throws Exception {
		init("com.coocaa.sky.ccapi");
		CcApi.setPaying(true);
		try {
			facade.requestPurchase(gold, 1, purchase);
			ShopStub.pay(serial);
			assertEquals("success", purchase.next());
			assertEquals("2 gold", purchase.result.getStatus() + " " + purchase.result.getProductId());
		} finally {
			CcApi.setPaying(false);
		}
	}

	@Test
	public void orderAndItsCheckSignedWithAnotherKeyFail() throws Exception {
		init();
		facade.requestPurchase(gold, 1, purchase);
		assertEquals("ready", purchase.next());
		// the key the next round of the order's check verifies with
		PtFacade.userKey = ShopStub.keys.getProperty("appPublic");
		assertEquals("failure 400 sign verify failure", purchase.next());

		Recorder<PtReceipt> other = new Recorder<PtReceipt>();
		facade.requestPurchase(gold, 1, other);
		assertEquals("failure 400 sign verify failure", other.next());
		assertNull(facade.loadingView);
	}

	@Test
	public void backKeyCancelsThePurchaseAndOtherKeysAreConsumed() throws Exception {
		init();
		facade.requestPurchase(gold, 1, purchase);
		assertEquals("ready", purchase.next());
		final PurchaseView view = facade.purchaseView;
		final AtomicBoolean otherKeyConsumed = new AtomicBoolean();
		view.post(() -> {
			otherKeyConsumed.set(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
		assertEquals("cancel", purchase.next());
		assertTrue(otherKeyConsumed.get());
		assertNull(facade.purchaseView);
		assertTrue(facade.cancelled);
	}

	@Test
	public void loadingPastTheTimeoutIsDismissedAndFails() throws Exception {
		init();
		facade.timeout = 1;
		ShopStub.stall(true);
		try {
			facade.requestPurchase(gold, 1, purchase);
			assertEquals("failure 400  net connect time out ", purchase.next());
			assertNull(facade.loadingView);
		} finally {
			ShopStub.stall(false);
			// the order request, let go, ends the same way
			purchase.next();
			facade.timeout = 60000;
		}
	}

	@Test
	public void loadingStepsItsSquaresUntilShutdownEndsIt() throws Exception {
		init();
		ShopStub.stall(true);
		try {
			facade.requestPurchase(gold, 1, purchase);
			StringBuilder steps = new StringBuilder();
			int last = 0;
			for (int tries = 0; steps.length() < 14 && tries < 200; tries++) {
				Thread.sleep(50);
				if (facade.loadingProgress != last) {
					last = facade.loadingProgress;
					steps.append(' ').append(last);
				}
			}
			assertEquals(" 1 2 3 4 5 6 1", steps.toString());
			facade.shutdown();
			assertNull(facade.loadingView);
			assertFalse(facade.isInitialized());
		} finally {
			// the order request fails with the server gone
			ShopStub.stop();
			assertTrue(purchase.next().startsWith("failure 404 "));
			ShopStub.start();
		}
	}
}
