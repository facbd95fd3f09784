/*
 * Immutable holder for a charge description read from a JSON string. fromJson pulls seven fields
 * and is the only way to build an instance, since the constructor is private. There are no
 * setters, so values stay exactly as parsed.
 */
package com.talsavia.pdk.api;

import org.json.JSONException;
import org.json.JSONObject;

final class PtChargeInfo {
	private String cashAmt;
    private String chargingName;
	private String chargingDuration;
	private String productName;
	private String partnerId;
	private String appendAttr;
	private String token;
	
	public final String getProductName() {
    	return productName;
    }
    
    public final String getCashAmt() {
    	return cashAmt;
    }
    
    public final String getChargingName() {
    	return chargingName;
    }

    public final String getChargingDuration() {
    	return chargingDuration;
    }
    
    public final String getPartnerId() {
    	return partnerId;
    }
    
    public final String getAppendAttr() {
    	return appendAttr;
    }
    
    public final String getToken() {
    	return token;
    }
	
	private PtChargeInfo(String productName, String cashAmt, String chargingName, String chargingDuration, String partnerId, String appendAttr, String token) {
		this.productName = productName;
		this.cashAmt = cashAmt;
		this.chargingName = chargingName;
		this.chargingDuration = chargingDuration;
		this.partnerId = partnerId;
		this.appendAttr = appendAttr;
		this.token = token;
	}
	/**
	 * Returns null after printing the stack trace when the text is not valid JSON or any of the
	 * seven keys is missing, so callers must check for null.
	 */
	protected static PtChargeInfo fromJson(String json) {
		PtChargeInfo ptChargeInfo = null;
		try {
    		JSONObject jsonParams = new JSONObject(json);
    		// This field uses a cast instead of getString, so a non-string chargingDuration throws
    		// ClassCastException out of the method rather than giving null.
    		String chargingDuration = (String) jsonParams.get("chargingDuration");
    		String productName = jsonParams.getString("productName");
    		String token = jsonParams.getString("token");
    		String appendAttr = jsonParams.getString("appendAttr");
    		String partnerId = jsonParams.getString("partnerId");
    		String chargingName = jsonParams.getString("chargingName");
    		String cashAmt = jsonParams.getString("cashAmt");
    		ptChargeInfo = new PtChargeInfo(productName, cashAmt, chargingName, chargingDuration, partnerId, appendAttr, token);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		return ptChargeInfo;
	}
}
