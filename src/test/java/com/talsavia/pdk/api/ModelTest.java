package com.talsavia.pdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	@Test
	public void productComesBackThroughItsCreator() {
		Parcel parcel = Parcel.obtain();
		new PtProduct("gold", "Gold", "100 gold", "CNY", 600, 800, 0.25, 3).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PtProduct product = PtProduct.getCreator().createFromParcel(parcel);
		assertEquals("gold|Gold|100 gold|CNY|600|800|0.25|3", product.getProductId() + "|" + product.getName()
				+ "|" + product.getDescription() + "|" + product.getCurrency() + "|" + product.getPrice() + "|"
				+ product.getOriginPrice() + "|" + product.getPercentOff() + "|" + product.getVersion());
	}

	@Test
	public void userAndReceiptComeBackOutOfABundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", PtUser.parse("{uuid:u1,user_name:Ann,sign_type:rsa,sign:s}"));
		bundle.putParcelable("receipt", new PtReceipt("gold", "CNY", 600, 2, 11L, 10L, "o1", "u1", 2, "rsa", "s"));
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		parcel.setDataPosition(0);
		Bundle read = parcel.readBundle(getClass().getClassLoader());

		PtUser user = read.getParcelable("user");
		assertEquals("user_name=Ann&uuid=u1", PtUser.toQueryString(user));
		assertEquals("rsa/s", user.getSignType() + "/" + user.getSign());
		PtReceipt receipt = read.getParcelable("receipt");
		assertEquals("count=2&currency=CNY&gamer_id=u1&generate_date=10&price=600&product_id=gold"
				+ "&purchase_date=11&status=2&uuid=o1", PtReceipt.toQueryString(receipt));
		assertEquals("rsa/s", receipt.getSignType() + "/" + receipt.getSign());
	}

	@Test
	public void signatureVerifiesOnlyOverTheSignedText() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
		String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

		String sign = RsaSigner.sign("app=a&serial=s".getBytes(), privateKey);
		assertTrue(RsaSigner.verify("app=a&serial=s".getBytes(), publicKey, sign));
		assertFalse(RsaSigner.verify("app=a&serial=t".getBytes(), publicKey, sign));
	}

	@Test
	public void payUrlsGoToTheirSlotsAndOtherKindsAreLeftOut() {
		String[] urls = PtOrder.parsePayUrls("[{kind:alipay,pay_url:a},{kind:card,pay_url:c},"
				+ "{kind:weixin,pay_url:w}]");
		assertArrayEquals(new String[] {"w", "a"}, urls);
	}

	@Test
	public void parsersGiveNullWhenAKeyIsMissing() {
		assertNull(PtOrder.fromJson("{order:o,amount:1,currency:CNY,create_time:t,extra:e,sign_type:rsa}"));
		assertNull(PtChargeInfo.fromJson("{chargingDuration:'0',productName:p,token:t,appendAttr:a,"
				+ "partnerId:i,chargingName:n}"));
		assertNull(PurchaseParams.fromJson("{appCode:c,tradeId:t,productName:p,productType:y,specialType:s}"));
	}
}
