/*
 * Holds one product's identity, text and pricing fields, immutable after construction.
 * writeToParcel flattens it for Parcelable transport, and ProductCreator rebuilds it. parseList
 * builds many products from a JSON array whose objects use snake_case keys.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtProduct implements Parcelable{
	private String productId;
	private String name;
	private String description;
	private String currency;
	private int price;
	private int originPrice;
	private double percentOff;
	private int version;	
	
	
	
	
	public PtProduct(String productId, String name, String description, String currency, int price, int originPrice, double percentOff, int version) {
		this.productId = productId;
		this.name =name;
		this.description = description;
		this.currency = currency;
		this.price = price;
		this.originPrice = originPrice;
		this.percentOff =percentOff;
		this.version = version;
		
	}
	

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPrice() {
		return price;
	}

	public int getOriginPrice() {
		return originPrice;
	}

	public double getPercentOff() {
		return percentOff;
	}

	public int getVersion() {
		return version;
	}	
 


	/**
	 * Reached through getCreator rather than through a public CREATOR field.
	 */
	private static Creator<PtProduct> CREATOR =  new ProductCreator();
	public static Creator<PtProduct> getCreator(){
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * ProductCreator must read in this order: four strings, two ints, a double, then an int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(currency);
		dest.writeInt(price);
		dest.writeInt(originPrice);
		dest.writeDouble(percentOff);
		dest.writeInt(version);
		
	   }	
	
	/**
	 * All eight keys are required in each object. Because the catch sits outside the loop, a bad
	 * element stops parsing: if the second of three objects lacks "version", the list holds only
	 * the first product. Invalid JSON yields an empty list.
	 */
	protected static ArrayList<PtProduct> parseList(String json) {
		
		ArrayList<PtProduct> products = new ArrayList<PtProduct>();
		
		JSONArray array;
		try {
			array = new JSONArray(json);
	        final int n = array.length();   
	        for (int i = 0; i < n; ++i) {   
	          final JSONObject object = array.getJSONObject(i);   
	          String id = object.getString("product_id");
	          String name = object.getString("name");
	          String description = object.getString("description");
	          String currency = object.getString("currency");
	          int price = object.getInt("price");
	          int origin_price = object.getInt("origin_price");
	          double percent_off = object.getDouble("percent_off");
	          int version = object.getInt("version");
	          
	          products.add(new PtProduct(id, name, description, currency, price, origin_price,percent_off, version));
		  }
		        
		} catch (JSONException e) {	
			 e.printStackTrace();
		}
		
		return products;
	}
             
}
