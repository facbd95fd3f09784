/*
 * Holds a user's uuid, name and signature data, immutable after construction. parse builds it from
 * a JSON object, writeToParcel and UserCreator move it between parcels, and toQueryString renders
 * the name and uuid.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PtUser implements Parcelable {
	private String uuid;
	private String userName;
	private String sign;
	private String signType;	

	/**
	 * UserCreator must read four strings in writeToParcel's order: uuid, userName, sign, signType.
	 */
	public static final Creator<PtUser> CREATOR;

	static {
		CREATOR = new UserCreator();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(userName);
		dest.writeString(sign);
		dest.writeString(signType);
	}

	public String getUuid() {		
		return uuid;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Visible only within the package and to subclasses.
	 */
	protected final String getSign() {
		return sign;
	}

	protected final String getSignType() {
		return signType;
	}

	PtUser(String uuid, String userName, String sign, String signType) {
		this.uuid = uuid;
		this.userName = userName;
		this.sign = sign;
		this.signType = signType;
	}

	/**
	 * Needs all four keys, with "user_name" filling userName; a missing key or invalid JSON
	 * returns null.
	 */
	protected static PtUser parse(String jsonobject) {
		PtUser user = null;

		JSONObject object;

		try {
			object = new JSONObject(jsonobject);
			String uuid = object.getString("uuid");
			String userName = object.getString("user_name");
			String signType = object.getString("sign_type");
			String sign = object.getString("sign");

			user = new PtUser(uuid, userName, sign,
					signType);
		} catch (JSONException e) {

			e.printStackTrace();

		}
		return user;
	}

	/**
	 * Alphabetical keys with the signature omitted, e.g. "user_name=tom&uuid=42".
	 */
	protected static String toQueryString(PtUser obj) {

		StringBuilder builder = new StringBuilder();

		builder.append(new StringBuilder().append("user_name=").append(obj.getUserName()).toString());
		builder.append(new StringBuilder().append("&uuid=").append(obj.getUuid()).toString());

		return builder.toString();
	}
}
