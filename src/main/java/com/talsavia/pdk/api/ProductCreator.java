/*
 * Rebuilds a PtProduct from a Parcel with four strings, two ints, a double and an int.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PtProduct in its writeToParcel order.
 */
final class ProductCreator implements Parcelable.Creator<PtProduct> {
	@Override
	public PtProduct createFromParcel(Parcel source) {
		// Arguments are evaluated left to right, so swapping any two reads shifts every later
		// field.
		return new PtProduct(source.readString(), source.readString(), source.readString(),
				source.readString(), source.readInt(), source.readInt(), source.readDouble(),
				source.readInt());
	}

	@Override
	public PtProduct[] newArray(int size) {
		return new PtProduct[size];
	}
}
