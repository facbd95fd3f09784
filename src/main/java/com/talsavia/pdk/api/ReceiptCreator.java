/*
 * Rebuilds a PtReceipt from a Parcel with eleven reads.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PtReceipt in its writeToParcel order.
 */
final class ReceiptCreator implements Parcelable.Creator<PtReceipt> {
	@Override
	public PtReceipt createFromParcel(Parcel source) {
		// Arguments are evaluated left to right, so this read order must match writeToParcel field
		// for field.
		return new PtReceipt(source.readString(), source.readString(), source.readInt(),
				source.readInt(), source.readLong(), source.readLong(), source.readString(),
				source.readString(), source.readInt(), source.readString(), source.readString());
	}

	@Override
	public PtReceipt[] newArray(int size) {
		return new PtReceipt[size];
	}
}
