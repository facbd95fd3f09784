/*
 * Receives the payment result from CcApi. Status 0 goes on to facade.requestReceipts with the
 * stored app id, order id and version. Any other status reports failure code 1000 with the
 * returned message to the listener.
 */
package com.talsavia.pdk.api;

import com.coocaa.ccapi.CcApi;

final class PurchaseCallback implements CcApi.PurchaseCallBack{
	private final String orderId;
	private final String appId;
	private final String version;
	private final PtPurchaseListener listener;
	private PtFacade facade;
	PurchaseCallback(PtFacade facade, String appId, String orderId, String version,
            final PtPurchaseListener listener) {
		this.facade = facade;
		this.appId = appId;
		this.orderId = orderId;
		this.version = version;
		this.listener = listener;
	}

	@Override
	public final void pBack(int resultstatus, String tradeid, String uslever,String resultmsg, String purchWay) {
		if (resultstatus== 0) {
			facade.requestReceipts(appId, orderId, version, listener);
		} else {
			listener.onFailure(1000, resultmsg);
		}
	}

}
