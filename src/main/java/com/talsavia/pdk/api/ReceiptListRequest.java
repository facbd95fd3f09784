/*
 * Carries the receipt-list query values ReceiptListTask appends to its URL.
 */
package com.talsavia.pdk.api;

final class ReceiptListRequest {
	final String appId;
	final String serial;
	final String token;
	final String version;
	final String sign;
	final String signType;

	ReceiptListRequest(String appId, String serial, String token, int version, String sign,
			String signType) {
		this.appId = appId;
		this.serial = serial;
		this.token = token;
		// The int version is stored as text, so 3 becomes "3".
		this.version = String.valueOf(version);
		this.sign = sign;
		this.signType = signType;
	}
}
