/*
 * PtOrder holds one payment order read from JSON and can be passed between Android components as a
 * Parcelable. fromJson fills the scalar fields and leaves the pay URL array null, while
 * parsePayUrls separately turns a JSON array of kind and pay_url objects into a two-slot array.
 * buildSignString derives a fixed key=value text from five of the fields.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PtOrder implements Parcelable {

	private String order;

	private int amount;

	private String currency;

	private String createTime;

	private String extra;

	private String signType;

	private String sign;

	/**
	 * wx[0] , ali[1]
	 */
	private String[] payUrls;

	/**
	 * The payUrls array is stored by reference, so later changes to the caller's array show
	 * through here.
	 */
	protected PtOrder(String order, int amount, String currency,
			String createTime, String extra, String[] payUrls,
			String signType, String sign) {
		super();
		this.order = order;
		this.amount = amount;
		this.currency = currency;
		this.createTime = createTime;
		this.payUrls = payUrls;
		this.signType = signType;
		this.sign = sign;
		this.extra = extra;
	}

	/**
	 * A malformed document or a missing key throws JSONException, which is printed and turns the
	 * result into null. The returned order never has pay URLs set.
	 */
	protected static PtOrder fromJson(String jsonStr) {
		PtOrder order = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String orderId = (String) jsonObject.get("order");
			int amount = jsonObject.getInt("amount");
			String currency = jsonObject.getString("currency");
			String createTime = jsonObject.getString("create_time");
			String extra = jsonObject.getString("extra");
			String signType = jsonObject.getString("sign_type");
			String sign = jsonObject.getString("sign");
			order = new PtOrder(orderId, amount, currency, createTime, extra,
					null, signType, sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Slot 0 receives the weixin URL and slot 1 the alipay URL; other kinds are ignored and a
	 * repeated kind overwrites the earlier one. Any exception stops the loop silently, keeping
	 * slots already filled, so [{"kind":"alipay","pay_url":"u"}] yields {null, "u"}.
	 */
	protected static String[] parsePayUrls(String jsonString) {
		String[] payUrls = new String[2];
		String mKind = null;
		String mUrl = null;
		JSONArray array;
		try {
			array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				mKind = (String) object.get("kind");
				mUrl = (String) object.get("pay_url");
				if ("weixin".equals(mKind)) {
					payUrls[0] = mUrl;
				} else if ("alipay".equals(mKind)) {
					payUrls[1] = mUrl;
				}
			}
		} catch (Exception e) {
		}

		return payUrls;
	}

	/**
	 * Joins fields as key=value pairs in alphabetical key order, separated by '&', e.g.
	 * amount=100&create_time=T&currency=CNY&extra=E&order=O; signType and sign are left out, and a
	 * null field appears as the text "null".
	 */
	protected static String buildSignString(PtOrder order) {
		StringBuilder sb = new StringBuilder();
		sb.append("amount=").append(order.amount);
		sb.append("&create_time=").append(order.createTime);
		sb.append("&currency=").append(order.currency);
		sb.append("&extra=").append(order.extra);
		sb.append("&order=").append(order.order);
		return sb.toString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as order, amount, currency, createTime, payUrls, signType, sign, and any
	 * reader must read them back in this same sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order);
		dest.writeInt(amount);
		dest.writeString(currency);
		dest.writeString(createTime);
		dest.writeArray(payUrls);
		dest.writeString(signType);
		dest.writeString(sign);

	}

	public String getOrder() {
		return order;
	}

	public String getExtra() {
		return extra;
	}

	public String getSign() {
		return sign;
	}

}
