/*
 * Holds one purchase receipt, immutable after construction. parse builds it from a JSON object,
 * writeToParcel and ReceiptCreator carry it across parcels, and toQueryString renders its unsigned
 * fields as a key-sorted query string.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PtReceipt implements Parcelable {
	
	/**
	 * Named status values; parse stores whatever integer the JSON holds, so other values can
	 * appear.
	 */
	public final static int  READY_STATUS = 1;
	public final static int  SUCESS_STATUS = 2;
	private String productId;
	private String currency;	
	private int price;	
	private int count;
	private long purchaseDate;
	private long generateDate;	
	private String uuid;
	private String gamerId;
	private int status;
	private String signType;
	private String sign;

	/**
	 * ReceiptCreator must read the fields back in writeToParcel's order.
	 */
	public static final Creator<PtReceipt> CREATOR;

	static {
		CREATOR = new ReceiptCreator();
	}
	
	/**
	 * The game_id argument is stored as gamerId.
	 */
	protected PtReceipt(String product_id, String currency, int price, int count, long purchase_date,
			long generate_date, String uuid, String game_id, int status, String sign_type, String sign) {
		this.productId = product_id;
		this.currency = currency;
		this.price = price;
		this.count = count;
		this.purchaseDate = purchase_date;
		this.generateDate =generate_date;
		this.uuid = uuid;	
		this.gamerId = game_id;
		this.status = status;
		this.signType = sign_type;
		this.sign =sign;		
	}

	public String getProductId() {
		return productId;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public long getPurchaseDate() {
		return purchaseDate;
	}

	public long getGenerateDate() {
		return generateDate;
	}

	public String getUuid() {
		return uuid;
	}

	public String getGamerId() {
		return gamerId;
	}

	public int getStatus() {
		return status;
	}

	public String getSignType() {
		return signType;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Order: two strings, two ints, two longs, two strings, an int, then two strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);	
		dest.writeString(currency);
		dest.writeInt(price);
		dest.writeInt(count);
		dest.writeLong(purchaseDate);
		dest.writeLong(generateDate);
		dest.writeString(uuid);
		dest.writeString(gamerId);
		dest.writeInt(status);
		dest.writeString(signType);
		dest.writeString(sign);
	   }	
	
	/**
	 * All eleven keys are required, and the JSON key "gamer_id" fills gamerId. Any missing or
	 * mistyped key, or invalid JSON, returns null rather than a partial receipt.
	 */
	protected  static PtReceipt parse(String jsonobject) {	
		
		PtReceipt receipts = null;		
		JSONObject object;
		try {
			object = new JSONObject(jsonobject);			
			String product_id = object.getString("product_id");
			String currency = object.getString("currency");
			int price = object.getInt("price");
			int count = object.getInt("count");
			long purchase_date = object.getLong("purchase_date");	
			long generate_date = object.getLong("generate_date");
			int status = object.getInt("status");
			String uuid = object.getString("uuid");
			String game_id = object.getString("gamer_id");
			String sign_type = object.getString("sign_type");
			String sign = object.getString("sign");			
			receipts= new PtReceipt(product_id,currency,price,count,purchase_date,
					generate_date,uuid,game_id,status,sign_type,sign);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receipts;
	}
	
	/**
	 * Keys are alphabetical and sign and sign_type are left out, e.g.
	 * "count=1&currency=CNY&gamer_id=g1&generate_date=5&price=600&product_id=p1&purchase_date=4&status=2&uuid=u1".
	 * Null string fields print as "null".
	 */
	protected static String toQueryString( PtReceipt obj) {

        StringBuilder builder = new StringBuilder();
        
        builder.append(new StringBuilder().append("count=").append(obj.getCount()).toString());            
        builder.append(new StringBuilder().append("&currency=").append(obj.getCurrency()).toString());
        builder.append(new StringBuilder().append("&gamer_id=").append(obj.getGamerId()).toString());
        builder.append(new StringBuilder().append("&generate_date=").append(obj.getGenerateDate()).toString());
        builder.append(new StringBuilder().append("&price=").append(obj.getPrice()).toString());
        builder.append(new StringBuilder().append("&product_id=").append(obj.getProductId()).toString());
        builder.append(new StringBuilder().append("&purchase_date=").append(obj.getPurchaseDate()).toString());
        builder.append(new StringBuilder().append("&status=").append(obj.getStatus()).toString());
        builder.append(new StringBuilder().append("&uuid=").append(obj.getUuid()).toString());
        
        return builder.toString();
}
             
}
