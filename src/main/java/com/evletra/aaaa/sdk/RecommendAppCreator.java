package com.evletra.aaaa.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RecommendApp from a Parcel by reading eight strings and then three ints. The reads
 * must keep exactly the order and types that RecommendApp.writeToParcel writes.
 */
class RecommendAppCreator implements Parcelable.Creator<RecommendApp> {
	@Override
	public RecommendApp createFromParcel(Parcel in) {
		// The same order as RecommendApp.writeToParcel.
		RecommendApp app = new RecommendApp();
		app.setPackageName(in.readString());
		app.setTitle(in.readString());
		app.setDescription(in.readString());
		app.setIconPath(in.readString());
		app.setPromotionImagePath(in.readString());
		app.setDownloadPath(in.readString());
		app.setHash(in.readString());
		app.setSig(in.readString());
		// From here on the values are ints; a string read here would shift every later field.
		app.setAdunitId(in.readInt());
		app.setAdgroupId(in.readInt());
		app.setExpireTime(in.readInt());
		return app;
	}

	@Override
	public RecommendApp[] newArray(int size) {
		return new RecommendApp[size];
	}
}
