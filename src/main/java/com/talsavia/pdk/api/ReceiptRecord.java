/*
 * Parses the receipt-list JSON array into mutable records. ReceiptListTask joins their fields into
 * the signed message and copies the verified ones into PtReceipt.
 */
package com.talsavia.pdk.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the receipt list, under the keys PtReceipt.parse reads.
 */
final class ReceiptRecord {
	String productId;
	String currency;
	int price;
	int count;
	long purchaseDate;
	long generateDate;
	String uuid;
	String gamerId;
	String signType;
	String sign;

	/**
	 * One record per object of the array. A malformed entry ends the list there.
	 */
	static ArrayList<ReceiptRecord> parseList(String json) {
		ArrayList<ReceiptRecord> records = new ArrayList<ReceiptRecord>();
		try {
			// A body that is not a JSON array throws here, and the result is an empty list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ReceiptRecord record = new ReceiptRecord();
				// All ten keys are required. If any one is missing or has the wrong type,
				// getString, getInt or getLong throws, and that entry is not added.
				record.productId = object.getString("product_id");
				record.currency = object.getString("currency");
				record.price = object.getInt("price");
				record.count = object.getInt("count");
				record.purchaseDate = object.getLong("purchase_date");
				record.generateDate = object.getLong("generate_date");
				record.uuid = object.getString("uuid");
				record.gamerId = object.getString("gamer_id");
				record.signType = object.getString("sign_type");
				record.sign = object.getString("sign");
				records.add(record);
			}
		} catch (JSONException e) {
			// Records added before the exception are kept, and no exception reaches the caller.
			e.printStackTrace();
		}
		return records;
	}
}
