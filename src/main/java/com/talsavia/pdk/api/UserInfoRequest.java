package com.talsavia.pdk.api;

final class UserInfoRequest {
	private final String appId;
	private final String token;
	private final String serial;
	private final String version;
	private final String sign;
	private final String signType;

	UserInfoRequest(String appId, String token, String serial, String version, String sign,
			String signType) {
		this.appId = appId;
		this.token = token;
		this.serial = serial;
		this.version = version;
		this.sign = sign;
		this.signType = signType;
	}

	String getAppId() {
		return appId;
	}

	String getToken() {
		return token;
	}

	String getSerial() {
		return serial;
	}

	String getVersion() {
		return version;
	}

	String getSign() {
		return sign;
	}

	String getSignType() {
		return signType;
	}
}
