/*
 * Read-only purchase description parsed from JSON. fromJson is the only builder, because the
 * constructor is private, and the getters expose five strings and the amount.
 */
package com.talsavia.pdk.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseParams {
	private String appCode;
    private String tradeId;
    private String productName;
	private String productType;
	private String specialType;
	private double amount;
    
    private PurchaseParams(String appCode, String tradeId, String productName, String productType, String specialType, double amount) {
    	this.appCode = appCode;
    	this.tradeId = tradeId;
    	this.productName = productName;
    	this.productType = productType;
    	this.specialType = specialType;
    	this.amount = amount;
    }
    
    public final String getAppCode() {
    	return appCode;
    }
    
    public final String getTradeId() {
    	return tradeId;
    }
    
    public final String getProductName() {
    	return productName;
    }
    
    public final String getProductType() {
    	return productType;
    }
    
    public final String getSpecialType() {
    	return specialType;
    }
    
    public final double getAmount() {
    	return amount;
    }
    
    /**
     * Returns null after printing the stack trace if the input is not valid JSON or any of the six
     * keys is missing or cannot be read as its type. amount is read as a double.
     */
    protected static PurchaseParams fromJson(String json) {
    	PurchaseParams params = null;
    	try {
    		JSONObject jsonParams = new JSONObject(json);
    		// This uses a cast rather than getString, so a non-string appCode raises
    		// ClassCastException, which the JSONException handler does not catch.
    		String appCode = (String) jsonParams.get("appCode");
    		String tradeId = jsonParams.getString("tradeId");
    		String productName = jsonParams.getString("productName");
    		String productType = jsonParams.getString("productType");
    		String specialType = jsonParams.getString("specialType");
    		double amount = jsonParams.getDouble("amount");
    		params = new PurchaseParams(appCode, tradeId, productName, productType, specialType, amount);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return params;
    }
    
}
