package com.talsavia.pdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.talsavia.pdk.api.ShopStub.Recorder;

import java.security.KeyPairGenerator;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	private final PtFacade facade = PtFacade.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		ShopStub.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ShopStub.stop();
	}

	private static void init(String signKey, String encryptKey) {
		ShopStub.init("tv" + System.nanoTime(), signKey, encryptKey);
	}

	private void init() {
		init(ShopStub.keys.getProperty("appPrivate"), ShopStub.keys.getProperty("serverPublic"));
	}

	@After
	public void shutdown() {
		facade.shutdown();
	}

	@Test
	public void gamerComesBackWithItsUuidAndName() throws Exception {
		init();
		Recorder<PtUser> gamer = new Recorder<PtUser>();
		facade.requestUserInfo(gamer);
		assertEquals("success", gamer.next());
		assertEquals(32, gamer.result.getUuid().length());
		assertEquals("gamer-" + gamer.result.getUuid().substring(0, 6), gamer.result.getUserName());
	}

	@Test
	public void productsComeForOneIdAndForTwo() throws Exception {
		init();
		Recorder<ArrayList<PtProduct>> one = new Recorder<ArrayList<PtProduct>>();
		facade.requestProductList("silver", one);
		assertEquals("success", one.next());
		assertEquals(1, one.result.size());
		assertEquals("silver Silver pack 300", one.result.get(0).getProductId() + " " + one.result.get(0).getName()
				+ " " + one.result.get(0).getPrice());

		Recorder<ArrayList<PtProduct>> two = new Recorder<ArrayList<PtProduct>>();
		facade.requestProductList("gold,gems", two);
		assertEquals("success", two.next());
		assertEquals(2, two.result.size());
		assertEquals("gold gems", two.result.get(0).getProductId() + " " + two.result.get(1).getProductId());
	}

	@Test
	public void receiptListOfAGamerWithNoneIsRefused() throws Exception {
		init();
		Recorder<ArrayList<PtReceipt>> receipts = new Recorder<ArrayList<PtReceipt>>();
		facade.requestReceipteList(receipts);
		assertEquals("failure 403 receipt list is empty", receipts.next());
	}

	@Test
	public void unknownOrderIsRefusedWithTheServersReason() throws Exception {
		init();
		Recorder<PtReceipt> receipt = new Recorder<PtReceipt>();
		facade.requestReceipts("app", "no-such-order", "0", receipt);
		assertEquals("failure 400 unknown order", receipt.next());
	}

	@Test
	public void answerSignedWithAnotherKeyFails() throws Exception {
		init(ShopStub.keys.getProperty("appPrivate"), ShopStub.keys.getProperty("appPublic"));
		Recorder<PtUser> gamer = new Recorder<PtUser>();
		facade.requestUserInfo(gamer);
		assertEquals("failure 400 sign verify failure", gamer.next());
		assertNull(gamer.result);
	}

	@Test
	public void serverThatIsDownFailsEachJobWithItsStatus() throws Exception {
		init();
		ShopStub.stop();
		ShopStub.start("503");
		try {
			Recorder<PtUser> gamer = new Recorder<PtUser>();
			facade.requestUserInfo(gamer);
			Recorder<ArrayList<PtProduct>> products = new Recorder<ArrayList<PtProduct>>();
			facade.requestProductList("gold", products);
			Recorder<ArrayList<PtReceipt>> receipts = new Recorder<ArrayList<PtReceipt>>();
			facade.requestReceipteList(receipts);
			Recorder<PtReceipt> order = new Recorder<PtReceipt>();
			facade.requestReceipts("app", "some-order", "0", order);
			Recorder<PtReceipt> purchase = new Recorder<PtReceipt>();
			facade.requestPurchase(new PtProduct("gold", "Gold pack", "", "CNY", 600, 600, 0, 1), 1, purchase);
			for (Recorder<?> job : new Recorder<?>[] {gamer, products, receipts, order, purchase}) {
				assertEquals("failure 503 unexpected server status", job.next());
			}
			assertNull(facade.loadingView);
		} finally {
			ShopStub.stop();
			ShopStub.start();
		}
	}

	@Test
	public void requestSignedWithAnUnknownKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		String unknownKey = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT);
		init(unknownKey, ShopStub.keys.getProperty("serverPublic"));
		Recorder<PtUser> gamer = new Recorder<PtUser>();
		facade.requestUserInfo(gamer);
		assertEquals("failure 400 signature check failed", gamer.next());
	}

	@Test
	public void noServerListeningIsReportedAs404() throws Exception {
		init();
		ShopStub.stop();
		try {
			Recorder<PtUser> gamer = new Recorder<PtUser>();
			facade.requestUserInfo(gamer);
			assertTrue(gamer.next().startsWith("failure 404 "));
		} finally {
			ShopStub.start();
		}
	}
}
