/*
 * Holds the values ProductListTask reads to build its product-list query. version stays an int
 * until the URL is built.
 */
package com.talsavia.pdk.api;

final class ProductListRequest {
	final String appId;
	final String payProductId;
	final String serial;
	final int version;
	final String sign;
	final String signType;
	final String token;

	ProductListRequest(String appId, String payProductId, String serial, int version, String sign,
			String signType, String token) {
		this.appId = appId;
		this.payProductId = payProductId;
		this.serial = serial;
		this.version = version;
		this.sign = sign;
		this.signType = signType;
		this.token = token;
	}
}
