/*
 * Immutable holder of one order check's query values. ReceiptTask reads them through the getters
 * and passes appId, orderId and version on unchanged when it polls again.
 */
package com.talsavia.pdk.api;

final class ReceiptRequest {
	private final String appId;
	private final String orderId;
	private final String version;
	private final String serial;
	private final String sign;
	private final String signType;
	private final String token;

	ReceiptRequest(String appId, String orderId, String version, String serial, String sign,
			String signType, String token) {
		this.appId = appId;
		this.orderId = orderId;
		// version is kept as the String it arrives as, with no int conversion.
		this.version = version;
		this.serial = serial;
		this.sign = sign;
		this.signType = signType;
		this.token = token;
	}

	String getAppId() {
		return appId;
	}

	String getOrderId() {
		return orderId;
	}

	String getVersion() {
		return version;
	}

	String getSerial() {
		return serial;
	}

	String getSign() {
		return sign;
	}

	String getSignType() {
		return signType;
	}

	String getToken() {
		return token;
	}
}
