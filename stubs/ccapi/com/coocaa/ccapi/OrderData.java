/*
 * Stand-in for the order of the TV maker's payment library (see CcApi): the setters the pdk calls.
 * Only the trade id is kept, as the stand-in's answer names it; the rest the maker's app would show.
 */
package com.coocaa.ccapi;

public class OrderData {
	private String tradeId;

	public void setappcode(String appcode) {
	}

	public void setProductName(String productName) {
	}

	public void setProductType(String productType) {
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setamount(double amount) {
	}

	public void setSpecialType(String specialType) {
	}

	String getTradeId() {
		return tradeId;
	}
}
