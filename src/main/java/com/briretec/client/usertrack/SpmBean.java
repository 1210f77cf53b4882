/*
 * Holds the four segments of a dot-joined tracking identifier, along with page, log key, block,
 * view and button labels, and carries them across Android Parcel boundaries. The five-argument
 * constructor takes its first segment from the static UserTrackHelper.SPMA. getSpm joins the raw
 * segments, while getSpmC and getSpmD substitute "0" for empty values.
 */
package com.briretec.client.usertrack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SpmBean implements Parcelable {
	public static final Creator<SpmBean> CREATOR = new Creator<SpmBean>() {
        @Override
        public SpmBean createFromParcel(Parcel in) {
            return new SpmBean(in);
        }
        @Override
        public SpmBean[] newArray(int size) {
            return new SpmBean[size];
        }
    };
	private String spmA;
	private String spmB;
	/**
	 * These "0" defaults survive only with the no-argument constructor; the other two constructors
	 * overwrite them, possibly with null.
	 */
	private String spmC = "0";
	private String spmD = "0";
	private String logkey;
	private String pageName;
	private String block;
	private String viewId;
	private String buttonName;


	public String getBlock() {
		return block;
	}

	/**
	 * Falls back to the raw spmD and stores it, so later calls keep that value even if spmD
	 * changes; the result may be null or empty rather than "0".
	 */
	public String getButtonName() {
		if (TextUtils.isEmpty(buttonName)){
			buttonName = this.spmD;
		}
		return buttonName;
	}

	public String getLogkey() {
		return logkey;
	}

	public String getPageName() {
		return pageName;
	}

	/**
	 * Uses the raw fields, without the getters' "0" fallback: spmA "x", spmB "home", spmC "0",
	 * spmD "2" gives "x.home.0.2", and a null segment appears as "null". spmA must be non-null,
	 * because StringBuilder(String) throws on null.
	 */
	public String getSpm() {
		StringBuilder spmBuilder = new StringBuilder(spmA).append(".")
				.append(spmB).append(".").append(spmC).append(".")
				.append(spmD);
		return spmBuilder.toString();
	}

	public String getSpmA() {
		return spmA;
	}

	public String getSpmB() {
		return spmB;
	}

	public String getSpmC() {
		if(TextUtils.isEmpty(this.spmC)){
			return "0";
		}
		return spmC;
	}

	public String getSpmD() {
		if(TextUtils.isEmpty(this.spmD)){
			return "0";
		}
		return spmD;
	}

	public String getViewId() {
		return viewId;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public void setLogkey(String logkey) {
		this.logkey = logkey;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setSpmA(String spmA) {
		this.spmA = spmA;
	}

	public void setSpmB(String spmB) {
		this.spmB = spmB;
	}

	public void setSpmC(String spmC) {
		this.spmC = spmC;
	}

	public void setSpmD(String spmD) {
		this.spmD = spmD;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nine fields are written in a fixed order that the Parcel constructor reads back
		// identically; adding or reordering a field means changing both.
		dest.writeString(spmA);
		dest.writeString(spmB);
		dest.writeString(spmC);
		dest.writeString(spmD);
		dest.writeString(logkey);
		dest.writeString(pageName);
		dest.writeString(block);
		dest.writeString(viewId);
		dest.writeString(buttonName);

	}

	public SpmBean(String spmB, String spmC, String spmD, String logkey,
			String pageName) {
		// SPMA is read only here, at construction, so later changes to it do not reach existing
		// beans.
		spmA = UserTrackHelper.SPMA;
		this.spmB = spmB;
		this.spmC = spmC;
		this.spmD = spmD;
		this.logkey = logkey;
		this.pageName = pageName;
		this.buttonName = this.spmD;
	}

	public SpmBean(Parcel in){
		spmA = in.readString();
		spmB = in.readString();
		spmC = in.readString();
		spmD = in.readString();
		logkey = in.readString();
		pageName = in.readString();
		block = in.readString();
		viewId = in.readString();
		buttonName = in.readString();
	}

	public SpmBean() {
	}

}
