package com.talsavia.pdk.api;

/**
 * What PtFacade.requestPurchase sends to create an order, in the order of
 * RsaSigner.buildRequestEntity's parameters. order is sent as appendAttr.
 */
final class PurchaseRequest {
	private final String appId;
	private final String order;
	private final String token;
	private final String productId;
	private final int count;
	private final String version;
	private final String timestamp;
	private final String serial;
	private final String sign;
	private final String signType;

	PurchaseRequest(String appId, String order, String token, String productId, int count,
			String version, String timestamp, String serial, String sign, String signType) {
		this.appId = appId;
		this.order = order;
		this.token = token;
		this.productId = productId;
		this.count = count;
		this.version = version;
		this.timestamp = timestamp;
		this.serial = serial;
		this.sign = sign;
		this.signType = signType;
	}

	/**
	 * The signed text of an order: the form's pairs as key=value joined by '&' in alphabetical key
	 * order. appendAttr is left out when order is null, as buildRequestEntity leaves it out.
	 */
	static String build(String app, String order, int count, String productId, String serial,
			String source, String timestamp, String token, String version) {
		StringBuilder builder = new StringBuilder();
		builder.append("app=").append(app);
		if (order != null) {
			builder.append("&appendAttr=").append(order);
		}
		builder.append("&count=").append(count);
		builder.append("&product=").append(productId);
		builder.append("&serial=").append(serial);
		builder.append("&source=").append(source);
		builder.append("&timestamp=").append(timestamp);
		builder.append("&token=").append(token);
		builder.append("&version=").append(version);
		return builder.toString();
	}

	String getAppId() {
		return appId;
	}

	String getOrder() {
		return order;
	}

	String getToken() {
		return token;
	}

	String getProductId() {
		return productId;
	}

	int getCount() {
		return count;
	}

	String getVersion() {
		return version;
	}

	String getTimestamp() {
		return timestamp;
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
}
