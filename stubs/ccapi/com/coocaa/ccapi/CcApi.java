/*
 * Stand-in for the TV maker's payment library (com.coocaa.ccapi), which no registry serves. It
 * holds only what the pdk calls. It is a billing stand-in: it answers unpaid unless a test's own
 * call to setPaying(true) says the gamer pays. It is compiled with the project for its tests and
 * left out of the library's jar; on a device the maker's library takes its place.
 */
package com.coocaa.ccapi;

import android.content.Context;

public class CcApi {
	private static boolean paying = false;

	public interface PurchaseCallBack {
		void pBack(int resultstatus, String tradeid, String uslever, String resultmsg, String purchWay);
	}

	public CcApi(Context context) {
	}

	/** For tests only: whether the next purchases are paid. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public void purchase(OrderData data, PurchaseCallBack callBack) {
		if (paying) {
			callBack.pBack(0, data.getTradeId(), null, "paid", "stub");
		} else {
			callBack.pBack(1, data.getTradeId(), null, "payment not made", "stub");
		}
	}
}
