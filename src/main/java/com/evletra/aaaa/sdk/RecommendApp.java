/*
 * Holds one recommended app's display data and ad tracking values, and passes between components
 * as a Parcelable. writeToParcel writes eight strings and then three ints in a fixed order. The
 * RecommendAppCreator behind CREATOR has to read them in that same order, or the fields shift.
 */
package com.evletra.aaaa.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendApp implements Parcelable{

	private String mPackageName;
	private String mTitle;
	private String mDescription;
	private String mIconPath;
	private String mPromotionImagePath;

	private int adunitId;
	private int adgroupId;
	private String hash;
	private String sig;
	private int expire;
	private String downloadPath;
	
	
	/**
	 * getParcelableExtra finds the creator by this field name, so it must stay public static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<?> CREATOR = new RecommendAppCreator();
	
	
	/**
	 * Leaves every field null or 0 so the object can be filled through the setters.
	 */
	public RecommendApp() {
		
	}
	
	/**
	 * expireTime is stored in the expire field, which getExpireTime returns.
	 */
	public RecommendApp(String packageName, String title, String description, String iconPath, String promoPicPath, String downloadPath, int adunitId, int adgroupId, String hash,
			String sig, int expireTime) {
		super();
		setPackageName(packageName);
		setTitle(title);
		setDescription(description);
		setIconPath(iconPath);
		setDownloadPath(downloadPath);
		setPromotionImagePath(promoPicPath);
		setAdunitId(adunitId);
		setAdgroupId(adgroupId);
		setHash(hash);
		setSig(sig);
		setExpireTime(expireTime);
	}

	public int getAdgroupId() {
		return adgroupId;
	}

	public int getAdunitId() {
		return adunitId;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public int getExpireTime() {
		return expire;
	}

	public String getHash() {
		return hash;
	}

	public String getIconPath() {
		return mIconPath;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getPromotionImagePath() {
		return mPromotionImagePath;
	}

	public String getSig() {
		return sig;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setAdgroupId(int adgroupId) {
		this.adgroupId = adgroupId;
	}

	public void setAdunitId(int adunitId) {
		this.adunitId = adunitId;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void setExpireTime(int expire) {
		this.expire = expire;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setIconPath(String mIconPath) {
		this.mIconPath = mIconPath;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public void setPromotionImagePath(String mPromotionImagePath) {
		this.mPromotionImagePath = mPromotionImagePath;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The order is package, title, description, icon path, promotion image path, download
		// path, hash, sig, then adunit, adgroup and expire; any change must be matched in the
		// creator.
		out.writeString(getPackageName());
		out.writeString(getTitle());
		out.writeString(getDescription());
		out.writeString(getIconPath());
		out.writeString(getPromotionImagePath());
		out.writeString(getDownloadPath());
		out.writeString(getHash());
		out.writeString(getSig());
		out.writeInt(getAdunitId());
		out.writeInt(getAdgroupId());
		out.writeInt(expire);
	}
}
