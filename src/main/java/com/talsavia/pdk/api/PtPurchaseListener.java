package com.talsavia.pdk.api;

public interface PtPurchaseListener<T> extends PtResponseListener<T> {
	/**
	 * The purchase view is about to show, or the order check answered 400.
	 */
	void onReady();
}
