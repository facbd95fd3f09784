package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PtUser in its writeToParcel order.
 */
final class UserCreator implements Parcelable.Creator<PtUser> {
	@Override
	public PtUser createFromParcel(Parcel source) {
		return new PtUser(source.readString(), source.readString(), source.readString(),
				source.readString());
	}

	@Override
	public PtUser[] newArray(int size) {
		return new PtUser[size];
	}
}
